/*
 * Drives the daily reward wheel through real game frames on the desktop backend and checks what
 * each spin credits to the saved settings. bootToWheel seeds the settings so the home page opens
 * the wheel. Each test taps spinButton for the free spin, then centerButton for the paid one. It
 * advances frames long enough for the wheel to stop before reading rewardType and rewardAmount.
 * tearDown disposes whatever game the test booted.
 */
package game.board;

import static app.GameDriver.boot;
import static app.GameDriver.find;
import static app.GameDriver.findAll;
import static app.GameDriver.frames;
import static app.GameDriver.page;
import static app.GameDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import org.junit.After;
import org.junit.Test;

import app.GameDriver;
import app.game.GameSettings;
import app.play.HomePage;

/** The daily wheel the game opens after launch: a free spin, then spins at 70 coins. */
public class DailyRewardWheelTest {
    /**
     * Kept as a field so tearDown can dispose the booted game even when an assertion fails partway
     * through a test.
     */
    private GameCore game;

    @After
    public void tearDown() {
        if (game != null) game.dispose();
    }

    /**
     * Maps a reward type to the settings key its count is stored under: "ThunderH" is counted
     * under "Thunder", and any other type under its own name.
     */
    private static String key(String rewardType) {
        return rewardType.equals("ThunderH") ? "Thunder" : rewardType;
    }

    /** Starts the game with 100 coins as the loading screen leaves it, so the home page opens the wheel. */
    private static GameCore bootToWheel() throws Exception {
        GameSettings seed = GameDriver.freshSettings();
        seed.putBoolean("IsFromLoadingScreen", true);
        seed.putInt("Coin", 100);
        // The seed must be saved before boot, because the game reads these values as it starts.
        seed.save();
        return boot(new DesktopPlatform());
    }

    @Test
    public void freeSpinThenPaidSpinCreditTheReward() throws Exception {
        game = bootToWheel();
        assertTrue(game.getScreen() instanceof HomePage);
        GameSettings settings = game.getPreferences();
        DailyRewardScreen wheel = find(page(game), DailyRewardScreen.class);

        tap(wheel.spinButton);
        // Five seconds of frames let the free spin stop and credit its reward before it is read.
        frames(game, 5f);
        int coin = settings.getCoin();
        // Only a coin reward changes the coin count, e.g. a 20-coin reward expects 120 and a
        // booster reward expects 100.
        assertEquals(100 + (wheel.rewardType.equals("Coin") ? wheel.rewardAmount : 0), coin);
        if (!wheel.rewardType.equals("Coin")) {
            // The assertion expects this booster count to start at zero in the fresh settings, so
            // after the spin it equals the amount won.
            assertEquals(wheel.rewardAmount, settings.getInt(key(wheel.rewardType)));
        }

        // Snapshot of the four booster counts, so the paid spin's change can be checked key by
        // key.
        int[] before = {settings.getInt("Hammer"), settings.getInt("Thunder"), settings.getInt("Boom"),
                settings.getInt("Color")};
        tap(wheel.centerButton);
        // After half a second the wheel is still turning, yet the 70 coins must already be gone
        // and a "-70 " label shown.
        frames(game, 0.5f);
        assertEquals(coin - 70, settings.getCoin());
        boolean priceShown = false;
        for (TextLabel label : findAll(wheel, TextLabel.class)) {
            priceShown |= label.getText().toString().startsWith("-70 ");
        }
        assertTrue(priceShown);
        // With the 0.5 s above, this gives the paid spin 4.5 s to stop.
        frames(game, 4f);
        String type = wheel.rewardType;
        assertEquals(coin - 70 + (type.equals("Coin") ? wheel.rewardAmount : 0), settings.getCoin());
        String[] keys = {"Hammer", "Thunder", "Boom", "Color"};
        for (int i = 0; i < keys.length; i++) {
            // A paid spin adds exactly one to the booster it lands on, whatever rewardAmount is:
            // landing on "ThunderH" raises Thunder by 1 and leaves the other three unchanged.
            assertEquals(before[i] + (key(type).equals(keys[i]) ? 1 : 0), settings.getInt(keys[i]));
        }
    }

    @Test
    public void doubleAfterPaidSpinAddsTheFreeSpinsRewardAgain() throws Exception {
        game = bootToWheel();
        GameSettings settings = game.getPreferences();
        DailyRewardScreen wheel = find(page(game), DailyRewardScreen.class);
        // The fixed seed makes both spins repeatable; the assertNotEquals below relies on this
        // seed giving two different reward keys.
        MathUtils.random.setSeed(3);

        tap(wheel.spinButton);
        frames(game, 5f);
        String first = key(wheel.rewardType);
        int firstAmount = wheel.rewardAmount;
        tap(wheel.centerButton);
        frames(game, 5f);
        String second = key(wheel.rewardType);
        assertNotEquals(first, second);
        int firstTotal = settings.getInt(first);
        int secondTotal = settings.getInt(second);

        // Doubling must re-credit the free spin's amount under the first key and leave the paid
        // spin's key untouched.
        tap(wheel.doubleButton);
        frames(game, 0.5f);
        assertEquals(firstTotal + firstAmount, settings.getInt(first));
        assertEquals(secondTotal, settings.getInt(second));
    }
}
