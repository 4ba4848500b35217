/*
 * Declares the store for SDK session, locale, device and configuration state. Setters accept plain
 * strings or collections, several of them JSON text, while getters hand back parsed models. A
 * value written as text can therefore come back as an object such as Configuration, User or
 * LocationInfo. In PreferenceStoreImpl, several getters derive their results from one stored blob
 * rather than a key of their own.
 */
package com.evberen.ottsdk.preferences;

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

import java.util.HashMap;
import java.util.List;

public interface PreferenceStore {
    /**
     * In PreferenceStoreImpl this text is what getLocationInfo, getClientInfo, getIpInfo and
     * getAnalyticsInfo later parse.
     */
    public void setInitialData(String initData);

    public void setConfigData(String configData);

    public void setCountryCode(String code);

    public void setCountriesList(List<Country> countryList);

    public void setAppVersion(String appInfoData);

    public void setDefaultLocale(String value);

    public void setDeviceId(String deviceId);

    /**
     * In PreferenceStoreImpl this text feeds getAppInitialData, and through it getProduct and
     * getTenantCode.
     */
    public void setAppInitData(String initData);

    public void setSessionInfo(String sessionInfo);

    public void setSid(String sid);

    public void setUser(String loginInfo);

    public void setSessionToken(String sessionToken);

    public void setUserLanguage(String language);

    public void setLanguage(String language);

    public void setConfigRequestTime(Long data);

    public void setSystemFeatures(String data);

    public void setFilters(HashMap<String, List<Filter.FilterItem>> filters);

    public String getCountryCode();

    public String getUserLanguages();

    public String getTenantCode();

    public String getProduct();

    public boolean isLoggedIn();

    public String getDeviceId();


    public String getDeviceInfo();

    public String getSid();

    /**
     * The returned code selects the platform branches used for the device id, device info and
     * initial data.
     */
    public int getDeviceType();

    /**
     * defaultLocale is the value returned when no display language has been stored.
     */
    public String getLocale(String defaultLocale);

    public String getDefaultLocale();

    public List<Country> getCountriesList();

    public String getLanguage();

    public Configuration getConfiguration();

    public AppInitialData getAppInitialData();

    public LocationInfo.ClientInfo getClientInfo();

    public String getSessionId();

    public LocationInfo.IpInfo getIpInfo();

    public LocationInfo.AnalyticsInfo getAnalyticsInfo();

    public LocationInfo getLocationInfo();

    public Long getConfigRequestTime();

    public User getUser();

    /**
     * In PreferenceStoreImpl, this and the other getters ending in 2 parse JSON text nested inside
     * the stored Configuration.
     */
    public List<VideoQualitySetting> getVideoQualitySettings2();

    public String getSessionToken();

    public List<SearchStaticMenus> getSearchStaticMenus2();

    public GuideDisplaySettings getGuideDisplaySettings2();

    public CancelFlowMetaInfo getCancelFlowMetaInfo2();

    public HashMap<String, List<Filter.FilterItem>> getFilters();

    /**
     * Parsed from the stored system features; null until they have been fetched.
     */
    public UserPurchase getUserPurchase();
}
