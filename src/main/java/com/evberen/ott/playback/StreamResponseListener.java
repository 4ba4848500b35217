/*
 * Handles the result of a stream request for a PlayerFragment. onSuccess takes the URL, license
 * key and signed token from the returned streams, sets the live and record buttons, derives flags
 * from the analytics info, appends start-time parameters, updates the remembered last channel, and
 * then picks one of three playback routes. Those routes are: ConnectSDK casting when its manager
 * is connected and a user is stored; the Cast framework session when that is connected; otherwise
 * local playback posted through StartPlaybackRunnable or CreateBundlePlaybackRunnable. The
 * constructor captures the request context, which those runnables, DeferredSeekRunnable and
 * CastLaunchListener read back through this object. onError shows the message or returns to the
 * launcher.
 */
package com.evberen.ott.playback;

import android.view.View;

import com.connectsdk.core.MediaInfo;
import com.frndlytv.R;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.evberen.ott.MainActivity;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.StreamStatus;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.stream.AnalyticsInfo;
import com.evberen.ottsdk.model.stream.Stream;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.utils.Logger;

import java.util.List;

import org.json.JSONException;

class StreamResponseListener implements ContentService.ContentCallback<StreamResponse> {

    /**
     * Fragment whose fields are read and written throughout; every helper runnable reaches it
     * through this reference.
     */
    final PlayerFragment playerFragment;

    /**
     * Content object handed to buildMediaInfo for ConnectSDK casting and to playCastFromStart in
     * DeferredSeekRunnable.
     */
    final Object content;

    /**
     * Used as the resume position on the fullscreen path and, plus one hour, as the cast seek
     * position for live content.
     */
    final long startPosition;

    final PageInfo pageInfo;

    /**
     * Status captured at request time; it drives the local-playback branch, while the Cast branch
     * reads the status inside the response.
     */
    final StreamStatus streamStatus;

    /**
     * Raw list passed unchanged to updateSections by both local playback runnables.
     */
    final List sections;

    StreamResponseListener(PlayerFragment fragment, Object content, long startPosition, PageInfo pageInfo, StreamStatus streamStatus, List sections) {

        this.playerFragment = fragment;
        this.content = content;
        this.startPosition = startPosition;
        this.pageInfo = pageInfo;
        this.streamStatus = streamStatus;
        this.sections = sections;

    }

    @Override
    public void onSuccess(StreamResponse streamResponse) {


        // Stays 0 when the response or its stream list is null, so every stream-selection step
        // below is skipped.
        int streamSize = 0;

        // Stays empty unless the first stream has attributes; it is passed to
        // buildDataSourceFactory either way.
        String akamaiToken = "";

        if (streamResponse != null && streamResponse.getStreams() != null) {
            streamSize = streamResponse.getStreams().size();
            Logger2.debug("Stream Testing", "after Stream API");

            if (streamSize > 0) {
                // The first stream seeds the URL and license-key fields as defaults, which the two
                // scans below may overwrite.
                Stream currentStreamObjInLoop = streamResponse.getStreams().get(0);
                playerFragment.bitrateText = currentStreamObjInLoop.getUrl() != null ? currentStreamObjInLoop.getUrl() : "";
                playerFragment.appPackageName = currentStreamObjInLoop.getUrl() != null ? currentStreamObjInLoop.getUrl() : "";
                playerFragment.drmLicenseKey = currentStreamObjInLoop.getStreamKeys().getLicenseKey() != null ? currentStreamObjInLoop.getStreamKeys().getLicenseKey() : "";
                if (currentStreamObjInLoop.getAttributes() != null) {
                    akamaiToken = currentStreamObjInLoop.getAttributes().getSignedUrl();
                }

                Stream.StreamParams param = currentStreamObjInLoop.getParams();

                // A non-blank session id in the first stream's params disables go-live and removes
                // the record click handler; otherwise both are enabled with the shared
                // controlClickListener.
                if (param != null && param.getLocalNowSessionId() != null && param.getLocalNowSessionId().trim().length() > 0) {
                    playerFragment.dataTag = param.getLocalNowSessionId();

                    if (param.getMessageTimeout() != null) {
                        try {
                            // The timeout is taken as seconds and stored in ms: "5" gives 5000. A
                            // non-numeric value gives 0, and a null value leaves the previous
                            // bufferCount unchanged.
                            playerFragment.bufferCount = Integer.parseInt(param.getMessageTimeout()) * 1000;
                        } catch (NumberFormatException e) {
                            playerFragment.bufferCount = 0;
                        }
                    }
                    // The message row is shown only for a non-blank message with a positive
                    // bufferCount; a timeout of 0 hides it even when a message is present.
                    if (param.getNationalFeedMessage() != null && param.getNationalFeedMessage().trim().length() > 0 && playerFragment.bufferCount > 0) {
                        playerFragment.titleText.setText(param.getNationalFeedMessage());
                        if (playerFragment.controlsLayout2 != null)
                            playerFragment.controlsLayout2.setVisibility(View.VISIBLE);
                    }else{
                        if (playerFragment.controlsLayout2 != null)
                            playerFragment.controlsLayout2.setVisibility(View.GONE);
                    }

                    playerFragment.goLiveButton.setEnabled(false);
                    if (playerFragment.getActivity() != null) {
                        playerFragment.goLiveButton.setBackgroundColor(playerFragment.getActivity().getResources().getColor(R.color.disabled_color));
                        playerFragment.goLiveButton.setTextColor(playerFragment.getActivity().getResources().getColor(R.color.disabled_text_color));
                    }
                    playerFragment.goLiveButton.setSelected(false);
                    playerFragment.recordButton.setOnClickListener(null);

                    // This is a static field shared by all PlayerFragment instances, and it is
                    // only ever set to true here.
                    PlayerFragment.debugFlag = true;

                } else {

                    playerFragment.goLiveButton.setEnabled(true);
                    playerFragment.goLiveButton.setOnClickListener(playerFragment.controlClickListener);
                    if (playerFragment.getActivity() != null) {
                        playerFragment.goLiveButton.setBackground(playerFragment.getActivity().getResources().getDrawable(R.drawable.us_action_background_startover));
                        playerFragment.goLiveButton.setTextColor(playerFragment.getActivity().getResources().getColor(R.color.white));
                    }

                    playerFragment.goLiveButton.setSelected(true);
                    playerFragment.recordButton.setOnClickListener(playerFragment.controlClickListener);
                }

                // First scan: a stream of the preferred type sets the URL, configures DRM and the
                // player view, then stops. A fallback-type stream only overwrites the URL and
                // scanning continues. For [fallback A, preferred B] the result is B with DRM
                // configured; for [fallback A, fallback C] it is C, and no DRM setup runs.
                for (int i = 0; i < streamSize; i++) {
                    if (streamResponse.getStreams().get(i).getUrl() != null && streamResponse.getStreams().get(i).getStreamType() != null && streamResponse.getStreams().get(i).getStreamType().equalsIgnoreCase("widevine")) {
                        playerFragment.bitrateText = streamResponse.getStreams().get(i).getUrl();
                        playerFragment.adInfo = null;
                        String licenseKey = streamResponse.getStreams().get(i).getStreamKeys().getLicenseKey();
                        playerFragment.assetTitle = licenseKey;
                        playerFragment.configureDrm(licenseKey);
                        playerFragment.setupPlayerView(playerFragment.rootView);
                        break;
                    } else if (streamResponse.getStreams().get(i).getUrl() != null && streamResponse.getStreams().get(i).getStreamType() != null && streamResponse.getStreams().get(i).getStreamType().equalsIgnoreCase("akamai")) {
                        playerFragment.bitrateText = streamResponse.getStreams().get(i).getUrl();
                        playerFragment.adInfo = null;
                    }
                }

                // Second scan, with the same pattern for appPackageName and drmLicenseKey but a
                // different preferred type. An exception in one iteration resets both fields to
                // the first stream's values without breaking, so a later stream can still
                // overwrite them.
                for (int i = 0; i < streamSize; i++) {
                    try {
                        if (streamResponse.getStreams().get(i).getUrl() != null && streamResponse.getStreams().get(i).getStreamType() != null && streamResponse.getStreams().get(i).getStreamType().equalsIgnoreCase("playReady")) {
                            playerFragment.appPackageName = streamResponse.getStreams().get(i).getUrl();
                            playerFragment.drmLicenseKey = streamResponse.getStreams().get(i).getStreamKeys().getLicenseKey();
                            break;
                        } else if (streamResponse.getStreams().get(i).getUrl() != null && streamResponse.getStreams().get(i).getStreamType() != null && streamResponse.getStreams().get(i).getStreamType().equalsIgnoreCase("akamai")) {
                            playerFragment.appPackageName = streamResponse.getStreams().get(i).getUrl();
                            playerFragment.drmLicenseKey = streamResponse.getStreams().get(i).getStreamKeys().getLicenseKey();
                        }
                    } catch (Exception e) {
                        playerFragment.appPackageName = streamResponse.getStreams().get(0).getUrl() != null ? streamResponse.getStreams().get(0).getUrl() : "";
                        playerFragment.drmLicenseKey = streamResponse.getStreams().get(0).getStreamKeys().getLicenseKey() != null ? streamResponse.getStreams().get(0).getStreamKeys().getLicenseKey() : "";
                    }
                }
            }
        }

        // Built after URL selection, even when the response or its streams were null, using
        // whatever token was found.
        playerFragment.dataSourceFactory = playerFragment.buildDataSourceFactory(true, akamaiToken);

        // A non-null sessionInfo belongs to the previous stream, so its polling is stopped before
        // sessionInfo is replaced further down.
        if (playerFragment.sessionInfo != null) {
            playerFragment.stopStreamPolling();
        }

        if (streamResponse != null) {
            AnalyticsInfo analyticsInfo = streamResponse.getAnalyticsInfo();
            if (analyticsInfo != null) {
                // castReady is true only for content type "live", compared case-insensitively. It
                // gates the channel scroll info, the start-time URL parameters and
                // fetchNextPrograms. Without analytics info it keeps its previous value.
                if (analyticsInfo.getContentType() != null && analyticsInfo.getContentType().equalsIgnoreCase("live")) {
                    playerFragment.castReady = true;
                } else {
                    playerFragment.castReady = false;
                }

                // Only live channel data shows the scroll info; everything else hides the bottom
                // bar.
                if (playerFragment.castReady && analyticsInfo.getDataType() != null && analyticsInfo.getDataType().trim().equalsIgnoreCase("channel")) {
                    playerFragment.channelName = analyticsInfo.getId() + "";
                    playerFragment.updateScrollInfo(true);
                } else {
                    playerFragment.bottomBar.setVisibility(View.GONE);
                }

                // Falls back to "-1" when the custom data is null or blank.
                playerFragment.lastSeekValue = analyticsInfo.getCustomData() != null && analyticsInfo.getCustomData().trim().length() > 0 ? analyticsInfo.getCustomData() : "-1";

                String packageType = "";

                if (analyticsInfo.getPackageType() != null) {
                    packageType = analyticsInfo.getPackageType();
                }

                // "regular" or "promo" package types give "1"; any other type, including a missing
                // one, gives "0".
                if (packageType.equalsIgnoreCase("regular") || packageType.equalsIgnoreCase("promo")) {
                    playerFragment.adBreakId = "1";
                } else {
                    playerFragment.adBreakId = "0";
                }
            }
        }

        // The first non-blank startTime setting is taken as ms and cut to seconds. It is appended
        // to both URLs with "?" or "&", whichever fits the existing query: a value of 90000 turns
        // "a.m3u8" into "a.m3u8?start=90&startTime=" followed by 90 minus backupStreamDelaySecs.
        if (playerFragment.castReady) {
            if (streamResponse.getPlayerSettings() != null) {
                int playerSettingsSize = streamResponse.getPlayerSettings().size();
                for (int i = 0; i < playerSettingsSize; i++) {
                    if (streamResponse.getPlayerSettings().get(i).getFieldCode().equalsIgnoreCase("startTime") && streamResponse.getPlayerSettings().get(i).getValue().trim().length() > 0) {

                        String token = "?";

                        if (playerFragment.bitrateText.contains("?")) {
                            token = "&";
                        }
                        String token2 = "?";

                        if (playerFragment.appPackageName.contains("?")) {
                            token2 = "&";
                        }
                        long startTime = Long.parseLong(streamResponse.getPlayerSettings().get(i).getValue());
                        startTime = startTime / 1000;

                        playerFragment.bitrateText = playerFragment.bitrateText + token + "start=" + startTime + "&startTime=" + ((startTime - AppConfig.backupStreamDelaySecs));
                        playerFragment.appPackageName = playerFragment.appPackageName + token2 + "start=" + startTime + "&startTime=" + ((startTime - AppConfig.backupStreamDelaySecs));
                        break;
                    }
                }
            }
            // watchNow is only ever set to true here and never cleared here.
            if (playerFragment.buttonType == ButtonType.WATCH_NOW) {
                if(playerFragment.playbackController!=null)
                    playerFragment.playbackController.watchNow=true;
            }
            // fetchNextPrograms is called only for live content.
            playerFragment.fetchNextPrograms();
        }

        // When the first stream's type matches this literal, isEpisodeEnded is set; no branch here
        // clears it.
        if (streamResponse.getStreams() != null && !streamResponse.getStreams().isEmpty()) {
            Stream currentStreamObjInLoop = streamResponse.getStreams().get(0);
            if (currentStreamObjInLoop != null && currentStreamObjInLoop.getStreamType() != null && currentStreamObjInLoop.getStreamType().equalsIgnoreCase("LocalNow")) {
                playerFragment.isEpisodeEnded = true;
            }
        }

        // Replaces the session info whose polling was stopped above; the log line reads the new
        // value's poll key.
        playerFragment.sessionInfo = streamResponse.getSessionInfo();
        Logger.error("getStreamContent", "sessionInfo : " + playerFragment.sessionInfo.getStreamPollKey());


        // The fragment's previous limit is kept when the response carries none.
        if (streamResponse.getMaxBitrateAllowed() != null) {
            playerFragment.maxBitRateLevel = streamResponse.getMaxBitrateAllowed();
        }


        // If a previous page exists, differs from the current one, and the previous stream was
        // live, that page's path is stored as the last channel, and the start-over button is left
        // untouched. Otherwise the button is shown only when a different last channel is stored
        // and the new response is live, and it is hidden in every other case.
        if (playerFragment.contentPage2 != null && !playerFragment.contentPage2.getPageInfo().getPath().equalsIgnoreCase(playerFragment.contentPage.getPageInfo().getPath()) && playerFragment.currentStream != null) {
            if (playerFragment.currentStream.getAnalyticsInfo().getContentType() != null && playerFragment.currentStream.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")) {
                PreferenceStore.getInstance(playerFragment.getActivity()).putString("lastchannel", playerFragment.contentPage2.getPageInfo().getPath());
            }
        } else if (PreferenceStore.getInstance(playerFragment.getActivity()).getStoredString("lastchannel").trim().length() > 0 && streamResponse.getAnalyticsInfo() != null && streamResponse.getAnalyticsInfo().getContentType() != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live") && !PreferenceStore.getInstance(playerFragment.getActivity()).getStoredString("lastchannel").equalsIgnoreCase(playerFragment.contentPage.getPageInfo().getPath())) {
            playerFragment.startOverButton.setVisibility(View.VISIBLE);
        } else {
            playerFragment.startOverButton.setVisibility(View.GONE);
        }

        // contentPage2 and currentStream are updated only after the comparison above, so the next
        // response is compared against this one.
        playerFragment.contentPage2 = playerFragment.contentPage;

        playerFragment.currentStream = streamResponse;
        Logger.error("streamResponseObject", "+++++++++" + streamResponse.toString());

        Logger.error("streamResponseObject", "mUrl : " + playerFragment.bitrateText);
        Logger.error("streamResponseObject", "getContentType : " + streamResponse.getAnalyticsInfo().getContentType());

        playerFragment.streamResponse = streamResponse;
        if (playerFragment.streamResponse != null && playerFragment.streamResponse.getAnalyticsInfo() != null) {
            // analyticsKey is later passed to playCastFromStart by DeferredSeekRunnable.
            playerFragment.analyticsKey = playerFragment.streamResponse.getAnalyticsInfo().getDataKey();
        }

        // Runs after the URL, cast flags, session info and stored response have all been updated.
        playerFragment.updateContentFlags();

        Long positionToResume = 0L;

        // A null SDK instance, session store or user leaves user null, which rules out the
        // ConnectSDK casting branch.
        OttSdk ovpSdk = OttSdk.getInstance();
        com.evberen.ottsdk.preferences.PreferenceStore preferenceStore = null;
        if (ovpSdk != null) {
            preferenceStore = ovpSdk.getSessionStore();
        }
        User user = null;
        if (preferenceStore != null) {
            user = preferenceStore.getUser();
        }

        // ConnectSDK casting is taken first, then the Cast framework session, and only then local
        // playback.
        if (playerFragment.castManager != null && playerFragment.castManager.isConnected() && user != null && user.getUserId() != null) {

            if (playerFragment.getActivity() != null) {
                MainActivity activity = ((MainActivity) playerFragment.getActivity());
                MediaInfo mediaInfo = activity.castManager.buildMediaInfo(content, playerFragment.bitrateText, playerFragment.contentType);
                // Casting starts at position 0. On success, CastLaunchListener suppresses local
                // progress and attaches the cast fragment, while a launch error is ignored.
                activity.castManager.castMedia(mediaInfo, true, 0L, new CastLaunchListener( StreamResponseListener.this));
                playerFragment.showCastFragment();
            }
        } else if (playerFragment.castContext != null && playerFragment.castContext.getCastState() == CastState.CONNECTED) {
            // The fragment's state listener is removed before the fragment switches into
            // connected-cast mode.
            playerFragment.castContext.removeCastStateListener(playerFragment.castSession);
            playerFragment.playWhenReady = true;
            playerFragment.setControlsVisible(false);
            playerFragment.onCastConnected();
            playerFragment.showOverlayLayoutIfAny();
            CastSession session = playerFragment.castContext.getSessionManager().getCurrentCastSession();
            if (session != null) {
                RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    com.google.android.gms.cast.MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                    if (mediaInfo != null) {
                        try {
                            // The device name is read from the current remote media's metadata; a
                            // JSON failure leaves it empty, and it keeps its old value when no
                            // media is loaded.
                            playerFragment.castDeviceName = CastHelper.getMetaDataId(mediaInfo);
                        } catch (JSONException error) {
                            playerFragment.castDeviceName = "";
                        }
                    }
                }
            }
            boolean isLive = playerFragment.streamResponse != null && playerFragment.streamResponse.getAnalyticsInfo() != null && playerFragment.streamResponse.getAnalyticsInfo().getContentType() != null && playerFragment.streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live");
            // START_OVER restarts at 0; any other button uses the response's seek position when
            // positive, else 0.
            if (playerFragment.buttonType == ButtonType.START_OVER) {
                playerFragment.pendingPosition = 0;
            } else {
                playerFragment.pendingPosition = (playerFragment.streamResponse.getStreamStatus() != null && playerFragment.streamResponse.getStreamStatus().getSeekPositionInMillis() != null && playerFragment.streamResponse.getStreamStatus().getSeekPositionInMillis() > 0) ? playerFragment.streamResponse.getStreamStatus().getSeekPositionInMillis() : 0;
            }
            // Live content seeks to startPosition plus 3,600,000 ms (one hour), so a start of 0
            // gives 3600000; other content uses pendingPosition.
            long seekPosition = isLive ? (startPosition + 3600000) : playerFragment.pendingPosition;
            // The seek is run only while the fragment is attached to an activity.
            if (playerFragment.getActivity() != null)
                playerFragment.getActivity().runOnUiThread(new DeferredSeekRunnable(this, seekPosition));

        } else {
            // The resume path needs a seek position from the request status and either fullscreen
            // mode or a position above 0. Outside fullscreen, a position of 0 falls through to
            // CreateBundlePlaybackRunnable.
            if (streamStatus != null && streamStatus.getSeekPositionInMillis() != null && (playerFragment.isFullscreen || streamStatus.getSeekPositionInMillis() > 0)) {
                if (!playerFragment.isFullscreen) {
                    Long seekPosition = streamStatus.getSeekPositionInMillis();

                    // START_OVER forces position 0 only for non-live content; live content still
                    // resumes at the stored position.
                    if (playerFragment.buttonType == ButtonType.START_OVER && !playerFragment.castReady) {
                        playerFragment.resumeAtPosition((long) 0, pageInfo.getPath());
                    } else {
                        playerFragment.resumeAtPosition(seekPosition, pageInfo.getPath());
                    }

                } else {
                    // In fullscreen, playback resumes from startPosition through the posted
                    // runnable rather than through resumeAtPosition.
                    playerFragment.setVideoVisible(true);
                    playerFragment.resumePosition = startPosition;

                    if (playerFragment.streamResponse != null && playerFragment.streamResponse.getAnalyticsInfo() != null && playerFragment.streamResponse.getAnalyticsInfo().getContentType() != null && playerFragment.streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")) {
                        // live content has no resume position
                        playerFragment.resumePosition = -9223372036854775807L;
                    }


                    playerFragment.castAvailable = true;
                    // Posted to the main handler; StartPlaybackRunnable expects playerArgs to
                    // already exist.
                    playerFragment.mainHandler.post(new StartPlaybackRunnable(this));



                }

                // Cleared on both resume sub-paths, so a later response outside fullscreen takes
                // the resumeAtPosition route.
                playerFragment.isFullscreen = false;

            } else {

                // restartPending is true only when the START_OVER button triggered the request.
                playerFragment.restartPending = (playerFragment.buttonType != null && playerFragment.buttonType == ButtonType.START_OVER) ? true : false;
                playerFragment.setVideoVisible(true);
                // Posted to the main handler; this runnable creates playerArgs when it is missing.
                playerFragment.mainHandler.post(new CreateBundlePlaybackRunnable(this));


            }
        }
    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error e) {

        // Errors that arrive after the fragment has detached are dropped.
        if (playerFragment.getActivity() == null) {
            return;
        }

        // The static flag is reset before returning to the launcher, so only one error takes this
        // path per time it is set.
        if (DialogExtraKeys.dialogFlag == true) {
            DialogExtraKeys.dialogFlag = false;
            playerFragment.returnToLauncher();
            return;
        }

        playerFragment.showMessage(true, e.getMessage());

        playerFragment.setControlsVisible(false);

        // The fragment is registered again as the playback controller's host listener after the
        // error message is shown.
        if(playerFragment.playbackController != null) playerFragment.playbackController.setHostListener(playerFragment);

        if (e.getCode() != -14) {
            e.getCode().intValue();
        }

        // Any exception while hiding the cast overlay is swallowed so error handling finishes.
        try {
            if (playerFragment.castContainer != null) {
                playerFragment.hideOverlay();
                playerFragment.castContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {

        }
    }


}
