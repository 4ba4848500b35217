/*
 * Draws a two-axis program guide on one custom view: a channel logo column on the left, a
 * half-hour time bar on top, one row of program cells per channel placed along a time axis, and a
 * vertical now marker. Time maps to x through timelineStartMillis and millisPerPixel, and rows map
 * to y through rowTop; every draw step and hit test goes through these helpers, so a change to
 * them must be matched by the offsets callers add or subtract. onDraw recomputes the visible time
 * window from the scroll position, paints column, programs, time bar and now marker in that order,
 * then advances the Scroller that animates flings and jumps. Touches pass through a
 * GestureDetector whose listener clamps scrolling to the limits from updateScrollLimits and
 * updateMaxScroll and turns taps into EpgEventListener calls. Logos and banners load
 * asynchronously into a URL-keyed bitmap cache, and each arrival calls refreshView.
 */
package com.evberen.ott.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.epg.util.EpgHelper;
import com.evberen.ott.utils.AppCache;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGUserChannels;
import com.evberen.ottsdk.model.UserPrograms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Before programs are drawn, setEPGData, setActivityContext with a MainActivity,
 * setEPGClickListener and setEPGObject should be supplied. Drawing reads PreferenceStore through
 * the activity context and casts it to fetch logo paths, updateCurrentDay and onScroll call the
 * listener directly, and onScroll reaches ancestors through the view given to setEPGObject.
 * scrollToNow is the call that sets maxScrollX; until it runs, horizontal scrolling stays pinned
 * at 0.
 */
public class EPGView extends ViewGroup {

    /**
     * Only read by updateScrollLimits, which lets the grid scroll this many extra rows past the
     * last channel; resetDayOffset puts it back to 0.
     */
    public int selectedDay = 0;


    private final Rect visibleRect;
    private final Rect clipRect;
    private final Rect tempRect;
    private final Paint paint;
    private final Paint strokePaint;
    /**
     * Keyed by the full content URL from getContentUrl and shared by channel logos and banner
     * images; filled only by the Glide target callbacks and emptied by clearBitmapCache.
     */
    private final Map<String, Bitmap> bitmapCache;
    /**
     * Holds one Glide target per URL while its image loads; while an entry is present, later draws
     * do not request that URL again. An entry is removed only in onResourceReady, after the bitmap
     * is cached.
     */
    private final Map<String, com.bumptech.glide.request.target.BaseTarget> pendingBitmapRequests;
    /**
     * Driven by onFling, scrollToDay and scrollToNow; onDraw reads its position each frame and
     * applies it with scrollTo.
     */
    public final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final int timeBarBackgroundColor;
    private final int backgroundColor;
    private final int channelBackgroundColor;
    private final int eventBackgroundColor;
    private final int liveEventBackgroundColor;
    private final int unplayableEventBackgroundColor;
    private final int primaryTextColor;
    private final int secondaryTextColor;
    private final int greyTextColor;
    private final int eventTextSize;

    private final int channelMargin;
    private final int channelHeight;
    private final int channelWidth;
    private final int channelPadding;
    private final int timeBarHeight;
    private final int timeBarHeadHeight;
    private final int timeBarHeadWidth;
    private final int timeBarHeadTextSize;
    private final int timeBarTextSize;
    private final int timeBarLineWidth;
    private final int timeBarColor;


    private final int timeTabDividerColor;

    private final int resetButtonSize;

    /**
     * Static, so setDayRange changes the range for every EPGView at once; the values are
     * millisecond ints, and 4 days is 345,600,000, well inside the int range.
     */
    public static int maxPastMillis = 1000 * 60 * 60 * 24 * 4; // 4 days
    public static int maxFutureMillis = 1000 * 60 * 60 * 24 * 2; // 2 days
    private TextPaint eventTextPaint;
    private String recordingText = "";
    private String scheduledText = "";
    private String recLabel = "";
    private String unavailableText = "";


    /**
     * Keyed by channel number; getUserProgramLabel looks up a program's id in the list for its
     * channel to decide whether the REC badge is drawn.
     */
    private HashMap<Integer, List<UserPrograms.UserEpgProgram>> userPrograms = new HashMap<>();


    private EpgEventListener clickListener;
    private Context activityContext;
    /**
     * Set by setEPGObject and read through parentOf in onScroll, which asks that view's parent
     * whether it may intercept touch events.
     */
    private EPGView parentView;
    /**
     * Time at the grid's pixel 0 (before the channel column offset), fixed at now minus
     * maxPastMillis and the AppCache time offset when updateTimeRange runs.
     */
    private long timelineStartMillis;
    /**
     * Integer milliseconds per pixel from computeMillisPerPixel; every time/pixel conversion
     * divides or multiplies by it, so it must not be 0.
     */
    private long millisPerPixel;
    /**
     * Time window currently shown in the program area, recomputed at the start of each onDraw;
     * overlapsVisible and isInVisibleRange test against it.
     */
    private long visibleStartMillis;
    private long visibleEndMillis;
    /**
     * Day offset from today last reported through onPageSelected; it starts at 0, so nothing is
     * reported until the sampled time falls on another calendar day.
     */
    private int lastDayOffset;
    /**
     * Horizontal scroll ceiling set only by updateMaxScroll; onScroll and onFling both clamp to
     * it.
     */
    private int maxScrollX;
    /**
     * maxScrollY and loadMoreThreshold are both recomputed by updateScrollLimits, which
     * refreshView calls.
     */
    private int maxScrollY;
    private int loadMoreThreshold;
    private EpgDataSource epgData = null;


    private final int goLiveMargin;
    private final int goLiveMarginLeft;
    /**
     * Starts false and is only read in onSingleTapUp, where it decides whether a tap on the
     * go-live area calls onClear.
     */
    private boolean headerTapEnabled = false;


    /**
     * Width that one hour of timeline is spread over; the constructor swaps the initial 100 for
     * the display width, and setWidthInPixels only takes effect at the next updateTimeRange.
     */
    private int viewWidthPixels = 100;


    Typeface boldTypeface;
    Typeface regularTypeface;


    /**
     * recordCircleMargin sets the REC badge text size (twice this value) and height;
     * recordCircleRadius sets the badge's insets and its dot.
     */
    private int recordCircleMargin;

    private int recordCircleRadius;



    public EPGView(Context context) {
        this(context, null);
    }

    public EPGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // The field initializer leaves 100 here, so this always replaces it with the display width
        // in pixels.
        if (viewWidthPixels <= 100) {
            viewWidthPixels = getResources().getDisplayMetrics().widthPixels;
        }
        // Runs before the dimension fields below are assigned, so channelWidth, channelMargin and
        // timeBarLineWidth still read 0 and the first scale spreads one hour over the whole
        // display width; scrollToNow recomputes it with the real dimensions.
        updateTimeRange();
        visibleRect = new Rect();
        clipRect = new Rect();
        tempRect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint();
        // The bold face goes to textPaint, used for the REC badge; the regular face goes to paint,
        // used for the time bar, now label and cell fills.
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        this.textPaint.setTypeface(boldTypeface);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        paint.setTypeface(regularTypeface);
        // onTouchEvent hands every event to this detector, so all scrolling, flinging and tapping
        // is decided in EPGGestureListener.
        gestureDetector = new GestureDetector(context, new EPGGestureListener());
        bitmapCache = com.google.common.collect.Maps.newHashMap();
        pendingBitmapRequests = com.google.common.collect.Maps.newHashMap();
        scroller = new Scroller(context);
        // A higher friction than the platform default makes flings decelerate and stop sooner.
        scroller.setFriction(0.2F);
        timeBarBackgroundColor = getResources().getColor(R.color.epg_timebar_background);
        backgroundColor = getResources().getColor(R.color.epg_background);
        goLiveMargin = getResources().getDimensionPixelSize(R.dimen.epg_golive_button_margin);
        goLiveMarginLeft = getResources().getDimensionPixelSize(R.dimen.epg_golive_button_margin_left);
        getResources().getDimensionPixelSize(R.dimen.epg_golive_button_width);
        channelMargin = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        channelPadding = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_padding);
        channelHeight = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        channelWidth = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        channelBackgroundColor = getResources().getColor(R.color.epg_channel_layout_background);
        eventBackgroundColor = getResources().getColor(R.color.epg_event_layout_background);
        liveEventBackgroundColor = getResources().getColor(R.color.epg_event_layout_background);
        unplayableEventBackgroundColor = getResources().getColor(R.color.epg_event_layout_background);
        primaryTextColor = getResources().getColor(R.color.epg_event_layout_text);
        secondaryTextColor = getResources().getColor(R.color.epg_event_layout_text);
        greyTextColor = getResources().getColor(R.color.epg_event_layout_grey_text);
        eventTextSize = getResources().getDimensionPixelSize(R.dimen.epg_event_layout_text);
        getResources().getDimensionPixelSize(R.dimen.epg_event_record_popup_text);
        recordCircleRadius = getResources().getDimensionPixelSize(R.dimen.epgcircleradius);
        recordCircleMargin = getResources().getDimensionPixelSize(R.dimen.epgcirclemargin);
        timeBarHeadHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_head_height);
        timeBarHeadWidth = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_head_width);
        timeBarHeadTextSize = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_head_text_size);
        timeBarHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height);
        timeBarTextSize = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_text);
        timeBarLineWidth = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_line_width);
        timeTabDividerColor = getResources().getColor(R.color.epg_time_tab_divider_color);
        getResources().getColor(R.color.epg_date_tab_divider_color);
        timeBarColor = getResources().getColor(R.color.epg_time_bar);
        getResources().getColor(R.color.epg_now_head_background);
        getResources().getColor(R.color.epg_golive_active_bgcolor);
        getResources().getColor(R.color.epg_golive_inactive_bgcolor);
        getResources().getColor(R.color.sea_green);
        unavailableText = getResources().getString(R.string.program_not_available);
        resetButtonSize = getResources().getDimensionPixelSize(R.dimen.epg_reset_button_size);
        getResources().getDimensionPixelSize(R.dimen.epg_reset_button_margin);
        getResources().getString(R.string.record);
        // Status texts for codes 31, 30 and 32 come from AppUtils, with fixed fallbacks when a
        // lookup returns null.
        recordingText = AppUtils.getRecordStatusText(31);
        scheduledText = AppUtils.getRecordStatusText(30);
        recLabel = AppUtils.getRecordStatusText(32);
        if (recordingText == null) {
            recordingText = "REC";
        }
        if (scheduledText == null) {
            scheduledText = "REC";
        }
        if (recLabel == null) {
            recLabel = "Recording scheduled";
        }
        // Whatever the lookup returned, the badge text drawn by drawProgram is this fixed value.
        recLabel = "REC";
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore() != null
                && OttSdk.getInstance().getSessionStore().getUserPurchase() != null
                && OttSdk.getInstance().getSessionStore().getUserPurchase().getEnableNdvr() != null) {
            OttSdk.getInstance().getSessionStore().getUserPurchase().getEnableNdvr();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = options.outWidth = resetButtonSize;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_favourite_active, options);
        eventTextPaint = new TextPaint();
        strokePaint.setColor(timeBarColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(channelMargin);
    }

    /**
     * The view has no child views to place; everything is painted in onDraw at scroll-adjusted
     * coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * onDown returns true, so the detector keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Every now comparison in the grid uses the AppCache clock rather than the system clock, so
     * cells, the now marker and the day tracking all agree with it.
     */
    private long getCurrentTimeInMillis() {
        return AppCache.getInstance().getCurrentTimeMillis();
    }


    /**
     * Integer division truncates toward zero, so with timeBarHeight 50, channelMargin 4 and
     * channelHeight 100, scrollY 0 gives (0 - 54) / 104 = 0 and scrollY 300 gives 246 / 104 = 2;
     * the clamp guards negative scroll values.
     */
    private int getFirstVisibleChannelPosition() {
        int i1 = getScrollY();
        int i2 = (i1 - channelMargin - timeBarHeight) / (channelHeight + channelMargin);
        return i2 < 0 ? 0 : i2;
    }


    /**
     * With scrollY 0, height 800, timeBarHeight 50, margin 4, channelHeight 100 and 20 channels:
     * 846 / 104 = 8, and 800 is not greater than 100 * 8, so 8 is returned. The result is capped
     * at count - 1, so with no channels it is -1 and the callers' loops do not run.
     */
    private int getLastVisibleChannelPosition() {
        int i1 = getScrollY();
        int i2 = epgData.getChannelCount();
        int i3 = (i1 + getHeight() + timeBarHeight - channelMargin) / (channelHeight + channelMargin);
        return i3 > i2 - 1 ? i2 - 1 : (i1 + getHeight() > (channelHeight) * i3 && i3 < i2 - 1 ? i3 + 1 : i3);
    }


    /**
     * Static accessor used by the inner gesture listener to reach the view stored by setEPGObject.
     */
    public static EPGView parentOf(EPGView epgView) {
        return epgView.parentView;
    }

    /**
     * Left inset for the now position: 37.5% of the shorter side, so a 1080 x 600 view gives 225
     * px.
     */
    private int getNowOffset() {
        int plus = (getWidth() > getHeight() ? getHeight() : getWidth());
        return (int) (plus * 0.375);
    }


    /**
     * Grid pixel of the moment 30 minutes before now; scrollToNow scrolls so that this pixel sits
     * getNowOffset pixels in.
     */
    private int getXPositionStart() {
        long currTime = getCurrentTimeInMillis();
        return timeToPixel(currTime - 1000 * 60 * 30);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn, and the scroller is not advanced, until data with programs is set.
        if (epgData == null || !epgData.hasPrograms()) {
            return;
        }


        visibleStartMillis = pixelToTime(getScrollX());
        // The end excludes the channel column and the now line width, so the window covers only
        // the time-axis area.
        visibleEndMillis = pixelToTime(getScrollX() + getWidth() - channelWidth - timeBarLineWidth);

        // The same rect is reused as scratch by every step below, and each step overwrites the
        // fields it needs. The order matters: programs are clipped to the right of the column, the
        // time bar covers rows scrolled under it, and drawNowLine starts from the bottom left in
        // the rect by drawTimeBarDivider.
        final Rect visibleRect = this.visibleRect;
        visibleRect.left = getScrollX();
        visibleRect.top = getScrollY();
        visibleRect.right = visibleRect.left + getWidth();
        visibleRect.bottom = visibleRect.top + getHeight();

        drawChannelColumn(canvas, visibleRect);

        drawPrograms(canvas, visibleRect);

        drawTimeBar(canvas, visibleRect);

        drawNowLine(canvas, visibleRect);

        // scrollTo invalidates the view when the position changes, so each frame draws the next
        // scroller step until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        }
    }


    /**
     * When now falls outside the visible window no marker is drawn; otherwise a bar
     * timeBarLineWidth wide runs from below the time bar divider to the bottom of the view at
     * now's x, and the head is drawn over the time bar.
     */
    private void drawNowLine(Canvas canvas, Rect rect) {
        long currTime = getCurrentTimeInMillis();
        if (!isInVisibleRange(currTime)) {
            rect.left = getScrollX();
            rect.top = getScrollY();
            rect.right = rect.left + this.channelWidth;
            rect.bottom = (rect.top + this.timeBarHeight);
            rect.left = (getScrollX() + this.channelWidth);
            rect.top = (getScrollY() + this.timeBarHeight);
            rect.right = rect.left;
            rect.bottom = (rect.top + getHeight());
            this.paint.setColor(this.timeBarColor);
            canvas.drawRect(rect, this.paint);
            return;
        }
        rect.left = timeToPixel(currTime);
        // rect.bottom still holds scrollY + timeBarHeight + channelMargin from drawTimeBarDivider,
        // so the bar begins just below the divider strip.
        rect.top = rect.bottom;
        rect.right = (rect.left + this.timeBarLineWidth);
        rect.bottom = (getScrollY() + getHeight());
        paint.setColor(timeBarColor);
        canvas.drawRect(rect, this.paint);
        rect.left = (timeToPixel(currTime) + this.timeBarLineWidth);
        rect.top = (getScrollY() + this.timeBarHeight);
        rect.right = rect.left;
        rect.bottom = (rect.top + getHeight());
        this.paint.setColor(this.timeBarColor);
        canvas.drawRect(rect, this.paint);
        drawNowHead(canvas, rect);
    }

    /**
     * The head is a rounded box centred on now's x, its bottom aligned with the time bar's bottom
     * and its height timeBarHeadHeight plus half the head text size, with the now label centred
     * inside.
     */
    private void drawNowHead(Canvas canvas, Rect rect) {
        rect.left = (timeToPixel(getCurrentTimeInMillis()) - this.timeBarHeadWidth / 2);
        rect.bottom = (getScrollY() + this.timeBarHeight);
        rect.top = (rect.bottom - this.timeBarHeadHeight - this.timeBarHeadTextSize / 2);
        rect.right = (rect.left + this.timeBarHeadWidth);
        this.paint.setColor(this.timeBarColor);
        canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), 5.0F, 5.0F, this.paint);
        this.paint.setColor(this.secondaryTextColor);
        this.paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_10));
        this.paint.setTextAlign(Paint.Align.CENTER);
        String str = getResources().getString(R.string.nowlive);
        int i = rect.left;
        float f1 = (rect.right - i) / 2 + i;
        i = rect.top;
        int j = this.timeBarHeadTextSize;
        // Baseline is the box's vertical middle plus half the text size, roughly centring the
        // glyphs; e.g. a box from 10 to 40 with text size 12 gives 15 + 6 + 10 = 31.
        canvas.drawText(str, f1, (rect.bottom - i) / 2 + j / 2 + i, this.paint);
        // paint is shared by every draw step, so its alignment goes back to LEFT for the time
        // labels and cell text drawn next frame.
        this.paint.setTextAlign(Paint.Align.LEFT);
    }


    /**
     * Paints the time bar strip across the program width, clipped to that strip, with two
     * half-hour labels and a divider tick at each, then the date tracking and the divider below
     * the bar.
     */
    private void drawTimeBar(Canvas canvas, Rect rect) {
        rect.left = (getScrollX() + this.channelMargin);
        rect.top = getScrollY();
        rect.right = (rect.left + getWidth());
        rect.bottom = (rect.top + this.timeBarHeight);
        this.clipRect.left = (getScrollX() + this.channelMargin);
        this.clipRect.top = getScrollY();
        this.clipRect.right = (getScrollX() + getWidth());
        this.clipRect.bottom = (this.clipRect.top + this.timeBarHeight);
        canvas.save();
        canvas.clipRect(this.clipRect);
        this.paint.setColor(this.timeBarBackgroundColor);
        canvas.drawRect(rect, this.paint);
        this.paint.setColor(this.secondaryTextColor);
        this.paint.setTextSize(this.timeBarTextSize);
        float f2;
        for (int i = 0; i < 2; i++) {
            // Adding 15 minutes and then flooring to a 30-minute step rounds to the nearest :00 or
            // :30. A window starting at 10:14 labels 10:00 and 10:30; one starting at 10:16 labels
            // 10:30 and 11:00. Only two labels are ever drawn. The step is taken in local time, so
            // zones 45 minutes off a half hour (e.g. UTC+05:45) also get :00 and :30 marks.
            long zoneOffset = DateTimeZone.getDefault().getOffset(visibleStartMillis);
            long l = ((visibleStartMillis + zoneOffset + (1000 * 60 * 30) * i + 1000 * 60 * 15 // round to nearest :00/:30
            ) / (1000 * 60 * 30) * (1000 * 60 * 30)) - zoneOffset;
            f2 = timeToPixel(l);

            // Each tick is channelMargin wide and sits one pixel left of the mark; the label then
            // starts at the mark, left-aligned.
            this.paint.setStrokeWidth(this.channelMargin);
            this.paint.setColor(this.timeTabDividerColor);
            canvas.drawLine((float) (f2 - 1.0D), rect.top, (float) (f2 - 1.0D), rect.bottom, this.paint);
            this.paint.setColor(this.secondaryTextColor);
            this.paint.setTextSize(this.timeBarTextSize);

            String str = EpgHelper.formatTime(l);
            f2 = timeToPixel(l);
            int j = rect.top;
            int k = this.timeBarTextSize;
            int n = rect.top;

            canvas.drawText(str, f2,
                    (rect.bottom - j) / 2 + k / 2 + n,
                    this.paint);
        }
        // Restored before the date header and divider so they are not clipped to the time bar
        // strip.
        canvas.restore();
        drawDateHeader(canvas, rect);
        drawTimeBarDivider(canvas, rect);
    }


    /**
     * Strip channelMargin tall under the time bar, spanning the full width including the channel
     * column, separating the header from the first row.
     */
    private void drawTimeBarDivider(Canvas canvas, Rect rect) {
        rect.left = getScrollX();
        rect.top = (getScrollY() + this.timeBarHeight);
        rect.right = (rect.left + getWidth());
        rect.bottom = (rect.top + this.channelMargin);
        this.paint.setColor(this.backgroundColor);
        canvas.drawRect(rect, this.paint);
    }


    /**
     * Only the day tracking happens here; it may call onPageSelected on the listener.
     */
    private void drawDateHeader(Canvas canvas, Rect rect) {
        updateCurrentDay();
        this.paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * In view coordinates, not scrolled ones, because onSingleTapUp tests it with the raw touch
     * position. The bottom stops at the last row: 3 channels with timeBarHeight 50, height 100 and
     * margin 4 give 50 + 312 = 362, so taps below 362 miss. Returns the shared tempRect.
     */
    private Rect getProgramAreaRect() {
        this.tempRect.top = this.timeBarHeight;
        int i = this.timeBarHeight + epgData.getChannelCount() * (this.channelHeight + this.channelMargin);
        this.tempRect.bottom = (i >= getHeight() ? getHeight() : i);
        this.tempRect.left = this.channelWidth;
        this.tempRect.right = getWidth();
        return this.tempRect;
    }



    private long getEarliestTimeMillis() {
        long l = getCurrentTimeInMillis();
        // The past range and the time offset are added as ints before subtraction; with offset 0
        // and 4 days the start is now minus 345,600,000 ms.
        return new DateTime(l).minus(this.maxPastMillis + (int) AppCache.getInstance().getTimeOffset()).getMillis();
    }

    /**
     * The start time and scale must be set before pixelToTime is used, which is why the visible
     * window is computed last.
     */
    private void updateTimeRange() {
        this.timelineStartMillis = getEarliestTimeMillis();
        this.millisPerPixel = computeMillisPerPixel();
        this.visibleStartMillis = pixelToTime(0);

        this.visibleEndMillis = pixelToTime(getScrollX() + getWidth() - this.timeBarLineWidth);
    }

    /**
     * Samples the time at a point near the right of the view (scroll position plus width, minus
     * column width and now offset, plus half the head width), counts calendar days from today to
     * it in the default zone, and reports the count through onPageSelected when it changes; a
     * sample on the previous day gives -1.
     */
    private void updateCurrentDay() {
        long l1 =
                pixelToTime(getScrollX() + getWidth() - channelWidth + timeBarLineWidth
                    - getNowOffset() + timeBarHeadWidth / 2);
        Log.e("g3", "getScrollX() == " + getScrollX());
        Log.e("g3", "getWidth() == " + getWidth());
        Log.e("g3", "mChannelLayoutWidth == " + channelWidth);
        Log.e("g3", "mTimeBarLineWidth == " + timeBarLineWidth);
        Log.e("g3", "getNowOffset() == " + getNowOffset());
        Log.e("g3", "update scroll L1 == " + l1);
        int i1 = Days.daysBetween(new LocalDate(getCurrentTimeInMillis()), new LocalDate(l1)).getDays();
        Log.e("g3", "new LocalDate(l1)).getDays()  " + new LocalDate(l1));
        Log.e("g3", "getCurrentTimeInMillis()  " + getCurrentTimeInMillis());
        Log.e("g3", "update scroll i1 == " + i1);
        if (lastDayOffset != i1) {
            lastDayOffset = i1;
            clickListener.onPageSelected(i1);
        }
    }


    /**
     * Stored as given; getUserProgramLabel expects channel numbers mapped to lists of
     * UserEpgProgram.
     */
    public void setUserEPGData(HashMap programs) {
        this.userPrograms = programs;
    }

    /**
     * Also cast to MainActivity in getChannelImageUrl and for tap navigation, so it must be one.
     */
    public void setActivityContext(Context context) {
        this.activityContext = context;
    }


    public void setEPGObject(EPGView parentView) {
        this.parentView = parentView;
    }

    /**
     * Does not redraw or recompute limits; callers follow with scrollToNow or refreshView.
     */
    public void setEPGData(EpgDataSource epgData) {
        this.epgData = epgData;
    }


    private void updateScrollLimits() {

        // vertical scroll limit, including the selected day's extra rows
        int y = epgData == null ? 0 : rowTop(epgData.getChannelCount() + selectedDay) + channelHeight;
        // With 10 channels, selectedDay 0, timeBarHeight 50, margin 4, row height 100 and view
        // height 800: rowTop(10) is 1094, plus 100 gives 1194, so maxScrollY is 394, one empty row
        // past the last channel. Content shorter than the view gives 0.
        maxScrollY = (y < getHeight()) ? 0 : y - getHeight();

        // scroll position beyond which more data is requested
        int loadY = epgData == null ? 0 : rowTop(epgData.getChannelCount()) + channelHeight;
        // When selectedDay is 0 this equals maxScrollY; onScroll tests it before clamping, so
        // pushing past the bottom asks for more data.
        loadMoreThreshold = (loadY >= getHeight()) ? loadY - getHeight() : 0;
    }

    /**
     * Endpoints are inclusive: in a 10:00 to 11:00 window a 9:30 to 10:00 program counts as
     * visible, and the third case catches a program that spans the whole window.
     */
    private boolean overlapsVisible(long startMillis, long endMillis) {
        return (startMillis >= visibleStartMillis && startMillis <= visibleEndMillis)
                || (endMillis >= visibleStartMillis && endMillis <= visibleEndMillis)
                || (startMillis <= visibleStartMillis && endMillis >= visibleEndMillis);
    }

    /**
     * No channel column offset is removed here, unlike the offset timeToPixel adds, so callers
     * subtract it themselves as onSingleTapUp does.
     */
    private long pixelToTime(int x) {
        return x * millisPerPixel + timelineStartMillis;
    }

    /**
     * With 2000 ms per pixel, channelWidth 200 and margin 2, one hour after the timeline start is
     * 1800 px plus 200 + 2 + 2, i.e. 2004; sub-pixel times truncate.
     */
    private int timeToPixel(long millis) {
        final int res = (int) ((millis - timelineStartMillis) / millisPerPixel);
        return channelMargin + res + channelWidth + channelMargin;
    }

    /**
     * Each row is a margin plus a row height below the time bar: with timeBarHeight 50, margin 4
     * and height 100, row 2 starts at 50 + 4 + 2 * 104 = 262.
     */
    private int rowTop(int collumnIndex) {
        return timeBarHeight + channelMargin + (collumnIndex) * (channelMargin + channelHeight);
    }

    /**
     * A y above the first row truncates to 0 rather than going negative, so a tap in the time bar
     * still passes the row check in onSingleTapUp and is then sorted out by the rectangle tests
     * there.
     */
    private int rowAt(int y) {
        y -= timeBarHeight;


        // Subtracting one margin skips the gap above the first row, so a y inside a row or the gap
        // below it maps to that row. The result is -1 only when there are no channels; otherwise
        // it is not bounded by the channel count.
        int row = (y - channelMargin) / (channelHeight + channelMargin);


        return epgData.getChannelCount() == 0 ? -1 : row;

    }

    /**
     * The right edge is pulled in by one margin so adjacent cells leave a gap; the top and bottom
     * follow the row.
     */
    private void layoutProgramRect(int collumnIndex, long startTimeMillis, long endTimeMillis, Rect outRect) {
        int x1 = timeToPixel(startTimeMillis);
        int y1 = rowTop(collumnIndex);
        int x2 = timeToPixel(endTimeMillis) - channelMargin;
        int y2 = y1 + channelHeight;
        outRect.set(x1, y1, x2, y2);
    }

    /**
     * Draws a cell from plain times rather than a program, as drawEmptyRange does for a channel
     * with no programs. A start exactly at now counts as live, since isAfterNow is strict: live
     * cells are split at now's x into the past colour and the live colour, upcoming cells take the
     * live colour, past cells the event colour.
     */
    private void drawProgramCell(Canvas canvas, int i, String title, long startTimeMillis, long endTimeMillis, Rect txtRect) {
        long currentTimeMillis = getCurrentTimeInMillis();

        layoutProgramRect(i, startTimeMillis, endTimeMillis, txtRect);

        int backgroundColor = eventBackgroundColor;
        boolean beforeCurrent = isAfterNow(startTimeMillis);
        boolean atCurrent = !beforeCurrent && isNowWithin(startTimeMillis, endTimeMillis);

        int state = atCurrent ? 1 : beforeCurrent ? 2 : 0;

        switch (state) {
            case 1:
                Rect viewedRect = new Rect();
                viewedRect.left = txtRect.left;
                viewedRect.top = txtRect.top;
                viewedRect.right = timeToPixel(currentTimeMillis);
                viewedRect.bottom = txtRect.bottom;

                paint.setColor(backgroundColor);
                canvas.drawRect(viewedRect, paint);

                Rect unViewedRect = new Rect();
                unViewedRect.left = timeToPixel(currentTimeMillis);
                unViewedRect.top = txtRect.top;
                unViewedRect.right = txtRect.right;
                unViewedRect.bottom = txtRect.bottom;

                paint.setColor(liveEventBackgroundColor);
                canvas.drawRect(unViewedRect, paint);
                break;
            case 2:
                if (state == 2) {//if upcoming

                    paint.setColor(liveEventBackgroundColor);
                    canvas.drawRect(txtRect, paint);

                }
                break;

            default:
                paint.setColor(backgroundColor);
                canvas.drawRect(txtRect, paint);
                break;
        }

        // Padding is applied only after the fill, so text is inset from the coloured cell.
        txtRect.left = txtRect.left + this.channelPadding;
        txtRect.right = txtRect.right - this.channelPadding;

        if (beforeCurrent) {
            paint.setColor(primaryTextColor);
            eventTextPaint.setColor(primaryTextColor);

        } else {
            paint.setColor(secondaryTextColor);
            eventTextPaint.setColor(secondaryTextColor);
        }



        paint.setTextSize(this.eventTextSize);
        if (title != null) {
            if (title.equalsIgnoreCase(unavailableText)) {
                // The unavailable placeholder text is greyed whatever the cell's time state.
                eventTextPaint.setColor(greyTextColor);
            }

            eventTextPaint.getTextBounds(title, 0, title.length(), tempRect);
            eventTextPaint.setTextSize(this.eventTextSize);

            // The baseline is the cell's vertical middle plus half the title height; a cell at 262
            // with height 100 and a 20 px tall title gives 262 + 50 + 10 = 322.
            txtRect.top = txtRect.top + ((txtRect.bottom - txtRect.top) / 2) + (tempRect.height() / 2);
            // 30 px on the right is kept free before the title is ellipsized.
            int width = txtRect.right - txtRect.left - 30;

            // When the cell starts before the visible window, the title is drawn at the window's
            // left edge, just right of the channel column, so it stays readable while the cell is
            // partly scrolled off.
            int position = startTimeMillis < visibleStartMillis ? timeToPixel(visibleStartMillis) : txtRect.left;
            canvas.drawText(TextUtils.ellipsize(title, eventTextPaint, width, TextUtils.TruncateAt.END).toString(),
                    position,
                    txtRect.top, eventTextPaint);
        }
    }

    /**
     * Draws a placeholder cell only when the range touches the visible window, and returns j plus
     * one in that case or j unchanged otherwise.
     */
    private int drawEmptyRange(Canvas canvas, Rect txtRect, long start, long end, int i, int j, boolean bol) {
        if (overlapsVisible(start, end)) {
            drawProgramCell(canvas, i, unavailableText, start, end, txtRect);
            j += 1;
        }
        return j;
    }

    /**
     * Strict comparison: a time equal to now is not after now.
     */
    public boolean isAfterNow(long position) {
        long now = getCurrentTimeInMillis();
        return now < position;
    }

    /**
     * Returns true for a null program, a program without markers, or any null met while reading
     * them. With markers, a special value of "playable" (any case) is true; anything else is
     * playable only while the program is live. drawProgram asks this only for upcoming programs,
     * which are never live, so there any other special value gives false.
     */
    public boolean isPlayable(EPGProgramsData.Program currentProgram) {
        EPGProgramsData.ProgramMarkers markers = null;


        if (currentProgram == null)
            return true;

        try {
            markers = currentProgram.getDisplay().getMarkers();


            if (markers != null) {

                EPGProgramsData.Special special = markers.getSpecial();
                markers.getStartTime();
                markers.getEndTime();
                markers.getAvailableSoon();


                if (special.getValue().equalsIgnoreCase("playable")) {
                    return true;
                } else {
                    return isLive(currentProgram);
                }


            }

        } catch (NullPointerException npe) {
            return true;
        }
        return true;

    }

    /**
     * Inclusive at both ends, so a program ending exactly now is still current.
     */
    public boolean isNowWithin(long startMillis, long endMillis) {
        long now = getCurrentTimeInMillis();
        return startMillis <= now && endMillis >= now;
    }

    /**
     * A missing start time comes back as -1, which is never after now, so such a program is not
     * upcoming.
     */
    public boolean isUpcoming(EPGProgramsData.Program currentProgram) {
        long epgStart = getProgramStartMillis(currentProgram);


        return (getCurrentTimeInMillis() < epgStart);
    }

    /**
     * Both ends inclusive; when both markers are missing (-1) the result is false.
     */
    public boolean isLive(EPGProgramsData.Program currentProgram) {
        long now = getCurrentTimeInMillis();
        long epgStart = getProgramStartMillis(currentProgram);
        long epgEnd = getProgramEndMillis(currentProgram);


        return (now >= epgStart && now <= epgEnd);
    }


    /**
     * Parses the start marker as epoch milliseconds and adds the AppCache timezone offset, so
     * every grid position uses the shifted value. Returns -1 when the program or its markers are
     * null, the start marker is missing, or its value is not a long.
     */
    public long getProgramStartMillis(EPGProgramsData.Program currentProgram) {
        if (currentProgram == null || currentProgram.getDisplay().getMarkers() == null)
            return -1;

        long l1 = -1L;
        EPGProgramsData.ProgramMarkers markers = null;
        markers = currentProgram.getDisplay().getMarkers();
        if (markers != null) {
            try {
                if (markers.getStartTime() != null) {
                    l1 = Long.parseLong(markers.getStartTime().getValue()) + AppCache.getInstance().getTimezoneOffset();
                    return l1;
                }
            } catch (NumberFormatException npe) {
            }
        }
        return l1;
    }

    /**
     * Mirrors getProgramStartMillis for the end marker, with the same offset and the same -1
     * cases.
     */
    public long getProgramEndMillis(EPGProgramsData.Program currentProgram) {
        if (currentProgram == null || currentProgram.getDisplay().getMarkers() == null)
            return -1;

        long l1 = -1L;
        EPGProgramsData.ProgramMarkers markers = null;
        markers = currentProgram.getDisplay().getMarkers();
        if (markers != null) {
            try {
                if (markers.getEndTime() != null) {
                    l1 = Long.parseLong(markers.getEndTime().getValue()) + AppCache.getInstance().getTimezoneOffset();
                    return l1;
                }
            } catch (NumberFormatException npe) {
            }
        }
        return l1;
    }

    private long computeMillisPerPixel() {
        // one hour spans the width left of the channel column
        return (60 * 60 * 1000) / (viewWidthPixels - channelWidth - channelMargin);
    }

    /**
     * A negative argument leaves that bound unchanged; new values reach the grid at the next
     * updateTimeRange and updateMaxScroll, i.e. the next scrollToNow. Counts up to 24 days fit in
     * the int millisecond result.
     */
    public void setDayRange(int i, int j) {
        if (i >= 0)
            maxPastMillis = i * 24 * 60 * 60 * 1000; // n days
        if (j >= 0)
            maxFutureMillis = j * 24 * 60 * 60 * 1000; // n days
    }


    private void drawPrograms(Canvas canvas, Rect txtRect) {
        // Set for the duration of the pass; a nested call while it is true returns without
        // drawing.
        if (drawingInProgress) {
            return;
        }
        drawingInProgress = true;
        {
            int i = getFirstVisibleChannelPosition();
            int j = getLastVisibleChannelPosition();
            for (int k = i; k <= j; k++) {
                // Each row is clipped to its own strip right of the channel column, so long cells
                // cannot paint over logos, the time bar or neighbouring rows.
                this.clipRect.left = (getScrollX() + this.channelWidth + this.channelMargin);
                this.clipRect.top = rowTop(k);
                this.clipRect.right = (getScrollX() + getWidth());
                this.clipRect.bottom = (this.clipRect.top + this.channelHeight);
                canvas.save();
                canvas.clipRect(this.clipRect);
                List<EPGProgramsData.Program> programs = epgData.getPrograms(k);
                Integer channelNumber = epgData.getChannelNumber(k);
                // Banners are looked up by channel number, while programs are fetched by row
                // index.
                List<EPGProgramsData.MarketingBanner> marketingBanners = epgData.getMarketingBanners(channelNumber);
                EPGProgramsData.EPGMetadata epgMetadata = null;
                if (programs != null && programs.size() > 0 && programs.get(0) != null) {
                    epgMetadata = programs.get(0).getMetadata();
                }

                // A row becomes a single banner only when its first program's metadata marks it as
                // a channel banner and banners exist for that channel; the clip is restored before
                // skipping to the next row.
                if (epgMetadata != null && epgMetadata.getIsChannelBanner() != null
                        && epgMetadata.getIsChannelBanner().trim().equalsIgnoreCase("true")
                        && marketingBanners != null && marketingBanners.size() > 0) {

                    drawBannerRow(canvas, txtRect, k, marketingBanners);
                    canvas.restore();
                    continue;
                }

                int programSize = programs == null ? 0 : programs.size();
                PreferenceStore preferenceStore = PreferenceStore.getInstance(activityContext);

                // Placeholder range for an empty row, stored per channel under keys built from the
                // channel number.
                long earliestTimeMillis = preferenceStore.getLong("epgDayStartTime" + channelNumber);
                long latestTimeMillis = preferenceStore.getLong("epgDayEndTime" + channelNumber);

                if (programSize <= 0) {
                    drawEmptyRange(canvas, txtRect, earliestTimeMillis, latestTimeMillis, k, 0, false);
                } else {
                    // stop at the first hidden program once four visible ones have been drawn
                    int drawnCount = 0;
                    boolean drawnEnough = false;
                    // The early break assumes programs are in time order, so once four visible
                    // ones are drawn the first program outside the window marks the end of what
                    // can be seen.
                    for (int l8 = 0; l8 < programSize; l8++) {
                        EPGProgramsData.Program program = programs.get(l8);
                        if (overlapsVisible(getProgramStartMillis(program), getProgramEndMillis(program))) {
                            drawProgram(canvas, channelNumber, k, program, txtRect);
                            if (++drawnCount == 4) {
                                drawnEnough = true;
                            }
                        } else if (drawnEnough) {
                            break;
                        }
                    }
                }
                canvas.restore();
            }
        }
        drawingInProgress = false;
    }

    /**
     * Guard flag for drawPrograms; false between draw passes.
     */
    private boolean drawingInProgress = false;

    // fitting up the program details in the grid
    private void drawProgram(Canvas canvas, int channelNumber, int position, EPGProgramsData.Program program, Rect txtRect) {
        // The fill follows the same three states as drawProgramCell, except that an upcoming
        // program judged unplayable by isPlayable takes the unplayable colour.
        long currentTimeMillis = getCurrentTimeInMillis();

        int backgroundColor = eventBackgroundColor;

        long startTimeMillis = getProgramStartMillis(program);
        long endTimeMillis = getProgramEndMillis(program);

        layoutProgramRect(position, startTimeMillis, endTimeMillis, txtRect);
        boolean beforeCurrent = isAfterNow(startTimeMillis);


        boolean atCurrent = !beforeCurrent && isNowWithin(startTimeMillis, endTimeMillis);

        int state = atCurrent ? 1 : beforeCurrent ? 2 : 0;

        switch (state) {
            case 1:
                Rect viewedRect = new Rect();
                viewedRect.left = txtRect.left;
                viewedRect.top = txtRect.top;
                viewedRect.right = timeToPixel(currentTimeMillis);
                viewedRect.bottom = txtRect.bottom;

                paint.setColor(backgroundColor);
                canvas.drawRect(viewedRect, paint);

                Rect unViewedRect = new Rect();
                unViewedRect.left = timeToPixel(currentTimeMillis);
                unViewedRect.top = txtRect.top;
                unViewedRect.right = txtRect.right;
                unViewedRect.bottom = txtRect.bottom;

                paint.setColor(liveEventBackgroundColor);
                canvas.drawRect(unViewedRect, paint);
                break;

            case 2:
                if (!isPlayable(program)) {
                    paint.setColor(unplayableEventBackgroundColor);
                    canvas.drawRect(txtRect, paint);


                } else {
                    paint.setColor(liveEventBackgroundColor);
                    canvas.drawRect(txtRect, paint);

                }
                break;

            default:
                paint.setColor(backgroundColor);
                canvas.drawRect(txtRect, paint);
                break;
        }

        String title = program.getDisplay().getTitle();
        String recLabel = "";

        /* ****************************************************************************************
         REC Icon implementation code - START
         *****************************************************************************************/

            recLabel = getUserProgramLabel(program, channelNumber);

            if (recLabel != null && recLabel.trim().length() != 0 && !unavailableText.equalsIgnoreCase(title)) {

                Paint.FontMetrics reclabelMetrics = new Paint.FontMetrics();
                // The badge text is the fixed field value with a leading space, not the id the
                // local held a moment before.
                recLabel = " " + this.recLabel;

                boolean upComing = isUpcoming(program);
                boolean currentlyLive = isLive(program);


                int circleRadius = this.recordCircleRadius;

                this.textPaint.setTextSize(this.recordCircleMargin * 2);
                this.textPaint.getFontMetrics(reclabelMetrics);
                // The badge hugs the cell's top-right corner: its left edge leaves room for the
                // text plus five radii, its right edge is one radius in, and it runs from one
                // radius below the top to twice the margin plus three radii. With radius 4 and a
                // 30 px text the badge spans right - 50 to right - 4, and text and dot are placed
                // at right - 36.
                Rect bounds = new Rect((int) (txtRect.right - ((this.textPaint.measureText(recLabel)) + circleRadius * 5)),
                        txtRect.top + circleRadius,
                        txtRect.right - circleRadius,
                        txtRect.top + this.recordCircleMargin * 2 + circleRadius * 3);
                RectF drawRect = new RectF(bounds);

                // Upcoming and live programs get a solid red badge with a dot in the secondary
                // text colour; past programs get an outlined badge with a dot in the time bar
                // colour.
                if (upComing || currentlyLive) {
                    this.textPaint.setColor(Color.RED);
                    canvas.drawRoundRect(drawRect, 2, 2, this.textPaint);
                    this.textPaint.setColor(Color.WHITE);
                    canvas.drawText(recLabel, txtRect.right - (circleRadius * 9), (float) (txtRect.top + this.recordCircleMargin * 2 + (double) circleRadius * 1.5), this.textPaint);
                    this.paint.setColor(this.secondaryTextColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(txtRect.right - (circleRadius * 9), (bounds.top + bounds.bottom) / 2, this.recordCircleRadius / 2, this.paint);

                } else {



                    Paint border = new Paint();
                    border.setStyle(Paint.Style.STROKE);
                    border.setColor(getResources().getColor(R.color.white70));
                    border.setAntiAlias(true);
                    border.setDither(true);
                    canvas.drawRoundRect(drawRect, 2, 2, border);
                    drawRect.inset(this.timeBarLineWidth / 3, this.timeBarLineWidth / 3);

                    this.textPaint.setColor(Color.WHITE);
                    canvas.drawText(recLabel, txtRect.right - (circleRadius * 9), (float) (txtRect.top + this.recordCircleMargin * 2 + (double) circleRadius * 1.5), this.textPaint);
                    this.paint.setColor(this.timeBarColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(txtRect.right - (circleRadius * 9), (bounds.top + bounds.bottom) / 2, this.recordCircleRadius / 2, this.paint);


                }



            }
        /* ****************************************************************************************
                            REC Icon implementation code - END
        *****************************************************************************************/


        txtRect.left = txtRect.left + this.channelPadding;
        txtRect.right = txtRect.right - this.channelPadding;

        if (beforeCurrent) {
            paint.setColor(primaryTextColor);
            eventTextPaint.setColor(primaryTextColor);

        } else {
            paint.setColor(secondaryTextColor);
            eventTextPaint.setColor(secondaryTextColor);
        }


        paint.setTextSize(this.eventTextSize);
        if (title != null) {
            if (title.equalsIgnoreCase(unavailableText)) {
                eventTextPaint.setColor(greyTextColor);
            }

            eventTextPaint.getTextBounds(title, 0, title.length(), tempRect);
            eventTextPaint.setTextSize(this.eventTextSize);

            txtRect.top = txtRect.top + ((txtRect.bottom - txtRect.top) / 2) + (tempRect.height() / 2);

            int position1 = 0;
            // If the cell begins left of the visible program edge (scrollX + channelWidth), the
            // text start moves right by the hidden part: scrollX 1000 and channelWidth 200 put the
            // edge at 1200, so a cell at 1100 shifts its title by 100.
            if (getScrollX() + channelWidth > timeToPixel(startTimeMillis)) {
                position1 = getScrollX() + channelWidth - timeToPixel(startTimeMillis);
                txtRect.left += position1;
            }
            // Computed after the shift, so ellipsizing uses only the visible part of the cell.
            int width = txtRect.right - txtRect.left - 30;

            canvas.drawText(TextUtils.ellipsize(title, eventTextPaint, width, TextUtils.TruncateAt.END).toString(),
                    txtRect.left,
                    txtRect.top, eventTextPaint);

        }
    }


    /**
     * Same geometry as layoutProgramRect; drawBannerRow uses it to span a banner across the
     * visible window.
     */
    private void layoutCellRect(int collumnIndex, long startTimeMillis, long endTimeMillis, Rect outRect) {
        int x1 = timeToPixel(startTimeMillis);
        int y1 = rowTop(collumnIndex);
        int x2 = timeToPixel(endTimeMillis) - channelMargin;
        int y2 = y1 + channelHeight;
        outRect.set(x1, y1, x2, y2);
    }

    private void drawChannelColumn(Canvas canvas, Rect txtRect) {
        tempRect.left = getScrollX();
        tempRect.top = getScrollY();
        // txtRect.left is still the scroll x set in onDraw here, so the strip covers exactly the
        // column.
        tempRect.right = txtRect.left + channelWidth;
        tempRect.bottom = tempRect.top + getHeight();

        paint.setColor(backgroundColor);
        canvas.drawRect(tempRect, paint);

        // channels
        int start = getFirstVisibleChannelPosition();
        int end = getLastVisibleChannelPosition();
        // drawChannelLogo overwrites txtRect for each row, so it no longer holds the visible area
        // afterwards.
        for (int i = start; i <= end; ++i) {
            drawChannelLogo(canvas, i, txtRect);
        }
    }


    /**
     * In view coordinates for the tap test in onSingleTapUp, with the bottom capped at the last
     * row like getProgramAreaRect; returns the shared tempRect.
     */
    private Rect getChannelColumnRect() {
        final Rect rect = tempRect;
        rect.top = timeBarHeight;
        int channelHeight = timeBarHeight + epgData.getChannelCount() * (this.channelHeight + channelMargin);
        rect.bottom = channelHeight >= getHeight() ? getHeight() : channelHeight;
        rect.left = 0;
        rect.right = channelWidth;
        return rect;
    }

    private final Paint outlinePaint;
    private final Paint textPaint;

    /**
     * Fills the channel cell, then draws the cached logo scaled into it, or starts a load when the
     * logo is neither cached nor pending.
     */
    private void drawChannelLogo(Canvas canvas, int i, Rect txtRect) {
        Rect rect = txtRect;
        rect.left = getScrollX();
        rect.top = rowTop(i);
        rect.right = (rect.left + channelWidth);
        rect.bottom = (rect.top + channelHeight);
        this.paint.setColor(this.channelBackgroundColor);

        this.outlinePaint.setColor(0xFF000000);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStrokeWidth(2.0f);
        this.outlinePaint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(rect, this.paint);

        // The logo path is turned into a full URL through the SDK config, and that URL is the
        // cache key.
        final String imgUrl = OttSdk.getInstance().getConfigManager().getContentUrl(
                getChannelImageUrl(i)
        );


        if (bitmapCache.containsKey(imgUrl)) {
            Bitmap bitmap = bitmapCache.get(imgUrl);
            fitBitmapToRect(rect, bitmap);
            canvas.drawBitmap(bitmap, null, rect, null);

        }
        // channel logo has not been fetched yet
        else {
            // request the logo; the view is refreshed once it arrives
            int min = Math.min(channelHeight, channelWidth);
            if (!pendingBitmapRequests.containsKey(imgUrl)) {
                pendingBitmapRequests.put(imgUrl, new com.bumptech.glide.request.target.BaseTarget<Bitmap>() {
                    @Override
                    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
                        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, asking for the bitmap at its
                        // source size from this target.
                        callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Caching comes before refreshView so the redraw finds the bitmap; the
                        // pending entry is dropped afterwards.
                        bitmapCache.put(imgUrl, bitmap);
                        refreshView();
                        pendingBitmapRequests.remove(imgUrl);

                    }

                    @Override
                    public void removeCallback(@NonNull com.bumptech.glide.request.target.SizeReadyCallback callback) {

                    }
                });

                // The target is stored before loading starts, so later draws see the URL as
                // pending.
                EpgHelper.loadImage(EPGView.this.getContext(), imgUrl, min, min, pendingBitmapRequests.get(imgUrl));
            }

        }

    }

    /**
     * The logo path of row i: that of the user channel whose id is the row's channel number.
     * activityContext must be a MainActivity. OldEPGView overrides this with its own channels.
     */
    protected String getChannelImageUrl(int i) {
        EPGUserChannels userChannels = ((MainActivity) activityContext).getUserChannels();
        Integer channelNumber = epgData.getChannelNumber(i);
        for (EPGUserChannels.ChannelData data : userChannels.getData()) {
            if (channelNumber.equals(data.getId())) {
                return data.getDisplay().getImageUrl();
            }
        }
        return null;
    }

    private Rect fitBitmapToRect(Rect rect, Bitmap bitmap) {
        // shrinks the rect to the aspect ratio of the channel cell
        final float ratio = (float) channelHeight / channelWidth;

        // The bitmap's own size is not consulted, only the cell's ratio, so for a rect exactly one
        // cell in size the offset is 0 (200 x 100: 100 - 200 * 0.5 = 0) and the logo fills the
        // cell.
        final Rect dstRect = rect;
        final int rw = dstRect.right - dstRect.left;
        final int rh = dstRect.bottom - dstRect.top;

        if (channelWidth > channelHeight) {
            int offset = (int) (rh - rw * ratio) / 2;
            dstRect.top += offset;
            dstRect.bottom -= offset;
        } else if (channelWidth <= channelHeight) {
            int offset = (int) (rw - rh / ratio) / 2;
            dstRect.left += offset;
            dstRect.right -= offset;
        }


        return dstRect;
    }

    /**
     * Returns the first program whose inclusive range holds the time, so a time on a boundary
     * matches the earlier program; -1 when none does or the list is null. The argument is passed
     * straight to getPrograms, and onSingleTapUp passes a row index.
     */
    private int findProgramIndex(int channelNumber, long millis) {
        List<EPGProgramsData.Program> programs = epgData.getPrograms(channelNumber);
        if (programs != null) {
            int len = programs.size();
            for (int i = 0; i < len; ++i) {
                EPGProgramsData.Program entry = programs.get(i);
                if (getProgramStartMillis(entry) <= millis
                        && getProgramEndMillis(entry) >= millis) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the program's id as text when the user's list for the channel contains it, otherwise
     * an empty string. A null met while scanning leaves the label empty, because it is only
     * assigned after the loop.
     */
    public String getUserProgramLabel(EPGProgramsData.Program program, int channelNumber) {
        String label = "";
        if (program == null) {
            return "";
        }
        try {
            if (userPrograms != null && userPrograms.containsKey(channelNumber)) {
                List<UserPrograms.UserEpgProgram> channelPrograms = userPrograms.get(channelNumber);
                int size = channelPrograms.size();
                String matchedId = "";
                for (int i = 0; i < size; i++) {
                    if (channelPrograms.get(i).getId().equals(program.getId())) {
                        matchedId = "" + program.getId();
                    }
                }
                label = matchedId;
            }
        } catch (NullPointerException npe) {
        }
        return label;
    }

    /**
     * Picks the first banner whose id is "android_mobile" in any case; the search stops there even
     * if that banner has no image path, leaving the empty result.
     */
    private String getBannerImagePath(List<EPGProgramsData.MarketingBanner> marketingBanners) {
        String imagePath = "";
        if (marketingBanners != null && marketingBanners.size() > 0) {
            for (EPGProgramsData.MarketingBanner banner : marketingBanners) {
                if (banner.getId() != null && banner.getId().equalsIgnoreCase("android_mobile")) {
                    if (banner.getImagePath() != null) {
                        imagePath = banner.getImagePath();
                    }
                    break;
                }
            }
        }
        return imagePath;
    }


    /**
     * In scrolled coordinates, unlike the other hit rects, so onSingleTapUp tests it with the
     * absolute touch position. It sits inside the top of the channel column: with goLiveMargin 8
     * and timeBarHeight 50 it is 34 px tall. Returns the shared tempRect.
     */
    private Rect getGoLiveButtonRect() {
        Rect rect = tempRect;
        rect.left = getScrollX() + goLiveMarginLeft;
        rect.top = getScrollY() + goLiveMargin;
        rect.right = getScrollX() + channelWidth - goLiveMarginLeft;
        rect.bottom = rect.top + timeBarHeight - goLiveMargin - goLiveMargin;
        return rect;
    }

    private void drawBannerRow(Canvas canvas, Rect txtRect, int position, List<EPGProgramsData.MarketingBanner> marketingBanners) {

        String tmpImgUrl = getBannerImagePath(marketingBanners);
        final String imgUrl = OttSdk.getInstance().getConfigManager().getContentUrl(
                tmpImgUrl
        );

        if (bitmapCache.containsKey(imgUrl)) {
            Bitmap bitmap = bitmapCache.get(imgUrl);
            // The banner spans the visible window on its row and is grown by 10 px each side; the
            // row clip from drawPrograms cuts off the vertical growth.
            this.layoutCellRect(position, this.visibleStartMillis, this.visibleEndMillis, txtRect);
            txtRect.left -= 10;
            txtRect.top -= 10;
            txtRect.bottom += 10;
            txtRect.right += 10;
            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, txtRect, this.paint);

        }
        // banner image has not been fetched yet
        else {
            // Banner loading follows the same cache and pending-request flow as channel logos.
            int min = Math.min(channelHeight, channelWidth);
            if (!pendingBitmapRequests.containsKey(imgUrl)) {
                pendingBitmapRequests.put(imgUrl, new com.bumptech.glide.request.target.BaseTarget<Bitmap>() {
                    @Override
                    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
                        callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        bitmapCache.put(imgUrl, bitmap);
                        refreshView();
                        pendingBitmapRequests.remove(imgUrl);

                    }

                    @Override
                    public void removeCallback(@NonNull com.bumptech.glide.request.target.SizeReadyCallback callback) {

                    }
                });

                EpgHelper.loadImage(EPGView.this.getContext(), imgUrl, min, min, pendingBitmapRequests.get(imgUrl));
            }

        }
    }


    public void setEPGClickListener(EpgEventListener epgEventListener) {
        this.clickListener = epgEventListener;
    }

    /**
     * Also recomputes the vertical limits, which depend on the current height and channel count;
     * image callbacks and scroll methods all go through here.
     */
    public void refreshView() {
        invalidate();
        requestLayout();
        updateScrollLimits();
    }

    public void scrollToDay(int i, boolean animate, boolean resetY) {
        if (epgData != null && epgData.hasPrograms()) {
            int y = (resetY ? 0 : getScrollY());
            int x = getScrollX();
            // The target time is now plus i days minus 30 minutes, placed getNowOffset pixels from
            // the scroll origin; i = 1 adds 86,400,000 ms. The day arithmetic is int before the
            // long addition, so i must stay within about 24 days either way.
            int dx = timeToPixel(i * 24 * 60 * 60 * 1000 + getCurrentTimeInMillis() - 1000 * 60 * 30) - getScrollX();
            dx -= getNowOffset();
            int duration = (animate ? 600 : 0);


            // With resetY the scroll starts from y 0 with no vertical delta, so the grid jumps to
            // the top row; a 0 duration jumps on the next draw.
            scroller.startScroll(x, y, dx, 0, duration);
            refreshView();

        }
    }


    /**
     * Recomputes scale and limits before scrolling so the target uses the current width and
     * dimensions; this is the only call that sets maxScrollX.
     */
    public void scrollToNow(boolean bol) {
        if (epgData != null && epgData.hasPrograms()) {
            updateTimeRange();
            updateScrollLimits();
            updateMaxScroll();
            scroller.startScroll(getScrollX(), getScrollY(), getXPositionStart() - getScrollX() - getNowOffset(), 0, bol ? 600 : 0);
            refreshView();
        }
    }

    public void setWidthInPixels(int i) {
        this.viewWidthPixels = i;
    }

    /**
     * Setting selectedDay back to 0 removes the extra rows from the vertical limit at the next
     * updateScrollLimits.
     */
    public void resetDayOffset(int index) {
        selectedDay = 0;

    }

    private void updateMaxScroll() {
        // Total span is past plus future range plus the AppCache time and day offsets; one hour is
        // taken off because one hour fills the visible width. Six days with zero offsets and 2000
        // ms per pixel gives (518,400,000 - 3,600,000) / 2000 = 257,400 px.
        long startMillis = maxPastMillis + (maxFutureMillis + AppCache.getInstance().getTimeOffset()) + AppCache.getInstance().getDayOffset();
        maxScrollX = (int) ((startMillis - 3600000) / millisPerPixel);
    }

    /**
     * Half-open: a time equal to visibleEndMillis is outside.
     */
    private boolean isInVisibleRange(long timeMillis) {
        return ((timeMillis >= this.visibleStartMillis) && (timeMillis < this.visibleEndMillis));
    }

    public void clearBitmapCache() {
        // Pending requests are kept; a URL is requested again on the next draw only once its
        // earlier load has finished.
        bitmapCache.clear();
    }


    /**
     * Buckets an angle in degrees, measured counter-clockwise from the positive x axis with y
     * pointing up, into a swipe direction: 45 to 135 is up, 0 to 45 and 315 to 360 right, 225 to
     * 315 down, and everything else, 135 to 225, left.
     */
    private enum Direction {

        up,
        down,
        left,
        right;

        public static Direction get(double angle) {
            if (inRange(angle, 45, 135))
                return up;
            else if (inRange(angle, 0, 45) || inRange(angle, 315, 360))
                return right;
            else if (inRange(angle, 225, 315))
                return down;
            else
                return left;

        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    private class EPGGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any running fling or jump so the new touch takes over the position.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }

            // Returning true here is what makes the detector go on to deliver scroll, fling and
            // tap callbacks.
            return true;
        }



        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are locked to one axis by the swipe direction; velocity is negated because
            // the scroll offset moves opposite to the finger, and both axes stay within 0 and the
            // max limits.
            Direction direction = directionOf(e1, e2);
            switch (direction) {
                case up:
                case down:
                    scroller.fling(getScrollX(), getScrollY(), 0, -(int) velocityY, 0, maxScrollX, 0, maxScrollY);
                    break;

                case left:
                case right:
                    scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, 0, 0, maxScrollX, 0, maxScrollY);
                    break;
            }

            refreshView();


            return true;
        }

        private Direction directionOf(MotionEvent e1, MotionEvent e2) {
            return Direction.get(angleOf(e1, e2));
        }

        /**
         * The y difference is flipped so upward is positive. atan2 gives (-pi, pi]; adding pi and
         * converting gives (0, 360], and the extra 180 modulo 360 brings it back to the plain
         * angle in [0, 360): a swipe right gives 0, a swipe up 90.
         */
        private double angleOf(MotionEvent e1, MotionEvent e2) {
            double deltaX = (e2.getX() - e1.getX());
            double deltaY = (e1.getY() - e2.getY());

            double rad = Math.atan2(deltaY, deltaX);

            return ((((rad + Math.PI) * 180 / Math.PI) + 180) % 360);
        }

        /**
         * The distances are offsets since the previous callback; they are clamped so scroll never
         * goes below 0 or above the limits, then applied on one axis chosen by the direction from
         * the gesture start to the current event. Moving 150 px back from x 100 gives x = -100,
         * landing on 0.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Direction direction;
            int x = (int) distanceX;
            int y = (int) distanceY;
            int oldX = getScrollX();
            int oldY = getScrollY();
            if (oldX + x < 0) {
                x = 0 - oldX;
            }
            if (oldY + y < 0) {
                y = 0 - oldY;
            }
            int newY = oldY + y;

            // Checked before the vertical clamp and on every callback past the threshold, so
            // onRefresh can fire repeatedly while pushing at the bottom.
            if (newY > loadMoreThreshold) {
                clickListener.onRefresh();
            }

            if (oldX + x > maxScrollX) {
                x = maxScrollX - oldX;
            }
            if (newY > maxScrollY) {
                y = maxScrollY - oldY;
            }
            direction = directionOf(e1, e2);
            switch (direction) {
                case up:
                    scrollBy(0, y);
                    break;
                case down:
                    // At the top of the grid, a downward drag lets ancestors intercept, while a
                    // horizontal drag at the top asks them not to; the down case returns here,
                    // skipping the break.
                    if (oldY <= 0) {
                        parentOf(EPGView.this).getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    scrollBy(0, y);
                    return true;
                case left:
                case right:
                    if (oldY <= 0) {
                        parentOf(EPGView.this).getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrollBy(x, 0);
                    break;
            }

            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (epgData == null) {
                return true;
            }

            int effectedXPix = (int) e.getX();
            int effectedYPix = (int) e.getY();
            // Absolute coordinates are for the scrolled go-live rect; the column and program rects
            // are tested with the raw view coordinates.
            int absoluteX = getScrollX() + effectedXPix;
            int absoluteY = getScrollY() + effectedYPix;

            if (epgData == null) {
                return true;
            }

            int row = rowAt(absoluteY);
            // The row is -1 only when there are no channels; taps are also ignored when no
            // listener is set.
            if (row == -1 || clickListener == null) {
                return true;
            }

            // Order matters: the go-live area overlaps the column's top, so it is tested first,
            // then the channel column, then the program area.
            if (getGoLiveButtonRect().contains(absoluteX, absoluteY)) {
                if (headerTapEnabled)
                    clickListener.onClear();
            } else if (getChannelColumnRect().contains(effectedXPix, effectedYPix)) {
                clickListener.onIndexChanged(row, epgData.getChannelNumber(row));


            } else if (getProgramAreaRect().contains(effectedXPix, effectedYPix)) {
                // Undoes timeToPixel's offset: the program area's left edge and two margins are
                // removed before converting, so a tap 100 px into the area after a 1000 px scroll
                // maps to 1100 px minus two margins.
                long time = pixelToTime(getScrollX() + effectedXPix - getProgramAreaRect().left - 2 * channelMargin);
                int i = findProgramIndex(row, time);

                if (epgData.getPrograms(row) != null && epgData.getPrograms(row).size() > 0) {
                    EPGProgramsData.Program program = epgData.getProgram(row, 0);
                    EPGProgramsData.EPGMetadata epgMetadata = null;

                    if (program != null) {
                        EPGProgramsData.ProgramTarget programTarget = null;
                        epgMetadata = program.getMetadata();
                        // A banner row navigates to its first program's target path when it has
                        // one, and in either case no program callback follows.
                        if (epgMetadata != null && epgMetadata.getIsChannelBanner() != null
                                && epgMetadata.getIsChannelBanner().trim().equalsIgnoreCase("true")) {

                            programTarget = program.getTarget();
                            if (programTarget != null && programTarget.getPath() != null
                                    && programTarget.getPath().trim().length() > 0) {
                                FragmentNavigator.navigateToPath((MainActivity) activityContext, programTarget.getPath());
                            }
                            return true;

                        }
                    }
                    // The channel number reaches the listener as text, together with the row, the
                    // program's index and the program itself.
                    if (i != -1) {
                        clickListener.onProgramsDataUpdated(row,
                                i, "" + epgData.getChannelNumber(row), epgData.getProgram(row, i));
                    }
                }
            }

            return true;
        }


    }
}
