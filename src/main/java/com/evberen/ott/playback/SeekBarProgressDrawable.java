/*
 * Draws a seek bar's progress track as three coloured bands laid end to end: left from 0 to
 * startLevel, middle from startLevel to endLevel, right from endLevel to maxLevel. Each level is
 * scaled against the drawable's width as parts of 1000. The band's vertical placement comes from
 * the attached seek bar's thumb width, and a level change only triggers a redraw.
 */
package com.evberen.ott.playback;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SeekBarProgressDrawable extends Drawable {

    private Paint paint;
    private double startLevel;
    private double endLevel;
    private double maxLevel = 1000;
    private int middleColor;
    private int rightColor;
    private int leftColor;
    private final SeekBar seekBar;


    public SeekBarProgressDrawable(double startLevel_,double endLevel_,double maxLevel_,int leftColor_,int middleColor_,int rightColor_,SeekBar seekBar_) {

                startLevel=startLevel_;
                endLevel=endLevel_;
                maxLevel=maxLevel_;
                middleColor=middleColor_;
                rightColor=rightColor_;
                leftColor=leftColor_;
                seekBar=seekBar_;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    public void reset(){
                startLevel=0;
                endLevel=0;
                maxLevel=0;
                middleColor=0;
                rightColor=0;
                leftColor=0;

    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect seekbarThum = seekBar.getThumb().getBounds();

        float maxWidth = getBounds().width();
        double maxWidth_=maxWidth;

        // first progress indicator draw
        int leftProgress=(int)(startLevel*maxWidth_)/1000;
        int mid_Progress=(int)(endLevel*maxWidth_)/1000;
        int right_Progress=(int)(maxLevel*maxWidth_)/1000;
        getLevel();

        float progressWidth = leftProgress;
        // Band top is half the thumb width minus 2, and the band is 10 px tall; a 40 px thumb
        // gives top 18 and bottom 28. The outer bands are rounded while the middle one is square
        // so it meets them flush.
        RectF rect = new RectF(0, seekbarThum.width()/2-2, progressWidth, (seekbarThum.width()/2)+10-2);
        paint.setColor(leftColor);
        canvas.drawRoundRect(rect, 5, 5, paint);

        RectF rect2 = new RectF(leftProgress, seekbarThum.width()/2-2, mid_Progress, (seekbarThum.width()/2)+10-2);
        paint.setColor(middleColor);
        canvas.drawRect(rect2, paint);

        RectF rect3 = new RectF(mid_Progress, seekbarThum.width()/2-2, right_Progress, (seekbarThum.width()/2)+10-2);
        paint.setColor(rightColor);
        canvas.drawRoundRect(rect3, 5, 5, paint);

    }

    @Override
    protected boolean onLevelChange(int level) {
        // invalidateSelf schedules a redraw, and returning true tells the Drawable framework that
        // the level change altered its appearance.
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
