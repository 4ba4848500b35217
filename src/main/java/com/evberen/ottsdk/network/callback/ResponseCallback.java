/*
 * Retrofit callback that turns one user-service HTTP response into a typed result for a
 * UserService.Callback2. A 200 body is first parsed by the ResponseParser method chosen from
 * responseType. A second switch on the same type then stores session data where needed and
 * converts the result to a model object, list or message string before calling onSuccess. A parsed
 * Error with code 401 instead clears the stored user, disables caching, drops the clients and
 * renews the session through SessionRefreshCallback, which replays the request. Non-200 responses
 * and transport failures become Error objects passed to onError.
 */
package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.model.ActivatePartnerSuccess;
import com.evberen.ottsdk.model.FingerPrint;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.Passcode;
import com.evberen.ottsdk.model.QRCode;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.SessionInfo;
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
import com.evberen.ottsdk.model.user.UserProfile;
import com.evberen.ottsdk.model.user.UserProfileForm;
import com.evberen.ottsdk.model.user.UserResponse;
import com.evberen.ottsdk.model.user.UserSubscriptionOffer;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.utils.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the manager, response type and caller callback together because SessionRefreshCallback
 * reads all three from this object to replay the request after a 401.
 */
class ResponseCallback implements Callback {

    /**
     * Receives the outcome; in branches that catch a JSONException, or that reach the default
     * case, it is not called at all, so the caller hears nothing back.
     */
    final UserService.Callback2 callback;
    /**
     * Chooses both the parser in the first switch and the conversion in the second, so each type
     * needs matching cases in both: types parsed as arrays are later cast to JSONArray, and the
     * others to JSONObject.
     */
    final ResponseType responseType;
    /**
     * Supplies the context, log tag, session store, preferences listener, API factory and session
     * fetch, plus two pending values, lastDisplayLanguage and emptyValue, that the preference
     * cases commit and then reset.
     */
    final UserManagerImpl manager;

    ResponseCallback(UserManagerImpl manager, ResponseType responseType, UserService.Callback2 callback) {
        this.manager = manager;
        this.responseType = responseType;
        this.callback = callback;
    }
    @Override
    public void onResponse(Call call, Response response) {
        // Logs the status code of every response, at error level, before any parsing.
        Logger2.error(manager.TAG, "code:" + response.code());
        // Only exactly 200 takes the parse path; any other status, even 201 or 204, goes to the
        // final else and becomes an Error with that code.
        if (response.code() == 200) {
            Object res;
            // First switch: picks the parser for the body; every branch assigns res, so the checks
            // below always see a parser result.
            switch (responseType) {
                case EncryptedLoginResponse:
                case EncryptedRegisterResponse:
                case EncryptedSocialLoginResponse:
                case EncryptedSocialRegisterResponse:
                case EncryptedChangePasswordResponse:
                case EncryptedUserinfoResponse:
                case EncryptedUserValidationResponse:
                case EncryptedUserSignUPWithPaymentResponse:
                case EncryptedUserSignUPWithPaymentCompleteResponse:
                case EncryptedActivatePackageResponse:
                    // Encrypted response types go through decryptOrParse with the body's string
                    // form; for these types the result is later cast to JSONObject.
                    res = ResponseParser.getInstance(manager.context).decryptOrParse(response.body().toString());
                    break;
                case ActiveStreamSession:
                case QuestionsListResponse:
                case UserFavouritesListResponse:
                case UserLinkedDevicesResponse:
                case UserProfileResponse:
                case UserProfileFormResponse:
                    // These six types are parsed as arrays, and the second switch casts their
                    // result to JSONArray before calling toObjectList.
                    res = ResponseParser.getInstance(manager.context).parseArrayResponse(response.body().toString());
                    break;
                case GdprConsentResponse:
                case PollResponse:
                    // GdprConsentResponse and PollResponse use parseJson instead of
                    // parseObjectResponse; the consent case later reads a boolean from the result.
                    res = ResponseParser.getInstance(manager.context).parseJson(response.body().toString());
                    break;
                default:
                    // Every type not listed above is parsed with parseObjectResponse, including
                    // the plain types that are later handed to dispatchResponse.
                    res = ResponseParser.getInstance(manager.context).parseObjectResponse(response.body().toString());
                    break;
            }
            // Any of the parsers may return a model Error instead of JSON, so this check comes
            // before the casts in the second switch.
            if (res instanceof com.evberen.ottsdk.model.Error) {
                Logger2.error(manager.TAG, "Error code:" + ((com.evberen.ottsdk.model.Error) res).getCode());
                // Code 401 is the only error code handled here instead of being passed on: the
                // session is renewed and the request replayed.
                if ((((com.evberen.ottsdk.model.Error) res).getCode() == 401)) {
                    // The user is cleared and the preferences listener is told only when a user is
                    // stored; with no stored user the code goes straight to renewal.
                    if (manager.sessionStore.getUser() != null) {
                        Logger2.debug(manager.TAG, "#getCallback#LoggedInUser");
                        manager.sessionStore.setUser("");
                        // The preferences listener is optional; when it is set, it receives the
                        // 401 Error object itself.
                        if(manager.sdkPreferences != null)
                            manager.sdkPreferences.onError((com.evberen.ottsdk.model.Error) res);
                    }
                    // Caching is turned off through the static setter and the cached clients are
                    // dropped before renewal starts; the caller's callback then gets its result
                    // only from the replayed request, or an onError if renewal fails.
                    ApiClientProvider.setCacheEnabled(false);
                    manager.apiFactory.clearRetrofitClients();
                    // renew the session, then replay the original request
                    manager.fetchSession(new SessionRefreshCallback(this, call));
                } else {
                    // Any other server-reported error, for example a 403, reaches the caller
                    // unchanged.
                    callback.onError((com.evberen.ottsdk.model.Error) res);
                }
            } else {
                Logger2.error(manager.TAG, "Not Error Instance");
                // Second switch: res is known not to be an Error here; each case casts it to the
                // shape its first-switch parser returns and then reports through the callback.
                switch (responseType) {
                    case EncryptedLoginResponse:
                    case EncryptedRegisterResponse:
                    case EncryptedSocialLoginResponse:
                    case EncryptedSocialRegisterResponse:
                    case EncryptedUserinfoResponse:
                    case EncryptedUserSignUPWithPaymentResponse:
                        // The whole user JSON is stored before onSuccess, so code run from the
                        // callback already finds the new user in sessionStore.
                        manager.sessionStore.setUser(res.toString());
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) res, User.class));
                        break;
                    case EncryptedUserValidationResponse:
                        if (res instanceof JSONObject) {
                            try {
                                // Only the nested userDetails object is stored; if it is missing
                                // or not an object, getJSONObject throws, the exception is
                                // printed, the store keeps its old user, and onSuccess still runs
                                // with the whole response.
                                if (((JSONObject) res).getJSONObject("userDetails") != null) {
                                    manager.sessionStore.setUser(((JSONObject) res).getJSONObject("userDetails").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) res, UserResponse.class));
                        break;
                    case GdprConsentResponse:
                        try {
                            // Maps the boolean status field to the string true or false, for
                            // example {"status":false} gives onSuccess("false"); a missing status
                            // throws and nothing is reported.
                            if (((JSONObject) res).getBoolean("status")) {
                                callback.onSuccess("true");
                            } else {
                                callback.onSuccess("false");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserValidationResponse:
                        if (res instanceof JSONObject) {
                            try {
                                if (((JSONObject) res).getJSONObject("userDetails") != null) {
                                    manager.sessionStore.setUser(((JSONObject) res).getJSONObject("userDetails").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Unlike its encrypted variant, this case converts the result by handing
                        // the raw body, the callback and the target class to dispatchResponse
                        // instead of using res.
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, UserResponse.class);
                        break;
                    case UserAdditionalDetailsObjectResponse:
                        // For this type the whole parsed object is stored with setAppVersion
                        // before the body is dispatched.
                        manager.sessionStore.setAppVersion(res.toString());
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, UserAdditionalDetails.class);
                        break;
                    case UserObjectResponse:
                        // The full object is stored as the current user, then the raw body is
                        // dispatched as a User.
                        manager.sessionStore.setUser(res.toString());
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, User.class);
                        break;
                    // The plain and the encrypted completion types share this case and store only
                    // the loginResponse object as the user; unlike the other encrypted types, the
                    // encrypted one also passes the raw body to dispatchResponse.
                    case UserSignUPWithPaymentCompleteResponse:
                    case EncryptedUserSignUPWithPaymentCompleteResponse:
                        if (res instanceof JSONObject) {
                            try {
                                // A missing loginResponse throws a JSONException, which is
                                // printed; the stored user stays unchanged, but dispatch still
                                // runs.
                                manager.sessionStore.setUser(((JSONObject) res).getJSONObject("loginResponse").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, SignUPWithPaymentResponse.class);
                        break;
                    case UserSignUPWithPaymentResponse:
                        // The plain payment signup is dispatched as a User without storing
                        // anything, whereas its encrypted variant above stores the user first.
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, User.class);
                        break;
                    case UserExpressoRegistrationResponse:
                        // Same loginResponse storage as the payment-completion case, but the
                        // response is dispatched as an ExpressoRegistrationResponse.
                        if (res instanceof JSONObject) {
                            try {
                                manager.sessionStore.setUser(((JSONObject) res).getJSONObject("loginResponse").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, ExpressoRegistrationResponse.class);
                        break;
                    // Question, QR code, passcode and package activation responses are dispatched
                    // from the raw body with no session side effects.
                    case PublishedQuestionsResponse:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, PublishedQuestions.class);
                        break;
                    case generateQRCodeResponse:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, QRCode.class);
                        break;
                    case generatePasscodeResponse:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, Passcode.class);
                        break;
                    case activatePackage:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, ActivatePackage.class);
                        break;
                    // Encrypted package activation converts the decrypted res with toObject; the
                    // plain activatePackage case above dispatches the raw body instead.
                    case EncryptedActivatePackageResponse:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) res, ActivatePackage.class));
                        break;
                    // Message-only results: the caller gets just the message string; a response
                    // without one throws, the exception is printed, and the callback is not
                    // called.
                    case EncryptedChangePasswordResponse:
                    case UserPreferencesResponse:
                    case ServermessageResponse:
                    case UpdatePasswordResponse:
                    case NotificationTokenResponse:
                    case UpdateUserRating:
                    case sendClickDataResponse:
                        try {
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RemoveStreamSession:
                    case StreamPollResponse:
                        try {
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserLanguagePreferenceResponse:
                        // The value held in lastDisplayLanguage is written to the store only after
                        // a 200 reply with no Error. It is then reset to empty before the message
                        // is read, so the reset stands even if getString throws.
                        manager.sessionStore.setUserLanguage(manager.lastDisplayLanguage);
                        manager.lastDisplayLanguage = "";
                        try {
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserTimeZonePreferenceResponse:
                        // Same commit-then-reset pattern for emptyValue, which is written through
                        // setDeviceId before being cleared.
                        manager.sessionStore.setDeviceId(manager.emptyValue);
                        manager.emptyValue = "";
                        try {
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Logout: caching is switched off, clients are dropped and the display
                    // language is cleared before a fresh session is fetched.
                    case LogoutmessageResponse:
                        try {
                            ApiClientProvider.setCacheEnabled(false);
                            manager.apiFactory.clearRetrofitClients();
                            manager.sessionStore.setUserLanguage("");
                            // The session fetch runs for its side effects only; both of its
                            // results are ignored.
                            StatusManager.Callback2 callback2 = new StatusManager.Callback2<SessionInfo>() {
                                @Override
                                public void onSuccess(SessionInfo data) {

                                }

                                @Override
                                public void onError(com.evberen.ottsdk.model.Error errorStatus) {

                                }
                            };
                            manager.fetchSession(callback2);
                            // The logout message reaches the caller right after the session fetch
                            // starts, without waiting for it.
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            // If the message is missing, the cache, client and language changes
                            // and the session fetch have already happened, but the caller gets no
                            // callback.
                            e.printStackTrace();
                        }
                        break;
                    case GenreResponse:
                        try {
                            // The genre array is passed to the caller as a raw JSONArray, not
                            // mapped to model objects.
                            callback.onSuccess(((JSONObject) res).getJSONArray("genre"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case GenreContentResponse:
                        try {
                            // The contentName array is likewise passed on as a raw JSONArray.
                            callback.onSuccess(((JSONObject) res).getJSONArray("contentName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserLinkedDevicesResponse:
                        // Array types map each element to the given class with toObjectList; res
                        // here is the JSONArray returned by parseArrayResponse.
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList((JSONArray) res, UserLinkedDevices.class));
                        break;
                    case UserFavouritesListResponse:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList((JSONArray) res, Section.SectionData.class));
                        break;
                    case ActiveStreamSession:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList((JSONArray) res, ActiveStreamSessions.class));
                        break;
                    case QuestionsListResponse:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList((JSONArray) res, Questions.class));
                        break;
                    case GenerateOTPmessageResponse:
                        // OTP, SSO and offer-detail results are dispatched from the raw body, like
                        // the other plain types.
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, OTP.class);
                        break;
                    case UserAuthenticate:
                        // Converted from the parsed object with toObject instead of being
                        // dispatched from the raw body.
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) res, UserAuthentication.class));
                        break;
                    case UserAuthSSOResponse:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, UserAuthSSO.class);
                        break;
                    case OfferDetailsResponse:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, UserOfferDetails.class);
                        break;
                    case UserSubscriptionOfferResponse:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) res, UserSubscriptionOffer.class));
                        break;
                    case FingerPrintResponce:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) res, FingerPrint.class));
                        break;
                    // Profile activation and PIN validation, like creation and update below,
                    // report only the message string.
                    case UserProfileActivate:
                    case UserProfilePinValidate:
                        try {
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserProfileCreate:
                    case UserProfileUpdate:
                        try {
                            callback.onSuccess(((JSONObject) res).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserProfileResponse:
                        // Profile lists come from parseArrayResponse as arrays and are mapped
                        // element by element.
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList((JSONArray) res, UserProfile.class));
                        break;
                    case UserProfileFormResponse:
                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList((JSONArray) res, UserProfileForm.class));
                        break;
                    case activatePartner:
                        ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, ActivatePartnerSuccess.class);
                        break;
                    // Any type with no case here ends without a callback after a successful parse.
                    default:
                        break;
                }
            }
        } else {
            // Non-200 responses carry the HTTP status and reason phrase and the body is not read;
            // for example a 500 with message Internal Server Error becomes Error(500, "Internal
            // Server Error").
            callback.onError(new com.evberen.ottsdk.model.Error(response.code(), response.message()));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Retrofit calls this for transport failures, such as timeouts or refused connections; the
        // throwable's message is only logged.
        Logger2.error(manager.TAG, "on failure : "+t.getMessage());
        // The caller always gets code SessionKeys.defaultLimit with the timeout text from
        // resources, whatever the actual cause.
        callback.onError(new com.evberen.ottsdk.model.Error(SessionKeys.defaultLimit,manager.context.getResources().getString(ResourceIds.error_timeout)));
    }
}
