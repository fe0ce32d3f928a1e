/*
 * Draws one line of text, timeText, in 40 px type at the view's top-left corner. Every constructor
 * goes through initView, so the paint and the starting "00:00:00" are set before the first draw.
 */
package com.lorrelor.soundrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimerUpdateView extends View
{
    public Context context;
    public Paint paint;
    /**
     * Public and read on each onDraw; after it changes, the view needs invalidate() to show the
     * new value.
     */
    public String timeText;
    
    public TimerUpdateView(final Context context) {
        super(context);
        this.initView(context, null);
    }
    
    public TimerUpdateView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }
    
    public TimerUpdateView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }
    
    public void initView(final Context context, final AttributeSet attrs) {
        this.context = context;
        (this.paint = new Paint()).setStrokeWidth(4.0f);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(40.0f);
        this.timeText = "00:00:00";
    }
    
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The baseline y is the text's height above its baseline, so the text starts at the top.
        canvas.drawText(this.timeText, 0.0f, -this.paint.ascent(), this.paint);
    }
}
