// Stand-in for Crashlytics (a crash-report service, not served): the core kit, built with
// Builder().disabled(boolean).build(). Nothing is reported here.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
