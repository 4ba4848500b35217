package com.evberen.ott.cast.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;

/**
 * The small cast bar shown while a TV plays (registered with CastManager.registerMiniController):
 * the media's icon, title and "casting to" line, and a play/pause button whose background is the
 * icon. A tap on the button goes to the listener's onPlayPauseClicked, a tap elsewhere on the bar
 * to onOpenPlayer.
 */
public class MiniController extends LinearLayout implements ControllerListener {

    /** Told of the user's taps on a mini controller; CastManager is the default one. */
    public interface OnMiniControllerChangedListener {

        void onPlayPauseClicked(View v);

        void onOpenPlayer(Context context);

        void onFailed(int errorCode, int extra);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final ImageButton playPauseButton;
    private final ProgressBar loadingView;
    private OnMiniControllerChangedListener listener;

    public MiniController(Context context) {
        this(context, null);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        subTitleView = new TextView(context);
        subTitleView.setSingleLine(true);
        texts.addView(titleView);
        texts.addView(subTitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
        addView(playPauseButton, new LayoutParams(size, size));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(size, size));

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayPauseClicked(v);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOpenPlayer(getContext());
            }
        });
    }

    @Override
    public void setState(int state, int extra) {
        // Buffering shows the spinner in place of the button; paused offers play, the rest pause.
        loadingView.setVisibility(state == 4 ? VISIBLE : GONE);
        playPauseButton.setVisibility(state == 4 ? GONE : VISIBLE);
        playPauseButton.setBackgroundResource(state == 3 ? R.drawable.ic_action_play : R.drawable.ic_action_pause);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    @Override
    public void setIcon(String url) {
        Glide.with(getContext()).load(url).into(iconView);
    }

    @Override
    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        this.listener = listener;
    }
}
