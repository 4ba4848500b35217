/*
 * Retrofit calls for catalog pages and sections, EPG data, search, forms, playback and recordings.
 * Each method returns an unexecuted Call that the caller runs with execute or enqueue. Most
 * replies stay as a raw Gson JsonObject, so mapping to models happens in the caller;
 * getCurrentEpochTime and updateRecording read the body as a String, and getLocalNowPollingRequest
 * returns the raw ResponseBody. Relative paths resolve against the base URL of the Retrofit
 * instance. POST methods that take an okhttp RequestBody send the caller's body exactly as built,
 * including its content type.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Retrofit endpoints for the media catalog: pages, sections, EPG, search, streams, forms and recordings. */
public interface MediaCatalogAPI {

    /**
     * Shares its path with getPageContentByCount; the two differ only in the query sent. Here
     * epoch is a primitive long, so it is always present, even as epoch=0.
     */
    @GET("catalog/page")
    Call<JsonObject> getPageContent(@Query("id") String id, @Query("epoch") long epoch);

    /**
     * rowCount is a String, so a null value is dropped from the URL rather than sent empty.
     */
    @GET("catalog/page")
    Call<JsonObject> getPageContentByCount(@Query("id") String id, @Query("rowCount") String rowCount);

    @GET("catalog/page/refresh")
    Call<JsonObject> refreshPageData(@Query("section") String section);

    /**
     * Overload without "extra". The ints startIndex and count are always sent, while a null query
     * or searchType is left off the URL.
     */
    @GET("catalog/section")
    Call<JsonObject> getPageSectionContent(@Query("section") String section, @Query("filter") String filter,
                                          @Query("startIndex") int startIndex, @Query("count") int count,
                                          @Query("query") String query, @Query("searchType") String searchType);

    /**
     * Same request with an "extra" int added. Because an int cannot be null, callers who want no
     * extra parameter at all must use the overload above.
     */
    @GET("catalog/section")
    Call<JsonObject> getPageSectionContent(@Query("section") String section, @Query("filter") String filter,
                                          @Query("startIndex") int startIndex, @Query("count") int count,
                                          @Query("extra") int extra, @Query("query") String query,
                                          @Query("searchType") String searchType);

    /**
     * Every int parameter is always sent, so a request that does not concern a single event still
     * carries an eventId value.
     */
    @GET("catalog/epg")
    Call<JsonObject> getEPG(@Query("id") String id, @Query("channelKey") String channelKey,
                            @Query("dateTime") String dateTime, @Query("startIndex") int startIndex,
                            @Query("endIndex") int endIndex, @Query("eventId") int eventId,
                            @Query("tenant") String tenant);

    @GET("catalog/epg/programs")
    Call<JsonObject> getEPGPrograms(@Query("id") String id, @Query("date") String date,
                                    @Query("tenant") String tenant, @Query("code") String code);

    /**
     * The query name page_id, with its underscore, goes into the URL exactly as written.
     */
    @GET("catalog/epg/channels")
    Call<JsonObject> getEPGChannelsData(@Query("page_id") int page_id, @Query("dateTime") String dateTime,
                                        @Query("query") String query);

    @GET("catalog/epg/user")
    Call<JsonObject> getUserEPGData(@Query("channelKey") String channelKey, @Query("dateTime") String dateTime,
                                    @Query("tenant") String tenant, @Query("userId") String userId);

    @GET("catalog/epg/next")
    Call<JsonObject> getNextEPGVideo(@Query("id") String id, @Query("startIndex") int startIndex,
                                     @Query("endIndex") int endIndex);

    @GET("catalog/video/next")
    Call<JsonObject> getNextVideo(@Query("id") String id, @Query("offset") int offset);

    @GET("catalog/programs/next")
    Call<JsonObject> getNextProgramContentPage(@Query("path") String path, @Query("offset") int offset);

    @GET("catalog/search")
    Call<JsonObject> getSearchResults(@Query("context") String context);

    /**
     * Sorted search without sort fields; count is a boxed Integer, so null leaves it off.
     */
    @GET("catalog/search/sorted")
    Call<JsonObject> getSearchResultsBySorting(@Query("query") String query, @Query("count") Integer count,
                                               @Query("type") String type);

    /**
     * Same path with sortKey and order added; either one is omitted when it is null.
     */
    @GET("catalog/search/sorted")
    Call<JsonObject> getSearchResultsBySorting(@Query("query") String query, @Query("count") Integer count,
                                               @Query("sortKey") String sortKey, @Query("order") String order,
                                               @Query("type") String type);

    @GET("catalog/search/suggestions")
    Call<JsonObject> getSearchSuggestions(@Query("context") String context);

    @GET("catalog/search/suggestions/v3")
    Call<JsonObject> getV3SearchSuggestions(@Query("context") String context);

    @GET("catalog/form")
    Call<JsonObject> getFormData(@Query("tenant") String tenant, @Query("code") String code);

    @POST("catalog/form/submit")
    Call<JsonObject> submitFormData(@Body RequestBody body);

    @GET("catalog/viewing-options")
    Call<JsonObject> getViewingOptions(@Query("id") String id);

    @POST("catalog/stream/enc")
    Call<JsonObject> getStreamContentEnc(@Body RequestBody requestBody);

    /**
     * ads and forceSsai are boxed Booleans: null omits them, otherwise they are sent as "true" or
     * "false". epoch is a String here, unlike the long used by getPageContent.
     */
    @GET("catalog/player")
    Call<JsonObject> getPlayerContent(@Query("id") String id, @Query("pageName") String pageName,
                                      @Query("sectionName") String sectionName, @Query("library") String library,
                                      @Query("epoch") String epoch, @Query("ads") Boolean ads,
                                      @Query("forceSsai") Boolean forceSsai, @Query("channelKey") String channelKey);

    /**
     * The epoch long is always sent; templateName and keyName choose the template.
     */
    @GET("catalog/template")
    Call<JsonObject> getBottomTemplateWithCodeAndPath(@Query("templateName") String templateName,
                                                      @Query("keyName") String keyName, @Query("epoch") long epoch);

    @GET("catalog/templates")
    Call<JsonObject> getBottomTemplates();

    /**
     * The body is read as a plain String rather than a JsonObject.
     */
    @GET("catalog/time")
    Call<String> getCurrentEpochTime();

    @GET
    Call<ResponseBody> getLocalNowPollingRequest(@Url String url);

    /**
     * Both updateRecording overloads POST to the same path with query parameters only and no body;
     * this one sends just "path".
     */
    @POST("catalog/recording")
    Call<String> updateRecording(@Query("path") String path);

    /**
     * The same endpoint, taking format, recorderName and imgType instead of path.
     */
    @POST("catalog/recording")
    Call<String> updateRecording(@Query("format") String format, @Query("recorderName") String recorderName,
                                 @Query("imgType") String imgType);

    /**
     * The entries to delete are carried in the caller-built body.
     */
    @POST("catalog/continue-watching/delete")
    Call<JsonObject> deleteContentFromContinueWatch(@Body RequestBody body);
}
