/*
 * Turns raw JSON text from the server into JSONObject, JSONArray or Error values, and delivers
 * typed results to callbacks. Most bodies follow an envelope with a boolean status, a response
 * payload on success, and an error object with code, message and optional details on failure. The
 * parse methods return a plain Object, so callers must check its type, while the dispatch methods
 * map the payload to a class through toObject and hand it to a callback. One instance is shared,
 * and it holds the Context that decryptOrParse needs.
 */
package com.evberen.ottsdk.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.model.ErrorDetails;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.preferences.PreferenceStoreImpl;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Created on the first getInstance call and reused afterwards, so a Context passed on any
     * later call is ignored.
     */
    private static ResponseParser instance;
    String tag = "DataHelper";
    /**
     * Kept for decryptOrParse, which passes it to SdkConfig.decrypt.
     */
    private Context context;

    /**
     * Package-private, so outside code goes through getInstance; the PreferenceStoreImpl built
     * here is not stored.
     */
    ResponseParser(Context context) {
        this.context = context;
        new PreferenceStoreImpl(context);
    }

    public static ResponseParser getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseParser(context);
        }
        return instance;
    }

    /**
     * Parses the text without reading any envelope fields. Null input gives null, and malformed
     * text gives an Error whose code is SessionKeys.defaultLimit and whose message comes from the
     * parser.
     */
    public Object parseJson(String response) {
        Logger2.error(tag, "Response Object" + response);
        JSONObject obj_resp = null;
        if (response == null)
            return null;
        try {
            obj_resp = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
            return new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit, e.getMessage());
        }
        return obj_resp;
    }

    /**
     * Unwraps an envelope whose payload is an array. With status true it returns the JSONArray;
     * with status false it builds an Error from error.code and error.message. A missing status, a
     * missing error or a payload that is not an array all end in the catch below.
     */
    public Object parseArrayResponse(String response) {
        Logger2.error(tag, "Response Object" + response);
        JSONObject obj_resp = null;
        if (response == null)
            return null;
        try {
            obj_resp = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit, e.getMessage());
        }
        try {
            // getBoolean throws when status is absent, which jumps straight to the catch with code
            // SessionKeys.defaultLimit.
            Logger2.error("status ", "+++" + obj_resp.getBoolean("status"));
            if (obj_resp.getBoolean("status")) {
                return obj_resp.getJSONArray("response");
            } else {
                JSONObject errorObj = obj_resp.getJSONObject("error");
                // getJSONObject either throws or returns non-null, so only the optJSONObject check
                // matters: it is null when details is absent or not an object, which selects the
                // two-argument Error.
                if (errorObj != null && errorObj.optJSONObject("details") != null) {
                    return new com.evberen.ottsdk.model.Error(errorObj.getInt("code"),
                            errorObj.getString("message"),
                            (ErrorDetails) toObject(errorObj.getJSONObject("details"), ErrorDetails.class));
                } else {
                    return new com.evberen.ottsdk.model.Error(errorObj.getInt("code"), errorObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit, e.getMessage());
        }
    }

    /**
     * Handles the envelope as parseArrayResponse does, but the success payload must be an object:
     * status true with response {"id":1} returns that inner object, while status false with error
     * code 401 and message "x" returns Error(401, "x").
     */
    public Object parseObjectResponse(String response) {
        Logger2.error(tag, "Response Object" + response);
        JSONObject obj_resp = null;
        if (response == null)
            return null;
        try {
            obj_resp = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
            return new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit, e.getMessage());
        }

        try {

            Logger2.error("status ", "+++" + obj_resp.getBoolean("status"));
            if (obj_resp.getBoolean("status")) {
                return obj_resp.getJSONObject("response");
            } else {
                JSONObject errorObj = obj_resp.getJSONObject("error");
                if (errorObj != null && errorObj.optJSONObject("details") != null) {
                    return new com.evberen.ottsdk.model.Error(errorObj.getInt("code"),
                            errorObj.getString("message"),
                            (ErrorDetails) toObject(errorObj.getJSONObject("details"), ErrorDetails.class));
                } else {
                    return new com.evberen.ottsdk.model.Error(errorObj.getInt("code"), errorObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit, e.getMessage());
        }
    }

    /**
     * Maps each element to classOfT with a single Gson instance and returns a raw list. Elements
     * that are not objects or fail to map are skipped without notice, so three elements whose
     * second is a string give a two-item list; a null array throws.
     */
    public <T> ArrayList toObjectList(JSONArray array, Class<T> classOfT) {
        ArrayList li = new ArrayList();
        li.clear();
        Gson gson = new Gson();
        int it = array.length();
        for (int i = 0; i < it; i++) {
            try {
                li.add(gson.fromJson(array.getJSONObject(i).toString(), classOfT));
            } catch (Exception e) {
            }
        }
        return li;
    }

    /**
     * Accepts bodies that may be encrypted. When the top-level object has a data field, that
     * string is decrypted with the stored context and the plain text goes through
     * parseObjectResponse; otherwise the original text is parsed as an envelope. The result can
     * therefore be a String, a JSONObject or an Error.
     */
    public Object decryptOrParse(String response) {

        JSONObject obj_resp = null;
        try {
            // Malformed text leaves obj_resp null, which routes to parseObjectResponse below, and
            // that returns an Error.
            obj_resp = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // An encrypted body arrives in the "data" field
            if ((obj_resp != null) && obj_resp.has("data")) {
                String str_resoinse = SdkConfig.decrypt(obj_resp.getString("data"), context);
                // When decryption gives null, the caller receives the raw response, which still
                // holds the encrypted data field.
                if (str_resoinse == null)
                    return response;
                else {
                    return parseObjectResponse(str_resoinse);
                }
            } else {
                return parseObjectResponse(response);
            }
        } catch (JSONException e) {

        }
        // Reached only when reading data throws, and again the untouched response string is
        // returned.
        return response;
    }

    /**
     * Delivers a typed result on the main thread. On the main looper the callback runs at once; on
     * any other thread it is posted to a main-thread Handler, so it runs after this method
     * returns. Malformed text leaves resp null and reports Error(-1, "null exception").
     */
    public <T, U> void dispatchResponse(String response, ContentService.ContentCallback<T> callback, final Class<U> classType) {
        JSONObject resp = null;
        try {
            resp = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wrap a bare body in the status/response envelope
        if (resp != null && !resp.has("status")) {
            JSONObject result = new JSONObject();
            try {
                result.put("status", true);
                result.put("response", resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resp = result;
        }
        try {
            // Without braces, the first else binds to the status check and the last else to resp
            // != null, so only text that failed to parse gets the null exception error.
            if (resp != null)
                if (resp.getBoolean("status"))
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // toObject returns null when mapping fails, so onSuccess can receive null
                        // instead of onError being called.
                        callback.onSuccess((T) toObject(resp.getJSONObject("response"), classType));
                    } else {
                        // Copied into a final local because the anonymous Runnable can capture
                        // only effectively final variables, and resp may be reassigned above.
                        final JSONObject finalResp = resp;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A JSONException here is reported to the callback through
                                    // onError.
                                    callback.onSuccess((T) toObject(finalResp.getJSONObject("response"), classType));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError(new com.evberen.ottsdk.model.Error(-1, e.toString()));
                                }
                            }
                        });
                    }
                else {
                    // A false status without an error object throws here and is reported by the
                    // outer catch as Error(-1, ...); details are never read on this path.
                    JSONObject error = resp.getJSONObject("error");
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        callback.onError(new com.evberen.ottsdk.model.Error(error.getInt("code"), error.getString("message")));
                    } else {
                        final JSONObject finalError = error;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onError(new com.evberen.ottsdk.model.Error(finalError.getInt("code"), finalError.getString("message")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError(new com.evberen.ottsdk.model.Error(-1, e.toString()));
                                }
                            }
                        });
                    }
                }
            else
                callback.onError(new com.evberen.ottsdk.model.Error(-1, "null exception"));
        } catch (JSONException e) {
            callback.onError(new com.evberen.ottsdk.model.Error(-1, e.toString()));
        }
    }

    /**
     * Maps the map child of an already parsed object to classType and delivers it on the main
     * thread in the same way as dispatchResponse. When resp has no map key, no callback fires at
     * all; a null resp reports Error(-1, "null exception").
     */
    public <T, U> void dispatchMap(JSONObject resp, ContentService.ContentCallback<T> callback, final Class<U> classType) {
        try {
            if (resp != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (resp.has("map"))
                        callback.onSuccess((T) toObject(resp.getJSONObject("map"), classType));
                } else {
                    final JSONObject finalResp = resp;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (finalResp != null && finalResp.has("map"))
                                    callback.onSuccess((T) toObject(finalResp.getJSONObject("map"), classType));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(new com.evberen.ottsdk.model.Error(-1, e.toString()));
                            }
                        }
                    });
                }
            } else
                callback.onError(new com.evberen.ottsdk.model.Error(-1, "null exception"));
        } catch (JSONException e) {
            callback.onError(new com.evberen.ottsdk.model.Error(-1, e.toString()));
        }
    }

    /**
     * Converts every element with toString, so [1,"a",{"k":2}] gives 1, a and the JSON text
     * {"k":2}. A null array yields an empty list.
     */
    public List<String> toStringList(JSONArray array) {
        List<String> values = new ArrayList<>();
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                try {
                    values.add(array.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    /**
     * Variant for UserService callbacks that runs the callback on the calling thread. Unlike the
     * ContentService version, it does not wrap a body that lacks status, so such a body fails in
     * the catch. Malformed text reports SessionKeys.defaultLimit and returns before any status
     * check.
     */
    public <T, U> void dispatchResponse(String response, UserService.Callback2<T> callback, Class<U> classType) {
        JSONObject resp = null;
        try {
            resp = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit, e.getMessage()));
            return;
        }

        try {
            Logger2.error("status ", "+++" + resp.getBoolean("status"));
            if (resp.getBoolean("status")) {
                callback.onSuccess((T) toObject(resp.getJSONObject("response"), classType));
            } else {
                JSONObject errorObj = resp.getJSONObject("error");
                if (errorObj != null && errorObj.optJSONObject("details") != null) {
                    callback.onError(new com.evberen.ottsdk.model.Error(errorObj.getInt("code"),
                            errorObj.getString("message"),
                            (ErrorDetails) toObject(errorObj.getJSONObject("details"), ErrorDetails.class)));
                } else {
                    //error tag without details
                    callback.onError(new com.evberen.ottsdk.model.Error(errorObj.getInt("code"),
                            errorObj.getString("message")));
                }
            }
        } catch (JSONException e) {
            // A missing status, response or error field lands here with code 0, while the
            // ContentService path uses -1 for the same case.
            callback.onError(new com.evberen.ottsdk.model.Error(0, e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Maps a JSON object to type by passing its string form through a fresh Gson. Any exception,
     * including one from a null object, and an OutOfMemoryError both give null, so every caller
     * that casts the result may get null.
     */
    public <T> Object toObject(JSONObject object, Class<T> type) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(object.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
