/*
 * Process-wide static holder for the app context, a cache directory path, an enabled flag, a ready
 * flag, a source id and a gbl configuration. Call init before getCacheDir, because the fallback
 * path is built from the context's files directory. getConfig builds a default only when setConfig
 * has not already supplied one.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.ypw.emc.gbl;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AppConfig {
    private static Context appContext;
    private static String cacheDirPath;
    private static boolean enabled;
    private static gbl config;
    public static boolean ready = false;
    /**
     * Stays 1 until setSourceId changes it.
     */
    private static int sourceId = 1;

    public static boolean isReady() {
        return ready;
    }

    public static gbl getConfig() {
        // On first access this builds a gbl named "v_config" with three 10000 ms durations and
        // keeps it; a value set earlier through setConfig is returned instead.
        if (config == null) {
            config = new gbl.emc("v_config")
                    .emc(10000L, TimeUnit.MILLISECONDS)
                    .ypw(10000L, TimeUnit.MILLISECONDS)
                    .xq(10000L, TimeUnit.MILLISECONDS)
                    .emc();
        }
        return config;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setSourceId(int id) {
        sourceId = id;
    }

    public static void init(Context context, String path) {
        appContext = context;
        cacheDirPath = path;
    }

    public static void setConfig(gbl value) {
        config = value;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getSourceId() {
        return sourceId;
    }

    public static String getCacheDir() {
        try {
            // When init gave a null or empty path, this falls back to <files dir>/ttad_dir,
            // creates the directory if missing and stores its absolute path for later calls. Any
            // Throwable, such as a null context, is swallowed and the stored path is returned
            // unchanged.
            if (TextUtils.isEmpty(cacheDirPath)) {
                File file = new File(getContext().getFilesDir(), "ttad_dir");
                if (!file.exists()) {
                    file.mkdirs();
                }
                cacheDirPath = file.getAbsolutePath();
            }
        } catch (Throwable ignored) {
        }
        return cacheDirPath;
    }
}
