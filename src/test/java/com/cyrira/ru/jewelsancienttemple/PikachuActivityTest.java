/*
 * Runs the Android start of the game under Robolectric and checks what reaches the outside
 * services. Each test begins from resetStandIns, launches PikachuActivity with launch(), and most
 * then call startGame(), which needs the activity from the latest launch because it reads that
 * activity's graphics. Tests then drive GameCore directly, or through frames, touches and back
 * keys with until(), tap() and back(); these need the graphics field that startGame sets. Results
 * are read from the "Settings" preferences, database values, toasts, dialogs, started intents and
 * the recording lists on the analytics, ads, achievements and review classes. Each launch replaces
 * the controller and activity fields.
 */
package com.cyrira.ru.jewelsancienttemple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.startup.InitializationProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.cyrira.ru.jewelancienttemple.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import app.dialogs.ExitGameDialog;
import app.dialogs.MissionDialog;
import app.game.GameView;
import app.play.HomePage;
import app.play.LevelStagePage;
import app.play.PlayScreen;
import app.audio.SceneSwitcher;
import game.board.ImageButton;
import game.board.TextureImage;
import game.scene.GameConfig;

/**
 * The Android start: MyApplication and PikachuActivity under Robolectric, with GameCore running inside the
 * activity (test-side ShadowAndroidGraphics) and the stand-ins of stubs/ as the outside services.
 */
@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {
    private ActivityController<PikachuActivity> controller;
    private PikachuActivity activity;
    private AndroidGraphics graphics;
    /**
     * Read through its eventNames, eventParams, userProperties and screens lists; resetStandIns
     * clears all four before each test so counts start from a launch.
     */
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);

    @Before
    public void resetStandIns() {
        // Gives every media source a 1000 ms duration and no preparation delay, so any sound the
        // game loads through MediaPlayer has media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An error code of -1 is the setting these tests use for success; individual tests set 3
        // to make a load fail or 1 to make a show fail, then restore it.
        MobileAds.loadErrorCode = -1;
        MobileAds.showErrorCode = -1;
        MobileAds.userEarnsReward = true;
        LevelPlayRewardedAd.loadErrorCode = -1;
        AppOpenAd.shown = 0;
        GamesSignInClient.signedIn = false;
        GamesSignInClient.userCancels = false;
        AchievementsClient.unlocked.clear();
        analytics.eventNames.clear();
        analytics.eventParams.clear();
        analytics.userProperties.clear();
        analytics.screens.clear();
        io.appmetrica.analytics.AppMetrica.reportedEvents.clear();
        FirebaseDatabase.getInstance().clear();
        ReviewManager.launchCount = 0;
        // Default consent: ads may be requested and privacy options are required;
        // consentGatesAdsAndShowsThePrivacyOptions turns both off for its second launch.
        consent().canRequestAds = true;
        consent().privacyOptionsRequired = true;
    }

    private static UserMessagingPlatform.StandInConsentInformation consent() {
        // Casts to the concrete consent type so tests can set its canRequestAds and
        // privacyOptionsRequired fields.
        return (UserMessagingPlatform.StandInConsentInformation) UserMessagingPlatform.getConsentInformation(null);
    }

    private PikachuActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so the game view
        // and ads are in place before the test continues.
        controller = Robolectric.buildActivity(PikachuActivity.class).setup();
        return activity = controller.get();
    }

    /** Runs GameCore.create() the way the GL surface would, on a mocked GL. */
    private GameCore startGame() {
        graphics = (AndroidGraphics) activity.getGraphics();
        // a plain proxy, not a Mockito mock: the level map makes thousands of GL calls a frame
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (type == int.class) return 1;
            if (type == boolean.class) return true;
            if (type == String.class) return "";
            // Shader and program queries write their answer into the buffer: the active uniform
            // and attribute counts get 0 so nothing is fetched, and every other parameter, such as
            // compile and link status, gets 1 so both pass.
            if (method.getName().matches("glGet(Shader|Program)iv")) {
                int pname = (Integer) args[1];
                boolean count = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
                ((IntBuffer) args[2]).put(0, count ? 0 : 1);
            }
            // Void calls and any other return types get null.
            return null;
        });
        // Installs the same GL both globally and in the backend, so libgdx code reading either one
        // gets it.
        Gdx.gl = Gdx.gl20 = gl;
        graphics.setGL20(gl);
        // The first onSurfaceChanged on a 720 by 1280 surface creates the application listener and
        // sizes it, as the GL thread would on a device.
        graphics.onSurfaceChanged(mock(GL10.class), 720, 1280);
        return (GameCore) activity.getApplicationListener();
    }

    /** Runs frames (and the main looper) until the condition holds, at most 15 s of real time. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Gives up after 15 seconds of wall-clock time; the assertion below then fails if the
        // condition still does not hold.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the backend's clock is Robolectric's: each frame moves it on by 20 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Draws one frame only when startGame has run; before that only the looper moves on.
            if (graphics != null) graphics.onDrawFrame(null);
            Thread.sleep(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the interstitial's loading dialog and its timer ticks run until the dialog is gone. */
    private void finishInterstitial(Dialog dialog) throws InterruptedException {
        // First lets 500 ms of looper time pass so the dialog and its timer are running, then each
        // pass below jumps a whole second of timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long end = System.currentTimeMillis() + 8000;
        // Gives up after 8 seconds of wall-clock time, and the assertion then fails if the dialog
        // is still up.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertFalse(dialog.isShowing());
    }

    private static SharedPreferences settings() {
        // Every value in this file is read as a string, so counters compare as text, for example
        // launch_count "1".
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    private static String pref(String key) {
        return settings().getString(key, null);
    }

    private static void setPref(String key, String value) {
        // commit() writes at once, so a following launch() reads the value.
        settings().edit().putString(key, value).commit();
    }

    private static Object dbValue(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // value[0] is only set if the listener fires during
                // addListenerForSingleValueEvent; otherwise the method returns null.
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /**
     * onDeclined is counted in confirmed and onAccepted in dismissed; the rewarded tests read
     * dismissed as a granted reward and confirmed as a close without one.
     */
    private static class Listener implements GameView.ConfirmListener {
        int confirmed, dismissed;

        @Override
        public void onDeclined() {
            confirmed++;
        }

        @Override
        public void onAccepted() {
            dismissed++;
        }
    }

    @Test
    public void appStartCountsLaunchesAndHandsTheGameToLibgdx() {
        // The first launch writes launch_count 1 and the first-launch date, and logs no
        // return_user event.
        launch();
        assertTrue(activity.getApplicationListener() instanceof GameCore);
        assertEquals(GameCore.Platform.Android, GameCore.platformType);
        assertTrue(((AndroidGraphics) activity.getGraphics()).getView().getParent() instanceof RelativeLayout);
        assertTrue(FirebaseDatabase.getInstance().persistenceEnabled);
        assertTrue(PlayGamesSdk.initialized);
        assertNotNull(io.appmetrica.analytics.AppMetrica.activatedConfig);
        assertEquals("1", pref("launch_count"));
        assertEquals("1", pref("level_version"));
        assertEquals("true", pref("IsFromLoadingScreen"));
        assertEquals("true", pref("AskUserLoginGGPLS"));
        assertNotNull(pref("date_firstlaunch"));
        assertFalse(analytics.eventNames.contains("return_user"));

        String firstLaunch = pref("date_firstlaunch");
        // A second launch in the same test raises the count to 2, keeps the first-launch date and
        // logs return_user.
        launch();
        assertEquals("2", pref("launch_count"));
        assertEquals(firstLaunch, pref("date_firstlaunch"));
        assertTrue(analytics.eventNames.contains("return_user"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void consentGatesAdsAndShowsThePrivacyOptions() {
        launch();
        assertTrue(activity.findViewById(R.id.banner_ad_id) instanceof AdView);
        // the banner is as wide in dp as the window (API 30+ took px / densityDpi)
        assertEquals((int) (activity.getWindowManager().getCurrentWindowMetrics().getBounds().width()
                / activity.getResources().getDisplayMetrics().density),
                ((AdView) activity.findViewById(R.id.banner_ad_id)).getAdSize().getWidth());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_more).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_more));
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(popup.isShowing());
        // Choosing the privacy settings entry is handled, returning true, and shows no toast.
        assertTrue(popup.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.privacy_settings)));
        assertNull(ShadowToast.getLatestToast());

        // With consent refused, the next launch adds no banner, a rewarded video gets no answer at
        // all, and the more menu item is hidden.
        consent().canRequestAds = false;
        consent().privacyOptionsRequired = false;
        launch();
        assertNull(activity.findViewById(R.id.banner_ad_id));
        Listener listener = new Listener();
        startGame().showRewardedVideo(listener);
        assertEquals(0, listener.confirmed + listener.dismissed);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_more).isVisible());
    }

    @Test
    public void remoteConfigSetsItsDefaultsAndKeepsShowEuConsent() {
        launch();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // 21600 seconds is a six-hour minimum between remote config fetches.
        assertEquals(21600, config.settings.minimumFetchIntervalInSeconds);
        assertEquals("false", config.defaults.get("show_eu_consent"));
        // The default of show_eu_consent is also copied into the preferences.
        assertEquals("false", pref("show_eu_consent"));
    }

    @Test
    public void interstitialsFollowTheirKindAndLevelGate() throws InterruptedException {
        launch();
        GameCore game = startGame();
        int[] runs = new int[1];
        GameView.Callback counter = () -> runs[0]++;

        // With no 3_LastLevel stored, the direct wall shows no dialog.
        game.showDirectWall(counter);
        assertNull(ShadowDialog.getLatestDialog());

        // With the last level of mode 3 at 8, the direct wall shows the loading dialog and runs
        // the callback once after it closes.
        setPref("3_LastLevel", "8");
        game.showDirectWall(counter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        finishInterstitial(dialog);
        assertEquals(1, runs[0]);

        // A Normal smart wall only counts the first call, PlayAdvCount 1, with no new dialog; the
        // second call resets the count to 0 and shows the ad.
        game.showSmartWall(GameConfig.ButtonKind.Normal, counter);
        assertEquals("1", pref("PlayAdvCount"));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        game.showSmartWall(GameConfig.ButtonKind.Normal, counter);
        assertEquals("0", pref("PlayAdvCount"));
        finishInterstitial(ShadowDialog.getLatestDialog());
        assertEquals(2, runs[0]);

        // A fixed seed makes the random wall repeatable; over eight calls it must show some but
        // not every time.
        MathUtils.random.setSeed(7);
        int shown = 0;
        for (int i = 0; i < 8; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            game.showRandomSmartWall();
            if (ShadowDialog.getLatestDialog() != before) {
                shown++;
                finishInterstitial(ShadowDialog.getLatestDialog());
            }
        }
        assertTrue(shown > 0 && shown < 8);
    }

    @Test
    public void rewardedAdsGrantTheRewardOnlyWhenEarned() {
        launch();
        GameCore game = startGame();
        int[] ready = new int[2];
        // Both request callbacks run once, straight away, when an ad is loaded.
        game.requestRewardedVideo(() -> ready[0]++);
        game.requestRewardInterstitial(() -> ready[1]++);
        assertEquals(1, ready[0]);
        assertEquals(1, ready[1]);

        Listener earned = new Listener();
        game.showRewardedVideo(earned);
        assertEquals(1, earned.dismissed);
        assertEquals(0, earned.confirmed);
        assertEquals("1", pref("VideoRewardView"));

        // With no reward earned, the close answers onDeclined and a toast.
        MobileAds.userEarnsReward = false;
        Listener closed = new Listener();
        game.showRewardedVideo(closed);
        assertEquals(0, closed.dismissed);
        assertEquals(1, closed.confirmed);
        assertEquals("It is a pity, you close video ads!", ShadowToast.getTextOfLatestToast());
        // an ad that fails to show answers as a close without a reward
        MobileAds.showErrorCode = 1;
        Listener failed = new Listener();
        game.showRewardedVideo(failed);
        assertEquals(1, failed.confirmed);
        MobileAds.showErrorCode = -1;

        // A reward interstitial closed without a reward gets no answer at all, unlike the video,
        // which answers onDeclined.
        Listener closedInterstitial = new Listener();
        game.showRewardInterstitial(closedInterstitial);
        assertEquals(0, closedInterstitial.confirmed + closedInterstitial.dismissed);
        MobileAds.userEarnsReward = true;
        Listener interstitial = new Listener();
        game.showRewardInterstitial(interstitial);
        assertEquals(1, interstitial.dismissed);

        // AdMob has no fill: LevelPlay's rewarded ad stands in; without it the video fails with a toast
        MobileAds.loadErrorCode = 3;
        launch();
        game = startGame();
        Listener levelPlay = new Listener();
        game.showRewardedVideo(levelPlay);
        assertEquals(1, levelPlay.dismissed);
        // With both networks failing, the request callback does not run (ready[0] stays 1) and
        // showing answers onDeclined with the load-failure toast.
        LevelPlayRewardedAd.loadErrorCode = 3;
        launch();
        game = startGame();
        game.requestRewardedVideo(() -> ready[0]++);
        assertEquals(1, ready[0]);
        Listener none = new Listener();
        game.showRewardedVideo(none);
        assertEquals(1, none.confirmed);
        assertEquals(activity.getString(R.string.video_reward_load_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appOpenAdShowsAfterLaunchAndOnReturnToTheForeground() {
        // Android starts ProcessLifecycleOwner through this manifest provider before any activity; Robolectric doesn't
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyrira.ru.jewelsancienttemple.androidx-startup");
        launch();
        assertEquals(1, AppOpenAd.shown); // the process comes to the foreground with an ad already loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, AppOpenAd.shown); // the launch timer's ad

        // Going to the background and waiting a second shows no ad; coming back to the foreground
        // shows the third.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, AppOpenAd.shown);
        controller.start().resume();
        assertEquals(3, AppOpenAd.shown);
    }

    @Test
    public void playGamesSignInLinksThePlayerToTheDatabase() {
        // a declined prompt completes unauthenticated; the decline is remembered
        GamesSignInClient.userCancels = true;
        launch();
        startGame().showAchievements();
        assertEquals("true", pref("UserCancelSignIn"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        GamesSignInClient.userCancels = false;
        GamesSignInClient.signedIn = true;
        launch();
        // keyed by the unique player id, not the display name
        assertEquals(1L, dbValue("users/local-player/Progress/Mode3/LastLevel"));
    }

    @Test
    public void achievementsShowAndUnlockByStage() {
        // The same onStageCleared call unlocks nothing while 3_CurrentLevel is 2 and, once it is
        // 3, unlocks the 50-stage then the 10-stage achievement in that order.
        setPref("3_CurrentLevel", "2");
        launch();
        GameCore game = startGame();
        game.onStageCleared(3, 50, 0, 3, 0, 5);
        assertTrue(AchievementsClient.unlocked.isEmpty());

        setPref("3_CurrentLevel", "3");
        game.onStageCleared(3, 9, 0, 3, 0, 5);
        assertTrue(AchievementsClient.unlocked.isEmpty());
        game.onStageCleared(3, 50, 0, 3, 0, 5);
        assertEquals(List.of(activity.getString(R.string.achievement_clear_50_stage),
                activity.getString(R.string.achievement_clear_10_stage)), new ArrayList<>(AchievementsClient.unlocked));

        game.showAchievements();
        Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, board.getAction());
    }

    @Test
    public void cloudSaveRestoresAndRaisesTheLastLevel() {
        GamesSignInClient.signedIn = true;
        // The cloud holds last level 4 for mode 3 before launch, so the launch rebuilds the active
        // level list as "2,3,4,", stores 4 as the last level and marks level 4 active.
        FirebaseDatabase.getInstance().getReference("users/local-player/Progress/Mode3").updateChildren(java.util.Map.of("/LastLevel", 4));
        launch();
        assertEquals("2,3,4,", pref("list_active_level"));
        assertEquals("4", pref("3_LastLevel"));
        assertEquals("true", pref("3_Active4"));

        GameCore game = startGame();
        // Updating to the stored level leaves 4; a higher level raises the cloud value to 5.
        game.updateLastLevel(3, 4);
        assertEquals(4L, dbValue("users/local-player/Progress/Mode3/LastLevel"));
        game.updateLastLevel(3, 5);
        assertEquals(5L, dbValue("users/local-player/Progress/Mode3/LastLevel"));

        // progress in another mode leaves this mode's: a new install gets level 5 back
        game.updateLastLevel(1, 2);
        settings().edit().clear().commit();
        launch();
        assertEquals("5", pref("3_LastLevel"));
    }

    @Test
    public void analyticsKeepEventsScreensAndUserProperties() {
        launch();
        GameCore game = startGame();
        // One call logs the event with its parameter to Firebase Analytics and also reports the
        // event name to AppMetrica.
        game.logAnalyticsEvent("visit_shop", "from", "map");
        assertEquals("visit_shop", analytics.eventNames.get(analytics.eventNames.size() - 1));
        assertEquals("map", analytics.eventParams.get(analytics.eventParams.size() - 1).getString("from"));
        assertTrue(io.appmetrica.analytics.AppMetrica.reportedEvents.contains("visit_shop"));
        game.setScreenName("Page_LevelStage");
        assertTrue(analytics.screens.contains("Page_LevelStage"));
        game.setUserProperty("Level_3", "12");
        assertEquals("12", analytics.userProperties.get("Level_3"));
    }

    @Test
    public void reviewNeedsTheNetwork() {
        launch();
        GameCore game = startGame();
        // With a network the review flow launches once and dontshowagain is stored so it is not
        // asked again.
        assertTrue(game.requestReview());
        assertEquals(1, ReviewManager.launchCount);
        assertEquals("true", pref("dontshowagain"));

        // With no active network the request returns false, and the toast appears only after the
        // main looper runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(game.requestReview());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ReviewManager.launchCount);
    }

    @Test
    public void storePagesAndInstalledGameCheck() {
        launch();
        GameCore game = startGame();
        // Opening another game's store page also stores that package name as true in the
        // preferences.
        game.openMarketPage("com.cyrira.fruitblock");
        assertEquals("market://details?id=com.cyrira.fruitblock",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("true", pref("com.cyrira.fruitblock"));
        game.openDeveloperPage();
        assertEquals("market://developer?id=ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

        int[] notInstalled = new int[1];
        // The callback runs only while the package is not installed, so two checks around
        // installPackage give a count of 1.
        game.checkGameInstalled("com.cyrira.witchforest", () -> notInstalled[0]++);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.cyrira.witchforest";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        game.checkGameInstalled("com.cyrira.witchforest", () -> notInstalled[0]++);
        assertEquals(1, notInstalled[0]);

        // No store app: the developer page falls back to the web, and without any handler a toast
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        game.openDeveloperPage();
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
    }

    private Stage stage(GameCore game) {
        // The current screen of GameCore is a Stage, so pages can be hit-tested and touched
        // directly.
        return (Stage) game.getScreen();
    }

    /**
     * Depth-first search for an ImageButton whose first child is a TextureImage drawing the atlas
     * region of that name; returns the first found or null.
     */
    private static ImageButton button(Group group, String region) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof ImageButton && ((ImageButton) actor).getChildren().first() instanceof TextureImage) {
                Object r = ((TextureImage) ((ImageButton) actor).getChildren().first()).getRegion();
                if (r instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion) r).name.equals(region)) {
                    return (ImageButton) actor;
                }
            }
            if (actor instanceof Group) {
                ImageButton found = button((Group) actor, region);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the button's centre in screen coordinates, or null while the button or any parent
     * still runs actions or while the hit test at that point lands outside the button, for example
     * under a dialog.
     */
    private Vector2 centre(Stage stage, String region) {
        ImageButton b = button(stage.getRoot(), region);
        if (b == null) return null;
        for (Actor a = b; a != null; a = a.getParent()) {
            if (a.getActions().size > 0) return null; // still moving in
        }
        Vector2 p = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2));
        Actor hit = stage.hit(p.x, p.y, true);
        return hit != null && hit.isDescendantOf(b) ? stage.stageToScreenCoordinates(p) : null;
    }

    /** Touches the button's centre through the page's own input handling, once nothing covers it. */
    private void tap(GameCore game, String region) throws InterruptedException {
        // Waits, drawing frames, until the button is still and uncovered, then presses and lifts
        // at the same point so the button sees a click.
        until(() -> centre(stage(game), region) != null);
        Vector2 p = centre(stage(game), region);
        stage(game).touchDown((int) p.x, (int) p.y, 0, 0);
        stage(game).touchUp((int) p.x, (int) p.y, 0, 0);
    }

    private void back() {
        // Sends key down then key up through the GL view, so the back key reaches the game's input
        // handling like a device key.
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void gameRequestsReachTheActivityAndTheAnswersComeBack() throws InterruptedException {
        // Coin starts absent, and the coin video below must bring it to "100".
        setPref("UseCoin", "500");
        GamesSignInClient.signedIn = true;
        launch();
        GameCore game = startGame();
        // The back key on the home page leads to the level stage page, which reports its screen
        // name.
        until(() -> game.getScreen() instanceof HomePage);
        back();
        until(() -> game.getScreen() instanceof LevelStagePage);
        assertTrue(analytics.screens.contains("Page_LevelStage"));

        // the map's coin video: the reward comes back as 100 coins
        tap(game, "btn_reward_coin");
        until(() -> "100".equals(pref("Coin")));
        assertEquals("true", pref("TurnOffPlusCoin"));

        // the trophy opens Play Games' achievements
        tap(game, "btn_archievement");
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // the exit dialog's rate button runs the in-app review
        back();
        // A second back on the map opens the exit dialog, whose rate button starts one review.
        until(() -> stage(game).getActors().select(a -> a instanceof ExitGameDialog).iterator().hasNext());
        tap(game, "btn_rate_game");
        until(() -> ReviewManager.launchCount == 1);

        // winning level 10 after five moves unlocks the 10-stage achievement
        setPref("CurrentMode", "3");
        setPref("3_CurrentLevel", "10");
        game.getSceneSwitcher().switchScene(SceneSwitcher.SceneType.ONE_MISSION);
        PlayScreen play = (PlayScreen) game.getScreen();

        // the pause menu's shop shows the banner; backing out of the shop hides it
        View banner = activity.findViewById(R.id.banner_ad_id);
        // Waits for the mission dialog to close itself before the back key opens the pause menu.
        until(() -> !stage(game).getActors().select(a -> a instanceof MissionDialog).iterator().hasNext());
        back();
        tap(game, "btn_button_bg_green"); // the green one, labelled shop
        until(() -> centre(stage(game), "btn_video_free") != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        back();
        // Backing out of the shop makes the banner invisible again, not gone.
        until(() -> banner.getVisibility() == View.INVISIBLE);

        // Five turns and a finished level clear level 10, unlock the 10-stage achievement and set
        // the Level_3 user property to 11.
        for (int i = 0; i < 5; i++) play.onTurnEnded();
        play.onLevelFinished();
        String id = activity.getString(R.string.achievement_clear_10_stage);
        until(() -> AchievementsClient.unlocked.contains(id));
        assertEquals("11", analytics.userProperties.get("Level_3"));
    }
}
