/*
 * Checks ResponseParser's handling of the server envelope: a success yields its "response" value
 * and a failure yields an Error with code, message and optional details. Unreadable bodies become
 * an Error with SessionKeys.defaultLimit, and encrypted bodies are decrypted before parsing. The
 * dispatch tests show that user callbacks keep error details, while content callbacks accept bare
 * bodies and drop them.
 */
package com.evberen.ottsdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.utils.SdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server envelope rules: value or model.Error, broken bodies, encrypted bodies, dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Built on the Robolectric application context.
     */
    private final ResponseParser parser = new ResponseParser(RuntimeEnvironment.getApplication());
    /**
     * One slot that each callback overwrites, so every assertion reads the result of the latest
     * dispatch.
     */
    private final Object[] got = new Object[1];

    /**
     * A failure envelope with code 402 and a details object; the tests use it to check which paths
     * keep or drop details.
     */
    private static final String FAILED_WITH_DETAILS = "{\"status\":false,\"error\":{\"code\":402,\"message\":\"Pay first\","
            + "\"details\":{\"description\":\"no package\",\"referenceId\":\"r1\"}}}";

    /**
     * A null message skips the message check and compares only the code.
     */
    private void assertError(Object o, int code, String message) {
        assertTrue("expected an Error, got " + o, o instanceof Error);
        assertEquals(code, (int) ((Error) o).getCode());
        if (message != null) {
            assertEquals(message, ((Error) o).getMessage());
        }
    }

    @Test
    public void envelopeGivesResponseValueOrError() throws Exception {
        Object obj = parser.parseObjectResponse("{\"status\":true,\"response\":{\"a\":1}}");
        assertEquals(1, ((JSONObject) obj).getInt("a"));
        Object arr = parser.parseArrayResponse("{\"status\":true,\"response\":[{\"a\":1},{\"a\":2}]}");
        assertEquals(2, ((JSONArray) arr).length());

        Object detailed = parser.parseObjectResponse(FAILED_WITH_DETAILS);
        assertError(detailed, 402, "Pay first");
        assertEquals("no package", ((Error) detailed).getDetails().getDescription());
        // details given as a string rather than an object parse to null details; the code and
        // message are still kept.
        Object plain = parser.parseArrayResponse("{\"status\":false,\"error\":{\"code\":5,\"message\":\"m\",\"details\":\"x\"}}");
        assertError(plain, 5, "m");
        assertNull(((Error) plain).getDetails());
    }

    @Test
    public void unreadableBodiesGiveDefaultLimitError() {
        // A body that is not JSON gives an Error with the defaultLimit code; its message is not
        // checked.
        assertError(parser.parseJson("<html>502</html>"), SessionKeys.defaultLimit, null);
        assertError(parser.parseObjectResponse("<html>502</html>"), SessionKeys.defaultLimit, null);
        assertError(parser.parseArrayResponse("<html>502</html>"), SessionKeys.defaultLimit, null);
        // A success without its "response" field is as unreadable as broken JSON.
        assertError(parser.parseObjectResponse("{\"status\":true}"), SessionKeys.defaultLimit, null);
        assertError(parser.parseArrayResponse("{\"status\":true,\"response\":{}}"), SessionKeys.defaultLimit, null);
    }

    @Test
    public void encryptedDataIsDecryptedThenParsed() throws Exception {
        // Resets to the default build settings so transform and decryptOrParse use the same key
        // and IV.
        SdkConfig.setBuildType(null, null);
        String cipher = SdkConfig.transform("{\"status\":true,\"response\":{\"userId\":7}}", true, RuntimeEnvironment.getApplication());
        // The "data" field is decrypted, the envelope inside is parsed, and the response object
        // comes back.
        Object parsed = parser.decryptOrParse(new JSONObject().put("data", cipher).toString());
        assertEquals(7, ((JSONObject) parsed).getInt("userId"));
        // Cipher text that does not decrypt comes back as the raw body.
        String undecryptable = "{\"data\":\"bm90IGNpcGhlcg==\"}";
        assertEquals(undecryptable, parser.decryptOrParse(undecryptable));
        // A body without "data" is parsed as a plain envelope.
        assertError(parser.decryptOrParse(FAILED_WITH_DETAILS), 402, "Pay first");
    }

    private <T> UserService.Callback2<T> userCallback() {
        return new UserService.Callback2<T>() {
            @Override
            public void onSuccess(T data) {
                got[0] = data;
            }

            @Override
            public void onError(Error error) {
                got[0] = error;
            }
        };
    }

    @Test
    public void userDispatchMapsSuccessAndEveryErrorKind() {
        // On success the response object is mapped onto the given class.
        parser.dispatchResponse("{\"status\":true,\"response\":{\"referenceId\":42}}", this.<OTP>userCallback(), OTP.class);
        assertEquals(42, (int) ((OTP) got[0]).getReferenceId());
        parser.dispatchResponse(FAILED_WITH_DETAILS, userCallback(), OTP.class);
        // The user-callback path keeps the error's details, including referenceId.
        assertEquals("r1", ((Error) got[0]).getDetails().getReferenceId());
        parser.dispatchResponse("not json", userCallback(), OTP.class);
        assertError(got[0], SessionKeys.defaultLimit, null);
        parser.dispatchResponse("{\"response\":{}}", userCallback(), OTP.class);
        // An envelope without "status" gives an Error with code 0, unlike a broken body.
        assertError(got[0], 0, null);
    }

    @Test
    public void contentDispatchWrapsBareBodiesAndDropsDetails() {
        ContentService.ContentCallback<OTP> cb = new ContentService.ContentCallback<OTP>() {
            @Override
            public void onSuccess(OTP data) {
                got[0] = data;
            }

            @Override
            public void onError(Error error) {
                got[0] = error;
            }
        };
        // A body with no envelope is mapped as the object itself.
        parser.dispatchResponse("{\"referenceId\":9}", cb, OTP.class);
        assertEquals(9, (int) ((OTP) got[0]).getReferenceId());
        parser.dispatchResponse(FAILED_WITH_DETAILS, cb, OTP.class);
        assertError(got[0], 402, "Pay first");
        // The same failure that keeps details for a user callback loses them for a content
        // callback.
        assertNull(((Error) got[0]).getDetails());
    }
}
