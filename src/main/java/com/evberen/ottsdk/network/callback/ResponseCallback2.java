/*
 * Turns the HTTP reply of a user-service request into a result for a UserService.Callback2 and
 * delivers it on the Android main thread. onResponse first decodes a 200 body with a
 * ResponseParser method chosen by ResponseType, which yields a JSON array, a JSON object or an
 * Error. An Error goes to error delivery. Other results pass through a second switch that may
 * write the user, language, device id or app version into the owner's sessionStore before calling
 * onSuccess. A 401 instead clears the stored user, disables caching, clears the Retrofit clients
 * and asks the owner to fetch a new session, handing over this callback and the call. Work reached
 * off the main thread is posted to the main looper through helper runnables that receive this
 * instance.
 */
package com.evberen.ottsdk.network.callback;

import android.os.Handler;
import android.os.Looper;

import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.model.ActivatePartnerSuccess;
import com.evberen.ottsdk.model.Error;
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
import com.evberen.ottsdk.model.user.UserProfileForm;
import com.evberen.ottsdk.model.user.UserResponse;
import com.evberen.ottsdk.model.user.UserSubscriptionOffer;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.utils.Logger2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback created by UserManagerImpl for a request. All three fields are final, so the
 * ResponseType, listener and owner given to the constructor apply to every reply this instance
 * handles, including the retry set up after a 401.
 */
class ResponseCallback2 implements Callback {
    /**
     * Chooses the decode method in the first switch and the result type in the second. A type with
     * no case in the second switch falls to its default, and on that path the listener gets no
     * call.
     */
    final ResponseType responseType;
    /**
     * Listener that receives onSuccess or onError. The helper runnables get this whole instance,
     * so they can reach it as well.
     */
    final UserService.Callback2 callback;
    /**
     * Supplies TAG, the context used for ResponseParser, sessionStore, sdkPreferences, apiFactory,
     * fetchSession and the pending emptyValue and lastDisplayLanguage values.
     */
    final UserManagerImpl owner;

    ResponseCallback2(UserManagerImpl context, ResponseType responseType, UserService.Callback2 callback) {
        this.owner = context;
        this.responseType = responseType;
        this.callback=callback;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        // Reached on transport failures such as a timeout or a lost connection, where no HTTP
        // status exists.
        Logger2.error(owner.TAG,"on failure : "+e.getMessage());
        // OkHttp runs onFailure on its own thread, so the report is posted to the main looper, and
        // TimeoutReporter gets this instance to reach the listener.
        new Handler(Looper.getMainLooper()).post(new TimeoutReporter(this));

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Every status code is logged, at error level, whether or not the call succeeded.
        Logger2.error(owner.TAG, "code:" + response.code());
        // Only exactly 200 is decoded. For example, a 201 or 204 skips parsing and goes to
        // ErrorReporter in the else branch.
        if(response.code()==200) {
            // An OkHttp body can be read only once, so the text is kept in responseData. The
            // dispatchResponse cases later re-parse this raw text instead of obj.
            String responseData = response.body().string();
            // Ends up as a JSONArray, a JSONObject or an Error, depending on which parse path the
            // type selects.
            Object obj = null;

            switch (responseType) {
                case UserFavouritesListResponse:
                case UserLinkedDevicesResponse:
                case ActiveStreamSession:
                case QuestionsListResponse:
                case UserProfileFormResponse:
                    // These five types are list replies. The second switch casts obj to JSONArray
                    // for each of them, so a success must come back from parseArrayResponse as an
                    // array.
                    obj = ResponseParser.getInstance(owner.context).parseArrayResponse(responseData);
                    break;

                case EncryptedLoginResponse:
                case EncryptedRegisterResponse:
                case EncryptedSocialLoginResponse:
                case EncryptedSocialRegisterResponse:
                case EncryptedChangePasswordResponse:
                case EncryptedUserinfoResponse:
                case EncryptedUserSignUPWithPaymentResponse:
                case EncryptedUserSignUPWithPaymentCompleteResponse:
                case EncryptedActivatePackageResponse:
                    // Encrypted replies go through decryptOrParse. EncryptedUserValidationResponse
                    // is not listed here, so it goes through parseObjectResponse in the default
                    // case.
                    obj = ResponseParser.getInstance(owner.context).decryptOrParse(responseData);
                    break;

                case GdprConsentResponse:
                    // GDPR consent uses parseJson, and the second switch reads the boolean
                    // "status" from the result.
                    obj  = ResponseParser.getInstance(owner.context).parseJson(responseData);
                    break;
                default:
                    // All other types, including every type later passed to dispatchResponse, are
                    // parsed as a single object.
                    obj = ResponseParser.getInstance(owner.context).parseObjectResponse(responseData);
                    break;
            }

            // Any of the four parse paths can produce an Error, so this is checked before any
            // type-specific handling.
            if (obj instanceof Error) {
                Error error = (Error) obj;
                Logger2.error(owner.TAG, "Error code:" + error.getCode());

                // The session is only cleared when a user is stored, so a 401 for a guest does not
                // fire sdkPreferences.onError. Cache and Retrofit clients are reset either way
                // before the session is renewed.
                if (error.getCode() == 401){ //user session expired
                    if (owner.sessionStore.getUser() != null) {
                        // user is logged in
                        Logger2.debug(owner.TAG,"#getCallback#LoggedInUser");
                        // Overwrites the stored user with an empty string, so the saved user
                        // details are dropped before the listener-level error is raised.
                        owner.sessionStore.setUser("");
                        // sdkPreferences may be unset, and this guard then skips the onError
                        // notification without failing.
                        if(owner.sdkPreferences != null){
                            owner.sdkPreferences.onError(error);
                        }
                    }
                    // Caching is turned off and the clients are rebuilt before fetchSession. This
                    // keeps the reload from reusing cached or client state from the expired
                    // session.
                    ApiClientProvider.setCacheEnabled(false);
                    owner.apiFactory.clearRetrofitClients();
                    // On a 401 the original callback is not called here. This callback and the
                    // failed call are handed to MainThreadSessionCallback, to be used once
                    // the session is renewed.
                    owner.fetchSession(new MainThreadSessionCallback( this,call));
                }
                else if (Looper.myLooper() == Looper.getMainLooper()) {
                    // A non-401 error seen on the main thread goes straight to the listener, with
                    // no post.
                    Logger2.error(owner.TAG, "Current thread is Main thread");
                    callback.onError(error);
                } else {
                    // Off the main thread, the Error is wrapped in ErrorDeliveryRunnable and
                    // posted, so onError still runs on the main looper.
                    new Handler(Looper.getMainLooper()).post(new ErrorDeliveryRunnable(this, obj));
                }
            } else {
                // obj here is a JSONObject or a JSONArray, and each case below casts it to the
                // form it expects.
                Logger2.error(owner.TAG, "Not Error Instance");
                // For an enqueued call OkHttp runs onResponse on a dispatcher thread, so this
                // branch applies only when the reply is handled on the main looper. Otherwise the
                // whole result is posted at the end.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Logger2.error(owner.TAG, "Current thread is Main thread");

                    switch (responseType) {
                        case NotificationTokenResponse:
                            try {
                                JSONObject notificationTokenresponse = (JSONObject) obj;
                                // A missing "message" key throws JSONException. It is printed, and
                                // the listener gets neither onSuccess nor onError.
                                callback.onSuccess(notificationTokenresponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case EncryptedUserValidationResponse:
                            // getJSONObject throws when "userDetails" is missing or is not an
                            // object. The catch then skips storing the user, but onSuccess below
                            // still runs.
                            if(obj instanceof JSONObject) {
                                try {
                                    JSONObject loginObj = (JSONObject) obj;
                                    if (loginObj.getJSONObject("userDetails") != null) {
                                        owner.sessionStore.setUser(((JSONObject) obj).getJSONObject("userDetails").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Converts the whole reply object, not just userDetails, into a
                            // UserResponse.
                            callback.onSuccess(ResponseParser.getInstance(owner.context).toObject((JSONObject) obj, UserResponse.class));
                            break;
                        case UserLinkedDevicesResponse:
                            // Each list type maps the JSONArray element by element into its own
                            // model class through toObjectList.
                            callback.onSuccess(ResponseParser.getInstance(owner.context).
                                    toObjectList((JSONArray) obj, UserLinkedDevices.class));
                            break;
                        case UserFavouritesListResponse:
                            callback.onSuccess(ResponseParser.getInstance(owner.context).
                                    toObjectList((JSONArray) obj, Section.SectionData.class));
                            break;
                        case ActiveStreamSession:
                            callback.onSuccess(ResponseParser.getInstance(owner.context).
                                    toObjectList((JSONArray) obj, ActiveStreamSessions.class));
                            break;
                        case QuestionsListResponse:
                            callback.onSuccess(ResponseParser.getInstance(owner.context).toObjectList((JSONArray) obj, Questions.class));
                            break;
                        case UserProfileFormResponse:
                            callback.onSuccess(ResponseParser.getInstance(owner.context).toObjectList((JSONArray) obj, UserProfileForm.class));
                            break;
                        case EncryptedLoginResponse:
                        case EncryptedRegisterResponse:
                        case EncryptedSocialLoginResponse:
                        case EncryptedSocialRegisterResponse:
                        case EncryptedUserinfoResponse:
                        case EncryptedUserSignUPWithPaymentResponse:
                            // The full reply is saved as the user before onSuccess, so a listener
                            // that reads the session sees the new login right away.
                            owner.sessionStore.setUser(obj.toString());
                            callback.onSuccess(ResponseParser.getInstance(owner.context).toObject((JSONObject) obj, User.class));
                            break;
                        case EncryptedChangePasswordResponse:
                            try {
                                JSONObject changePasswordResponse = (JSONObject) obj;
                                // Only the "message" string is passed on. On JSONException no
                                // callback runs.
                                callback.onSuccess(changePasswordResponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case EncryptedUserSignUPWithPaymentCompleteResponse:
                        case UserSignUPWithPaymentCompleteResponse:
                            // On signup completion the nested "loginResponse" object is stored as
                            // the user. If that key is absent, the store is skipped and dispatch
                            // still happens.
                            if(obj instanceof JSONObject) {
                                try{
                                    owner.sessionStore.setUser(((JSONObject) obj).getJSONObject("loginResponse").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // dispatchResponse receives the raw text and the listener and does
                            // both the conversion and the callback itself, so the result shown
                            // here is not obj.
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,SignUPWithPaymentResponse.class);
                            break;
                        case UserValidationResponse:
                            // Same userDetails storing as the encrypted validation case, but the
                            // UserResponse is built by dispatchResponse from the raw text.
                            if(obj instanceof JSONObject) {
                                try {
                                    JSONObject loginObj = (JSONObject) obj;
                                    if (loginObj.getJSONObject("userDetails") != null) {
                                        owner.sessionStore.setUser(((JSONObject) obj).getJSONObject("userDetails").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,UserResponse.class);
                            break;
                        case UserObjectResponse:
                            // Stores the whole parsed reply as the user, then dispatches a User
                            // built from the same body.
                            owner.sessionStore.setUser(obj.toString());
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,User.class);
                            break;
                        case UserAdditionalDetailsObjectResponse:
                                // The serialized additional-details object is saved through
                                // setAppVersion before the typed result is dispatched.
                                owner.sessionStore.setAppVersion(obj.toString());
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,UserAdditionalDetails.class);
                            break;
                        case OfferDetailsResponse:
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,UserOfferDetails.class);
                            break;
                        case UserSignUPWithPaymentResponse:
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,User.class);
                            break;
                        case UserPreferencesResponse:
                            try {
                                JSONObject userPreferencesResponse = (JSONObject) obj;
                                // Preference updates report only the server "message" text.
                                callback.onSuccess(userPreferencesResponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case LogoutmessageResponse:
                            try {
                                JSONObject logoutmessageResponse = (JSONObject) obj;
                                // Logout clears the saved language and renews the session before
                                // reporting the message. The refresh result is ignored by the
                                // empty callback.
                                owner.sessionStore.setUserLanguage("");
                                owner.fetchSession(new StatusManager.Callback2<SessionInfo>() {
                                    @Override
                                    public void onSuccess(SessionInfo response) {
                                    }

                                    @Override
                                    public void onError(Error error) {
                                    }
                                });
                                // onSuccess runs right after fetchSession is called. It does not
                                // wait for either of the empty callbacks above.
                                callback.onSuccess(logoutmessageResponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case GenreResponse:
                            try {
                                JSONObject genreResponse = (JSONObject) obj;
                                // The "genre" array is passed on as a raw JSONArray, with no model
                                // mapping.
                                callback.onSuccess(genreResponse.getJSONArray("genre"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case GenreContentResponse:
                            try {
                                JSONObject genreContentResponse = (JSONObject) obj;
                                // Same for "contentName". A missing key or a non-array value means
                                // no callback.
                                callback.onSuccess(genreContentResponse.getJSONArray("contentName"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case UserTimeZonePreferenceResponse:
                            // owner.emptyValue holds a value set before the request. It is saved
                            // as the device id and then reset to an empty string, so a later reply
                            // cannot store it again.
                            owner.sessionStore.setDeviceId(owner.emptyValue);
                            owner.emptyValue = "";
                            try {
                                JSONObject userTimeZonePreferenceResponse = (JSONObject) obj;
                                callback.onSuccess(userTimeZonePreferenceResponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case UserLanguagePreferenceResponse:
                            // The language chosen before the request becomes the saved user
                            // language only after the server confirms, then the pending value is
                            // cleared.
                            owner.sessionStore.setUserLanguage(owner.lastDisplayLanguage);
                            owner.lastDisplayLanguage = "";
                            try {
                                JSONObject userLanguagePreferenceResponse = (JSONObject) obj;
                                callback.onSuccess(userLanguagePreferenceResponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Five types share one handler that returns the "message" string.
                        case RemoveStreamSession:
                        case StreamPollResponse:
                        case UpdateUserRating:
                        case UpdatePasswordResponse:
                        case sendClickDataResponse:
                            try {
                                JSONObject updatePasswordResponse = (JSONObject) obj;
                                callback.onSuccess(updatePasswordResponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case ServermessageResponse:
                            try {
                                JSONObject servermessageresponse = (JSONObject) obj;
                                callback.onSuccess(servermessageresponse.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case GdprConsentResponse:
                            try {
                                // The boolean "status" is turned into the string "true" or
                                // "false". A missing or non-boolean status gives no callback.
                                if (((JSONObject) obj).getBoolean("status")){
                                    callback.onSuccess("true");
                                }else{
                                    //Disagree
                                    callback.onSuccess("false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case UserExpressoRegistrationResponse:
                            // Registration stores the nested "loginResponse" as the user when obj
                            // is an object, then dispatches the full typed reply.
                            if (obj instanceof JSONObject) {
                                try {
                                    owner.sessionStore.setUser(((JSONObject) obj).getJSONObject("loginResponse").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData, callback, ExpressoRegistrationResponse.class);
                            break;
                        case PublishedQuestionsResponse:
                            ResponseParser
                                    .getInstance(owner.context)
                                    .dispatchResponse(responseData,callback,PublishedQuestions.class);
                            break;
                        case generatePasscodeResponse :
                            // The passcode, QR code and OTP replies are built by dispatchResponse
                            // from the raw body.
                            ResponseParser.getInstance(owner.context).dispatchResponse(responseData,callback,Passcode.class);
                            break;
                        case generateQRCodeResponse:
                            ResponseParser.getInstance(owner.context).dispatchResponse(responseData,callback,QRCode.class);

                            break;
                        case GenerateOTPmessageResponse:
                            ResponseParser.getInstance(owner.context).dispatchResponse(responseData, callback, OTP.class);
                            break;
                        case UserProfileCreate:
                        case UserProfileUpdate:
                            try {
                                JSONObject ProfileUpdate = (JSONObject) obj;
                                // Profile create and update both return just the "message" text.
                                callback.onSuccess(ProfileUpdate.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case UserAuthenticate:
                            // Converted from the parsed object with toObject instead of
                            // dispatchResponse, so obj must already be a JSONObject.
                            callback.onSuccess(ResponseParser.getInstance(owner.context).toObject((JSONObject) obj, UserAuthentication.class));
                            break;
                        case UserSubscriptionOfferResponse :
                            callback.onSuccess(ResponseParser.getInstance(owner.context).toObject((JSONObject) obj, UserSubscriptionOffer.class));
                            break;
                        case activatePartner:
                            // Partner activation, SSO and package activation are typed by
                            // dispatchResponse from the raw body.
                            ResponseParser.getInstance(owner.context).dispatchResponse(responseData,callback, ActivatePartnerSuccess.class);
                            break;
                        case UserAuthSSOResponse:
                            ResponseParser.getInstance(owner.context).dispatchResponse(responseData,callback, UserAuthSSO.class);
                            break;
                        case activatePackage:
                            ResponseParser.getInstance(owner.context).dispatchResponse(responseData,callback, ActivatePackage.class);
                            break;
                        // Types with no case here, such as EncryptedActivatePackageResponse, reach
                        // the listener only through the ResponseDispatcher path, if at all.
                        default:
                            break;
                    }
                } else {
                    Logger2.error(owner.TAG, "Current thread is Not Main thread");
                    // Posts the parsed obj, the raw text and the response to the main looper.
                    // ResponseDispatcher gets this instance, so it can reach the same listener and
                    // owner.
                    new Handler(Looper.getMainLooper()).post(new ResponseDispatcher(this, obj,responseData,response));
                }

            }
        }else{
            // The body is closed before posting, so ErrorReporter can use status information from
            // the response but cannot read its body.
            response.close();
            // Non-200 replies are reported on the main looper, and this instance gives
            // ErrorReporter access to the listener.
            new Handler(Looper.getMainLooper()).post(new ErrorReporter(this,response));
        }
    }

}
