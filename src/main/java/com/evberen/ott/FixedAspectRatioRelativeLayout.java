/*
 * Keeps a RelativeLayout's width divided by its height equal to aspectRatio. Whichever dimension
 * is given exactly is turned into an exact size for the other before normal measurement.
 */
package com.evberen.ott;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import com.frndlytv.R;

public class FixedAspectRatioRelativeLayout extends RelativeLayout {
    public float aspectRatio = 1f;

    public FixedAspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioRelativeLayout);
        // Reads the first styleable attribute as a fraction with base 1, so "150%" gives 1.5.
        // Without the attribute the ratio stays 1, which makes the layout square.
        aspectRatio = a.getFraction(0, 1, 1, 1f);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width wins when both dimensions are exact: 1200 px wide at ratio 1.5 gives a height of
        // 800. A fixed height of 600 gives a width of 900. The int cast truncates both results.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            // Snap to width
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio),
                            MeasureSpec.EXACTLY));
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // Snap to height
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(heightMeasureSpec) * aspectRatio),
                    MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        } else {
            // Open ended, let super figure it out.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
