// Stand-in for AppLovin's AppLovinPrivacySettings: keeps the consent flag.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    public static Boolean hasUserConsent;

    public static void setHasUserConsent(boolean value) {
        hasUserConsent = value;
    }
}
