/*
 * Draws a small five-bar level animation. setActive(true) schedules a java.util.Timer task that
 * every 300 ms picks random bar heights below barStep and sends message 4659 to a Handler. The
 * handler marks the view as animating and invalidates it, so onDraw runs on the handler's thread.
 * setActive(false) cancels the task and timer and drops pending messages. Bar heights depend on
 * the height measured in onMeasure, so no bars change before the first measure.
 */
package com.lorrelor.soundrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicView extends View
{
    public Context context;
    public Paint paint;
    /**
     * Set by setActive; onDraw draws only while this and animating are both true.
     */
    public boolean active;
    public float viewHeight;
    public int barStep;
    public float barHeight1;
    public float barHeight2;
    public float barHeight3;
    public float barHeight4;
    public float barHeight5;
    /**
     * Set true by the first handled tick and cleared by stopAnimation, so bars appear only once
     * fresh heights exist.
     */
    public boolean animating;
    public Timer timer;
    public TimerTask timerTask;
    public Handler handler;
    
    public MusicView(final Context context) {
        super(context);
        this.active = false;
        this.animating = false;
        this.timer = null;
        this.timerTask = null;
        // The handler binds to the looper of the thread running the constructor, so invalidate is
        // called there and not on the Timer thread.
        this.handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(@NonNull final Message message) {
                // Messages with any other code are left unhandled by returning false.
                if (message.what != 4659) {
                    return false;
                }
                MusicView.this.animating = true;
                MusicView.this.invalidate();
                return true;
            }
        });
        this.initPaint(context, null);
    }
    
    public MusicView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.active = false;
        this.animating = false;
        this.timer = null;
        this.timerTask = null;
        this.handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(@NonNull final Message message) {
                if (message.what != 4659) {
                    return false;
                }
                MusicView.this.animating = true;
                MusicView.this.invalidate();
                return true;
            }
        });
        this.initPaint(context, attrs);
    }
    
    public final void initPaint(final Context context, final Object attrs) {
        this.context = context;
        (this.paint = new Paint()).setColor(Color.parseColor("#eb2d47"));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(5.0f);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }
    
    public boolean getStatus() {
        return this.active;
    }
    
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.active && this.animating) {
            // Each bar is a vertical line at x 10, 20, 30, 40 or 50. It rises from two-thirds of
            // the height by 1.5 times its random value. For a height of 300, the baseline is y 200
            // and barStep is 60, so a value of 40 draws up to y 140.
            canvas.drawLine(10.0f, this.viewHeight * 2.0f / 3.0f, 10.0f, this.viewHeight * 2.0f / 3.0f - this.barHeight1 * 1.5f, this.paint);
            canvas.drawLine(20.0f, this.viewHeight * 2.0f / 3.0f, 20.0f, this.viewHeight * 2.0f / 3.0f - this.barHeight2 * 1.5f, this.paint);
            canvas.drawLine(30.0f, this.viewHeight * 2.0f / 3.0f, 30.0f, this.viewHeight * 2.0f / 3.0f - this.barHeight3 * 1.5f, this.paint);
            canvas.drawLine(40.0f, this.viewHeight * 2.0f / 3.0f, 40.0f, this.viewHeight * 2.0f / 3.0f - this.barHeight4 * 1.5f, this.paint);
            canvas.drawLine(50.0f, this.viewHeight * 2.0f / 3.0f, 50.0f, this.viewHeight * 2.0f / 3.0f - this.barHeight5 * 1.5f, this.paint);
        }
    }
    
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height is used.
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // barStep is the exclusive bound for nextInt. The timer task skips its ticks while it is 0
        // (not measured yet, or a height under 5 px).
        this.barStep = (int)(this.viewHeight / 5.0f);
    }
    
    public void setActive(final boolean active) {
        this.active = active;
        if (active) {
            this.startAnimation();
        }
        else {
            this.stopAnimation();
        }
        // Redraws at once, so turning the view off clears the bars without waiting for a tick.
        this.invalidate();
    }
    
    public final void startAnimation() {
        // The timer is reused across calls while it exists. stopAnimation cancels and nulls it,
        // because a cancelled Timer cannot schedule again.
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (MusicView.this.barStep <= 0) {
                        return;
                    }
                    // Written on the Timer thread and read in onDraw; each value lies in
                    // 0..barStep-1.
                    MusicView.this.barHeight1 = new Random().nextInt(MusicView.this.barStep);
                    MusicView.this.barHeight2 = new Random().nextInt(MusicView.this.barStep);
                    MusicView.this.barHeight3 = new Random().nextInt(MusicView.this.barStep);
                    MusicView.this.barHeight4 = new Random().nextInt(MusicView.this.barStep);
                    MusicView.this.barHeight5 = new Random().nextInt(MusicView.this.barStep);
                    MusicView.this.handler.sendEmptyMessage(4659);
                }
            };
        }
        if (this.timer != null) {
            // The old task was cancelled above, so the new one always runs: first tick after
            // 300 ms, then every 300 ms.
            this.timer.schedule(this.timerTask, 300L, 300L);
        }
    }
    
    public final void stopAnimation() {
        this.animating = false;
        // Drops a tick already queued, so that message cannot set animating back to true after the
        // stop.
        this.handler.removeMessages(4659);
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            // Ends the timer's thread; the next startAnimation makes a new Timer.
            this.timer.cancel();
            this.timer = null;
        }
    }
}
