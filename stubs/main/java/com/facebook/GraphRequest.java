// Stand-in for facebook-core's GraphRequest (Facebook Login, a sign-in service). Only the "me"
// request is there; it answers with the requested fields of the account the access token holds.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /** Called on the main thread with the "me" object of the request. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread. The "fields" parameter (comma separated) picks the fields; without
     * it the answer holds id and name, like the Graph API's default.
     */
    public void executeAsync() {
        String fields = parameters.getString("fields");
        String[] names = (fields != null ? fields : "id,name").split(",");
        final JSONObject me = new JSONObject();
        try {
            for (String name : names) {
                String field = name.trim();
                if (accessToken.getAccount().has(field)) {
                    me.put(field, accessToken.getAccount().get(field));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
