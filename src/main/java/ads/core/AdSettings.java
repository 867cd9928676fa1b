/*
 * Read-only view of an ad's status code, type and boolean state flags. It nests a listener
 * interface whose callbacks each receive an AdSettings instance first, followed by optional int,
 * long, boolean or config arguments.
 */
package ads.core;

public interface AdSettings {
    int getStatusCode();

    int getType();

    boolean isEnabled();

    boolean isLoaded();

    boolean isClosed();

    boolean isFailed();

    boolean isVisible();

    boolean isReady();

    /**
     * Passing the AdSettings first lets one listener serve several instances. The interface itself
     * does not define what the extra numeric arguments mean.
     */
    interface AdSettingsListener {
        void onStatusCode(AdSettings adSettings);

        void onType(AdSettings adSettings);

        void onEnabled(AdSettings adSettings);

        void onEnabledWithInt(AdSettings adSettings, int value);

        void onEnabledWithTwoInts(AdSettings adSettings, int first, int second);

        void onEnabledWithThreeInts(AdSettings adSettings, int first, int second, int third);

        void onEnabledWithLong(AdSettings adSettings, long value);

        void onEnabledWithTwoLongs(AdSettings adSettings, long first, long second);

        void onEnabledWithConfig(AdSettings adSettings, com.bykv.vk.openvk.emc.emc.emc.xq.a_2 config);

        void onEnabledChanged(AdSettings adSettings, boolean value);

        void onFailed(AdSettings adSettings);

        void onReady(AdSettings adSettings);

        void onReadyWithCode(AdSettings adSettings, int code);
    }
}
