/*
 * Runs when the Firebase instance ID token is created or rotated. It reads the current token and
 * only logs it; the token is not sent anywhere else.
 */
package com.evberen.ott.cloudmessaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evberen.ott.utils.Logger2;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        Logger2.log("FCM", "onTokenRefresh");
        String token= FirebaseInstanceId.getInstance().getToken();
        Logger2.log("FCM", "Token : "+token);
    }

}
