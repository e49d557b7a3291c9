// Stand-in for Fabric (the crash-report service's kit loader, not served): with(Context, kits...)
// keeps the application context and the kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final List<Object> kits;

    private Fabric(Context context, List<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        instance = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                Collections.unmodifiableList(Arrays.asList(kits)));
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getKits() {
        return kits;
    }
}
