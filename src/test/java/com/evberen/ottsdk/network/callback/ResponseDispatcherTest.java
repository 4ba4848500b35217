/*
 * Drives UserManagerImpl's OkHttp callback directly with built replies, delivering each one either
 * inline or from a separate thread, and checks that both paths give the same parsed values, stored
 * users and errors. A second test runs a real request against an expired session and checks that
 * the session is renewed, the stored user cleared, the listener told once with code 401, and the
 * request's result still delivered.
 */
package com.evberen.ottsdk.network.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.BackendTestBase;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.UserAuthentication;
import com.evberen.ottsdk.model.user.UserResponse;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.preferences.PreferenceStoreImpl;
import com.evberen.ottsdk.utils.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The OkHttp user callback: parsing per response type, delivery on the main thread (inline, or
 * posted through ResponseDispatcher from OkHttp's worker), error mapping and session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseDispatcherTest extends BackendTestBase {

    /**
     * Wraps a JSON value in the success envelope the parser expects.
     */
    private static String ok(String response) {
        return "{\"status\":true,\"response\":" + response + "}";
    }

    /** Hands one reply to the callback on OkHttp's worker thread, or on the main thread. */
    private Outcome<Object> deliver(UserManagerImpl manager, ResponseType type, int code, String body, boolean worker)
            throws Exception {
        Outcome<Object> out = new Outcome<>();
        // The callback under test, built for the response type and bound to out.
        Callback cb = manager.createOkHttpCallback(type, to(out));
        // The built reply has the given code, the message "Status <code>" and a JSON body; the
        // request URL only has to be valid.
        Response reply = new Response.Builder().request(new Request.Builder().url(backend.url()).build())
                .protocol(Protocol.HTTP_1_1).code(code).message("Status " + code)
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
        Thread t = new Thread(() -> {
            try {
                // The Call argument is null; this callback only reads the reply.
                cb.onResponse(null, reply);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are rethrown unchecked.
                throw new AssertionError(e);
            }
        });
        if (worker) {
            t.start();
            // join ensures the callback has run on the worker before the wait below.
            t.join();
        } else {
            // run executes the callback on the current test thread, with no new thread.
            t.run();
        }
        out.await();
        return out;
    }

    @Test
    public void bothThreadsDeliverTheSameResults() throws Exception {
        PreferenceStore store = new PreferenceStoreImpl(context, "11");
        UserManagerImpl manager = new UserManagerImpl(context, store);
        // A login reply has its envelope encrypted by transform and placed under "data", as the
        // encrypted login type expects.
        String login = new JSONObject().put("data",
                SdkConfig.transform(ok("{\"userId\":8,\"name\":\"Ana\"}"), true, context)).toString();
        for (boolean worker : new boolean[]{false, true}) {
            String on = worker ? "worker" : "main";
            // Clears the stored user each round, so the id checks below can only pass if this
            // round stored them.
            store.setUser("");
            Object user = deliver(manager, ResponseType.EncryptedLoginResponse, 200, login, worker).value;
            assertEquals(on, "Ana", ((User) user).getName());
            // Parsing the login also stores the user, with the id 8 from the body.
            assertEquals(on, 8, (int) store.getUser().getUserId());
            assertTrue(on, deliver(manager, ResponseType.UserValidationResponse, 200,
                    ok("{\"userDetails\":{\"userId\":9}}"), worker).value instanceof UserResponse);
            // The validation reply replaces the stored user with userDetails, so the id becomes 9.
            assertEquals(on, 9, (int) store.getUser().getUserId());
            Object devices = deliver(manager, ResponseType.UserLinkedDevicesResponse, 200,
                    ok("[{\"boxId\":\"b1\"},{\"boxId\":\"b2\"}]"), worker).value;
            assertEquals(on, 2, ((List<?>) devices).size());
            assertEquals(on, "Saved", deliver(manager, ResponseType.ServermessageResponse, 200,
                    ok("{\"message\":\"Saved\"}"), worker).value);
            // status false becomes an Error carrying the server's own code and message.
            Error refused = deliver(manager, ResponseType.ServermessageResponse, 200,
                    "{\"status\":false,\"error\":{\"code\":7,\"message\":\"Bad OTP\"}}", worker).awaitError();
            assertEquals(on, 7, (int) refused.getCode());
            assertEquals(on, "Bad OTP", refused.getMessage());
        }
        // A non-2xx reply with an empty body gives an Error with the HTTP code and the reply's
        // status message; it is checked only on the worker path.
        Error http = deliver(manager, ResponseType.ServermessageResponse, 503, "", true).awaitError();
        assertEquals(503, (int) http.getCode());
        assertEquals("Status 503", http.getMessage());
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestReplayed() throws Exception {
        OttSdk sdk = started();
        UserManagerImpl manager = (UserManagerImpl) sdk.getServiceManager();
        PreferenceStore store = sdk.getSessionStore();
        List<Error> told = new CopyOnWriteArrayList<>();
        // Collects every Error the manager reports to its listener.
        manager.sdkPreferences = told::add;
        // Round 0 starts with a stored signed-in user.
        store.setUser("{\"userId\":8}");
        for (int round = 0; round < 2; round++) {
            // Round 0 has a signed-in user; round 1 is a guest, whose expiry tells no listener.
            String sid = store.getSid();
            backend.expireSession(sid);
            Outcome<Object> out = new Outcome<>();
            // A real request through the manager's own client, so the expired-session reply comes
            // from the backend and not from a built response.
            manager.apiFactory.createHttpClient().newCall(new Request.Builder().url(backend.url() + "app/config").build())
                    .enqueue(manager.createOkHttpCallback(ResponseType.UserAuthenticate, to(out)));
            // Even after the expiry, the replayed request delivers a UserAuthentication; the
            // failure message shows any error that came back instead.
            assertTrue(String.valueOf(out.error), out.await() instanceof UserAuthentication);
            // The session id must have changed, so a new session was created.
            assertNotEquals(sid, store.getSid());
            assertNull(store.getUser());
            // Still 1 after round 1, because round 0 cleared the user and a guest's expiry adds
            // nothing.
            assertEquals(1, told.size());
            assertEquals(401, (int) told.get(0).getCode());
        }
    }
}
