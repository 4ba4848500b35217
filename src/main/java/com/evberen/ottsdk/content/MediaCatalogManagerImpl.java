/*
 * Turns catalog, search, EPG, stream, form and template requests into Retrofit calls and delivers
 * parsed models to ContentCallback listeners. Most request methods build a call and pass it to
 * enqueueCall, which records a clone in pendingCalls, checks connectivity and enqueues the clone
 * with a RetrofitCallback tied to a ResponseType. The callbacks parse the body into JSON or an
 * Error and pick a model class from that ResponseType. When the parsed body carries code 401 they
 * run fetchSession and replay the request as a plain OkHttp call handled by ResponseCallback.
 * Search suggestions go through ConfigCallback instead, which retries by calling loadStringList
 * again.
 */
package com.evberen.ottsdk.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evberen.ottsdk.ContentFilterWithImage;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.appmanager.AppManagerImpl;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.model.AWSMap;
import com.evberen.ottsdk.model.BottomTemplate;
import com.evberen.ottsdk.model.BottomTemplateInfo;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentFilter;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.DeeplinkInfo;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGUserChannels;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.FormData;
import com.evberen.ottsdk.model.MonthWeeksInfo;
import com.evberen.ottsdk.model.MonthsInfo;
import com.evberen.ottsdk.model.NextProgramsList;
import com.evberen.ottsdk.model.OfflineDownload;
import com.evberen.ottsdk.model.PlayLists;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.SearchCategoryData;
import com.evberen.ottsdk.model.SearchSortingData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.model.UploadCategoryItem;
import com.evberen.ottsdk.model.UserPrograms;
import com.evberen.ottsdk.model.WatchOptions;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.EPGForTV;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.rest.api.MediaCatalogAPI;
import com.evberen.ottsdk.rest.api.StatusClientAPI;
import com.evberen.ottsdk.utils.ErrorCallback;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.NetworkUtils;
import com.evberen.ottsdk.utils.SdkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance owns its own pendingCalls map and cached profile list. Its HTTP clients come from
 * the ApiClientProvider singleton, and cache enabling is a static switch. Clearing clients or
 * disabling the cache here therefore also affects any other code that uses the same provider.
 */
public class MediaCatalogManagerImpl implements ContentService{

    String logTag = "MediaCatalogManagerImpl";
    /**
     * Used for resource strings, connectivity checks and obtaining the ResponseParser singleton.
     * Several methods have a String parameter named context that shadows this field, so code that
     * needs the Context must write this.context.
     */
    Context context;
    /**
     * Supplies the search, API and guide Retrofit instances and the raw OkHttp client used for
     * replays after a 401.
     */
    ApiClientProvider retrofitProvider;
    /**
     * Store for user, session id, session info and device data. fetchSession rewrites the session
     * entries, and the callbacks blank the user when a 401 arrives.
     */
    PreferenceStore sessionSettings;
    /**
     * Source of the resource profiles used by getContentUrl and of the page row count read by
     * loadContentPageCached.
     */
    private ApiService configManager;
    /**
     * Cached profile list for getContentUrl. It is loaded on first use when null and replaced
     * on each page load.
     */
    private List<ResourceProfile> resourceProfiles;
    /**
     * Set to true when RetrofitCallback or ResponseCallback starts a session refresh after a 401,
     * and set back to false when that refresh reports back. ConfigCallback does not touch it.
     */
    boolean isRetrying;
    /**
     * Maps a key built from the ResponseType name plus the call's string form to the cloned call
     * that was actually enqueued. Callbacks remove their entry when they finish, and clearCache
     * cancels whatever is still present.
     */
    Map<String, Object> pendingCalls;
    /**
     * Receives the 401 Error only when sessionSettings still holds a user at the time the 401 is
     * seen. It is left null unless a caller assigns it, and every use checks for null first.
     */
    public ErrorCallback errorListener;


    /**
     * Wires this manager to the shared provider and to a new AppManagerImpl that uses the same
     * preference store. The preferences are handed to the provider before any request is built.
     */
    public MediaCatalogManagerImpl(Context context, PreferenceStore sessionSettings) {
        this.context = context;
        retrofitProvider = ApiClientProvider.getInstance(context);
        retrofitProvider.setPreferences(sessionSettings);
        this.sessionSettings = sessionSettings;
        configManager = new AppManagerImpl(this.context, sessionSettings);
        // The provider's cache starts enabled. Within this class only this constructor turns it
        // on, while fetchSession turns it off, so after a session refresh it stays off for later
        // requests.
        ApiClientProvider.setCacheEnabled(true);
        pendingCalls = new HashMap<>();
    }


    /**
     * Despite its name, the String context here is the search value passed to getSearchResults on
     * the search client. The body is parsed as an array and each element is mapped to a Card.
     */
    @Override
    public void loadCards(String context, ContentCallback<List<Card>> callback){
        Call<JsonObject> pendingCall = retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                .getSearchResults(context);
        enqueueCall(pendingCall, ResponseType.SearchResultsResponse, callback);
    }

    /**
     * Sends six paging and filter arguments to getPageSectionContent. The array response becomes a
     * list of Section.SectionData. No connectivity check runs here because enqueueCall performs
     * one.
     */
    @Override
    public void loadFilteredSections(String section, String filter, int startIndex, int count, String query, String searchType, ContentCallback<List<Section.SectionData>> callback){
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getPageSectionContent(section, filter, startIndex, count, query, searchType);

        enqueueCall(pendingCall, ResponseType.PageSectionResponse, callback);
    }

    /**
     * Same flow as loadFilteredSections, but it calls the seven-argument getPageSectionContent
     * overload that also takes extra. The result is mapped the same way, to a list of
     * Section.SectionData.
     */
    @Override
    public void loadSectionList(String section, String filter, int startIndex, int count, int extra, String query, String searchType, ContentCallback<List<Section.SectionData>> callback){
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getPageSectionContent(section, filter, startIndex, count, extra, query, searchType);

        enqueueCall(pendingCall, ResponseType.PageSectionResponse, callback);
    }

    /**
     * Loads a page through the guide Retrofit. PageResponse has no case of its own in the callback
     * switches, so the default branch maps the body to ContentPage through dispatchResponse.
     */
    @Override
    public void loadContentPage(String section, ContentCallback<ContentPage> callback) {
        // Both failures use code 1. A null section gets the invalid path message, and any other
        // failure here gets the context message.
        if (context == null || section == null){
            Error error = new Error();
            error.setCode(1);
            if (section == null){
                error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_validpath));
            }
            else {
                error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_context));
            }
            callback.onError(error);
            return;
        }

        // Uses the guide client rather than the API client that loadContentPageById uses for
        // pages.
        Call<JsonObject> pendingCall = retrofitProvider.getGuideRetrofit().create(MediaCatalogAPI.class)
                .refreshPageData(section);
        enqueueCall(pendingCall, ResponseType.PageResponse, callback);
    }



    /**
     * Each call refreshes resourceProfiles before the request goes out, so getContentUrl later
     * resolves paths against the profiles that were current when the page was requested.
     */
    @Override
    public void loadContentPageById(String id, ContentCallback<ContentPage> callback){
        // Profiles are reloaded on each page load so getContentUrl sees the current set.
        resourceProfiles = configManager.getResourceProfiles();
        if (sessionSettings.getUser() == null) {
            sessionSettings.getUserLanguages();
        }
        // Current time in milliseconds sent with the request, so two loads of the same id never
        // send identical parameters.
        long epoch = System.currentTimeMillis();
        try {
            Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                    .getPageContent(id, epoch);
            enqueueCall(pendingCall, ResponseType.PageResponse, callback);
        } catch (NumberFormatException e) {
            Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                    .getPageContent(id, epoch);
            enqueueCall(pendingCall, ResponseType.PageResponse, callback);
        }

    }

    /**
     * With useLocalContent true and a configured row count that parses to a positive integer, only
     * that many rows are requested. For example, a count of "12" uses getPageContentByCount. A
     * count of "0", a null count, or useLocalContent false fall back to the time-stamped
     * getPageContent.
     */
    @Override
    public void loadContentPageCached(String id, boolean useLocalContent, ContentCallback<ContentPage> callback){
        resourceProfiles = configManager.getResourceProfiles();
        if (sessionSettings.getUser() == null) {
            sessionSettings.getUserLanguages();
        }
        long epoch = System.currentTimeMillis();
        try {
            Call<JsonObject> pendingCall;
            if (useLocalContent){
                // The row count is a String, so Integer.parseInt can throw NumberFormatException.
                // A count such as "abc" skips this branch and lands in the catch below.
                if (configManager != null && configManager.getConfigs() != null &&
                        configManager.getConfigs().getPageRowCount() != null &&
                        Integer.parseInt(configManager.getConfigs().getPageRowCount()) > 0) {
                    pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                            .getPageContentByCount(id, configManager.getConfigs().getPageRowCount());
                } else {
                    pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                            .getPageContent(id, epoch);
                }
            }
            else {
                pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                        .getPageContent(id, epoch);
            }
            enqueueCall(pendingCall, ResponseType.PageResponse, callback);
        } catch (NumberFormatException e) {
            Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                    .getPageContent(id, epoch);
            enqueueCall(pendingCall, ResponseType.PageResponse, callback);
        }
    }

    /**
     * Passes all seven EPG arguments straight through. EPGResponse is mapped to EPG by
     * dispatchResponse, which reads the raw body rather than the pre-parsed object.
     */
    @Override
    public void loadEpg(String id, String channelKey, String dateTime, int startIndex, int endIndex, int eventId, String tenant, ContentCallback<EPG> callback){
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getEPG(id, channelKey, dateTime, startIndex, endIndex, eventId, tenant);

        enqueueCall(pendingCall, ResponseType.EPGResponse, callback);
    }

    /**
     * This early online check gives the same code 1 error that enqueueCall would give, but without
     * creating or registering a call first.
     */
    @Override
    public void loadEpgPrograms(String id, String date, String tenant, String code, ContentCallback<EPGProgramsData> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // Uses the guide client. The object response is mapped to EPGProgramsData.
        Call<JsonObject> pendingCall = retrofitProvider.getGuideRetrofit().create(MediaCatalogAPI.class)
                .getEPGPrograms(id, date, tenant, code);
        enqueueCall(pendingCall, ResponseType.EPGProgramsResponse, callback);
    }

    /**
     * Calls the search client's sorting endpoint. The result reaches the caller as
     * SearchSortingData through dispatchResponse, after the body was already parsed once for the
     * Error check.
     */
    @Override
    public void loadSearchSorting(String query, Integer count, String sortKey, String order, String type, ContentCallback<SearchSortingData> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // Negative counts are replaced by null, while zero and positive counts pass unchanged. For
        // example, -5 becomes null, and 0 stays 0.
        count = count != null && count < 0 ? null : count;
        // A blank sort key picks the three-argument overload, which sends neither the sort key nor
        // the order. For example, a sortKey of "  " trims to empty and drops both values.
        Call<JsonObject> pendingCall = (sortKey != null && !sortKey.trim().isEmpty()) ?
                retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                        .getSearchResultsBySorting(query, count, sortKey, order, type) :
                retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                        .getSearchResultsBySorting(query, count, type);
        enqueueCall(pendingCall, ResponseType.SearchSortingResults, callback);
    }

    /**
     * Fetches a form definition, which dispatchResponse maps to FormData.
     */
    @Override
    public void loadForm(String tenant, String code, ContentCallback<FormData> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getFormData(tenant, code);
        enqueueCall(pendingCall, ResponseType.FormDataResponse, callback);
    }

    /**
     * Fetches viewing options for an id. The object response is converted to WatchOptions.
     */
    @Override
    public void loadWatchOptions(String id, ContentCallback<WatchOptions> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getViewingOptions(id);
        enqueueCall(pendingCall, ResponseType.ViewingOptionsResponse, callback);
    }

    /**
     * Builds a JSON POST body instead of query parameters. The request fields go into one object
     * and a fixed request descriptor into another, and each is passed through SdkConfig.transform
     * before being wrapped as data and metadata.
     */
    @Override
    public void loadStream(String id, String pageName, String sectionName, String library, Boolean ads, Boolean forceSsai, String channelKey, ContentCallback<StreamResponse> callback){
        // The validation mirrors loadContentPage: both messages use code 1, and a null id selects
        // the invalid path message.
        if(context==null || id==null){
            Error error = new Error();
            error.setCode(1);
            if(id==null){
                error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_validpath));
            }else {
                error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_context));
            }
            callback.onError(error);
            return;
        }
        // Null flags default to false so the body below always carries a value for include_ads and
        // is_casted.
        if(ads == null){
            ads = false;
        }
        if(forceSsai == null){
            forceSsai = false;
        }


        JSONObject body = new JSONObject();
        JSONObject profileJson = new JSONObject();
        JSONObject actualJson = new JSONObject();
        try {
            // The JSON keys do not match the parameter names. pageName goes to code, sectionName
            // to stream_type, library to network_type, forceSsai to is_casted and channelKey to
            // pin.
            body.put("path",id);
            body.put("code",pageName);
            body.put("stream_type",sectionName);
            body.put("network_type",library);
            // Booleans are sent as the strings "true" or "false", not as JSON booleans.
            body.put("include_ads",""+ads);
            body.put("is_casted",""+forceSsai);
            body.put("pin",channelKey);
            profileJson.put("request","page/stream");
            // The true flag and the context are passed to SdkConfig.transform for both parts. The
            // matching response type makes the callback run decryptOrParse on the reply.
            actualJson.put("data",SdkConfig.transform(body.toString(),true,context));
            actualJson.put("metadata",SdkConfig.transform(profileJson.toString(),true,context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), actualJson.toString());
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getStreamContentEnc(requestBody);
        // EncryptedStreamResponse is run through decryptOrParse and then converted to
        // StreamResponse.
        enqueueCall(pendingCall, ResponseType.EncryptedStreamResponse, callback);
    }

    /**
     * Unlike loadStream, this sends a GET-style call with parameters and no null checks on id or
     * context. Only ads is defaulted; forceSsai is passed on as received.
     */
    @Override
    public void loadLiveStream(String id, String pageName, String sectionName, String library, Boolean ads, Boolean forceSsai, String channelKey, ContentCallback<StreamResponse> callback){
        if(ads == null){
            ads = false;
        }
        // The current time is sent as a string so each request carries a different value.
        // PlayerResponse is mapped to StreamResponse by dispatchResponse.
        Long epoch = System.currentTimeMillis();


        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getPlayerContent(id,pageName,sectionName,library,""+epoch,ads,forceSsai,channelKey);
        enqueueCall(pendingCall, ResponseType.PlayerResponse, callback);
    }

    /**
     * The parameters arrive as endIndex then startIndex, but getNextEPGVideo receives startIndex
     * first. The result maps to a single Section.SectionData.
     */
    @Override
    public void loadSection(String id, int endIndex, int startIndex, ContentCallback<Section.SectionData> callback){
        Call<JsonObject> pendingCall =
                retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                        .getNextEPGVideo(id,startIndex,endIndex);
        enqueueCall(pendingCall, ResponseType.NextVideoResponse, callback);
    }

    /**
     * Fetches the item at an offset. NextVideoResponse maps to Section.SectionData through
     * dispatchResponse, as in loadSection.
     */
    @Override
    public void loadSectionItem(String id, int offset, ContentCallback<Section.SectionData> callback){
        Call<JsonObject> pendingCall =
                retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                        .getNextVideo(id,offset);
        enqueueCall(pendingCall, ResponseType.NextVideoResponse, callback);
    }

    /**
     * Requests the programs that follow a path at an offset. The object response maps to
     * NextProgramsList.
     */
    @Override
    public void loadNextPrograms(String path, int offset, ContentCallback<NextProgramsList> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getNextProgramContentPage(path, offset);

        enqueueCall(pendingCall, ResponseType.NextProgramResponse, callback);
    }

    /**
     * Requests user-specific programme data for a channel and time. EPGUserProgramPrefResponse
     * maps to UserPrograms.
     */
    @Override
    public void loadUserPrograms(String channelKey, String dateTime, String tenant, String userId, ContentCallback<UserPrograms> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getUserEPGData(channelKey,dateTime,tenant,userId);
        enqueueCall(pendingCall, ResponseType.EPGUserProgramPrefResponse, callback);
    }

    /**
     * Requests a page of channels filtered by query. The object response maps to EPGUserChannels.
     */
    @Override
    public void loadUserChannels(int page_id, String dateTime, String query, ContentCallback<EPGUserChannels> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getEPGChannelsData(page_id, dateTime, query);

        enqueueCall(pendingCall, ResponseType.EPGChannelResponse, callback);
    }

    /**
     * Requests one template by name and key, with a timestamp so repeated calls differ. The
     * callback converts the result to BottomTemplateInfo and also attaches the raw data object.
     */
    @Override
    public void loadBottomTemplateInfo(String templateName, String keyName, ContentCallback<BottomTemplateInfo> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        long epoch = System.currentTimeMillis();
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getBottomTemplateWithCodeAndPath(templateName, keyName, epoch);
        enqueueCall(pendingCall, ResponseType.BottomTemplateInfoResponse, callback);
    }

    /**
     * Requests all templates. AllBottomTemplates is parsed as an array and mapped to a list of
     * BottomTemplate.
     */
    @Override
    public void loadBottomTemplates(ContentCallback<List<BottomTemplate>> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getBottomTemplates();

        enqueueCall(pendingCall, ResponseType.AllBottomTemplates, callback);
    }

    /**
     * Posts one form field. For example, tagName "name" and query "A" produce fields {"name":"A"}.
     * The call succeeds with the message string from the reply.
     */
    @Override
    public void submitForm(String tenant, String code, String tagName, String query, ContentCallback<String> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectForm = new JSONObject();
        try {
            jsonObjectForm.put(tagName, query);
            // The body keys are crossed over relative to the parameter names: code is sent as path
            // and tenant as code.
            jsonObject.put("path", code);
            jsonObject.put("code", tenant);
            jsonObject.put("fields", jsonObjectForm);
        } catch (JSONException e) {
            // A failed put is only printed. The request still goes out, possibly with missing
            // keys.
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Call<JsonObject> pendingCall =
                retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                        .submitFormData(body);

        // SubmitFormResponse reads the message field. If it is missing, the caller gets an Error
        // with code 1 and the JSON exception text.
        enqueueCall(pendingCall, ResponseType.SubmitFormResponse, callback);
    }

    /**
     * Sends the stored default locale to resetDevice without waiting for it. Both callback bodies
     * are empty, so the outcome never reaches the session flow that calls this method.
     */
    private void syncPreferredLanguage() {
        String defaultLanguage = OttSdk.getInstance().getSessionStore().getDefaultLocale();
        // With no default locale stored, nothing is sent.
        if (defaultLanguage == null)
            return;
        OttSdk.getInstance().getServiceManager().resetDevice(defaultLanguage, new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String payload) {

            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * Downloads a URL as a raw body. It bypasses enqueueCall, so the call is not tracked in
     * pendingCalls, cannot be cancelled by clearCache, and gets no 401 session refresh.
     */
    @Override
    public void downloadBody(String url, ContentCallback<ResponseBody> callback){
        if (!NetworkUtils.isOnline(context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        ApiClientProvider.getInstance(context).getApiRetrofit()
                .create(MediaCatalogAPI.class).getLocalNowPollingRequest(url).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Only HTTP 200 succeeds, and the raw ResponseBody is handed to the caller
                        // unparsed.
                        if (response!= null && response.code() == 200 ) {
                            if(response != null) callback.onSuccess(response.body());
                            else callback.onError(new Error(SessionKeys.defaultLimit,"Polling request failed"));
                        }else {
                            // For any other status, the HTTP code and message are passed on as the
                            // Error.
                            callback.onError(new Error(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures are reported with SessionKeys.defaultLimit as the
                        // code and the timeout message.
                        callback.onError(new Error(SessionKeys.defaultLimit, context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_timeout)));
                    }
                });

    }

    /**
     * Fetches a path as a plain String call on the search client. UpdateRecordingResponse makes
     * the callback read the message field from the parsed JSON.
     */
    @Override
    public void loadRawString(String path, ContentCallback<String> callback) {
        Call<String> pendingCall = retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                .updateRecording(path);
        enqueueCall(pendingCall, ResponseType.UpdateRecordingResponse, callback);
    }

    /**
     * Posts the caller's JSON unchanged to deleteContentFromContinueWatch. On success the callback
     * returns the message field of the reply.
     */
    @Override
    public void postJson(JSONObject jsonObject, ContentCallback<String> callback){
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<JsonObject> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .deleteContentFromContinueWatch(body);
        enqueueCall(pendingCall, ResponseType.deleteContentFromContinueWatchingResponse, callback);
    }

    /**
     * Uses the three-argument updateRecording request and the same response handling as
     * loadRawString.
     */
    @Override
    public void fetchTextResponse(String format, String recorderName, String imgType, ContentCallback<String> callback) {

        Call<String> pendingCall = retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                .updateRecording(format, recorderName, imgType);
        enqueueCall(pendingCall, ResponseType.UpdateRecordingResponse, callback);
    }

    /**
     * Loads search suggestions. Here the String context is the query and shadows the field, so
     * connectivity and resources use this.context. isCached chooses the V3 endpoint.
     */
    @Override
    public void loadStringList(String context, boolean isCached, ContentCallback<List<String>> callback) {

        if (!NetworkUtils.isOnline(this.context)){
            Error error = new Error();
            error.setCode(1);
            error.setMessage(this.context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // When isCached is true, getV3SearchSuggestions is used; otherwise getSearchSuggestions is
        // used. Both go through the search client.
        Call<JsonObject> pendingCall = isCached ? retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                .getV3SearchSuggestions(context) :
                retrofitProvider.getSearchRetrofit().create(MediaCatalogAPI.class)
                        .getSearchSuggestions(context);
        // Bypasses enqueueCall, so the call is not added to pendingCalls. ConfigCallback gets the
        // query and flag so it can repeat this same call after a session refresh.
        pendingCall.enqueue(new ConfigCallback(this, callback, context, isCached));
    }

    /**
     * Resolves a content path to a full URL by prefixing a resource profile's URL prefix. Null,
     * empty and http-prefixed values are returned unchanged, and so is any path when no profiles
     * are available.
     */
    @Override
    public String getContentUrl(String path) {
        if (path != null && !TextUtils.isEmpty(path)) {
            // Any value starting with http, including https, is treated as already absolute.
            if (path.startsWith("http")) {
                return path;
            }
            // Profiles are loaded lazily on the first call. After that they are reused until a
            // page load replaces them.
            if (resourceProfiles == null) {
                resourceProfiles = configManager.getResourceProfiles();
            }
            List<ResourceProfile> profiles = resourceProfiles;
            if (profiles != null && profiles.size() >= 1) {
                // A "code,path" value is resolved against the profile with that code
                if (path.contains(",")) {
                    // String.split drops trailing empty strings. For example, "a," gives one part,
                    // fails the length check, and is returned unchanged. For "a,b,c" only "a" and
                    // "b" are used.
                    String[] parts = path.split(",");
                    if (parts != null && parts.length >= 2) {
                        // The code match ignores case. For example, with profiles A (prefix "p1/")
                        // and B (prefix "p2/"), the path "b,x.png" becomes "p2/x.png".
                        for (int i = 0; i < resourceProfiles.size(); i++) {
                            if (resourceProfiles.get(i).getCode().equalsIgnoreCase(parts[0])) {
                                return resourceProfiles.get(i).getUrlPrefix() + parts[1];
                            }
                        }
                        // When no code matches, the first default profile supplies the prefix. For
                        // example, "c,x.png" with B as default becomes "p2/x.png".
                        for (int i = 0; i < resourceProfiles.size(); i++) {
                            if (resourceProfiles.get(i).getIsDefault()) {
                                return resourceProfiles.get(i).getUrlPrefix() + parts[1];
                            }
                        }
                        // With no match and no default, the first profile in the list supplies the
                        // prefix.
                        path = resourceProfiles.get(0).getUrlPrefix() + parts[1];
                    }
                    // A path with a comma returns here in every case and never reaches the
                    // plain-path rules below.
                    return path;
                }
                // A plain path uses the first default profile. For example, "x.png" with default B
                // becomes "p2/x.png"; without any default it becomes "p1/x.png".
                for (int i = 0; i < resourceProfiles.size(); i++) {
                    if (resourceProfiles.get(i).getIsDefault()) {
                        return resourceProfiles.get(i).getUrlPrefix() + path;
                    }
                }
                path = resourceProfiles.get(0).getUrlPrefix() + path;
            }
        }
        return path;
    }

    /**
     * Cancels every call still tracked in pendingCalls without removing the entries here. Retrofit
     * reports a cancellation to onFailure, where RetrofitCallback removes the entry and sends the
     * caller the timeout error.
     */
    @Override
    public void clearCache() {
        Iterator<String> listIterator = pendingCalls.keySet().iterator();
        while (listIterator.hasNext()) {
            String type = listIterator.next();
            Logger2.error("Cancel request","type" + type);
            ((Call<?>) pendingCalls.get(type)).cancel();
        }
    }

    /**
     * Fetches the server time as a String. It skips enqueueCall, so there is no offline check, no
     * tracking and no 401 handling.
     */
    @Override
    public void fetchVersion(ContentCallback<String> callback) {

        Call<String> pendingCall = retrofitProvider.getApiRetrofit().create(MediaCatalogAPI.class)
                .getCurrentEpochTime();

        pendingCall.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response != null ) {
                    try {
                        // If the body is null, the toString call throws and the catch reports the
                        // device clock in milliseconds instead. The caller gets a success either
                        // way.
                        callback.onSuccess(response.body().toString());
                    }catch (NullPointerException ex)
                    {
                        callback.onSuccess(System.currentTimeMillis()+"");
                    }

                }
            }

            // Network failures report code 1 with the timeout message.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Error error = new Error();
                error.setCode(1);
                error.setMessage(context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_timeout));
                callback.onError(error);

            }
        });

    }

    /**
     * Creates a new session. It wipes the stored user, session id and session info, turns off the
     * provider cache and drops its cached clients before sending the device details, so the
     * request does not reuse old session state.
     */
    public void fetchSession(StatusManager.Callback2<SessionInfo> callback){
        Logger2.error(logTag, "box id : " + sessionSettings.getDeviceId());
        Logger2.error(logTag, "deviceType : " + Integer.toString(sessionSettings.getDeviceType()));
        sessionSettings.setUser("");
        sessionSettings.setSid("");
        sessionSettings.setSessionInfo("");
        ApiClientProvider.setCacheEnabled(false);
        ApiClientProvider.getInstance(context).clearRetrofitClients();
        // The time zone is sent only when the OttSdk singleton exists; otherwise null is passed.
        String timeZoneId = OttSdk.getInstance() != null ? OttSdk.getInstance().getTimeZoneId() : null;
        ApiClientProvider.getInstance(context).getApiRetrofit()
                .create(StatusClientAPI.class).getSession(
                        sessionSettings.getDeviceId(),
                        Integer.toString(sessionSettings.getDeviceType()),
                        sessionSettings.getTenantCode(),
                        sessionSettings.getDeviceInfo(),
                        sessionSettings.getProduct(),
                        sessionSettings.getDefaultLocale(),
                        timeZoneId).enqueue(new Callback<SessionInfo>() {

            @Override
            public void onResponse(Call<SessionInfo> call, Response<SessionInfo> response) {

                // A success needs HTTP 200 and a non-null body. Any other response reports its
                // HTTP code and message.
                if (response!= null && response.code() == 200 &&
                        response.body() != null ) {
                    SessionInfo sessionInfo = response.body();
                    Logger2.error(logTag, "generate session : " + response.code());
                    Logger2.error(logTag, "generate session : " + response.toString());
                    // The session id and the whole SessionInfo as Gson JSON are stored before any
                    // callback runs, so a request replayed from onSuccess sees the new values.
                    sessionSettings.setSid(sessionInfo.getSession().getSessionId());
                    sessionSettings.setSessionInfo(new Gson().toJson(response.body()));
                    Logger2.error(logTag, "generate session : " + sessionSettings.toString());
                    // The locale sync runs without waiting. The session result is then delivered
                    // through applyLanguageAndNotify.
                    syncPreferredLanguage();
                    applyLanguageAndNotify(callback, response.body());
                } else {
                    callback.onError(new Error(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<SessionInfo> call, Throwable t) {

                // Transport failures report SessionKeys.defaultLimit as the code with the timeout
                // message.
                callback.onError(new Error(SessionKeys.defaultLimit, context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_timeout)));
            }
        });

    }

    /**
     * Delivers the new session to the caller, possibly after one extra call. A single stored
     * language, meaning non-empty with no comma, first goes to checkEmail. The session is reported
     * as success whether that call succeeds or fails.
     */
    private void applyLanguageAndNotify(StatusManager.Callback2<SessionInfo> callback, final SessionInfo sessionInfo) {
        String prefLanguage = OttSdk.getInstance().getSessionStore().getUserLanguages();
        Logger2.error(logTag, "SDK prefered Language  : " + prefLanguage);
        if (prefLanguage != null && prefLanguage.length() >= 1) {
            // Comma-separated or empty language values skip the extra call and report success
            // right away.
            if (!prefLanguage.contains(",")) {
                OttSdk.getInstance().getServiceManager().checkEmail(prefLanguage, new UserService.Callback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        callback.onSuccess(sessionInfo);
                    }

                    @Override
                    public void onError(Error error) {
                        callback.onSuccess(sessionInfo);
                    }
                });
            } else {

                callback.onSuccess(sessionInfo);

            }

        } else {
            callback.onSuccess(sessionInfo);

        }
    }

    /**
     * Factory for the Retrofit-side callback that enqueueCall attaches to every tracked call.
     */
    @NonNull
    private <T, U> Callback<T> createRetrofitCallback(ResponseType responseType, ContentCallback<U> callback) {
        return new RetrofitCallback(this, responseType, callback);
    }

    /**
     * Factory for the OkHttp-side callback used when a request is replayed after a session
     * refresh.
     */
    @NonNull
    private <T, U> okhttp3.Callback createResponseCallback(ResponseType responseType, ContentCallback<U> callback) {
        return new ResponseCallback(this, responseType, callback);
    }

    /**
     * Common path for most request methods. It records the call in pendingCalls, reports code 1
     * when offline, otherwise enqueues a clone with a RetrofitCallback for the given ResponseType.
     */
    private <T, U> void enqueueCall(Call<T> pendingCall, ResponseType responseType, ContentCallback<U> callback) {
        // The executed clone is tracked so that callbacks can remove it and clearCache can cancel it
        Call<T> pendingCallClone = pendingCall.clone();
        // The key is the ResponseType name plus the clone's string form. The callbacks rebuild the
        // same kind of key from the type and the call they receive when they remove the entry.
        pendingCalls.put(responseType.name() + pendingCallClone.toString(), pendingCallClone);
        // The URL is read from the original call's request. The clone carries the same request.
        Logger2.error(logTag, "request url :" + pendingCall.request().url());
        // The call is registered before the connectivity check. When offline, the entry is removed
        // again, the caller gets the no-internet error and nothing is enqueued.
        if (!NetworkUtils.isOnline(context)) {
            pendingCalls.remove(responseType.name() + pendingCallClone.toString());
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // Runs before every enqueue, so each request through this method makes the provider
        // rebuild its clients for later calls.
        retrofitProvider.clearRetrofitClients();
        pendingCallClone.enqueue(createRetrofitCallback(responseType, callback));
    }

    /**
     * Handles replies to calls enqueued through enqueueCall. Only HTTP 200 bodies are parsed. A
     * parsed Error with code 401 starts a session refresh and replay, other Errors go to the
     * caller, and successful JSON is mapped to a model chosen by responseType.
     */
    class RetrofitCallback implements retrofit2.Callback {

        final MediaCatalogManagerImpl manager;
        final ResponseType responseType;
        final ContentCallback callback;

        RetrofitCallback(MediaCatalogManagerImpl manager, ResponseType responseType, ContentCallback callback) {
            this.manager = manager;
            this.responseType = responseType;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Removes the tracked entry before reporting. Cancelled and failed calls both end here
            // with the timeout message.
            manager.pendingCalls.remove(String.valueOf(responseType) + call.toString());
            Logger2.error(manager.logTag, "on failure : " + t.getMessage());
            callback.onError(new Error(SessionKeys.defaultLimit, manager.context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_timeout)));
        }

        @Override
        public void onResponse(Call call, Response response) {
            Logger2.error(manager.logTag, "code:" + response.code());
            manager.pendingCalls.remove(String.valueOf(responseType) + call.toString());
            final Object objResponse;
            // A 401 can only be seen in the parsed body, because any non-200 HTTP status skips
            // parsing and goes straight to the error branch at the end.
            if (response.code() == 200) {
                // First pass: chooses the parser for each type. List types use parseArrayResponse,
                // encrypted types use decryptOrParse, and types not listed use
                // parseObjectResponse. Each parser returns either JSON or an Error.
                switch (responseType) {

                    case SearchResultsResponse:
                    case SearchCategoryResults:
                    case PageSectionResponse:
                    case UserWatchListResponse:
                    case UploadCategoriesResponse:
                    case PlayListResponse:
                    case AllBottomTemplates:
                    case ContentFiltersResponse:
                    case ContentFiltersWithImageResponse:
                        // These types must come back as a JSONArray, because the second switch
                        // casts them to JSONArray for toObjectList.
                        objResponse = ResponseParser.getInstance(manager.context).parseArrayResponse(response.body().toString());
                        break;
                    case offlineDownloadSalientDelete:
                        objResponse = ResponseParser.getInstance(manager.context).parseObjectResponse(response.body().toString());
                        break;
                    case updateOfflineDownload:
                        objResponse = ResponseParser.getInstance(manager.context).parseJson(response.body().toString());
                        break;
                    case EncryptedStreamResponse:
                        // Stream and upload replies go through decryptOrParse. The later cases
                        // then treat the result as a JSONObject.
                        objResponse = ResponseParser.getInstance(manager.context).decryptOrParse(response.body().toString());
                        break;
                    case EncryptedUploadDetailsResponse:
                        objResponse = ResponseParser.getInstance(manager.context).decryptOrParse(response.body().toString());
                        break;
                    case UploadUpdateDetailsResponse:
                        objResponse = ResponseParser.getInstance(manager.context).parseJson(response.body().toString());
                        break;
                    case GroupListsDataResponse:
                        objResponse = ResponseParser.getInstance(manager.context).parseJson(response.body().toString());
                        break;
                    case SearchSortingResults:
                        objResponse = ResponseParser.getInstance(manager.context).parseObjectResponse(response.body().toString());
                        break;
                    default:
                        objResponse = ResponseParser.getInstance(manager.context).parseObjectResponse(response.body().toString());
                        break;
                }
                if (objResponse instanceof Error) {
                    Error error = ((Error) objResponse);
                    Logger2.error(manager.logTag, "Error code:" + error.getCode());
                    // A 401 in the body first blanks the stored user and notifies errorListener,
                    // then disables the cache and drops clients before fetchSession builds a new
                    // session.
                    if (error.getCode() == 401) {
                        if (manager.sessionSettings.getUser() != null) {
                            Logger2.debug(manager.logTag, "#getCallback#LoggedInUser");
                            manager.sessionSettings.setUser("");
                            if (manager.errorListener != null)
                                manager.errorListener.onError(error);
                        }
                        ApiClientProvider.setCacheEnabled(false);
                        manager.retrofitProvider.clearRetrofitClients();
                        manager.isRetrying = true;
                        // Session expired: create a new session, then replay the request
                        manager.fetchSession(new StatusManager.Callback2<SessionInfo>() {

                            @Override
                            public void onSuccess(SessionInfo data) {
                                // For device type 57 the original 401 Error is returned after the
                                // refresh and the request is not replayed.
                                if (manager.sessionSettings.getDeviceType() == 57) {
                                    callback.onError(((Error) objResponse));
                                    return;
                                }
                                manager.isRetrying = false;
                                ApiClientProvider.getInstance(manager.context).clearRetrofitClients();
                                // The replay rebuilds the original request on a new OkHttp client
                                // and is handled by ResponseCallback. Another 401 in the replayed
                                // reply goes through this same refresh path again.
                                manager.retrofitProvider.createHttpClient()
                                        .newCall(call.request())
                                        .clone().enqueue(manager.createResponseCallback(responseType, callback));
                            }

                            @Override
                            public void onError(Error error) {

                                manager.isRetrying = false;
                                callback.onError(error);
                            }
                        });
                    } else {
                        // Any Error code other than 401 is passed to the caller unchanged.
                        callback.onError(error);
                    }
                } else {
                    Logger2.error(manager.logTag, "Not Error Instance");
                    // Second pass: maps the parsed object to a model chosen by responseType. Cases
                    // that use dispatchResponse parse the raw body again and deliver the result
                    // themselves.
                    switch (responseType) {
                        case SearchResultsResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), Card.class));
                            break;
                        case SearchCategoryResults:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), SearchCategoryData.class));
                            break;
                        case PageSectionResponse:
                        case UserWatchListResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), Section.SectionData.class));
                            break;
                        case UploadCategoriesResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), UploadCategoryItem.class));
                            break;
                        case PlayListResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), PlayLists.class));
                            break;
                        case AllBottomTemplates:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), BottomTemplate.class));
                            break;
                        case ContentFiltersResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), ContentFilter.class));
                            break;
                        case ContentFiltersWithImageResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), ContentFilterWithImage.class));
                            break;
                        case offlineDownloadSalientDelete:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, OfflineDownload.class));
                            break;
                        case updateOfflineDownload:
                            // The status field becomes the string "true" or "false". If the field
                            // is missing, the caller gets code 1 with the JSON exception text.
                            try {
                                boolean status = ((JSONObject) objResponse).getBoolean("status");
                                if (status)
                                    callback.onSuccess("true");
                                else callback.onSuccess("false");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(new Error(1, e.getMessage()));
                            }
                            break;
                        case EncryptedStreamResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, StreamResponse.class));
                            break;
                        case EncryptedUploadDetailsResponse:
                            ResponseParser.getInstance(manager.context).dispatchMap((JSONObject) objResponse, callback, AWSMap.class);
                            break;
                        case UploadUpdateDetailsResponse:
                            try {
                                boolean status = ((JSONObject) objResponse).getBoolean("status");
                                if (status)
                                    callback.onSuccess("true");
                                else callback.onSuccess("false");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case GroupListsDataResponse:
                        case PlayListsDataResponse:
                            // Group and playlist data both become Section.SectionData, built from
                            // the raw body string.
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, Section.SectionData.class);
                            break;
                        case SearchSortingResults:
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, SearchSortingData.class);
                            break;
                        case PlayerResponse:
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, StreamResponse.class);
                            break;
                        case ServermessageResponse:
                            try {
                                callback.onSuccess(((JSONObject) objResponse).getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case NextVideoResponse:
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, Section.SectionData.class);
                            break;
                        case NextProgramResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, NextProgramsList.class));
                            break;
                        case DeeplinkInfoResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, DeeplinkInfo.class));
                            break;
                        case FormDataResponse:
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, FormData.class);
                            break;
                        case EPGResponse:
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, EPG.class);
                            break;
                        case EPGForTVResponse:
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, EPGForTV.class);
                            break;
                        case EPGResponseDirect:
                            // The raw body string is returned as is, without any model mapping.
                            callback.onSuccess(response.body().toString());
                            break;
                        case EPGChannelResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, EPGUserChannels.class));
                            break;
                        case EPGProgramsResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, EPGProgramsData.class));
                            break;
                        case EPGUserProgramPrefResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, UserPrograms.class));
                            break;
                        case BottomTemplate:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, BottomTemplate.class));
                            break;
                        case MonthsInfoResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, MonthsInfo.class));
                            break;
                        case MonthWeeksInfoResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, MonthWeeksInfo.class));
                            break;
                        case BottomTemplateInfoResponse:
                            // The object is converted to BottomTemplateInfo, and then its data
                            // object is attached as raw JSON. If data is missing, the model is
                            // delivered without it. A null model is delivered as null.
                            BottomTemplateInfo templateInfo = (BottomTemplateInfo) ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, BottomTemplateInfo.class);
                            if(templateInfo != null){
                                try {
                                    templateInfo.setTemplateResponseJson(((JSONObject) objResponse).getJSONObject("data"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.onSuccess(templateInfo);
                            break;
                        case BottomTemplateInfoResponseJson:
                            callback.onSuccess(((JSONObject) objResponse));
                            break;
                        case ViewingOptionsResponse:
                            callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, WatchOptions.class));
                            break;
                        case PlayListActionResponse:
                            try {
                                callback.onSuccess(((JSONObject) objResponse).getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case UpdateRecordingResponse:
                        case SubmitFormResponse:
                        case deleteContentFromContinueWatchingResponse:
                            // These three types all answer with the message field. A missing field
                            // becomes an Error with code 1.
                            try {
                                callback.onSuccess(((JSONObject) objResponse).getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(new Error(1, e.getMessage()));
                            }
                            break;
                        default:
                            // Any type not named above, including PageResponse, maps to
                            // ContentPage.
                            ResponseParser.getInstance(manager.context).dispatchResponse(response.body().toString(), callback, ContentPage.class);
                            break;
                    }
                }
            } else {
                // Non-200 statuses pass on the HTTP code and message without reading the body.
                callback.onError(new Error(response.code(), response.message()));
            }
        }
    }




    /**
     * Handles replies to raw OkHttp calls replayed after a session refresh. It parses and maps the
     * same way as RetrofitCallback, but reads the body itself and posts results to the main looper
     * when running on another thread.
     */
    class ResponseCallback implements okhttp3.Callback {

        final MediaCatalogManagerImpl manager;
        final ResponseType responseType;
        final ContentCallback callback;

        ResponseCallback(MediaCatalogManagerImpl Manager, ResponseType responseType, ContentCallback callback) {
            this.manager = Manager;
            this.responseType = responseType;
            this.callback = callback;
        }


        @Override
        public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
            // Failures are posted to the main thread with the timeout message. The tracked-entry
            // removal uses the OkHttp call's string form.
            manager.pendingCalls.remove(String.valueOf(responseType) + call.toString());
            Logger2.error(manager.logTag, "on failure : " + e.getMessage());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new Error(SessionKeys.defaultLimit, manager.context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_timeout)));

                }
            });

        }

        @Override
        public void onResponse(@NonNull okhttp3.Call call, @NonNull final okhttp3.Response response) throws IOException {
            Logger2.error(manager.logTag, "code:" + response.code());

            response.headers();

            // The entry is removed before any parsing, whatever the status.
            manager.pendingCalls.remove(String.valueOf(responseType) + call.toString());
            final Object objResponse;
            if (response.code() == 200) {
                // ResponseBody.string() reads the stream once and closes it. The text is kept in
                // this variable, and every later step that needs the raw body uses it.
                final String responseBody = response.body().string();
                switch (responseType) {
                    case SearchResultsResponse:
                    case SearchCategoryResults:
                    case PageSectionResponse:
                    case UserWatchListResponse:
                    case UploadCategoriesResponse:
                    case PlayListResponse:
                    case AllBottomTemplates:
                    case ContentFiltersResponse:
                    case ContentFiltersWithImageResponse:
                        objResponse = ResponseParser.getInstance(manager.context).parseArrayResponse(responseBody);
                        break;
                    case offlineDownloadSalientDelete:
                        objResponse = ResponseParser.getInstance(manager.context).parseObjectResponse(responseBody);
                        break;
                    case updateOfflineDownload:
                        objResponse = ResponseParser.getInstance(manager.context).parseJson(responseBody);
                        break;
                    case EncryptedStreamResponse:
                    case EncryptedUploadDetailsResponse:
                        objResponse = ResponseParser.getInstance(manager.context).decryptOrParse(responseBody);
                        break;
                    case UploadUpdateDetailsResponse:
                        objResponse = ResponseParser.getInstance(manager.context).parseJson(responseBody);
                        break;
                    case GroupListsDataResponse:
                        objResponse = ResponseParser.getInstance(manager.context).parseJson(responseBody);
                        break;
                    case SearchSortingResults:
                        objResponse = ResponseParser.getInstance(manager.context).parseObjectResponse(responseBody);
                        break;
                    default:
                        objResponse = ResponseParser.getInstance(manager.context).parseObjectResponse(responseBody);
                        break;
                }
                if (((objResponse) instanceof Error)) {
                    Error error = ((Error) objResponse);
                    Logger2.error(manager.logTag, "Error code:" + error.getCode());
                    // A 401 in a replayed reply repeats the whole refresh sequence: blank the
                    // user, notify, disable the cache, drop clients and call fetchSession.
                    if (error.getCode() == 401) {
                        if (manager.sessionSettings.getUser() != null) {
                            Logger2.debug(manager.logTag, "#getCallback#LoggedInUser");
                            manager.sessionSettings.setUser("");
                            if (manager.errorListener != null)
                                manager.errorListener.onError(error);
                        }
                        ApiClientProvider.setCacheEnabled(false);
                        manager.retrofitProvider.clearRetrofitClients();
                        manager.isRetrying = true;
                        // Session expired: create a new session, then replay the request
                        manager.fetchSession(new StatusManager.Callback2<SessionInfo>() {
                            @Override
                            public void onSuccess(SessionInfo sessionInfo) {
                                if (manager.sessionSettings.getDeviceType() == 57) {
                                    callback.onError(((Error) objResponse));
                                    return;
                                }
                                manager.isRetrying = false;
                                ApiClientProvider.getInstance(manager.context).clearRetrofitClients();
                                // The replay again builds a new call from the same request on a
                                // newly created client, handled by another ResponseCallback.
                                okhttp3.Call clone = manager.retrofitProvider
                                        .createHttpClient()
                                        .newCall(call.request())
                                        .clone();
                                clone.enqueue(manager.createResponseCallback(responseType, callback));
                            }

                            @Override
                            public void onError(Error error) {
                                manager.isRetrying = false;
                                // Errors are delivered directly when already on the main thread,
                                // and otherwise posted to it, so callers always receive them on
                                // the main looper.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    Logger2.error(manager.logTag, "Current thread is Main thread");
                                    callback.onError(error);
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(error);
                                        }
                                    });
                                }

                            }
                        });
                    } else {
                        // Same main-thread rule for an Error code other than 401.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Logger2.error(manager.logTag, "Current thread is Main thread");
                            callback.onError(error);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error);
                                }
                            });
                        }

                    }
                } else {
                    Logger2.error(manager.logTag, "Not Error Instance");
                    // When already on the main thread the mapping runs inline. Otherwise the same
                    // switch below is posted to the main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Logger2.error(manager.logTag, "Current thread is Main thread");
                        switch (responseType) {

                            case SearchResultsResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), Card.class));
                                break;
                            case SearchCategoryResults:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), SearchCategoryData.class));
                                break;
                            case PageSectionResponse:
                            case UserWatchListResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), Section.SectionData.class));
                                break;
                            case UploadCategoriesResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), UploadCategoryItem.class));
                                break;
                            case PlayListResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), PlayLists.class));
                                break;
                            case AllBottomTemplates:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), BottomTemplate.class));
                                break;
                            case ContentFiltersResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), ContentFilter.class));
                                break;
                            case ContentFiltersWithImageResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), ContentFilterWithImage.class));
                                break;
                            case offlineDownloadSalientDelete:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, OfflineDownload.class));
                                break;
                            case updateOfflineDownload:
                                try {
                                    boolean status = ((JSONObject) objResponse).getBoolean("status");
                                    if (status)
                                        callback.onSuccess("true");
                                    else callback.onSuccess("false");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError(new Error(1, e.getMessage()));
                                }
                                break;
                            case EncryptedStreamResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, StreamResponse.class));
                                break;
                            case EncryptedUploadDetailsResponse:
                                ResponseParser.getInstance(manager.context).dispatchMap((JSONObject) objResponse, callback, AWSMap.class);
                                break;
                            case UploadUpdateDetailsResponse:
                                try {
                                    boolean status = ((JSONObject) objResponse).getBoolean("status");
                                    if (status)
                                        callback.onSuccess("true");
                                    else callback.onSuccess("false");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case GroupListsDataResponse:
                            case PlayListsDataResponse:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, Section.SectionData.class);
                                break;
                            case SearchSortingResults:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, SearchSortingData.class);
                                break;
                            case PlayerResponse:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, StreamResponse.class);
                                break;
                            case ServermessageResponse:
                                try {
                                    callback.onSuccess(((JSONObject) objResponse).getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case NextVideoResponse:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, Section.SectionData.class);
                                break;
                            case NextProgramResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, NextProgramsList.class));
                                break;
                            case DeeplinkInfoResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, DeeplinkInfo.class));
                                break;
                            case FormDataResponse:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, FormData.class);
                                break;
                            case EPGResponse:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, EPG.class);
                                break;
                            case EPGForTVResponse:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, EPGForTV.class);
                                break;
                            case EPGResponseDirect:
                                callback.onSuccess(responseBody);
                                break;
                            case EPGChannelResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, EPGUserChannels.class));
                                break;
                            case EPGProgramsResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, EPGProgramsData.class));
                                break;
                            case EPGUserProgramPrefResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, UserPrograms.class));
                                break;
                            case BottomTemplate:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, BottomTemplate.class));
                                break;
                            case MonthsInfoResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, MonthsInfo.class));
                                break;
                            case MonthWeeksInfoResponse:
                                callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, MonthWeeksInfo.class));
                                break;
                            case BottomTemplateInfoResponse:
                                BottomTemplateInfo templateInfo = (BottomTemplateInfo) ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, BottomTemplateInfo.class);
                                if(templateInfo != null){
                                    try {
                                        templateInfo.setTemplateResponseJson(((JSONObject) objResponse).getJSONObject("data"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                callback.onSuccess(templateInfo);
                                break;
                            case BottomTemplateInfoResponseJson:
                                callback.onSuccess(((JSONObject) objResponse));
                                break;
                            case PlayListActionResponse:
                                try {
                                    callback.onSuccess(((JSONObject) objResponse).getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case UpdateRecordingResponse:
                            case SubmitFormResponse:
                            case deleteContentFromContinueWatchingResponse:
                                try {
                                    callback.onSuccess(((JSONObject) objResponse).getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError(new Error(1, e.getMessage()));
                                }
                                break;
                            default:
                                ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, ContentPage.class);
                                break;
                        }
                    } else {
                        Logger2.error(manager.logTag, "Current thread is Not Main thread");
                        // The posted copy repeats the mapping, so the parse work stays on the
                        // OkHttp thread and only the conversion and delivery run on the main
                        // thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                switch (responseType) {

                                    case SearchResultsResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), Card.class));
                                        break;
                                    case SearchCategoryResults:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), SearchCategoryData.class));
                                        break;
                                    case PageSectionResponse:
                                    case UserWatchListResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), Section.SectionData.class));
                                        break;
                                    case UploadCategoriesResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), UploadCategoryItem.class));
                                        break;
                                    case PlayListResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), PlayLists.class));
                                        break;
                                    case AllBottomTemplates:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), BottomTemplate.class));
                                        break;
                                    case ContentFiltersResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), ContentFilter.class));
                                        break;
                                    case ContentFiltersWithImageResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObjectList(((JSONArray) objResponse), ContentFilterWithImage.class));
                                        break;
                                    case offlineDownloadSalientDelete:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, OfflineDownload.class));
                                        break;
                                    case updateOfflineDownload:
                                        try {
                                            boolean status = ((JSONObject) objResponse).getBoolean("status");
                                            if (status)
                                                callback.onSuccess("true");
                                            else callback.onSuccess("false");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.onError(new Error(1, e.getMessage()));
                                        }
                                        break;
                                    case EncryptedStreamResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, StreamResponse.class));
                                        break;
                                    case EncryptedUploadDetailsResponse:
                                        ResponseParser.getInstance(manager.context).dispatchMap((JSONObject) objResponse, callback, AWSMap.class);
                                        break;
                                    case UploadUpdateDetailsResponse:
                                        try {
                                            boolean status = ((JSONObject) objResponse).getBoolean("status");
                                            if (status)
                                                callback.onSuccess("true");
                                            else callback.onSuccess("false");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case GroupListsDataResponse:
                                    case PlayListsDataResponse:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, Section.SectionData.class);
                                        break;
                                    case SearchSortingResults:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, SearchSortingData.class);
                                        break;
                                    case PlayerResponse:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, StreamResponse.class);
                                        break;
                                    case ServermessageResponse:
                                        try {
                                            callback.onSuccess(((JSONObject) objResponse).getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case NextVideoResponse:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, Section.SectionData.class);
                                        break;
                                    case NextProgramResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, NextProgramsList.class));
                                        break;
                                    case DeeplinkInfoResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, DeeplinkInfo.class));
                                        break;
                                    case FormDataResponse:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, FormData.class);
                                        break;
                                    case EPGResponse:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, EPG.class);
                                        break;
                                    case EPGForTVResponse:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, EPGForTV.class);
                                        break;
                                    case EPGResponseDirect:
                                        callback.onSuccess(responseBody);
                                        break;
                                    case EPGChannelResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, EPGUserChannels.class));
                                        break;
                                    case EPGProgramsResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, EPGProgramsData.class));
                                        break;
                                    case EPGUserProgramPrefResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, UserPrograms.class));
                                        break;
                                    case BottomTemplate:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, BottomTemplate.class));
                                        break;
                                    case MonthsInfoResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, MonthsInfo.class));
                                        break;
                                    case MonthWeeksInfoResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, MonthWeeksInfo.class));
                                        break;
                                    case BottomTemplateInfoResponse:
                                        BottomTemplateInfo templateInfo = (BottomTemplateInfo) ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, BottomTemplateInfo.class);
                                        if(templateInfo != null){
                                            try {
                                                templateInfo.setTemplateResponseJson(((JSONObject) objResponse).getJSONObject("data"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        callback.onSuccess(templateInfo);
                                        break;
                                    case BottomTemplateInfoResponseJson:
                                        callback.onSuccess(((JSONObject) objResponse));
                                        break;
                                    case ViewingOptionsResponse:
                                        callback.onSuccess(ResponseParser.getInstance(manager.context).toObject((JSONObject) objResponse, WatchOptions.class));
                                        break;
                                    case PlayListActionResponse:
                                        try {
                                            callback.onSuccess(((JSONObject) objResponse).getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case UpdateRecordingResponse:
                                    case SubmitFormResponse:
                                    case deleteContentFromContinueWatchingResponse:
                                        try {
                                            callback.onSuccess(((JSONObject) objResponse).getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.onError(new Error(1, e.getMessage()));
                                        }
                                        break;
                                    default:
                                        ResponseParser.getInstance(manager.context).dispatchResponse(responseBody, callback, ContentPage.class);
                                        break;
                                }
                            }
                        });
                    }
                }
            } else {
                // The unread body is closed. The status code and message stay available to the
                // posted error.
                response.close();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Error(response.code(), response.message()));
                    }
                });
            }
        }

    }

    /**
     * Handles search suggestion replies from loadStringList. It expects an array of strings, and
     * after a 401 refresh it repeats the request by calling loadStringList with the same query and
     * flag.
     */
    class ConfigCallback implements Callback<JsonObject> {

        final MediaCatalogManagerImpl manager;
        final ContentCallback callback;
        final String query;
        /**
         * Holds the isCached choice so the repeated request uses the same endpoint as the first.
         */
        final boolean isV3;

        ConfigCallback(MediaCatalogManagerImpl manager, ContentCallback callback, String query, boolean isV3) {
            this.manager = manager;
            this.callback = callback;
            this.query = query;
            this.isV3 = isV3;
        }

        @Override
        public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
            Logger2.error(manager.logTag, "Config data: " + response.code());
            Logger2.error(manager.logTag, "Config data : " + response.toString());
            // Only HTTP 200 is parsed. Other statuses report their code and message.
            if (response.code() == 200) {
                Object objResponse = ResponseParser.getInstance(manager.context).parseArrayResponse(response.body().toString());
                if ((objResponse instanceof Error)) {
                    Error error = ((Error) objResponse);
                    if (error.getCode() == 401) {
                        if (manager.sessionSettings.getUser() != null) {
                            Logger2.debug(manager.logTag, "#getCallback#LoggedInUser");
                            manager.sessionSettings.setUser("");
                            if (manager.errorListener != null)
                                manager.errorListener.onError(error);
                        }
                        // Unlike the other callbacks, this neither sets isRetrying nor disables
                        // the cache here. fetchSession does both of the latter itself.
                        manager.fetchSession(new StatusManager.Callback2<SessionInfo>() {
                            @Override
                            public void onSuccess(SessionInfo sessionInfo) {
                                if (manager.sessionSettings.getDeviceType() == 57) {
                                    callback.onError(((Error) objResponse));
                                    return;
                                }

                                ApiClientProvider.getInstance(manager.context).clearRetrofitClients();
                                // The retry goes through loadStringList again, so it repeats the
                                // online check and creates a new ConfigCallback.
                                manager.loadStringList(query, isV3, callback);
                            }

                            @Override
                            public void onError(Error error) {
                                callback.onError(error);
                            }
                        });
                    } else {
                        callback.onError(error);
                    }
                } else {
                    // A non-Error result must be a JSONArray, and toStringList converts it into
                    // the List of String given to the caller.
                    callback.onSuccess(ResponseParser.getInstance(manager.context).toStringList((JSONArray) objResponse));
                }
            } else {
                callback.onError(new Error(response.code(), response.message()));
            }

        }

        @Override
        public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable throwable) {

            // Any transport failure reports SessionKeys.defaultLimit as the code and the timeout
            // message.
            callback.onError(new Error(SessionKeys.defaultLimit, manager.context.getResources().getString(com.evberen.ottsdk.ResourceIds.error_timeout)));
        }
    }
}
