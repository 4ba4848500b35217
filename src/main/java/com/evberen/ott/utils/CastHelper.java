/*
 * Bridges the app to Google Cast. buildMediaInfo packs a stream URL or DRM id, display metadata
 * and a custom-data JSON object (media type, ids, license URL, session and user details,
 * environment) into a MediaInfo. loadRemoteMedia and loadRemoteMediaQueue send one or many of
 * these to the session's RemoteMediaClient. getMetaDataId and getData read the same custom-data
 * keys back from a MediaInfo. The chromecast_stopped preference is cleared before a load and set
 * by stopCasting, using the context that only getInstance stores.
 */
package com.evberen.ott.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.evberen.ott.MainActivity;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.LocationInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CastHelper {
    /**
     * appContext is written only on the first getInstance call and feeds PreferenceStore and the
     * MainActivity checks in buildMediaInfo.
     */
    public static CastHelper instance;
    public static Context appContext = null;

    /**
     * Lazy singleton: later calls return the same instance and ignore their context argument.
     */
    public static CastHelper getInstance(Context appctx) {
        if (instance == null) {
            appContext = appctx;
            instance = new CastHelper();
        }
        return instance;
    }

    /**
     * Returns the metaDataId that buildMediaInfo stores in custom data, or "none" when the custom
     * data or key is absent; a null MediaInfo throws JSONException instead.
     */
    public static String getMetaDataId(MediaInfo selectedMedia) throws JSONException {
        if (selectedMedia == null) {
            throw new JSONException("Media info is null");
        }

        JSONObject customData = selectedMedia.getCustomData();

        if (customData != null && customData.has("metaDataId")) {
            return customData.getString("metaDataId");
        } else
            return "none";
    }

    /**
     * Both name methods return the same fixed name whatever the argument.
     */
    public static String getStudioName(Object content) {
        return "PlayHub";
    }

    public static String getAppName(Object content) {
        return "PlayHub";
    }

    /**
     * Returns the "data" entry as text; for a movie buildMediaInfo stores a JSON object there,
     * which getString returns as its JSON string. Null when absent.
     */
    public static Object getData(MediaInfo mediaInfo) throws JSONException {
        if (mediaInfo == null) {
            throw new JSONException("Media info is null");
        }

        JSONObject customData = mediaInfo.getCustomData();

        if (customData != null && customData.has("data")) {

            return customData
                    .getString("data");
        } else
            return null;
    }

    /**
     * Starts single-item playback with autoplay at postion milliseconds. It returns without
     * loading when the session or its media client is missing. The preference is cleared before
     * the client check, so it is reset even when no load follows.
     */
    public static void loadRemoteMedia(CastSession mCastSession, String castUrl, String castEid,
                                       long postion, String title, String subtitle, int previewDuration, String licenseUrl,
                                       Object data, String metaDataId, String hlsUrl, String mDrmScheme,String navigationFrom, JSONObject  metaMap) {
        Logger2.log("TAG", "loadRemoteMedia : enter");
        if (mCastSession == null) {
            return;
        }

        PreferenceStore.getInstance(appContext).putBoolean("chromecast_stopped", false);
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.load(
                buildMediaInfo(castUrl, castEid, title, subtitle, previewDuration, licenseUrl,
                        data, metaDataId,hlsUrl,mDrmScheme,navigationFrom,metaMap), true, postion);

    }

    /**
     * Queues one item per URL, all sharing the same title, image, license and custom-data inputs.
     * Example: three URLs with startIndex 1 leave items[0] null, build items 1 and 2, and start at
     * index 1 from postion with repeat off.
     */
    public static void loadRemoteMediaQueue(CastSession mCastSession, ArrayList<String> castUrl, String castEid,
                                            long postion, String title, String subtitle, int startIndex, int previewDuration, String licenseUrl,
                                            Object data, String metaDataId, String hlsUrl, String mDrmScheme, String navigationFrom,JSONObject  metaMap) {

        if (mCastSession == null) {
            return;
        }

        PreferenceStore.getInstance(appContext).putBoolean("chromecast_stopped", false);

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        MediaQueueItem[] items = new MediaQueueItem[castUrl.size()]; //Load items starting from a specific position

        // A build that throws leaves its slot null instead of aborting the queue.
        for (int i = startIndex; i < castUrl.size(); i++) {

            try {
                items[i] =
                        new MediaQueueItem.Builder(buildMediaInfo(castUrl.get(i), castEid, title, subtitle, previewDuration, licenseUrl,
                                data, metaDataId,hlsUrl,mDrmScheme,navigationFrom,metaMap))
                                .build();
            } catch (Exception ignored) {
            }
        }

        remoteMediaClient.queueLoad(items, startIndex, 0, postion, null);
    }


    /**
     * Fills custom data first, then metadata and stream type, then picks the content id and MIME
     * type. A non-empty licenseUrl1 gives DASH with mDrmScheme as id. Otherwise a non-empty
     * mDrmScheme gives HLS with mDrmScheme as id. Failing both, it uses HLS with castUrl.
     */
    public static MediaInfo buildMediaInfo(String castUrl, String castEid, String title, String subtitle, int previewDuration,
                                           String licenseUrl, Object object, String metaDataId, String licenseUrl1, String mDrmScheme,
                                           String navigationFrom, JSONObject metaMap) {
        JSONObject jsonObj;
        if (metaMap != null) {
            try {
                // Round-trips through text so later puts go into a copy and leave the caller's
                // metaMap untouched.
                jsonObj = new JSONObject(String.valueOf(metaMap));
            } catch (JSONException e) {
                jsonObj = new JSONObject();
                e.printStackTrace();
            }
        } else {
            jsonObj = new JSONObject();
        }

        if (licenseUrl != null && licenseUrl.isEmpty()) {
            licenseUrl.equalsIgnoreCase(DialogExtraKeys.notRequiredValue);
        }

        String localType = "";
        try {

            // getMediaType never returns an empty string, so type is always live, movie or none,
            // decided by substrings of metaDataId.
            localType = getMediaType(metaDataId);
            Logger2.log("chromecastutils","localtype : "+localType+" metaid : "+metaDataId);
            if (localType.trim().length() > 0) {
                jsonObj.put("type", localType);
                try {
                    if(localType.equalsIgnoreCase("movie")){
                        // Only for movies is the data object serialized with Gson into the custom
                        // data; for other types it goes to MainActivity only when it is a
                        // ContentPage. Any failure here is swallowed and "data" is left out.
                        jsonObj.put("data", new JSONObject(new Gson().toJson(object)));
                        if(appContext!= null && appContext instanceof MainActivity) {
                            ((MainActivity)appContext).setLastPageJson(new JSONObject(new Gson().toJson(object)));}
                    }else{
                        if(object instanceof ContentPage && appContext!= null && appContext instanceof MainActivity)
                            ((MainActivity)appContext).setLastPageJson(new JSONObject(new Gson().toJson(object)));
                    }
                } catch (Exception ignored) {
                }
            } else
                jsonObj.put("type", "none");
            jsonObj.put("navigationfrom", navigationFrom);
            if (metaDataId != null && metaDataId.trim().length() > 0) {
                jsonObj.put("metaDataId", metaDataId);
            }
            jsonObj.put("previewDuration", previewDuration);

            // && binds tighter than ||, so the key is written from licenseUrl1 when licenseUrl1 or
            // mDrmScheme is non-blank. Callers must pass a non-null mDrmScheme when licenseUrl1 is
            // null or blank, since it is trimmed here and NullPointerException is not caught.
            // Example: empty licenseUrl1 with non-blank mDrmScheme writes the empty licenseUrl1.
            if (licenseUrl1 != null && licenseUrl1.trim().length() > 0 || mDrmScheme.trim().length() > 0) {
                jsonObj.put("licenseUrl", licenseUrl1);
            } else if (licenseUrl != null && licenseUrl.trim().length() > 0)
                jsonObj.put("licenseUrl", licenseUrl);

            jsonObj.put("appversion", "1.21");

            JSONObject locationInfoJson = new JSONObject();
            OttSdk ottSdk = OttSdk.getInstance();
            // Session keys are added only when the SDK and its session store exist; otherwise the
            // custom data carries no location, tenant, device or subscription fields.
            if (ottSdk != null && ottSdk.getSessionStore() != null) {
                LocationInfo.IpInfo ipInfo = ottSdk.getSessionStore().getIpInfo();
                if (ipInfo != null) {
                    try {
                        locationInfoJson.put("true_ip", ipInfo.getTrueIP());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LocationInfo.AnalyticsInfo analyticsInfo = ottSdk.getSessionStore().getAnalyticsInfo();
                if (analyticsInfo != null) {
                    try {
                        locationInfoJson.put("analytics_id", analyticsInfo.getAnalyticsId());
                        locationInfoJson.put("auth_key", analyticsInfo.getAuthKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonObj.put("locationinfo", locationInfoJson);
                jsonObj.put("tenantCode", ottSdk.getSessionStore().getTenantCode());
                jsonObj.put("boxId", ottSdk.getSessionStore().getDeviceId());

                // -1 means no user or package list, 1 at least one package, 0 an empty list.
                String isSubscribed = "-1";
                if (ottSdk.getSessionStore().getUser() != null && ottSdk.getSessionStore().getUser().getPackages() != null) {
                    jsonObj.put("userId", ottSdk.getSessionStore().getUser().getUserId());
                    isSubscribed = ottSdk.getSessionStore().getUser().getPackages().size() > 0 ? "1" : "0";
                }

                jsonObj.put("isSubscribed", isSubscribed);
            }

            // Overwrites any metaMap key copied from the input with an empty string.
            jsonObj.put("metaMap", "");

            // Build types not listed add no environment key.
            switch (AppUtils.getBuildType()) {
                case FRNDLYTV_LIVE:
                    jsonObj.put("environment", "live");
                    break;
                case FRNDLYTV_BETA:
                case FRNDLYTV_BETA2:
                    jsonObj.put("environment", "beta");
                    break;
                case FRNDLYTV_UAT:
                    jsonObj.put("environment", "uat");
                    break;
                default:
                    break;
            }
        } catch (JSONException ignored) {
            // keep whatever custom data was filled in before the failure
        }
        MediaMetadata movieMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        if (title != null && title.trim().length() > 0)
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        else
            movieMetadata.putString(MediaMetadata.KEY_TITLE, "not available");

        if (subtitle != null && subtitle.trim().length() > 0)
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);

        movieMetadata.putString(MediaMetadata.KEY_STUDIO, "PlayHub");
        if (castEid != null && castEid.trim().length() > 0) {
            // The same image is added twice, so the metadata carries two images; a blank castEid
            // uses the default poster for both.
            Uri thumbImageUri = Uri.parse(castEid);
            movieMetadata.addImage(new WebImage(thumbImageUri));
            movieMetadata.addImage(new WebImage(thumbImageUri));
        }
        else
        {
            movieMetadata.addImage(new WebImage(Uri.parse("http://media.example/apps/androiddevices/default_poster.png")));
            movieMetadata.addImage(new WebImage(Uri.parse("http://media.example/apps/androiddevices/default_poster.png")));
        }

        int streamType = MediaInfo.STREAM_TYPE_BUFFERED;
        try {
            // contentType exists only if metaMap supplied it. When it is missing, getString
            // throws, the catch keeps the buffered type and the localType check below is not
            // reached. Example: contentType "LIVE " gives a live stream after trimming.
            if(jsonObj.getString("contentType")!=null && jsonObj.getString("contentType").trim().length()>0 && jsonObj.getString("contentType").trim().equalsIgnoreCase("live")) {
                streamType = MediaInfo.STREAM_TYPE_LIVE;
            }else {
                if (localType!=null && localType.trim().length() > 0
                        && localType.equalsIgnoreCase("live"))
                    streamType = MediaInfo.STREAM_TYPE_LIVE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (licenseUrl1 != null && !licenseUrl1.isEmpty()) {

            MediaInfo.Builder builder = new MediaInfo
                    .Builder(mDrmScheme);
            builder.setStreamType(streamType);
            builder.setContentType("application/dash+xml");
            builder.setCustomData(jsonObj);
            builder.setMetadata(movieMetadata);
            return builder.build();

        } else if (mDrmScheme != null && mDrmScheme.length() > 0) {
            MediaInfo.Builder builder = new MediaInfo
                    .Builder(mDrmScheme);
            builder.setStreamType(streamType);
            builder.setContentType("application/x-mpegurl");
            builder.setCustomData(jsonObj);
            builder.setMetadata(movieMetadata);
            return builder.build();
        } else {
            MediaInfo.Builder builder = new MediaInfo
                    .Builder(castUrl);
            builder.setStreamType(streamType);
            builder.setContentType("application/x-mpegurl");
            builder.setCustomData(jsonObj);
            builder.setMetadata(movieMetadata);

            return builder.build();

        }
    }

    /**
     * Case-sensitive substring test with live checked first: "movie_live" gives live, "MovieId"
     * gives none, and null or empty gives none.
     */
    public static String getMediaType(String contentType) {
        if (contentType != null && !contentType.equalsIgnoreCase("")) {
            if (contentType.contains("live")) {
                return "live";
            } else if (contentType.contains("movie")) {
                return "movie";
            }
        }
        return "none";
    }

    /**
     * The stopped flag is set only after stop has been sent, so a missing session or client leaves
     * it unchanged.
     */
    public static void stopCasting(CastSession mCastSession) {
        if (mCastSession == null) {
            return;
        }

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.stop();
        PreferenceStore.getInstance(appContext).putBoolean("chromecast_stopped", true);
    }

}
