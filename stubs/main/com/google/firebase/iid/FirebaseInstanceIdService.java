// Stand-in for Firebase Instance ID (a push service, not served): the service told when the
// instance id token changes; subclasses override a() (the token-refresh hook).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void a() {
    }
}
