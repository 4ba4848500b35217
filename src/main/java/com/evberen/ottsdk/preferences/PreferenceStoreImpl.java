/*
 * Persists SDK session, locale, device and configuration state in shared preferences through the
 * SharedPrefs helper under SessionKeys keys, and rebuilds model objects from it on read. Setters
 * store raw text or Gson-serialized collections; getters parse that text with the
 * ApiClientProvider mapper, Gson or ResponseParser, and many return null or an empty string when
 * the text is missing or unparsable. Several getters build on others: product and tenant code come
 * from getAppInitialData, client, IP and analytics info from getLocationInfo, and the settings
 * getters ending in 2 from getConfiguration. Nothing is cached, so each getter re-reads and
 * re-parses on every call.
 */
package com.evberen.ottsdk.preferences;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.model.AppInitialData;
import com.evberen.ottsdk.model.Configuration;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.StaticContent.SearchStaticMenus;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.UserPurchase;
import com.evberen.ottsdk.model.payments.CancelFlowMetaInfo;
import com.evberen.ottsdk.model.user.GuideDisplaySettings;
import com.evberen.ottsdk.model.user.VideoQualitySetting;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.utils.DeviceInfo;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.SharedPrefs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStoreImpl implements PreferenceStore {

    /**
     * Every SharedPrefs and ResponseParser call needs this context. getLocationInfo,
     * getConfiguration and getUserPurchase return null when it is null, while other methods pass
     * it on unchecked.
     */
    private Context context;
    /**
     * The mapper's fromJsonObject turns a JSONObject into a model class for getUser,
     * getAppInitialData, getLocationInfo, getConfiguration and getUserPurchase.
     */
    private ApiClientProvider jsonMapper;
    /**
     * This numeric platform code, fixed at construction, chooses the branch taken in getDeviceId,
     * getAppInitialData and getDeviceInfo.
     */
    private int deviceType;

    public PreferenceStoreImpl(Context context, String deviceType) {
        this.context = context;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string, so the
        // device type must be passed as digits.
        this.deviceType = Integer.parseInt(deviceType);
        jsonMapper = ApiClientProvider.getInstance(context);

    }

    /**
     * deviceType stays 0, which no case matches. getDeviceId then returns null, getAppInitialData
     * takes its default branch and getDeviceInfo reports only model and SDK version.
     */
    public PreferenceStoreImpl(Context context) {
        this.context = context;
        jsonMapper = ApiClientProvider.getInstance(context);
    }


    @Override
    public void setConfigData(String data) {
        Logger2.error("PreferenceManagerImp", "Config data : " + data);
        // getConfiguration parses this text back, so anything that is not JSON object text makes
        // later configuration reads return null.
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.configurationInfo, data);
    }


    @Override
    public void setCountriesList(List<Country> data) {
        // Gson writes the list as a JSON array; a null list is stored as the text null, which
        // getCountriesList reads back as null.
        Gson gson = new Gson();
        String listjson = gson.toJson(data);
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.countryList, listjson);
    }

    @Override
    public void setAppVersion(String appInfoData) {
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.userAdditionalDetails, appInfoData);
    }

    @Override
    public void setLanguage(String language) {
        Logger2.error("PreferenceManagerImp", "set pref lang : " + language);
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.preferredMultiLanguage, language);
    }

    @Override
    public String getLanguage() {
        Logger2.error("PreferenceManagerImp", "get pref lang : " + SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.preferredMultiLanguage, ""));
        return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.preferredMultiLanguage, "");
    }

    @Override
    public void setInitialData(String data) {
        Logger2.error("PreferenceManagerImp", "Initial data : " + data);
        // This is stored under the locationInfo key, so it is the text that getLocationInfo and
        // its client, IP and analytics accessors parse.
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.locationInfo, data);
    }


    @Override
    public String getLocale(String defaultLocale) {
        // A stored display language always wins. With none stored, getLocale(null) gives "eng" and
        // getLocale("fra") gives "fra"; after setDefaultLocale("ara"), both calls give "ara".
        return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.displayLanguage, defaultLocale == null ? "eng" : defaultLocale);
    }

    @Override
    public String getProduct() {
        // The product comes from the platform block chosen by getAppInitialData; "" is returned
        // when no init data or no product is present.
        AppInitialData appInitialData = getAppInitialData();
        if (appInitialData != null && appInitialData.getProduct() != null) {
            return appInitialData.getProduct();
        }
        return "";
    }

    @Override
    public User getUser() {
        try {
            // With nothing stored the fallback "" is not a JSON object, so the constructor throws
            // and null is returned; any non-object text ends the same way.
            return jsonMapper.fromJsonObject(new JSONObject(SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.userInfo, "")),User.class);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public List<Country> getCountriesList() {
        Gson gson = new Gson();
        String data = SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.countryList, "");
        Type productListType = new TypeToken<List<Country>>() {
        }.getType();
        // An empty stored string makes Gson return null rather than an empty list, so callers must
        // handle null.
        return gson.fromJson(data, productListType);
    }

    @Override
    public String getSessionId() {
        return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.msisdnFromHeader, "");
    }


    @Override
    public String getDeviceId() {
        // The id starts as null, so device types without a case return null.
        String androidId = null;
        switch (deviceType) {
            case 11:
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                break;
            // For 40, and likewise for 43 and 78 below, the build serial is used unless it is
            // null, empty or "unknown" in any letter case. ANDROID_ID replaces it in those cases
            // or when reading the serial throws; for example, serial "UNKNOWN" yields ANDROID_ID.
            case 40:
                try {
                    if (Build.SERIAL == null) {
                        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    } else if (Build.SERIAL.length() == 0 || Build.SERIAL.equalsIgnoreCase("unknown")) {
                        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    } else {
                        androidId = Build.SERIAL;
                    }
                } catch (Exception e) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                break;
            case 43:
            case 78:
                try {
                    if (Build.SERIAL == null || Build.SERIAL.length() == 0 || Build.SERIAL.equalsIgnoreCase("unknown")) {
                        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    } else {
                        androidId = Build.SERIAL;
                    }
                } catch (Exception e) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                break;
            // Type 57 returns Build.SERIAL with no check and no fallback to ANDROID_ID.
            case 57:
                androidId = Build.SERIAL;
                break;
        }

        return androidId;
    }

    @Override
    public void setUserLanguage(String language) {
        Logger2.error("PreferenceManagerImp", "set pref lang : " + language);
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.preferredLanguage, language);
    }


    @Override
    public void setSessionInfo(String sessionInfo) {
        Logger2.error("PreferenceManagerImp", "Session Info updated");
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.sessionInfo, sessionInfo);
    }


    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public void setAppInitData(String initData) {
        Logger2.error("PreferenceManagerImp", "set Initial data : " + initData);
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.initialInfo, initData);
    }

    @Override
    public void setUser(String loginInfo) {
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.userInfo, loginInfo);
    }

    @Override
    public boolean isLoggedIn() {
        return SharedPrefs.getBoolean(context, SharedPrefs.preferencesName, SessionKeys.initialLaunch, false);
    }

    @Override
    public LocationInfo.ClientInfo getClientInfo() {
        LocationInfo lInfo = getLocationInfo();
        if (lInfo != null && lInfo.getClientInfo() != null) {
            return lInfo.getClientInfo();
        }
        return null;
    }

    @Override
    public List<VideoQualitySetting> getVideoQualitySettings2() {
        Configuration configuration = getConfiguration();
        // The quality table is JSON text nested inside Configuration and is parsed a second time
        // as an array. null is returned when any level is missing or the text is not a JSON array.
        if (configuration != null && configuration.getConfigs() != null && configuration.getConfigs().getVideoQualitySettings() != null) {
            String tableJSON = configuration.getConfigs().getVideoQualitySettings();
            try {
                JSONArray jsonArray = new JSONArray(tableJSON);
                return ResponseParser.getInstance(context).toObjectList(jsonArray, VideoQualitySetting.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getUserLanguages() {
        Logger2.error("PreferenceManagerImp", "get pref lang : " + SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.preferredLanguage, ""));
        // A stored, parsable user wins even when its languages are null, giving "" rather than
        // falling back to preferredLanguage. Each of the up to three getUser calls re-parses the
        // stored user.
        if (getUser() != null) {

            return getUser().getLanguages() != null ? getUser().getLanguages() : "";
        } else {

            return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.preferredLanguage, "");
        }
    }

    @Override
    public String getDefaultLocale() {
        // This reads the same key as getLocale, with "eng" as the fixed fallback.
        return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.displayLanguage, "eng");
    }

    @Override
    public String getTenantCode() {
        AppInitialData appInitialData = getAppInitialData();
        if (appInitialData != null && appInitialData.getTenantCode() != null) {
            return appInitialData.getTenantCode();
        }
        return "";
    }

    @Override
    public AppInitialData getAppInitialData() {
        JSONObject initData;
        try {
            // With nothing stored, "" is not a JSON object and the JSONException path returns
            // null; the NullPointerException catch covers a null stored string.
            initData = new JSONObject(SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.initialInfo, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }

        // Prefer the device specific block; otherwise fall back to the whole object
        try {
            // Each platform has its own block. Type 43 with {"androidtv":{..},"default":{..}} maps
            // the androidtv block, while type 57 maps the default block. Type 11 with only a
            // default block falls through to the whole object, because case 11 never checks
            // default.
            switch (deviceType) {
                case 11:
                    if (initData.has("android")) {
                        Logger2.error("AppInitJson", "Init json had android");
                        return jsonMapper.fromJsonObject(initData.getJSONObject("android"), AppInitialData.class);
                    }
                    break;

                case 43:
                case 78:
                    if (initData.has("androidtv")) {
                        return jsonMapper.fromJsonObject(initData.getJSONObject("androidtv"),AppInitialData.class);
                    }
                    break;

                case 40:
                    if (initData.has("amazontv")) {
                        return jsonMapper.fromJsonObject(initData.getJSONObject("amazontv"),AppInitialData.class);
                    }
                    break;

                default:
                    if (initData.has("default"))
                        return jsonMapper.fromJsonObject(initData.getJSONObject("default"), AppInitialData.class);
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Logger2.error("AppInitJson", "Init json don't have  device based objects");
        return jsonMapper.fromJsonObject(initData, AppInitialData.class);
    }

    @Override
    public String getCountryCode() {
        return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.countryIcon, "");
    }


    @Override
    public Long getConfigRequestTime() {
        return SharedPrefs.getLong(context, SharedPrefs.preferencesName, SessionKeys.configurationRequestTime, 0L);
    }

    @Override
    public void setConfigRequestTime(Long data) {
        Logger2.error("PreferenceManagerImp", "Config Tequest time : " + data);
        // longValue() throws NullPointerException for a null argument, so a value must always be
        // passed.
        SharedPrefs.putLong(context, SharedPrefs.preferencesName, SessionKeys.configurationRequestTime, data.longValue());
    }

    @Override
    public LocationInfo.IpInfo getIpInfo() {
        LocationInfo lInfo = getLocationInfo();
        if (lInfo != null && lInfo.getIpInfo() != null)
            return lInfo.getIpInfo();
        return null;
    }

    @Override
    public String getDeviceInfo() {
        String deviceInfo = "";
        // The result is comma-joined: type 40 on SDK_INT 28 gives model, "Fire OS 7", then
        // DeviceInfo.sdkVersion. Types 11 and 43 put DeviceInfo.osVersion in the middle. Every
        // other type, 78 and 57 included, gives only model and SDK version.
        switch (deviceType) {
            case 40:
                deviceInfo = Build.MODEL + "," + getOsVersionName() + "," + DeviceInfo.sdkVersion;
                break;
            case 11:
            case 43:
                deviceInfo = Build.MODEL + "," + DeviceInfo.osVersion + "," + DeviceInfo.sdkVersion;
                break;
            default:
                deviceInfo = Build.MODEL + "," + DeviceInfo.sdkVersion;
                break;
        }
        return deviceInfo;

    }

    /**
     * Only type 40 calls this. It maps the three listed API levels to fixed labels and any other
     * level to "API Level <n>"; for example, level 30 gives "API Level 30".
     */
    private String getOsVersionName() {
        try {
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    return "Fire OS 5";
                case Build.VERSION_CODES.N_MR1:
                    return "Fire OS 6";
                case Build.VERSION_CODES.P:
                    return "Fire OS 7";
                default:
                    return "API Level " + Build.VERSION.SDK_INT;
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public LocationInfo getLocationInfo() {
        JSONObject locationInfo = null;
        try {
            if (context != null) {
                locationInfo = new JSONObject(SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.locationInfo, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Missing or invalid stored text leaves locationInfo null after the caught JSONException,
        // so null is returned instead of an exception.
        return locationInfo != null ? (jsonMapper.fromJsonObject(locationInfo,LocationInfo.class)) : null;

    }

    @Override
    public List<SearchStaticMenus> getSearchStaticMenus2() {
        Configuration configuration = getConfiguration();
        // This follows the same nested-text pattern as getVideoQualitySettings2, parsed as a JSON
        // array of menus.
        if (configuration != null && configuration.getConfigs() != null && configuration.getConfigs().getSearchStaticMenus() != null) {
            String tableJSON = configuration.getConfigs().getSearchStaticMenus();
            try {
                JSONArray jsonArray = new JSONArray(tableJSON);
                return ResponseParser.getInstance(context).toObjectList(jsonArray, SearchStaticMenus.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public HashMap<String,List<Filter.FilterItem>> getFilters() {
        Gson gson = new Gson();
        String data = SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.filtersList, "");
        Type productListType = new TypeToken<HashMap<String, List<Filter.FilterItem>>>() {
        }.getType();
        // An empty stored string makes Gson return null, not an empty map.
        return gson.fromJson(data, productListType);
    }

    @Override
    public void setSid(String data) {
        Logger2.error("PreferenceManagerImp", "Set Sid");
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.sessionId, data);
    }

    @Override
    public String getSid() {
        String data = SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.sessionId, "");
        Logger2.error("PreferenceManagerImp", "get Sid");
        return data;
    }

    @Override
    public void setDefaultLocale(String value) {
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.displayLanguage, value);
    }

    @Override
    public void setDeviceId(String deviceId) {

        // getDeviceId never reads this key; it computes the identifier from the device on every
        // call.
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.preferredTimezone, deviceId);

    }

    @Override
    public void setSystemFeatures(String data) {
        Logger2.error("PreferenceManagerImp", "SystemFeatures data : " + data);
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.systemFeaturesInfo, data);
    }

    @Override
    public CancelFlowMetaInfo getCancelFlowMetaInfo2() {
        com.evberen.ottsdk.model.Configuration configuration = getConfiguration();
        // The cancel-flow settings are JSON object text nested in Configuration, and
        // ResponseParser.toObject's result is cast to the model. null is returned when any level
        // is missing or the text fails to parse.
        if (configuration != null && configuration.getConfigs() != null && configuration.getConfigs().getCancelFlowMetaInfo() != null) {
            String tableJSON = configuration.getConfigs().getCancelFlowMetaInfo();
            try {

                JSONObject obj = new JSONObject(tableJSON);
                return (CancelFlowMetaInfo) ResponseParser.getInstance(context).toObject(obj, CancelFlowMetaInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void setCountryCode(String code) {
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.countryIcon, code);
    }

    @Override
    public LocationInfo.AnalyticsInfo getAnalyticsInfo() {
        LocationInfo lInfo = getLocationInfo();
        if (lInfo != null && lInfo.getAnalyticsInfo() != null) {
            return lInfo.getAnalyticsInfo();
        }
        return null;
    }


    @Override
    public Configuration getConfiguration() {
        JSONObject configuration = null;
        try {
            if (context != null) {
                configuration = new JSONObject(SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.configurationInfo, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configuration != null ? (jsonMapper.fromJsonObject(configuration,Configuration.class)) : null;
    }

    @Override
    public void setSessionToken(String sessionToken) {
        // getSessionToken reads the same key, so the two methods round-trip the token.
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.countryIsdCode, sessionToken);
    }

    @Override
    public String getSessionToken() {
        return SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.countryIsdCode, "");
    }

    @Override
    public GuideDisplaySettings getGuideDisplaySettings2() {
        com.evberen.ottsdk.model.Configuration configuration = getConfiguration();
        if (configuration != null && configuration.getConfigs() != null && configuration.getConfigs().getGuideDisplaySettings() != null) {
            String tableJSON = configuration.getConfigs().getGuideDisplaySettings();
            try {

                JSONObject obj = new JSONObject(tableJSON);
                return (GuideDisplaySettings) ResponseParser.getInstance(context).toObject(obj, GuideDisplaySettings.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    @Override
    public void setFilters(HashMap<String, List<Filter.FilterItem>> data) {
        Gson gson = new Gson();
        // Gson writes the map as a JSON object of arrays, which getFilters reads back with a
        // matching TypeToken; the generic types on both sides must stay in step.
        String listjson = gson.toJson(data);
        SharedPrefs.putString(context, SharedPrefs.preferencesName, SessionKeys.filtersList, listjson);
    }

    /**
     * Same pattern as getConfiguration, over the system features stored by setSystemFeatures.
     */
    @Override
    public UserPurchase getUserPurchase() {
        JSONObject systemFeatures = null;
        try {
            if (context != null) {
                systemFeatures = new JSONObject(SharedPrefs.getString(context, SharedPrefs.preferencesName, SessionKeys.systemFeaturesInfo, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole stored object is mapped, with no per-platform block as in getAppInitialData.
        return systemFeatures != null ? jsonMapper.fromJsonObject(systemFeatures, UserPurchase.class) : null;
    }
}
