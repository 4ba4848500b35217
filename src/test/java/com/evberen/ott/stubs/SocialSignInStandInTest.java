package com.evberen.ott.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Google Sign-In and Facebook Login stand-ins, driven with the calls the sign-in, sign-up and
 * load screens make: they answer with the account the test gives them, and with none by default.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInStandInTest {

    /** Records what the screens would get in onActivityResult and the callbacks. */
    public static class HostFragment extends Fragment {
        final List<String> events = new ArrayList<>();
        CallbackManager callbackManager;
        GoogleSignInResult googleResult;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 9001) {
                googleResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @After
    public void forgetAccounts() {
        Auth.GoogleSignInApi.setAccount(null, null, null, null, null);
        LoginManager.getInstance().setAccount(null);
    }

    private HostFragment startHost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        return fragment;
    }

    private void startGoogleSignIn(HostFragment fragment) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        GoogleApiClient client = new GoogleApiClient.Builder(fragment.getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        fragment.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), 9001);
    }

    @Test
    public void googleSignInGivesTheAccountGiven() {
        Auth.GoogleSignInApi.setAccount("1234", "jo@example.com", "Jo Doe", "Jo", "Doe");
        HostFragment fragment = startHost();
        startGoogleSignIn(fragment);
        ShadowActivity shadow = shadowOf(fragment.getActivity());
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent());

        assertTrue(fragment.googleResult.isSuccess());
        GoogleSignInAccount account = fragment.googleResult.getSignInAccount();
        assertEquals("1234", account.getId());
        assertEquals("jo@example.com", account.getEmail());
        assertEquals("Jo Doe", account.getDisplayName());
        assertEquals("Jo", account.getGivenName());
        assertEquals("Doe", account.getFamilyName());
    }

    @Test
    public void googleSignInWithoutAnAccountIsCancelled() {
        HostFragment fragment = startHost();
        startGoogleSignIn(fragment);
        ShadowActivity shadow = shadowOf(fragment.getActivity());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertFalse(fragment.googleResult.isSuccess());
        assertEquals(12501, fragment.googleResult.getStatus().getStatusCode());
        assertNull(fragment.googleResult.getSignInAccount());
    }

    @Test
    public void signOutAfterConnectingLikeTheLoadScreen() throws Exception {
        Auth.GoogleSignInApi.setAccount("1234", "jo@example.com", "Jo Doe", "Jo", "Doe");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build())
                .build();
        assertTrue(Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent()).isSuccess());
        assertFalse(client.isConnected());

        final List<String> events = new ArrayList<>();
        client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(client);
                events.add("connected done=" + opr.isDone() + " signedIn=" + opr.get().isSuccess());
                Auth.GoogleSignInApi.signOut(client).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        events.add("signedOut " + status.isSuccess());
                        client.disconnect();
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int i) {
                events.add("suspended");
            }
        });
        client.connect();
        // GoogleApiClient starts connecting its clients on a background thread; the callbacks run
        // on the main looper.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("connected done=true signedIn=true", "signedOut true"), events);
        assertFalse(client.isConnected());
        assertFalse(Auth.GoogleSignInApi.silentSignIn(client).get().isSuccess());
    }

    private static FacebookCallback<LoginResult> recorder(final HostFragment fragment) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                fragment.events.add("me " + object);
                                assertNotNull(response.toString());
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                fragment.events.add("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                fragment.events.add("error");
            }
        };
    }

    @Test
    public void facebookLoginGivesTheAccountGiven() throws Exception {
        LoginManager.getInstance().setAccount(new JSONObject()
                .put("id", "987").put("name", "Jo Doe").put("email", "jo@example.com").put("locale", "en_US"));
        HostFragment fragment = startHost();
        fragment.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fragment.callbackManager, recorder(fragment));
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
        ShadowActivity shadow = shadowOf(fragment.getActivity());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fragment.events.size());
        JSONObject me = new JSONObject(fragment.events.get(0).substring(3));
        assertEquals("987", me.getString("id"));
        assertEquals("Jo Doe", me.getString("name"));
        assertEquals("jo@example.com", me.getString("email"));
        assertFalse(me.has("locale"));
        LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookLoginWithoutAnAccountIsCancelled() {
        HostFragment fragment = startHost();
        fragment.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fragment.callbackManager, recorder(fragment));
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile"));
        ShadowActivity shadow = shadowOf(fragment.getActivity());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("cancel"), fragment.events);
    }
}
