package com.lorrelor.soundrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws timeText with a default-colour paint at text size 40.
 */
public class TimerUpdateView extends View
{
    public Context context;
    public Paint paint;
    public String timeText;
    
    public TimerUpdateView(final Context context) {
        super(context);
        this.initView(context, null);
    }
    
    public TimerUpdateView(final Context context, final AttributeSet set) {
        super(context, set);
        this.initView(context, set);
    }
    
    public TimerUpdateView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.initView(context, set);
    }
    
    /**
     * Shared by all three constructors; the text starts as "00:00:00".
     */
    public void initView(final Context context, final AttributeSet set) {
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
