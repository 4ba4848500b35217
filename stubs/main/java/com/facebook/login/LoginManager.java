// Stand-in for facebook-login's LoginManager (Facebook Login, a sign-in service). It answers with
// the Facebook account a test or run gives it through setAccount (none by default, so a login then
// ends in onCancel).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Action of the login screen's intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Request code of the login screen, as Facebook's own (0xface). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private JSONObject account;
    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The Facebook account the login screen logs in with, as its Graph fields (id, name, email,
     * ...); null (the default) means none is there.
     */
    public void setAccount(JSONObject account) {
        this.account = account;
    }

    /** Starts the login screen from the fragment; its result reaches the registered callback. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * The login screen's result, passed on by the callback manager: success with the given account
     * when the screen returned OK with data, otherwise cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && account != null) {
                    currentAccessToken = new AccessToken(account);
                    callback.onSuccess(new LoginResult(currentAccessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /** Forgets the access token of the logged-in account. */
    public void logOut() {
        currentAccessToken = null;
    }
}
