/*
 * A concrete surface view on top of CustomSurfaceView. Each override only calls the base class, so
 * thread start, teardown and surface release follow the base, and drawFrame paints nothing. All
 * constructors chain to the three-argument one. It registers the surface callback through super
 * before running the two setup hooks, both of which are empty.
 */
package com.lorrelor.soundrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class SoundRecordView extends CustomSurfaceView
{
    public SoundRecordView(final Context context) {
        this(context, null);
    }
    
    public SoundRecordView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SoundRecordView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(attrs);
        this.setupRecorder();
    }
    
    public final void initAttributes(final AttributeSet attrs) {
    }
    
    public final void setupRecorder() {
    }
    
    @Override
    public void drawFrame(final Canvas canvas, final long elapsedMs) {
        super.drawFrame(canvas, elapsedMs);
    }
    
    @Override
    public void releaseSurface() {
        super.releaseSurface();
    }
    
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        super.surfaceChanged(surfaceHolder, format, width, height);
    }
    
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        super.surfaceDestroyed(surfaceHolder);
    }
}
