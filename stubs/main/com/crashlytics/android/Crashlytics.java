// Stand-in for Crashlytics (a crash-report service, not served): the kit given to Fabric.with,
// built with Builder().core(CrashlyticsCore).build(). Nothing is reported here.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
