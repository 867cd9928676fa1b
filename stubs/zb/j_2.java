// Stand-in for FirebaseRemoteConfigSettings (obfuscated zb.j_2) and its Builder b_2: d() = setMinimumFetchIntervalInSeconds, c() = build.
package zb;

public class j_2 {
    public final long minimumFetchIntervalInSeconds;

    j_2(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class b_2 {
        private long minimumFetchIntervalInSeconds;

        public b_2 d(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public j_2 c() {
            return new j_2(minimumFetchIntervalInSeconds);
        }
    }
}
