/*
 * Declares the asynchronous content operations of the SDK: sections, pages, EPG data, forms,
 * streams, cards, raw text and raw response bodies. Every method except clearCache and
 * getContentUrl returns void and takes a ContentCallback as its last argument. That callback's
 * onSuccess receives the typed result and its onError receives a model Error. The interface itself
 * enforces no order of calls between methods.
 */
package com.evberen.ottsdk.content;

import com.evberen.ottsdk.model.BottomTemplate;
import com.evberen.ottsdk.model.BottomTemplateInfo;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGUserChannels;
import com.evberen.ottsdk.model.FormData;
import com.evberen.ottsdk.model.NextProgramsList;
import com.evberen.ottsdk.model.SearchSortingData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.UserPrograms;
import com.evberen.ottsdk.model.WatchOptions;
import com.evberen.ottsdk.model.stream.StreamResponse;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public interface ContentService {

    void loadUserChannels(int customerGroupId,
                          String locale,
                          String networkId,
                          ContentCallback<EPGUserChannels> cb);

    void loadBottomTemplates(ContentCallback<java.util.List<BottomTemplate>> cb);

    void loadSection(String sectionId,
                     int totalRecords,
                     int startIndex,
                     ContentCallback<Section.SectionData> cb);

    void loadNextPrograms(String epgId,
                          int premium,
                          ContentCallback<NextProgramsList> cb);

    void loadContentPage(String pageCode,
                         ContentCallback<ContentPage> cb);

    /**
     * localeId is a boxed Integer, so unlike the int paging arguments elsewhere, its type admits
     * null.
     */
    void loadSearchSorting(String productId,
                           Integer localeId,
                           String category,
                           String sortBy,
                           String orderBy,
                           ContentCallback<SearchSortingData> cb);

    /**
     * isTrailerEmbedEnabled is passed as a String rather than a boolean, so its accepted values
     * are fixed by the implementation, not by this signature.
     */
    void loadSectionList(String type,
                         String tag,
                         int startIndex,
                         int count,
                         int totalRecords,
                         String audioDubs,
                         String isTrailerEmbedEnabled,
                         ContentCallback<java.util.List<Section.SectionData>> cb);

    void loadFilteredSections(String isFree,
                              String subscriptionStatus,
                              int availabilityWithinInDays,
                              int totalRecords,
                              String productId,
                              String state,
                              ContentCallback<java.util.List<Section.SectionData>> cb);

    void loadForm(final String formId,
                  final String pageCode,
                  ContentCallback<FormData> cb);

    void loadEpg(final String channelId,
                 final String startTime,
                 final String userId,
                 final int startIndex,
                 final int totalRecords,
                 final int days,
                 final String dateTime,
                 ContentCallback<EPG> cb);

    void fetchTextResponse(String pageSlug,
                           String locale,
                           String accessToken,
                           ContentCallback<String> cb);

    void loadUserPrograms(String userId,
                          String networkId,
                          String providerId,
                          String venueId,
                          ContentCallback<UserPrograms> cb);

    /**
     * loadLiveStream has exactly the same parameter list. Callers therefore pick live or regular
     * loading by the method they call, not by an argument; isTrailer and isLive are boxed Booleans
     * whose type admits null.
     */
    void loadStream(final String crid,
                    final String epgId,
                    final String channelNumber,
                    final String trackableId,
                    final Boolean isTrailer,
                    final Boolean isLive,
                    final String programId,
                    ContentCallback<StreamResponse> cb);

    /**
     * This is one of three ways to get a ContentPage, alongside loadContentPage by page code and
     * loadContentPageById; only this one takes an explicit cache flag.
     */
    void loadContentPageCached(String pageName,
                               boolean useCache,
                               ContentCallback<ContentPage> cb);

    void postJson(final JSONObject payload,
                  ContentCallback<String> cb);

    void fetchVersion(ContentCallback<String> cb);

    void loadSectionItem(String sectionId, int startId, ContentCallback<Section.SectionData> cb);

    void loadRawString(String urlValue, ContentCallback<String> cb);

    void loadBottomTemplateInfo(String screenName, String pageCode, ContentCallback<BottomTemplateInfo> cb);

    void loadEpgPrograms(String epgUrl, String channelId, String dateParam, String cridParam, ContentCallback<EPGProgramsData> cb);

    void loadLiveStream(final String crid,
                        final String epgId,
                        final String channelNumber,
                        final String trackableId,
                        final Boolean isTrailer,
                        final Boolean isLive,
                        final String programId,
                        ContentCallback<StreamResponse> cb);

    /**
     * extractContent is a plain boolean that changes how the fetched text is turned into the
     * delivered list of strings.
     */
    void loadStringList(String url, boolean extractContent, ContentCallback<List<String>> cb);

    void loadContentPageById(String pageName, ContentCallback<ContentPage> cb);

    void submitForm(String formId, String userId, String authId, String payload, ContentCallback<String> cb);

    /**
     * The body is delivered as an OkHttp ResponseBody. OkHttp requires whoever consumes a body to
     * close it, so the onSuccess receiver must read and close it.
     */
    void downloadBody(String fullUrl, ContentCallback<ResponseBody> cb);

    void loadCards(String userId, ContentCallback<List<Card>> cb);

    void loadWatchOptions(String productId, ContentCallback<WatchOptions> cb);

    /**
     * This runs synchronously and takes no callback, so it completes before returning.
     */
    void clearCache();

    /**
     * This is synchronous: the URL for an endpoint is returned directly rather than through a
     * callback.
     */
    String getContentUrl(String endpoint);

    /**
     * A single generic callback type serves every asynchronous content method. Each method's type
     * parameter fixes the type that onSuccess receives.
     */
    interface ContentCallback<T> {
        void onSuccess(T data);
        /**
         * The type is fully qualified because the simple name Error would resolve to the
         * implicitly imported java.lang.Error.
         */
        void onError(com.evberen.ottsdk.model.Error error);
    }
}
