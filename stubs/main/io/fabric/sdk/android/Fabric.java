// Stand-in for Fabric (the crash-report service's kit loader, not served): with(Context, kits...)
// starts the kits, which report nothing here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
