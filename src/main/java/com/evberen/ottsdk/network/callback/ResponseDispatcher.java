/*
 * Runs the success handling for one response whose body has already been decrypted and parsed.
 * run() switches on the owning ResponseCallback2's responseType to choose how the payload reaches
 * owner.callback. Some cases map the pre-parsed JSON in parsed to model objects with
 * ResponseParser.toObject or toObjectList and call onSuccess themselves. Others hand the decrypted
 * string to ResponseParser.dispatchResponse together with a target class. Several cases first
 * write to the session store, or consume pending values held on the outer owner, before
 * delivering, so code run from the callback already sees the updated session.
 */
package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.model.ActivatePartnerSuccess;
import com.evberen.ottsdk.model.FingerPrint;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.Passcode;
import com.evberen.ottsdk.model.QRCode;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.SignUPWithPaymentResponse;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.ActivatePackage;
import com.evberen.ottsdk.model.user.ActiveStreamSessions;
import com.evberen.ottsdk.model.user.ExpressoRegistrationResponse;
import com.evberen.ottsdk.model.user.PublishedQuestions;
import com.evberen.ottsdk.model.user.Questions;
import com.evberen.ottsdk.model.user.UserAdditionalDetails;
import com.evberen.ottsdk.model.user.UserAuthSSO;
import com.evberen.ottsdk.model.user.UserAuthentication;
import com.evberen.ottsdk.model.user.UserLinkedDevices;
import com.evberen.ottsdk.model.user.UserOfferDetails;
import com.evberen.ottsdk.model.user.UserProfileForm;
import com.evberen.ottsdk.model.user.UserResponse;
import com.evberen.ottsdk.model.user.UserSubscriptionOffer;
import com.evberen.ottsdk.parser.ResponseParser;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Delivers a parsed response to the owner's callback according to the expected response type.
class ResponseDispatcher implements Runnable {

    /**
     * Callback wrapper that supplies responseType and the target callback, and through its own
     * owner the context, session store and pending preference values.
     */
    final ResponseCallback2 owner;
    /**
     * Decrypted body already parsed into a JSONObject or JSONArray; each case casts it to the
     * shape its response type expects.
     */
    final Object parsed;
    /**
     * Decrypted body text, re-parsed by ResponseParser.dispatchResponse in the cases that use it.
     */
    final String decrypted;
    final Response response;

    /**
     * Only stores references; no parsing or delivery happens until run().
     */
    ResponseDispatcher(ResponseCallback2 owner, Object parsed, String decrypted, Response response) {
        this.owner = owner;
        this.parsed = parsed;
        this.decrypted = decrypted;
        this.response = response;
    }

    @Override
    public void run() {
        // Cases either act on parsed directly or pass decrypted to dispatchResponse, which parses
        // the text again, so both fields must describe the same body.
        switch (owner.responseType) {
            // List endpoints: parsed must be a JSONArray here, and each element is mapped to the
            // given model class; any other type makes the cast throw ClassCastException, which
            // nothing in run() catches.
            case UserLinkedDevicesResponse ->
                    owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                            .toObjectList((JSONArray) parsed, UserLinkedDevices.class));

            case UserFavouritesListResponse ->
                    owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                            .toObjectList((JSONArray) parsed, Section.SectionData.class));
            case ActiveStreamSession ->
                    owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                            .toObjectList((JSONArray) parsed, ActiveStreamSessions.class));
            case QuestionsListResponse ->
                    owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                            .toObjectList((JSONArray) parsed, Questions.class));
            case UserProfileFormResponse ->
                    owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                            .toObjectList((JSONArray) parsed, UserProfileForm.class));
            // All these login and registration variants store the whole response JSON as the
            // session user before mapping it to User, so code triggered by onSuccess already finds
            // the user stored.
            case EncryptedLoginResponse, EncryptedRegisterResponse,
                    EncryptedSocialLoginResponse, EncryptedSocialRegisterResponse,
                    EncryptedUserinfoResponse, EncryptedUserSignUPWithPaymentResponse -> {
                owner.owner.sessionStore.setUser(parsed.toString());
                owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                        .toObject((JSONObject) parsed, User.class));
            }
            // Delivers only the server's "message" text; if the key is absent, getString throws
            // JSONException, which is printed and swallowed, so the callback is never invoked for
            // this response.
            case EncryptedChangePasswordResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the nested "userDetails" object is stored as the session user, while the
            // callback gets the full body mapped to UserResponse. A missing "userDetails" throws
            // inside the try, which leaves the stored user unchanged but still lets onSuccess run.
            case EncryptedUserValidationResponse -> {
                if (parsed instanceof JSONObject) {
                    try {
                        if (((JSONObject) parsed).getJSONObject("userDetails") != null) {
                            owner.owner.sessionStore.setUser(((JSONObject) parsed).getJSONObject("userDetails").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                        .toObject((JSONObject) parsed, UserResponse.class));
            }
            // Stores only the nested "loginResponse" object as the user, then lets
            // dispatchResponse parse the full decrypted text into SignUPWithPaymentResponse, so
            // the callback receives the whole payload rather than just the login part.
            case EncryptedUserSignUPWithPaymentCompleteResponse, UserSignUPWithPaymentCompleteResponse -> {
                if (parsed instanceof JSONObject) {
                    try {
                        JSONObject loginResponse = ((JSONObject) parsed).getJSONObject("loginResponse");
                        owner.owner.sessionStore.setUser(loginResponse.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                        decrypted, owner.callback, SignUPWithPaymentResponse.class);
            }
            // Converts the boolean "status" into the string "true" or "false"; a missing or
            // non-boolean status is printed and swallowed, and no callback fires.
            case GdprConsentResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    if (jsonObject.getBoolean("status")) {
                        owner.callback.onSuccess("true");
                    } else {
                        owner.callback.onSuccess("false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stores "loginResponse" the same way as the sign-up completion case, with
            // ExpressoRegistrationResponse as the target class.
            case UserExpressoRegistrationResponse -> {
                if (parsed instanceof JSONObject) {
                    try {
                        JSONObject loginResponse = ((JSONObject) parsed).getJSONObject("loginResponse");
                        owner.owner.sessionStore.setUser(loginResponse.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                        decrypted, owner.callback, ExpressoRegistrationResponse.class);
            }
            // Stores the user the same way as EncryptedUserValidationResponse, but the callback
            // result comes from dispatchResponse on the decrypted text instead of from mapping
            // parsed directly.
            case UserValidationResponse -> {
                if (parsed instanceof JSONObject) {
                    try {
                        if (((JSONObject) parsed).getJSONObject("userDetails") != null) {
                            owner.owner.sessionStore.setUser(((JSONObject) parsed).getJSONObject("userDetails").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                        decrypted, owner.callback, UserResponse.class);
            }
            // Stores the entire body as the user; no cast happens here, so whatever parsed holds
            // is stored through its toString() text.
            case UserObjectResponse -> {
                owner.owner.sessionStore.setUser(parsed.toString());
                ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                        decrypted, owner.callback, User.class);
            }
            // The full additional-details JSON text is passed to setAppVersion before
            // dispatchResponse maps the body to UserAdditionalDetails.
            case UserAdditionalDetailsObjectResponse -> {
                owner.owner.sessionStore.setAppVersion(parsed.toString());
                ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                        decrypted, owner.callback, UserAdditionalDetails.class);
            }
            // Plain mapping cases: nothing is stored, and dispatchResponse both parses decrypted
            // and delivers the result.
            case OfferDetailsResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, UserOfferDetails.class);
            // Unlike the encrypted sign-up variant, this maps to User without writing the session
            // user.
            case UserSignUPWithPaymentResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, User.class);
            // Acknowledgement-style responses that deliver only "message", swallowing a
            // JSONException the same way as the password case.
            case UpdateUserRating, RemoveStreamSession, StreamPollResponse, sendClickDataResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            case UserLanguagePreferenceResponse -> {
                // The pending language is committed before "message" is read, so it is stored even
                // if that read fails. Clearing lastDisplayLanguage stops a later response from
                // applying it again.
                owner.owner.sessionStore.setUserLanguage(owner.owner.lastDisplayLanguage);
                owner.owner.lastDisplayLanguage = "";
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            case UserTimeZonePreferenceResponse -> {
                // Same order as the language case: the timezone is committed and emptyValue
                // cleared before the message is read.
                owner.owner.sessionStore.setDeviceId(owner.owner.emptyValue);
                owner.owner.emptyValue = "";
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Generic preference updates deliver the message without touching any stored
            // preference, unlike the language and timezone cases above.
            case UserPreferencesResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Grouped separately but handled the same way as the other message-only cases.
            case ServermessageResponse, UpdatePasswordResponse, NotificationTokenResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Logout resets the stored language to an empty string and starts a session fetch
            // whose result NoOpSessionCallback discards. Both steps run before "message" is read,
            // so they happen even if that read fails.
            case LogoutmessageResponse -> {
                try {
                    owner.owner.sessionStore.setUserLanguage("");
                    owner.owner.fetchSession(new NoOpSessionCallback());
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Passes the raw "genre" JSONArray to onSuccess without mapping its elements to a
            // model class.
            case GenreResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getJSONArray("genre"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Same raw-array delivery, taken from the "contentName" key.
            case GenreContentResponse -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getJSONArray("contentName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // More dispatchResponse mappings with no session side effects; each target class
            // decides the result type the callback receives.
            case PublishedQuestionsResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, PublishedQuestions.class);
            case generatePasscodeResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, Passcode.class);
            case generateQRCodeResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, QRCode.class);
            case GenerateOTPmessageResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, OTP.class);
            // Profile creation and update return only the server message; the profile itself is
            // not delivered.
            case UserProfileCreate, UserProfileUpdate -> {
                try {
                    JSONObject jsonObject = (JSONObject) parsed;
                    owner.callback.onSuccess(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Direct toObject mappings of parsed, which must be a JSONObject here; none of these
            // cases store anything, so authentication in this case does not set the session user.
            case UserAuthenticate -> {
                owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                        .toObject((JSONObject) parsed, UserAuthentication.class));
            }
            case UserSubscriptionOfferResponse -> {
                owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                        .toObject((JSONObject) parsed, UserSubscriptionOffer.class));
            }
            case FingerPrintResponce -> {
                owner.callback.onSuccess(ResponseParser.getInstance(owner.owner.context)
                        .toObject((JSONObject) parsed, FingerPrint.class));
            }
            // Last dispatchResponse mappings, again with no session writes.
            case activatePartner -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, ActivatePartnerSuccess.class);
            case UserAuthSSOResponse -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, UserAuthSSO.class);
            case activatePackage -> ResponseParser.getInstance(owner.owner.context).dispatchResponse(
                    decrypted, owner.callback, ActivatePackage.class);
            // Response types without a case end here, so their callback receives neither onSuccess
            // nor onError.
            default -> {
            }
        }
    }
}
