/*
 * Service whose override logs the string obtained from the FirebaseInstanceId chain, labelled as a
 * refreshed token.
 */
package sg.mitazo.auctions;

import carro.base.util.Logger;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void a() {

        String refreshedToken = FirebaseInstanceId.a().e();
        Logger.log("Refreshed token: " + refreshedToken);

    }
}
