/*
 * Lays out a player view with a mini controls strip beside it. In portrait, the player's width is
 * 1.777 times the panel height plus 2, and the controls take the remaining width to its right. In
 * landscape, the player is measured to the full panel. onFinishInflate finds and styles both
 * children, then onMeasure and onLayout re-measure and re-place them after FrameLayout's own pass.
 */
package com.evberen.ott;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.frndlytv.R;

public class PlayerPanel extends FrameLayout {

    public FrameLayout playerView;
    public View controls;
    /**
     * Set as the controls' background, so a color change in applyMiniLayout shows there without
     * setting the background again.
     */
    public ColorDrawable background = new ColorDrawable();

    public PlayerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Uses the display rotation relative to its natural orientation: 90 or 270 degrees count as
     * landscape.
     */
    private boolean isLandscape() {

        int rot = ((WindowManager) playerView.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        return (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270);
    }

    public void applyMiniLayout() {

        background.setColor(getResources().getColor(R.color.minicontroller_bg_color));
        FrameLayout.LayoutParams params = (LayoutParams) playerView.getLayoutParams();
        // Gravity only affects FrameLayout's own pass; onLayout then places the player at the left
        // edge regardless.
        params.gravity = Gravity.LEFT;
        playerView.setLayoutParams(params);
        requestLayout();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Measure and layout dereference playerView and controls, so both rely on these lookups
        // having run.
        playerView = (FrameLayout) findViewById(R.id.player_view);

        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        controls = findViewById(R.id.mini_controls_container);

        ImageView playButton = (ImageView) controls.findViewById(R.id.play_button);

        ImageView pauseButton = (ImageView) controls.findViewById(R.id.pause_button);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            controls.setBackground(background);
        else
            controls.setBackgroundDrawable(background);
        applyMiniLayout();

        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int height = bottom - top;

        int childLeft = 0;
        int childTop = 0;
        int childRight = childLeft + playerView.getMeasuredWidth();
        int childBottom = childTop + playerView.getMeasuredHeight();

        playerView.layout(childLeft, childTop, childRight, childBottom);

        if (controls.getVisibility() == View.VISIBLE) {
            // childTop is 0, so the controls start exactly at the player's right edge and span the
            // panel's full height.
            childLeft = playerView.getMeasuredWidth() + childTop;
            childRight = childLeft + controls.getMeasuredWidth();
            childBottom = height;
            controls.layout(childLeft, childTop, childRight, childBottom);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout first measures every child and sets the panel's own size. The player and
        // controls are then measured again with the specs below, and onLayout uses those sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 198 px tall panel gives (198 + 2) * 1.777 = 355.4, truncated to 355 px.
        int playerViewWidth = (int) ((parentHeight + 2) * 1.777f);

        if (isLandscape()) {
            playerView.measure(widthMeasureSpec, heightMeasureSpec);
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            playerView.measure(MeasureSpec.makeMeasureSpec(playerViewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
            // Setting only the sticky flag clears the hide flags, so the status and navigation
            // bars show again in portrait.
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // The controls get exactly the width left beside the player, or 0 when the player is wider
        // than the panel. A 600 px panel beside the 355 px player above leaves 245 px.
        if (controls.getVisibility() == View.VISIBLE)
            controls.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, parentWidth - playerView.getMeasuredWidth()), MeasureSpec.EXACTLY),
                    heightMeasureSpec);

    }
}
