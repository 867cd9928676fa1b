/*
 * Hosts the libGDX game on Android and answers its GameView requests with platform services: ads,
 * Firebase analytics and database sync, Play Games achievements, in-app review and store links.
 * onCreate() sets the window to full screen and puts the game view in a RelativeLayout. It then
 * updates launch bookkeeping in the game's settings and starts remote config, ad consent, the
 * database and Play services helpers, and a two-second timer before an app-open ad. Ads are set up
 * only after consent allows it, and at most once. Requests that use the ads, database or Play
 * services helper check it for null first, and several also check for a network connection first.
 */
package com.cyrira.ru.jewelsancienttemple;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cyrira.ru.jewelancienttemple.R;
import com.cyrira.util.AdsManager;
import com.cyrira.util.Helper;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import game.scene.GameConfig;
import app.game.GameSettings;
import app.game.GameView;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PikachuActivity extends AndroidApplication implements GameView {
    /**
     * Built near the end of onCreate(), after the database helper it is given.
     */
    private MyGamePlayServices gamePlayServices;

    /**
     * Holds the SDK level once hideSystemUi() has run. Before that it is 0, which makes
     * onWindowFocusChanged skip its work.
     */
    private int sdkVersion;
    private FirebaseAnalytics firebaseAnalytics;
    private ConsentInformation consentInformation;
    /**
     * Set on the first initAds() call, so every later call returns at once.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private FirebaseRemoteConfig remoteConfig;
    private GameSettings preferences;
    /**
     * Written by the launch timer on each tick: whole seconds left, rounded up.
     */
    private long remainingSeconds;
    private AdsManager adsManager;
    private MyFirebaseDatabase firebaseDatabase;
    private RelativeLayout rootLayout;
    private boolean isFirstLaunch;
    private final int requestCode = 5001;

    /**
     * Collects every stage-count achievement whose threshold the stage has reached and sends them
     * in one call. For example, stage 250 gives the 200, 100, 50 and 10 entries, and a stage below
     * 10 sends an empty list.
     */
    private void unlockStageAchievements(int stage) {
        ArrayList<String> unlockedAchievements = new ArrayList<>();

        if (stage >= 1000) unlockedAchievements.add(getString(R.string.achievement_clear_1000_stage));
        if (stage >= 800) unlockedAchievements.add(getString(R.string.achievement_clear_800_stage));
        if (stage >= 600) unlockedAchievements.add(getString(R.string.achievement_clear_600_stage));
        if (stage >= 400) unlockedAchievements.add(getString(R.string.achievement_clear_400_stage));
        if (stage >= 200) unlockedAchievements.add(getString(R.string.achievement_clear_200_stage));
        if (stage >= 100) unlockedAchievements.add(getString(R.string.achievement_clear_100_stage));
        if (stage >= 50) unlockedAchievements.add(getString(R.string.achievement_clear_50_stage));
        if (stage >= 10) unlockedAchievements.add(getString(R.string.achievement_clear_10_stage));

        if (gamePlayServices != null) {
            gamePlayServices.unlockAchievement(this, unlockedAchievements);
        }
    }

    /**
     * Returns false instead of throwing when no installed app handles the intent.
     */
    private boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Counts down with a one-second tick, then asks the application to show an app-open ad on this
     * activity.
     */
    private void startLaunchAdTimer(long milliseconds) {
        new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisRemaining) {
                // Truncated seconds plus one, so 1400 ms left reads as 2 and 999 ms reads as 1.
                remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisRemaining) + 1;
            }

            @Override
            public void onFinish() {
                remainingSeconds = 0L;
                MyApplication myApp = (MyApplication) getApplication();
                // The completion listener is empty, so nothing waits on the ad.
                myApp.showAppOpenAd(PikachuActivity.this, () -> {
                });
            }
        }.start();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive sticky flag exists from KitKat on, and the flags are applied again each
        // time the window gets focus back.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    @SuppressLint("NewApi")
    private void hideSystemUi() {
        sdkVersion = Build.VERSION.SDK_INT;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                // Re-apply immersive mode once the system bars become visible again
                if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                }
            }
        });

    }

    @Override
    public void setScreenName(String screenName) {
        // Needs firebaseAnalytics, which onCreate() sets.
        firebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);
    }

    @Override
    public void sendBoolEvent(int score, int level, boolean beatMaxModeLevel, int stars, int gameMode) {

    }

    @Override
    public void setBannerPosition(boolean top) {
        if (adsManager != null) {
            adsManager.changeBannerPosition(top);
        }
    }


    @Override
    public void showRewardedAdWithIds(int targetScore, int gameMode, int level, int stars, Callback listener) {

    }

    /**
     * Returns false while consent information has not been fetched, which keeps the privacy menu
     * item hidden.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Consent is fetched on each creation. When the update succeeds, the form is shown only if the
     * consent library says it is needed.
     */
    private void requestConsentInfo() {
        ConsentDebugSettings settings = new ConsentDebugSettings.Builder(this)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(settings)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        formError -> {
                            // Ads start here if the outcome of the form allows ads. The menu is
                            // then rebuilt so onCreateOptionsMenu can show the privacy item.
                            if (consentInformation.canRequestAds()) {
                                initAds();
                            }
                            if (isPrivacyOptionsRequired()) {
                                invalidateOptionsMenu();
                            }
                        }
                ),
                formError -> {
                }
        );
        // Also checked right away, using consent stored in an earlier session, so ads need not
        // wait for the update. The guard in initAds() stops the later callback from setting them
        // up twice.
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    private void initAds() {
        // getAndSet makes this one-shot even if the immediate check and the consent callback both
        // get here.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        if (this.adsManager != null) {
            // The ads manager gets the layout that holds the game view, plus the saved display-ads
            // setting.
            this.adsManager.init(this, rootLayout, preferences.isDisplayAdv());
        }
        MyApplication myApp = (MyApplication) getApplication();
        // The app-open ad is loaded here, after consent. It is shown later by the launch timer or
        // by a return to the foreground.
        myApp.loadAppOpenAd(this);
    }

    private void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // 21600 seconds is six hours between real fetches; within that span fetchAndActivate
            // serves cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(21600)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // Defaults from the XML resource answer getBoolean when no fetched value is active.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            int launchCount = preferences.getIntOr("launch_count", 0);

            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // The show_eu_consent flag is copied into the settings whether or not the
                    // fetch succeeded, falling back to the cached or default value.
                    boolean updated = task.isSuccessful();
                    boolean showEuConsent = remoteConfig.getBoolean("show_eu_consent");
                    preferences.putBoolean("show_eu_consent", showEuConsent);
                    preferences.save();
                }
            });
        } catch (Exception e) {
            // Silently ignore
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the GameCore is built, so game code sees Android from its start.
        GameCore.platformType = GameCore.Platform.Android;

        // android settings
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGyroscope = false;
        config.useRotationVectorSensor = false;
        config.useWakelock = true;
        config.useImmersiveMode = true;
        // The title bar must be removed before content is set, which setContentView() below does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // game core
        rootLayout = new RelativeLayout(this);

        setContentView(rootLayout);
        GameCore gameCore = new GameCore(this);
        // initializeForView returns the rendering view, which fills the layout that the ads
        // manager later also receives.
        View gameView = initializeForView(gameCore, config);

        rootLayout.addView(gameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Read through the game's getter, which makes the settings object on demand because
        // create() may not have run yet.
        preferences = gameCore.getPreferences();
        isFirstLaunch = false;
        // A stored launch time of 0, meaning absent, marks the first launch. The time is stored
        // now so later launches see a value.
        if (preferences.getLongOr("date_firstlaunch", 0) == 0) {
            preferences.putLong("date_firstlaunch", System.currentTimeMillis());
            preferences.setFirstLaunch(true);
            isFirstLaunch = true;
        }

        /**
         * Firebase Analytics
         */
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        /**
         * Ads Manager
         */
        adsManager = new AdsManager(preferences);

        hideSystemUi();

        // Counts launches: a stored 3 becomes 4, and an absent value reads as 0, so the first
        // launch stores 1.
        int launchCount = preferences.getIntOr("launch_count", 0) + 1;
        preferences.putInt("launch_count", launchCount);

        preferences.putBoolean("IsFromLoadingScreen", true);
        preferences.putLong("LastPlay", System.currentTimeMillis());
        preferences.putBoolean("AskUserLoginGGPLS", true);
        // Throws if the game_code string resource is not a plain decimal integer.
        preferences.putInt("level_version", Integer.parseInt(getString(R.string.game_code)));

        // One save covers all the values written above, before remote config and the consent flow
        // read or write settings.
        preferences.save();

        initRemoteConfig();

        requestConsentInfo();
        // Only launches after the first log return_user, with value 1.
        if (!isFirstLaunch) {
            logIntEvent("return_user", "return", 1);
        }

        // Created before the Play services helper, which takes it as an argument.
        firebaseDatabase = new MyFirebaseDatabase(this, preferences);

        /**
         * Google Play Service
         */
        gamePlayServices = new MyGamePlayServices(this, firebaseDatabase, preferences);

        // Start a 2-second timer
        long milliseconds = 2000;
        startLaunchAdTimer(milliseconds);
    }

    /**
     * Event
     */
    @Override
    public void sendIntPairEvent(int starsSum, int gameMode) {

    }

    public void logIntEvent(String nameEvent, String param, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(param, value);
        // Sends a single integer parameter under the given name.
        firebaseAnalytics.logEvent(nameEvent, bundle);
    }

    @Override
    public void onBoosterSaved(String boosterKey) {
        // Sent by the game right after a booster count changed and was saved.
        if (firebaseDatabase != null) {
            firebaseDatabase.updateBoosterToServer(boosterKey);
        }
    }

    @Override
    public void setUserProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }

    @Override
    public void updateLastLevel(int gameMode, int lastLevel) {
        if (firebaseDatabase != null) {
            firebaseDatabase.updateLastLevelToFirebase(gameMode, lastLevel);
        }
    }

    @Override
    public void onStageCleared(int gameMode, int level, int targetScore, int stars, int fails, int turnsPlayed) {
        // Only the level is used; unlockStageAchievements holds the thresholds.
        unlockStageAchievements(level);
    }

    @Override
    public void startBackgroundThread(int level, int gameMode, int targetScore, int fails) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }

    @Override
    public void logAnalyticsEvent(String eventName, String paramName, String paramValue) {
        // The event goes to Firebase with its one string parameter, and to AppMetrica by name
        // only, without the parameter.
        Bundle param = new Bundle();
        param.putString(paramName, paramValue);
        firebaseAnalytics.logEvent(eventName, param);
        AppMetrica.reportEvent(eventName);
    }

    @Override
    public boolean requestReview() {
        // With no network, a toast is shown on the UI thread and false is returned without asking
        // for a review.
        if (!Helper.isHaveNetwork(PikachuActivity.this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        } else {
            // dontshowagain is saved before the flow runs. True is returned at once, before the
            // review flow completes.
            preferences.putBoolean("dontshowagain", true);
            preferences.save();
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewManager.launchReviewFlow(PikachuActivity.this, task.getResult()).addOnCompleteListener(launchTask -> {
                    });
                } else {
                    // If the review flow cannot be obtained, the store page for this app is opened
                    // instead.
                    openMarketPage(getPackageName());
                }
            });
            return true;
        }
    }

    @Override
    public void openMarketPage(String packageName) {
        if (Helper.isHaveNetwork(this)) {
            // Only when a network is found, it records a true flag that uses the package name
            // itself as the key.
            preferences.putBoolean(packageName, true);
            preferences.save();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                // Falls back to the web store address when no app handles market: links, and
                // starts it only if some app resolves it.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (intent.resolveActivity(this.getPackageManager()) != null)
                    startActivity(intent);
            }

        }
    }

    @Override
    public void showSmartWall(GameConfig.ButtonKind type, Callback listener) {
        if (adsManager != null) {
            adsManager.showSmartWall(type, listener);
        }
    }

    @Override
    public void showBanner() {
        if (adsManager != null) {
            adsManager.showBanner();
        }
    }

    @Override
    public void hideBanner() {
        if (adsManager != null) {
            adsManager.hideBanner();
        }
    }

    @Override
    public void onSettingsSaved() {
        // Sent by the game right after coins or boosters changed and were saved.
        if (firebaseDatabase != null) {
            firebaseDatabase.updateSettingsToServer();
        }
    }

    @Override
    public void exitGame() {
        // finish() closes the activity, then System.exit(0) ends the whole process.
        finish();
        System.exit(0);
    }

    @Override
    public void showRewardedVideo(@NonNull final ConfirmListener listener) {
        if (adsManager != null) {
            adsManager.showRewardedVideo(listener);
        }
    }

    @Override
    public void showRewardInterstitial(@NonNull ConfirmListener listener) {
        if (adsManager != null) {
            adsManager.showRewardInterstitial(listener);
        }
    }

    @Override
    public void showAchievements() {
        if (gamePlayServices != null) {
            gamePlayServices.onShowAchievementsRequested(this);
        }
    }

    @Override
    public void requestRewardInterstitial(Callback require) {
        // Without a network the callback is never called, so the game gets no answer.
        if (Helper.isHaveNetwork(this)) {
            if (adsManager != null) {
                adsManager.isHaveRewardInterstitial(require);
            }
        }
    }

    @Override
    public void sendLevelEvent(int gameMode, int score, int stars) {

    }

    @Override
    public void requestRewardedVideo(Callback require) {
        if (Helper.isHaveNetwork(this)) {
            if (adsManager != null) {
                adsManager.isHaveRewardedVideo(require);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_menu, menu);
        MenuItem moreItem = menu.findItem(R.id.action_more);
        // The privacy item is shown only when the consent information says privacy options are
        // required.
        moreItem.setVisible(isPrivacyOptionsRequired());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        View menuItemView = findViewById(item.getItemId());
        // Without a title bar (FEATURE_NO_TITLE) the item has no view, and a popup without an anchor
        // fails to show; it then anchors on the root layout.
        if (menuItemView == null) menuItemView = rootLayout;
        PopupMenu popup = new PopupMenu(this, menuItemView);
        // Any failure to build or show the popup is ignored, and the call still goes on to the
        // base class.
        try {
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            popup.show();
            // Only the privacy settings entry is handled; other entries return false.
            popup.setOnMenuItemClickListener(popupItem -> {
                if (popupItem.getItemId() == R.id.privacy_settings) {
                    // Handle changes to user consent.
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            this,
                            formError -> {
                                if (formError != null) {
                                    Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    return true;
                }

                return false;
            });
        } catch (Exception ignored) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void checkGameInstalled(String packageName, Callback listener) {
        // listener runs only when the package is not installed; a null listener is ignored.
        if (!Helper.isGameInstalled(this, packageName)) {
            if (null != listener) {
                listener.run();
            }
        }
    }

    @Override
    public void openDeveloperPage() {

        // Tries the store app link first, then the web address, and shows a toast if neither can
        // be opened.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://developer?id=ExampleStudio"));
        if (!startActivitySafely(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
            if (!startActivitySafely(intent)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PikachuActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
