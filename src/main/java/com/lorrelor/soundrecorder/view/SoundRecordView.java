package com.lorrelor.soundrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Surface view that adds no drawing of its own; the overrides below only forward to the base
 * class.
 */
public class SoundRecordView extends CustomSurfaceView
{
    public SoundRecordView(final Context context) {
        this(context, null);
    }
    
    public SoundRecordView(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }
    
    public SoundRecordView(final Context context, final AttributeSet set, final int n) {
        // The base constructor has already registered the surface callback before the two setup
        // calls below.
        super(context, set, n);
        this.initAttributes(set);
        this.setupRecorder();
    }
    
    public final void initAttributes(final AttributeSet set) {
    }
    
    public final void setupRecorder() {
    }
    
    @Override
    public void drawFrame(final Canvas canvas, final long n) {
        super.drawFrame(canvas, n);
    }
    
    @Override
    public void releaseSurface() {
        super.releaseSurface();
    }
    
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int n2, final int n3) {
        super.surfaceChanged(surfaceHolder, n, n2, n3);
    }
    
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        super.surfaceDestroyed(surfaceHolder);
    }
}
