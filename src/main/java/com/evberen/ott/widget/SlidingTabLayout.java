/*
 * Builds a row of tabs from a ViewPager's adapter and keeps it in step with the pager.
 * setViewPager clears the strip, attaches pagerListener and calls populateTabs. After that, pager
 * events move the TabStrip's bar through onPageMoved, scroll the strip through scrollToTab, and
 * are then passed on to pageChangeListener. setTabViewIds and setDistributeEvenly must be called
 * before setViewPager, because tabs read them only when they are built.
 */
package com.evberen.ott.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab shows its page; while the pager moves, a bar under the tabs follows it and the
 * strip scrolls the selected tab into view. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Converted to pixels once, in TabStrip's constructor.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    /**
     * Read only by populateTabs, so tabs already built keep their old layout.
     */
    private int tabLayoutId;
    private int tabTextViewId;
    /**
     * Also read only while tabs are built.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to this view's width when the tabs are narrower, which gives the
        // weights set by distributeEvenly room to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView textViewId of it.
     */
    public void setTabViewIds(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
    }

    /**
     * Colours of the bar under the selected tab, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // An empty array, including a call with no arguments, stops the bar from being drawn.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    /**
     * With true, the tabs share the strip's width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds the tabs for the pager's pages and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Without this, the old pager would keep moving this strip.
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        // Runs even for null, so setViewPager(null) leaves an empty strip.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pagerListener);
            populateTabs();
        }
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Tabs are built only here, so an adapter set later shows up only after setViewPager is
        // called again.
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing the strip as parent gives the tab LinearLayout.LayoutParams, which makes the
            // cast below valid; false leaves adding the tab to addView.
            View tabView = inflater.inflate(tabLayoutId, tabStrip, false);
            // tabTextViewId must name a TextView inside the tab; otherwise this is null and
            // setText throws.
            TextView titleView = (TextView) tabView.findViewById(tabTextViewId);
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Zero width plus equal weight gives each tab the same share; for example, three
                // tabs in a 900 px strip get 300 px each.
                lp.width = 0;
                lp.weight = 1;
            }
            titleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // Puts the bar fully under the pager's current page.
        tabStrip.onPageMoved(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, int offsetPixels) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Puts the tab's left edge, shifted by the offset, at the visible left edge.
            // HorizontalScrollView clamps the value to its scroll range.
            scrollTo(tab.getLeft() + offsetPixels, 0);
        }
    }

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        // Starts at 0, which is SCROLL_STATE_IDLE.
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View tab = tabStrip.getChildAt(position);
            // A position with no tab, for example after the adapter's count grew, is dropped, and
            // the outer listener is not told either.
            if (tab == null) {
                return;
            }
            tabStrip.onPageMoved(position, positionOffset);
            // The fraction of the tab's width already scrolled past: at 0.5 over a 200 px tab, the
            // strip scrolls to that tab's left plus 100.
            scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager drags or settles, onPageScrolled already moves the bar and strip; an
            // idle selection jumps them straight to the tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageMoved(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab ends up selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * The row of tabs; draws the bar under the selected tab, part way to the next one while the
     * pager moves between them.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Empty by default, so no bar is drawn until colours are set.
         */
        int[] colors = new int[0];
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is cleared, and the bar would never appear.
            setWillNotDraw(false);
            // At density 2.0, 3 dp gives 6 px; the cast truncates any fraction.
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                    context.getResources().getDisplayMetrics());
        }

        void onPageMoved(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null || colors.length == 0) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            // Colours repeat: with two colours, position 3 uses colors[1].
            int color = colors[selectedPosition % colors.length];
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Linear blend toward the next tab: at offset 0.25, with a left of 0 and a next
                // left of 200, the bar starts at 50. The colour stays the selected tab's.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            // Fills the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
