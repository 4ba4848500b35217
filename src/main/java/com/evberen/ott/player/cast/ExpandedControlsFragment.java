/*
 * Shows full-screen controls for a Cast session and keeps them in step with the receiver.
 * onCreateView first creates a UIMediaController, then binds the artwork, seek bar, play/pause
 * toggle, skip buttons and caption button to it, so the controller updates those views itself. The
 * host passes content through setContent, which decides whether the share icon shows, and
 * registers the collapse and playback listeners. Each remote status update toggles the spinner and
 * the seek row. Two seconds later a posted check reads the idle reason and either shows a device
 * error, fires onPlaybackReady once, or restores the title when playing.
 */
package com.evberen.ott.player.cast;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.frndlytv.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.ShareInfo;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.utils.Logger2;

public class ExpandedControlsFragment extends Fragment{

    View rootView;
    private View parentLayout;

    private TextView titleView;
    RelativeLayout endDurationContainer;
    TextView currentTimeView;
    TextView durationView;
    TextView totalDurationView;
    TextView goLiveView;
    SeekBar seekBar;
    ProgressBar loadingIndicator;
    ImageButton rewindButton, forwardButton;
    TextView errorTextView;
    MediaRouteButton mediaRouteButton;
    ImageView collapseButton;
    AppCompatImageView shareIcon, closedCaptionButton;
    /**
     * Held as Object, so only a ContentPage turns on sharing, and shareContent casts it to
     * ContentPage to build the link path.
     */
    private Object content;
    /**
     * Set by updateShareIcon when the current ContentPage allows sharing; shareContent does
     * nothing while it is null.
     */
    ShareInfo shareInfo;
    LinearLayout seekbarLayout;
    CollapseListener listener;
    CastPlaybackListener playbackListener;
    /**
     * One instance for the fragment's life, registered with the controller in onCreateView and
     * removed in onDestroy.
     */
    private final RemoteMediaClient.Listener remoteListener = new RemoteListener();
    /**
     * Created in onCreateView; every bind helper below calls into it, so it must exist before
     * bindViews runs.
     */
    private UIMediaController mediaController;
    /**
     * Set on a share tap and cleared 200 ms later, so taps inside that window are dropped.
     */
    private boolean shareCooldown = false;
    /**
     * Copied in setContent and read by the status listener, which shows the go-live label when no
     * total duration is shown.
     */
    private boolean goLiveEnabled = false;
    /**
     * Keeps onPlaybackReady to one call and hides the total duration while set. It is cleared only
     * in the delayed check, when client.isPlaying() is true.
     */
    boolean promptShown = false;

    /**
     * Gets the remote media client.
     *
     * @return The remote media client, or null if it isn't available.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        // Returns null when there is no session or castSession.isConnected() is false, so callers must
        // null-check before using the client.
        CastSession castSession =
                CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
        if (castSession == null || !castSession.isConnected()) {
            return null;
        }
        return castSession.getRemoteMediaClient();
    }



    @Override
    public void onDestroy() {
        // The listener is detached before dispose() so that remote updates stop reaching this fragment
        // once it is being destroyed.
        if (mediaController != null) {
            mediaController.setPostRemoteMediaClientListener(null);
            mediaController.dispose();
        }
        super.onDestroy();
    }

    /**
     * Returns the view with id parentLayout, found in onCreateView, or null before the view is
     * created.
     */
    public View getParentLayout(){
        return this.parentLayout;
    }

    /**
     * errorTextView stays null until onCreateView has run, so a call made earlier does nothing.
     */
    public void hideError(){
        if(errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
    }
    /**
     * Binds the background to the current item's artwork with us_transparent_democast as the
     * placeholder, and starts the title on the loading text until updateTitle replaces it.
     */
    private void bindHeader(View v) {
        ImageView backgroundImage = (ImageView) v.findViewById(R.id.background_imageview);
        titleView = (TextView) v.findViewById(R.id.player_title);
        loadingIndicator =  (ProgressBar) v.findViewById(R.id.player_loading);
        errorTextView = (TextView)v.findViewById(R.id.error_text_view);
        mediaController.bindImageViewToImageOfCurrentItem(backgroundImage, -1, R.drawable.us_transparent_democast);
        titleView.setText(getResources().getString(R.string.cast_expanded_controller_loading));
        errorTextView.setVisibility(View.GONE);

    }

    private void bindSeekButtons(View v) {
        rewindButton = (ImageButton) v.findViewById(R.id.rewind);
        forwardButton = (ImageButton) v.findViewById(R.id.forward);
        rewindButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        // Each tap skips 10000 ms, that is ten seconds, forward or back through the controller.
        mediaController.bindViewToForward(forwardButton, 10000L);
        mediaController.bindViewToRewind(rewindButton, 10000L);
    }


    private void bindSeekBar(View v) {
        currentTimeView = (TextView) v.findViewById(R.id.current);
        durationView = (TextView) v.findViewById(R.id.total);
        seekBar = (SeekBar)v.findViewById(R.id.seekbar);
        mediaController.bindTextViewToStreamPosition(currentTimeView, true);
        mediaController.bindTextViewToStreamDuration(durationView);
        // The controller moves the seek bar with the stream and sends a seek when the user drags
        // it.
        mediaController.bindSeekBar(seekBar);
    }


    private void bindPlayButton(View v) {
        ImageButton playPauseView = (ImageButton) v.findViewById(R.id.play_yupp);
        setupPlayButton(playPauseView, mediaController);
    }

    /**
     * The route button is only looked up here and is set up later in onActivityCreated.
     */
    private void bindViews(View v) {
        mediaRouteButton = (MediaRouteButton)v.findViewById(R.id.media_route_button);
        bindHeader(v);
        bindSeekBar(v);
        bindPlayButton(v);
        bindSeekButtons(v);
        closedCaptionButton = (AppCompatImageView) v.findViewById(R.id.player_cc_image);
        bindCastImage(closedCaptionButton, mediaController);
        collapseButton = v.findViewById(R.id.player_collapse_button);
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse taps are dropped while no listener is set.
                if(listener != null){
                    listener.onCollapse();
                }
            }
        });
        shareIcon = v.findViewById(R.id.player_share_icon);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps for a short while
                if (!shareCooldown) {
                    shareCooldown = true;
                    shareContent();
                    // The Handler uses the current thread's looper; click callbacks run on the
                    // main thread, so the reset runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareCooldown = false;
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Builds the text as the share description, a space, then the site URL joined to the page
     * path. A slash is added only when the site URL lacks a trailing one, and a site URL of length
     * 0 or 1 leaves the link out, so the text ends with the space.
     */
    private void shareContent() {
        if(shareInfo != null) {
            try {
                OttSdk ott = OttSdk.getInstance();
                Configs configs;
                String siteURL = "";
                // Any null along this chain leaves siteURL empty, which omits the link.
                if (ott != null && (configs = OttSdk.getInstance().getInitService().getConfigs()) != null && configs.getSiteURL() != null) {
                    siteURL = configs.getSiteURL();
                }
                AppUtils.shareText(getActivity(), null, shareInfo.getDescription()
                        + " " + (siteURL.length() > 1 ? (siteURL + (siteURL.endsWith("/") ? "" : "/") + ((ContentPage) content).getPageInfo().getPath()) : ""));
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Both views are null-checked, so a call made before onCreateView changes nothing.
     */
    public void showError(String msg){
        if(loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if(errorTextView != null) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(msg);
        }
    }

    /**
     * true hides both skip buttons with GONE; false shows them again.
     */
    public void setSeekButtonsHidden(boolean listIsEnabled){
        if(rewindButton != null) {
            rewindButton.setVisibility(listIsEnabled ? View.GONE : View.VISIBLE);
        }
        if(forwardButton != null) {
            forwardButton.setVisibility(listIsEnabled ? View.GONE : View.VISIBLE);
        }
    }

    public void setCollapseListener(CollapseListener listener){
        this.listener = listener;
    }

    public void setPlaybackListener(CastPlaybackListener listener){
        this.playbackListener = listener;
    }

    /**
     * Binds the view to the caption toggle, then shows it while a media session is active and
     * applies visibility value 4 otherwise.
     */
    private void bindCastImage(ImageView imageView, UIMediaController remoteMediaClient) {
        remoteMediaClient.bindViewToClosedCaption((View) imageView);
        remoteMediaClient.bindViewVisibilityToMediaSession(imageView, 4);
    }
    /**
     * The button starts with the play drawable and hidden, then the controller swaps the play and
     * pause drawables and sets visibility as session state changes. No loading view is passed
     * because loadingIndicator is driven by the status listener.
     */
    private void setupPlayButton(ImageButton view, UIMediaController remoteMediaClient) {
        setRippleBackground(view);
        Drawable pauseDrawable = getResources().getDrawable(R.drawable.ic_action_pause);
        Drawable playDrawable = getResources().getDrawable(R.drawable.ic_action_play);
        view.setImageDrawable(playDrawable);
        remoteMediaClient.bindImageViewToPlayPauseToggle(view, playDrawable, pauseDrawable, (Drawable)null, (View)null, false);
        view.setVisibility(View.INVISIBLE);
        remoteMediaClient.bindViewVisibilityToMediaSession(view, 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The controller is built before bindViews because each bind helper calls into it.
        mediaController = new UIMediaController(getActivity());
        mediaController.setPostRemoteMediaClientListener(remoteListener);
        rootView = inflater.inflate(R.layout.us_cast_expanded_controls_fragment, container, false);
        parentLayout = rootView.findViewById(R.id.parentLayout);
        bindViews(rootView);
        seekbarLayout = rootView.findViewById(R.id.seekbarLayout);
        endDurationContainer = rootView.findViewById(R.id.endDurationContainer);
        goLiveView = rootView.findViewById(R.id.goliveText);
        // R.id.total is the same id bindSeekBar used for durationView, so both fields hold the
        // same view, and the last visibility call in onStatusUpdated decides what shows.
        totalDurationView = rootView.findViewById(R.id.total);
        // Both stay INVISIBLE until the first status update picks duration or go-live.
        goLiveView.setVisibility(View.INVISIBLE);
        totalDurationView.setVisibility(View.INVISIBLE);

        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        refreshState();

        CastButtonFactory.setUpMediaRouteButton(getActivity(), mediaRouteButton);
        CastContext.getSharedInstance(getActivity());

        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(R.drawable.quantum_ic_cast_connected_white_24));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Context context = getContext();
        CastSession castSession =
                CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession == null) {

        }
    }

    public void refreshState() {
    }

    /**
     * Shows the share icon only for a ContentPage whose share info allows sharing, and stores that
     * info for shareContent; null or any other content hides it.
     */
    private void updateShareIcon(){
        if(content == null){
            if(shareIcon != null) {
                shareIcon.setVisibility(View.GONE);
            }
            return;
        }
        if(content instanceof ContentPage){
            if(((ContentPage) content).getShareInfo() != null && ((ContentPage) content).getShareInfo().getIsSharingAllowed()) {
                if(shareIcon != null) {
                    shareIcon.setVisibility(View.VISIBLE);
                }
                shareInfo = ((ContentPage) content).getShareInfo();
            }else{
                if(shareIcon != null) {
                    shareIcon.setVisibility(View.GONE);
                }
            }
        }else{
            if(shareIcon != null) {
                shareIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the casting-to-device text with the device name when a session has a non-empty name,
     * and otherwise the connecting text. isAdded() is checked first because getResources() needs
     * an attached fragment, and any exception falls back to a fixed string.
     */
    private void updateTitle() {
        if (!isAdded())
            return;
        try {
            CastSession castSession =
                    CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
            if (castSession != null) {
                CastDevice castDevice = castSession.getCastDevice();
                if (castDevice != null) {
                    String friendlyName = castDevice.getFriendlyName();
                    if (!TextUtils.isEmpty(friendlyName)) {
                        titleView.setText(getResources().getString(R.string.cast_casting_to_device, friendlyName));
                        return;
                    }
                }
            }

            titleView.setText(getResources().getString(R.string.connecting_to_chrome_cast));
        }catch (Exception ignored){
            titleView.setText("Casting...");
        }
    }

    /**
     * Reads the theme's borderless selectable background so the button shows a ripple, getting id
     * 0 if the attribute is missing. recycle() releases the TypedArray once the id has been read.
     */
    private void setRippleBackground(ImageButton view) {
        TypedArray attr = getActivity().getTheme()
                .obtainStyledAttributes(new int[] {R.attr.selectableItemBackgroundBorderless});
        int selectableItemBackgroundResourceId = attr.getResourceId(0, 0);
        attr.recycle();

        view.setBackgroundResource(selectableItemBackgroundResourceId);
    }

    /**
     * liveIsEnabled is accepted but not read. Sets the caption button to the on icon, hides the
     * end-duration row until the next status update shows it, and refreshes the share icon for the
     * new content.
     */
    public void setContent(Object content, boolean liveIsEnabled, boolean goLiveEnabled) {
        this.content = content;
        this.goLiveEnabled = goLiveEnabled;
        if (getActivity() != null) {
            closedCaptionButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_player_cc_on));
        }
        if(endDurationContainer != null) {
            this.endDurationContainer.setVisibility(View.GONE);
        }
        updateShareIcon();
    }

    /**
     * Gets controller callbacks after the controller has handled them; only status and metadata
     * updates do work here.
     */
    private class RemoteListener implements RemoteMediaClient.Listener {

        /**
         * Runs after each remote media update. The spinner shows when client.isBuffering() is true or
         * client.getPlayerState() == 1. The seek row is shown in both branches. The total duration appears only
         * when getMediaInfo().getStreamDuration() > 0 and no prompt has fired; otherwise the go-live label takes its place if
         * goLiveEnabled.
         */
        @Override
        public void onStatusUpdated() {
            // A stale error is cleared on every update, even when no client is available.
            errorTextView.setVisibility(View.GONE);
            final RemoteMediaClient client = getRemoteMediaClient();
            if(client == null){
                return;
            }
            if(client.isBuffering() || client.getPlayerState() == 1) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
            else {
                loadingIndicator.setVisibility(View.GONE);

            }
            // Without media info the seek row keeps whatever visibility it had.
            if(client.getMediaInfo() != null) {
                if (client.getMediaInfo().getStreamDuration() > 0 && !promptShown) {
                    currentTimeView.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    endDurationContainer.setVisibility(View.VISIBLE);
                    goLiveView.setVisibility(View.GONE);
                    totalDurationView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    endDurationContainer.setVisibility(View.VISIBLE);
                    goLiveView.setVisibility(View.GONE);
                    totalDurationView.setVisibility(View.GONE);
                    if(goLiveEnabled){
                        goLiveView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Each update posts its own check, so a burst of updates queues several checks two
            // seconds out, each using the client captured at update time.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The fragment may be detached within the delay, and getResources() and
                    // getContext() below need it attached.
                    if(!isAdded() || getActivity() == null){
                        return;
                    }
                    // For state 4, shows the device-specific error, hides the title and returns
                    // early, skipping the isPlaying() check below.
                    if(client.getIdleReason() == 4) {
                        loadingIndicator.setVisibility(View.GONE);
                        CastSession castSession =
                                CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
                        if (castSession != null) {
                            CastDevice castDevice = castSession.getCastDevice();
                            if (castDevice != null) {
                                String friendlyName = castDevice.getFriendlyName();
                                if (!TextUtils.isEmpty(friendlyName)) {
                                    Logger2.error("Expanded Controls fragment ", "interrupted : " + client.getMediaStatus().getIdleReason());
                                    errorTextView.setVisibility(View.VISIBLE);
                                    errorTextView.setText(getResources().getString(R.string.cast_media_error, friendlyName));
                                    titleView.setVisibility(View.GONE);
                                }
                            }
                        }
                        return;
                    } else if(client.getIdleReason() == 1 && client.getPlayerState() == 1){
                        loadingIndicator.setVisibility(View.GONE);
                        // Fires only once until promptShown is cleared, and never while client.isLoadingNextItem()
                        // is true.
                        if(playbackListener != null && !promptShown && !client.isLoadingNextItem()){
                            playbackListener.onPlaybackReady();
                            promptShown = true;
                        }
                    }else{
                        // Any other idle reason clears the error text and then reaches the
                        // isPlaying() check.
                        errorTextView.setVisibility(View.GONE);
                    }
                    // When client.isPlaying() is true, restores the title and re-arms the ready callback.
                    if(client.isPlaying()){
                        updateTitle();
                        titleView.setVisibility(View.VISIBLE);
                        promptShown = false;
                    }
                }
            }, 2000);
        }

        @Override
        public void onMetadataUpdated() {
            // Sends metadata changes to refreshState(), the same hook onActivityCreated calls.
            refreshState();
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {

        }
    }

}
