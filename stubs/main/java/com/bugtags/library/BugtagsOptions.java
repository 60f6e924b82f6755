// Stand-in for the Bugtags crash-reporting SDK's options. Holds the flags the app sets.
package com.bugtags.library;

public class BugtagsOptions {

    boolean trackingLocation;
    boolean trackingCrashLog;
    boolean trackingConsoleLog;

    public static class Builder {
        private final BugtagsOptions options = new BugtagsOptions();

        public Builder trackingLocation(boolean enabled) {
            options.trackingLocation = enabled;
            return this;
        }

        public Builder trackingCrashLog(boolean enabled) {
            options.trackingCrashLog = enabled;
            return this;
        }

        public Builder trackingConsoleLog(boolean enabled) {
            options.trackingConsoleLog = enabled;
            return this;
        }

        public BugtagsOptions build() {
            return options;
        }
    }
}
