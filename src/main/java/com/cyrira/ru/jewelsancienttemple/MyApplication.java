/*
 * Initializes Firebase, Play Games and AppMetrica once per app process and owns the app-open ad
 * manager used by the game activity. It watches both single activities and the whole process. Each
 * activity started while no ad is on screen is remembered, and when the process comes back to the
 * foreground an app-open ad is offered on that activity. The game activity loads and shows
 * app-open ads through loadAppOpenAd and showAppOpenAd.
 */
package com.cyrira.ru.jewelsancienttemple;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.cyrira.util.AppOpenManager;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.List;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Callback type taken by showAppOpenAd; the game activity passes an empty one.
     */
    public interface AdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Updated only in onActivityStarted. It is null until the first activity starts, and while it
     * is null onStart(owner) shows nothing.
     */
    private Activity currentActivity = null;

    /**
     * Static and created at the end of onCreate(). Activities start only after
     * Application.onCreate() returns, so the activity callbacks that use it find it set.
     */
    private static AppOpenManager appOpenManager;

    private static String appMetricaKey = "YOUR_APPMETRICA_API_KEY";

    /**
     * Matches this process id against the running process list. Returns null when the service, the
     * list or a match is missing.
     */
    @Nullable
    private String getCurrentProcessName(Context context) {
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) service;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Other processes of the same app also run onCreate(), but this is true only in the process
     * named after the app package.
     */
    private boolean isMainProcess() {
        return "com.cyrira.ru.jewelsancienttemple".equals(getCurrentProcessName(this));
    }

    // Process lifecycle observer callbacks, each delegating to the observer's default handling
    @Override
    public void onCreate(LifecycleOwner owner) {

        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    public void loadAppOpenAd(Activity activity) {
        appOpenManager.loadAd(activity);
    }

    public void showAppOpenAd(Activity activity, AdCompleteListener listener) {
        appOpenManager.showAdIfAvailable(activity, listener);
    }

    @Override
    public void onPause(LifecycleOwner owner) { DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // While the manager reports an ad on screen, a started activity is not recorded, so
        // currentActivity keeps the activity last started outside an ad.
        if (!appOpenManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        // Database disk persistence and Play Games are set up only in the main process, while
        // Firebase itself is initialized in every process.
        if (isMainProcess()) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            PlayGamesSdk.initialize(this);
        }

        // AppMetrica is activated in every process, unlike the two main-process services above.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(appMetricaKey).build();
        AppMetrica.activate(this, config);

        // Registers this object both for per-activity callbacks and for process-wide foreground
        // and background events.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenManager = new AppOpenManager(MyApplication.this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    /**
     * Runs when the app as a whole moves to the foreground, once an activity has started.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        if (currentActivity != null) {
            appOpenManager.showAdIfAvailable(currentActivity);
        }
    }
}
