/*
 * Plays level 9 of mode 3 through the two shops that sell boosters. The first test buys from the
 * pause menu's shop, collects two video rewards, and spends a bought Hammer on the board. LaterAds
 * lets the test decide when each of those rewards arrives. The second test taps an empty booster,
 * which opens the booster shop and a counting-down video offer that grants one. Results are
 * checked both in the saved settings and on the booster buttons.
 */
package app;

import static app.GameDriver.boot;
import static app.GameDriver.button;
import static app.GameDriver.buttons;
import static app.GameDriver.enterLevel;
import static app.GameDriver.find;
import static app.GameDriver.findMove;
import static app.GameDriver.frames;
import static app.GameDriver.tap;
import static app.GameDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import app.dialogs.BoosterScreen;
import app.dialogs.ShopDialog;
import app.dialogs.VideoRewardDialog;
import app.dialogs.VideoCountdownDialog;
import app.game.GameSettings;
import app.play.PlayScreen;
import game.board.BoosterButton;
import game.board.TextLabel;

/** The booster shops: the pause menu's shop (coins, its free-coin videos) and the one a booster at zero opens. */
public class ShopTest {
    private GameCore game;

    /** Ads that come back later, as on a phone: the video reward and the interstitial's readiness. */
    static class LaterAds extends DesktopPlatform {
        /**
         * These callbacks are stored instead of run, so the test chooses when the ad is ready and
         * when the video is watched. Each field stays null until the game asks for it.
         */
        Callback interstitialReady;
        ConfirmListener video;

        @Override public void requestRewardInterstitial(Callback callback) { interstitialReady = callback; }
        @Override public void showRewardedVideo(ConfirmListener listener) { video = listener; }
    }

    @After
    public void tearDown() {
        if (game != null) game.dispose();
    }

    @Test
    public void shopSpendsCoinsOnBoostersThatThenServeInTheLevel() throws Exception {
        GameSettings seed = GameDriver.freshSettings();
        // 200 coins cover the 150 Hammer pack but leave too few for the 250 Color one.
        seed.putInt("Coin", 200);
        seed.putInt("countWatchVideoFor100ShopCoins", 5);
        seed.putInt("launch_count", 3);
        seed.setLevelActive(3, 9);
        seed.setCurrentLevel(3, 9);
        seed.save();
        LaterAds ads = new LaterAds();
        game = boot(ads);
        // enterLevel taps the ninth badge, which the seeded active level has unlocked.
        PlayScreen play = enterLevel(game, 9);
        GameSettings settings = game.getPreferences();

        // Back during play opens the pause menu, whose shop entry has the "txt_shop" image.
        play.keyDown(Input.Keys.BACK);
        frames(game, 0.6f);
        tap(button(play.getRoot(), "txt_shop"));
        frames(game, 0.8f);
        ShopDialog shop = find(play, ShopDialog.class);
        assertNotNull(shop);

        // Hammer x2 for 150, then Color for 250 with 50 coins left: refused
        tap(buttons(shop, "bg_button_number_coin").get(0));
        frames(game, 0.5f);
        tap(buttons(shop, "bg_button_number_coin").get(1));
        frames(game, 1f);
        // The sum is 200 − 150 = 50. UseCoin counts only the purchase that went through.
        assertEquals(50, settings.getCoin());
        assertEquals(2, settings.getInt("Hammer"));
        assertEquals(0, settings.getInt("Color"));
        assertEquals(150, settings.getInt("UseCoin"));

        // the free-coin video's reward removes the row; the countdown offer's reward comes after it
        tap(button(shop, "btn_video_free"));
        frames(game, 0.5f);
        // The game asked for the video when the button was tapped; accepting it here stands for a
        // finished video.
        ads.video.onAccepted();
        frames(game, 2f);
        // The video pays 100, giving 50 + 100 = 150, and its row leaves the shop.
        assertEquals(150, settings.getCoin());
        assertNull(button(shop, "btn_video_free"));
        // The ad only becomes ready now. The countdown dialog then shows, and 8 s of game time let
        // it run out and pay 100 more: 150 + 100 = 250.
        ads.interstitialReady.run();
        assertNotNull(find(play, VideoCountdownDialog.class));
        frames(game, 8f);
        assertEquals(250, settings.getCoin());

        // back in the level, a bought Hammer is armed from the booster bar and used on a jewel
        tap(button(shop, "btn_back"));
        frames(game, 1f);
        tap(button(play.getRoot(), "txt_continue"));
        frames(game, 1f);
        // The Hammer button in the booster bar is found by its "collect_fruit" image and shows the
        // two bought.
        BoosterButton hammer = (BoosterButton) button(play.getRoot(), "collect_fruit");
        assertEquals(2, hammer.getCount());
        tap(hammer);
        frames(game, 0.5f);
        // Any jewel will do; the first cell of a found move always holds one.
        touch(play, findMove(play).get(0));
        frames(game, 2f);
        // One use takes a Hammer off both the saved count and the button, going from 2 to 1.
        assertEquals(1, settings.getInt("Hammer"));
        assertEquals(1, hammer.getCount());
    }

    @Test
    public void boosterAtZeroOpensBoosterShopWhoseVideoOfferGivesOne() throws Exception {
        GameSettings seed = GameDriver.freshSettings();
        seed.putInt("countWatchVideoForFreeOnBooster", 5);
        seed.putInt("launch_count", 3);
        seed.setLevelActive(3, 9);
        seed.setCurrentLevel(3, 9);
        seed.save();
        game = boot(new DesktopPlatform());
        PlayScreen play = enterLevel(game, 9);

        // a booster at zero shows its greyed icon
        BoosterButton boom = (BoosterButton) button(play.getRoot(), "bomb_dis");
        // With zero bombs, the tap opens the BoosterScreen with a VideoRewardDialog over it.
        tap(boom);
        frames(game, 1.2f);
        assertNotNull(find(play, BoosterScreen.class));
        VideoRewardDialog offer = find(play, VideoRewardDialog.class);
        assertNotNull(offer);
        // the countdown starts at "5...", an int
        List<TextLabel> labels = GameDriver.findAll(offer, TextLabel.class);
        // The countdown label is the last TextLabel in the dialog's tree.
        assertTrue(labels.get(labels.size() - 1).getText().toString().endsWith("5..."));

        // Six seconds of game time outlast the count from 5. After that the offer stores one bomb
        // under "Boom" and sets "one_booster_free".
        frames(game, 6f);
        assertEquals(1, game.getPreferences().getInt("Boom"));
        assertTrue(game.getPreferences().getBoolean("one_booster_free"));
        assertEquals(1, boom.getCount());
    }
}
