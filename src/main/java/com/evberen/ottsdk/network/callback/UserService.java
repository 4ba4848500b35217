/*
 * Declares the SDK's asynchronous user and account operations: OTP flows, several login variants,
 * registration, profile and account updates, linked devices, offers, subscriptions and active
 * streams. No method returns a value; each takes a Callback2 as its last parameter and delivers
 * its result through it. Operations with no result model report success as a String. Those with a
 * model return a User, OTP, SignUPWithPaymentResponse, offer details, or a list of sections,
 * devices or stream sessions.
 */
package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.SignUPWithPaymentResponse;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.ActiveStreamSessions;
import com.evberen.ottsdk.model.user.UserLinkedDevices;
import com.evberen.ottsdk.model.user.UserOfferDetails;

import java.util.List;

import org.json.JSONObject;

public interface UserService {
    /**
     * Generic result channel where T is the success payload type. Failures arrive as the SDK's own
     * Error model, which shadows java.lang.Error in this file because of the import.
     */
    interface Callback2<T> {
        void onSuccess(T data);
        void onError(Error error);
    }

    //user service
    void getSections(Callback2<List<Section.SectionData>> callback);
    void unlinkDevice(Long deviceId, Callback2<String> callback);
    /**
     * The OTP type is an int here and in sendOtp, resendOtp and cancelOtp, but a String in
     * requestOtp.
     */
    void verifyOtp(String email, int otpType, String otp, Callback2<String> callback);
    void sendOtp(String email,int otpType, Callback2<String> callback);
    /**
     * Takes the same email and int OTP type as sendOtp, plus a voice flag.
     */
    void resendOtp(String email, int otpType,boolean voice, Callback2<String> callback);
    void sendPasswordReset(String email, Callback2<String> callback);
    void signIn(String URL, String email, int pin, Callback2<User> callback);
    void login(String email, String password, Callback2<User> callback);
    void loginRemembered(String email,String rememberToken,boolean rememberme, Callback2<User> callback);
    void register(String name, String email, String password, String confirmPassword,String tenantName, String otpId, String otp, Callback2<User> callback);
    void changePassword2(String userId, String current, String password, Callback2<String> callback);
    void createOrder(JSONObject jsonObject, Callback2<String> callback);
    void updateAccount(String email,String userId,String name,String city,String state,String country, String category, Callback2<User> callback);
    void updateUser(String id, String name, String mobileNumber, Callback2<User> callback);
    /**
     * Unlike sendOtp, this takes the OTP type as a String and delivers an OTP model instead of a
     * String.
     */
    void requestOtp(String email, String otpType, Callback2<OTP> callback);
    void updateProfile(String userid, String locale, int tenantId,Callback2<User> callback);
    void checkEmail(String email,Callback2<String> callback);
    /**
     * Sends {key: timezone}; the time zone is stored only after the server accepts it.
     */
    void updateTimezone(String key, String timezone, Callback2<String> callback);
    void verifyEmail(String userid, int emailotp, Callback2<String> callback);
    void getLinkedDevices(Callback2<List<UserLinkedDevices>> callback);
    void setPin(String pin, String confirmpin, Callback2<String> callback);
    void getOfferDetails2(String promocode, Callback2<UserOfferDetails> callback);
    void getUserByPin(String pinCode, int tenantId, Callback2<User> callback);
    void logout2(Callback2<String> callback);
    void getUserByToken(String userAuth, String rememberTokenSelector, Callback2<User> callback);
    void deleteAccount(String email, Callback2<String> callback);
    void cancelOtp(String email, int otpId, Callback2<String> callback);
    void getUserProfile(Callback2<User> callback);
    void getSubscription(String pcId,Callback2<String> callback);
    void checkSubscription(String pcId, int plan,Callback2<String> callback);
    void signUpWithPayment(int plan, String pcId, JSONObject jsonObject, Callback2<SignUPWithPaymentResponse> callback);
    void getActiveStreams(String pcId, Callback2<List<ActiveStreamSessions>> callback);
    void removeStream(String itemId, Callback2<String> callback);
    void resetDevice(String deviceId, Callback2<String> callback);
    /**
     * Delivers a single User per call, not a List as getLinkedDevices and getActiveStreams do.
     */
    void getUsers(int popularityPeriod, int type, UserService.Callback2<User> callback);

}
