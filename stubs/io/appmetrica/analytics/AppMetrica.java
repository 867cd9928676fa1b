// Stand-in for AppMetrica: keeps the activation config and the reported events.
package io.appmetrica.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppMetrica {
    public static AppMetricaConfig activatedConfig;
    public static final List<String> reportedEvents = new ArrayList<>();

    public static void activate(Context context, AppMetricaConfig config) {
        activatedConfig = config;
    }

    public static void reportEvent(String eventName) {
        reportedEvents.add(eventName);
    }
}
