/*
 * Booster shop dialog: the constructor sets price and pack size from the booster key, buildContent
 * lays out three coin-priced rows plus a free video row while the free booster is unclaimed, and
 * each purchase funnels through applyPurchase, which updates preferences, the owned-count labels
 * and the coin counter. Once the slide-in finishes, onTransitionDone counts the showing and,
 * through an interstitial callback, may open a VideoRewardDialog offering the same free grant as
 * the free row.
 */
package app.dialogs;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.audio.LanguageManager;
import app.game.GameView;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import game.board.CoinCounter;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import game.scene.Assets;
import game.scene.FileUtils;

public class BoosterScreen extends BaseDialog {

    /**
     * Created in buildContent; applyPurchase reads it only for paid purchases.
     */
    CoinCounter coinCounter;

    private ArrayList<TextLabel> boosterLabels;

    String boosterKey;
    ImageButton videoButton;
    /**
     * Base price for a single pack; packs of two and four are discounted from it in buildContent.
     */
    int coinPrice = 150;
    int multiplier = 1;
    private int freeCount = 0;
    GameView.ClickHandler clickHandler;
    String iconName;


    /**
     * Hammer doubles every pack size, Color raises the base price to 250 and widens the roll to
     * 1–12; any other key keeps 150 coins and a 1–8 roll.
     */
    public BoosterScreen(String iconName, String booster, GameView.ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        boosterKey = booster;
        this.iconName = iconName;
        int rollMax = 8;
        if (boosterKey.equals("Hammer")) {
            multiplier = 2;
            rollMax = 8;
        } else if (boosterKey.equals("Color")) {
            coinPrice = 250;
            rollMax = 12;
        }

        // MathUtils.random with ints is inclusive, so a roll of 5 comes up one time in 8, or one
        // in 12 for Color.
        freeCount = MathUtils.random(1, rollMax);
        if (freeCount == 5) {
            freeCount = 0;
            final long lastLaunch = playerData.getLongOr("LastestVideoRewardedBooster", 0);
            // 14400000 ms is four hours since the stored last video time; the rewarded video's
            // callback sets freeCount back to 5.
            if (System.currentTimeMillis() >= lastLaunch + 14400000)
                ((GameCore) Gdx.app.getApplicationListener()).requestRewardedVideo(new GameView.Callback() {
                    @Override
                    public void run() {
                        freeCount = 5;
                    }
                });
        }
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        //title
        float x = 139, y = 705;
        Actor title = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
        title.setPosition(x, y);
        contentLayer.addActor(title);

        TextLabel dlgTitle = new TextLabel(LanguageManager.getInstance().getString("buy_booster"), "fntTitle");
        dlgTitle.setFontScale(0.8f);
        dlgTitle.setWidth(title.getWidth() - 30);
        dlgTitle.setPosition(title.getX() + 15, title.getY() + 20);
        dlgTitle.setAlignment(1);
        contentLayer.addActor(dlgTitle);

        //window
        Actor window = FileUtils.createWinPanelThree();
        x = 77;
        y = 259;
        window.setPosition(x, y);
        contentLayer.addActor(window);

        //back button
        x = 17;
        ImageButton btnBack = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_back"));
        y = 806;
        btnBack.setPosition(x, y);
        contentLayer.addActor(btnBack);

        btnBack.setClickAction(Actions.run(new Runnable() {
            public void run() {
                runWithTransition(Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        //booster rows; the free row only shows while the free booster is unclaimed
        x = window.getX() + 25;
        y = window.getY() + 80;
        // When the free row will be added the block starts 50 lower so four rows at 100 spacing
        // fit.
        if (!playerData.getBoolean("one_booster_free"))
            y -= 50;

        boosterLabels = new ArrayList<TextLabel>(3);
        // Packs of four cost 80% and of two 90% of the per-unit price: with 150 coins that is 480,
        // 270 and 150, cast down to whole coins.
        addBoosterRow(x, y, (int) (coinPrice * 4 * 0.8), multiplier * 4, boosterKey, iconName);
        addBoosterRow(x, y + 100, (int) (coinPrice * 2 * 0.9), multiplier * 2, boosterKey, iconName);
        addBoosterRow(x, y + 200, coinPrice, multiplier, boosterKey, iconName);
        // The free row, priced 0, is added last, so after layout videoButton refers to it.
        if (!playerData.getBoolean("one_booster_free"))
            addBoosterRow(x, y + 300, 0, 1, boosterKey, iconName);

        coinCounter = new CoinCounter();
        coinCounter.setPosition(475, 814);
        contentLayer.addActor(coinCounter);
    }

    /**
     * Builds one row inside its own group; its owned-count label joins boosterLabels so every row
     * updates after any purchase, and the price decides between a video button and a coin buy
     * button.
     */
    private void addBoosterRow(float x, float y, final int price, final int count, final String key, String iconName) {
        Group booster = new Group();
        booster.setPosition(x, y);
        contentLayer.addActor(booster);

        Actor rowBg = new TextureImage(Assets.getPlayScreenPak().findRegion("booster_bg"));
        booster.addActor(rowBg);

        //image booster
        Actor boosterImage = new TextureImage(Assets.getDialogScreenPak().findRegion(iconName));
        booster.addActor(boosterImage);

        // countCoinBg Booster 1
        Actor countCoinBg = new TextureImage(Assets.getDialogScreenPak().findRegion("bg_number_coin"));
        countCoinBg.setTouchable(Touchable.disabled);
        countCoinBg.setPosition(rowBg.getWidth() - 25, 0);
        booster.addActor(countCoinBg);

        //countCoinText
        TextLabel countCoinText = new TextLabel(playerData.getIntOr(key, 0) + "", "booster");
        countCoinText.setSize(countCoinBg.getWidth(), countCoinBg.getHeight());
        countCoinText.setPosition(countCoinBg.getX(), countCoinBg.getY() + 3);
        countCoinText.setAlignment(1);
        booster.addActor(countCoinText);
        boosterLabels.add(countCoinText);

        //countBooster text
        TextLabel countBoosterText = new TextLabel("x" + count, "button");
        countBoosterText.setPosition(97, 26);
        booster.addActor(countBoosterText);


        // Reset per row so only the price-0 row leaves a button here.
        videoButton = null;
        if (price == 0) {
            videoButton = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_video_free"));
            videoButton.setPosition(304, 10);
            videoButton.setClickAction(Actions.run(new BuyFreeBoosterClick(this, key)));
            booster.addActor(videoButton);

            Actor highlightImage = new TextureImage(Assets.getDialogScreenPak().findRegion("win_item2"));
            highlightImage.setOrigin(1);
            // Spinning glow: 10 degrees every 0.15 seconds, forever; inserted at index 0 so it
            // draws behind the button image.
            highlightImage.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
            highlightImage.setPosition((videoButton.getWidth() - highlightImage.getWidth()) / 2, (videoButton.getHeight() - highlightImage.getHeight()) / 2 + 9);
            highlightImage.setScale(0.8f);
            highlightImage.setTouchable(Touchable.disabled);
            videoButton.addActorAt(0, highlightImage);
            // A free row has no coin button.
            return;
        }

        ImageButton buyButton = new ImageButton(Assets.getDialogScreenPak().findRegion("bg_button_number_coin"));
        buyButton.addTitle(price + "", "button", 6, 15, 0.75f);
        buyButton.setPosition(304, 10);
        buyButton.setClickAction(Actions.run(new Runnable() {
            public void run() {
                // With too few coins the click does nothing; otherwise a fading "-price coins"
                // label is placed at the button's origin in content-layer coordinates before the
                // purchase is applied.
                if (playerData.getCoin() >= price) {
                    TextLabel minusScore = new TextLabel("-" + price + " " + LanguageManager.getInstance().getString("coins"), "dialog_text");
                    minusScore.setScale(0.8f);
                    Vector2 pos = buyButton.localToActorCoordinates(contentLayer, new Vector2(0, 0));
                    minusScore.setPosition(pos.x, pos.y);
                    FileUtils.fadeOutAndClose(minusScore, 0.7f, 100);
                    contentLayer.addActor(minusScore);
                    applyPurchase(count, price, key);
                    if (clickHandler != null)
                        clickHandler.onEvent(createRewardIcon(buyButton));
                }
            }
        }));
        booster.addActor(buyButton);
    }

    /**
     * Adds count boosters, subtracts price and saves; price 0 skips the coin counter and
     * purchase analytics.
     */
    final void applyPurchase(int count, int price, final String boosterKey) {
        // Adds the pack to the stored count, deducts price and records it as used, then saves once
        // before notifying GameCore.
        int owned = playerData.getInt(boosterKey);
        playerData.putInt(boosterKey, owned + count);
        playerData.addCoin(-price);
        playerData.addUsedCoin(price);
        playerData.save();
        ((GameCore) Gdx.app.getApplicationListener()).onSettingsSaved();
        ((GameCore) Gdx.app.getApplicationListener()).onBoosterSaved(boosterKey);

        // Null until buildContent has built the rows.
        if (boosterLabels != null)
            for (final TextLabel boosterLabel : boosterLabels) {
                boosterLabel.setText(playerData.getIntOr(boosterKey, 0) + "");
            }

        // Free grants (price 0) leave the coin counter and the buy_booster analytics event
        // untouched.
        if (price > 0) {
            coinCounter.setCount(playerData.getCoin());
            ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "buy_booster", boosterKey);
        }
    }

    /**
     * Builds the booster icon with the same spinning glow, centred on the given button's
     * stage-space origin, adds it to this dialog and returns it for the click handler.
     */
    final Actor createRewardIcon(Actor buyButton) {
        Group reward = new Group();
        Vector2 pos = buyButton.localToStageCoordinates(new Vector2(0, 0));
        Actor image = new TextureImage(Assets.getDialogScreenPak().findRegion(iconName));
        reward.addActor(image);
        reward.setSize(image.getWidth(), image.getHeight());
        reward.setPosition(pos.x - reward.getWidth()/2, pos.y - reward.getHeight()/2);

        Actor highlightImage = new TextureImage(Assets.getDialogScreenPak().findRegion("win_item2"));
        highlightImage.setOrigin(1);
        highlightImage.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
        highlightImage.setPosition((reward.getWidth() - highlightImage.getWidth()) / 2, (reward.getHeight() - highlightImage.getHeight()) / 2 + 9);
        highlightImage.setScale(0.8f);
        highlightImage.setTouchable(Touchable.disabled);
        reward.addActorAt(0, highlightImage);
        addActor(reward);
        return reward;
    }

    @Override
    protected void onTransitionDone() {
        super.onTransitionDone();

        // Counts every finished slide-in; watchCount keeps the value before this increment, so the
        // offer needs at least five earlier showings.
        int watchCount = playerData.getIntOr("countWatchVideoForFreeOnBooster", 0);
        playerData.putInt("countWatchVideoForFreeOnBooster", watchCount + 1);
        playerData.save();
        ((GameCore) Gdx.app.getApplicationListener()).requestRewardInterstitial(new GameView.Callback() {
            @Override
            public void run() {
                // The offer also needs three launches and a free row on screen; showing it resets
                // the counter to zero.
                if (watchCount >= 5 && playerData.getInt("launch_count") >= 3 && videoButton != null) {
                    playerData.putInt("countWatchVideoForFreeOnBooster", 0);
                    playerData.save();
                    VideoRewardDialog dialog = new VideoRewardDialog(iconName, new GameView.Callback() {
                        @Override
                        public void run() {
                            GameView.ConfirmListener listener = new GameView.ConfirmListener() {
                                @Override
                                public void onDeclined() {

                                }

                                @Override
                                public void onAccepted() {
                                    if (clickHandler != null)
                                        clickHandler.onEvent(createRewardIcon(videoButton));
                                    if (videoButton != null)
                                        videoButton.remove();
                                    playerData.putBoolean("one_booster_free", true);
                                    // Same grant as the free row's rewarded-video path: spawn the
                                    // reward icon, drop the video button, mark the free booster
                                    // claimed and add one booster without charging.
                                    applyPurchase(1, 0, boosterKey);
                                }
                            };
                            ((GameCore) Gdx.app.getApplicationListener()).showRewardInterstitial(listener);
                        }
                    });

                    addActor(dialog);
                }
            }
        });
    }

    /**
     * Shows the banner without the setBannerPosition call the base version makes.
     */
    @Override
    protected void initOverlay() {
        ((GameCore) Gdx.app.getApplicationListener()).showBanner();
    }
}
