// Stand-in for Pangle's bundled HTTP client (obfuscated gbl, OkHttpClient-like) and its builder emc (emc/ypw/xq = connect/read/write timeouts, emc() = build), as ads/core's AppConfig calls them.
package com.bytedance.sdk.component.ypw.emc;

import java.util.concurrent.TimeUnit;

public class gbl {
    public static class emc {
        public emc(String tag) {
        }

        public emc emc(long timeout, TimeUnit unit) {
            return this;
        }

        public emc ypw(long timeout, TimeUnit unit) {
            return this;
        }

        public emc xq(long timeout, TimeUnit unit) {
            return this;
        }

        public gbl emc() {
            return new gbl();
        }
    }
}
