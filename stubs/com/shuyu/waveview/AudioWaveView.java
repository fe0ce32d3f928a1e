// Stand-in for com.shuyu.waveview.AudioWaveView, the recording wave view library of the original app.
// Draws the recorder's amplitude list as bars, with the timer text and the quality label.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.BaseRecorder;

public class AudioWaveView extends View {
    /**
     * Peak amplitudes, appended by the recorder's thread; the newest is last.
     */
    public ArrayList<Short> recList = new ArrayList<>();
    public String timerText = "";
    public String qualityText = "";
    public boolean started;
    public boolean paused;
    public Paint barPaint;
    public Paint timerPaint;
    public Paint qualityPaint;
    public float density;

    /**
     * Redraws every 100 ms while started, skipping the redraw while paused.
     */
    public Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (started) {
                if (!paused) {
                    invalidate();
                }
                postDelayed(this, 100);
            }
        }
    };

    public AudioWaveView(Context context) {
        super(context);
        initView(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.parseColor("#3072F6"));
        timerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timerPaint.setColor(Color.parseColor("#333333"));
        timerPaint.setTextSize(36 * density);
        timerPaint.setTextAlign(Paint.Align.CENTER);
        qualityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qualityPaint.setColor(Color.parseColor("#888888"));
        qualityPaint.setTextSize(14 * density);
        qualityPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ArrayList<Short> getRecList() {
        return recList;
    }

    /**
     * Sets the timer text.
     */
    public void a(String text) {
        timerText = text == null ? "" : text;
    }

    public void setQlityText(String text) {
        qualityText = text == null ? "" : text;
    }

    public void setBaseRecorder(BaseRecorder recorder) {
    }

    /**
     * Starts redrawing, not paused; calling it again does not start a second loop.
     */
    public void b() {
        started = true;
        paused = false;
        removeCallbacks(redraw);
        post(redraw);
    }

    /**
     * Stops redrawing and draws once more.
     */
    public void c() {
        started = false;
        removeCallbacks(redraw);
        postInvalidate();
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The recorder's thread changes the list while this runs: draw from a copy, skipping
        // entries that the copy caught half-written.
        Short[] bars;
        try {
            bars = recList.toArray(new Short[0]);
        } catch (RuntimeException e) {
            bars = new Short[0];
        }
        // Bars 4 dp apart, closer when the list is wider than the view; the newest at the right.
        float step = 4 * density;
        if (bars.length * step > width && bars.length > 0) {
            step = width / (float) bars.length;
        }
        barPaint.setStrokeWidth(Math.max(1, Math.min(2 * density, step / 2)));
        // The bars fill the band between the timer text at the top and the quality label below.
        float timerY = timerPaint.getTextSize() + 8 * density;
        float qualityY = height - 8 * density;
        float top = timerY + 8 * density;
        float bottom = qualityY - qualityPaint.getTextSize() - 8 * density;
        float centerY = (top + bottom) / 2;
        float x = width - step / 2;
        for (int i = bars.length - 1; i >= 0 && x >= 0; i--, x -= step) {
            if (bars[i] == null) {
                continue;
            }
            // 32767 reaches the full height of the band, half above and half below its middle.
            float half = Math.abs((int) bars[i]) / 32767f * (bottom - top) / 2;
            canvas.drawLine(x, centerY - half, x, centerY + half, barPaint);
        }
        canvas.drawText(timerText, width / 2f, timerY, timerPaint);
        canvas.drawText(qualityText, width / 2f, qualityY, qualityPaint);
    }
}
