/*
 * Drives a SurfaceView from a background thread. Each surfaceChanged starts a RenderThread that,
 * about every 16 ms, locks the canvas, passes it with the elapsed time to drawFrame and posts it.
 * One static LOCK, shared by all instances, guards each frame, the pause wait and the teardown in
 * surfaceDestroyed, so a surface is never released in the middle of a frame. Subclasses override
 * drawFrame to paint.
 */
package com.lorrelor.soundrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public abstract class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so the frames of every instance are serialized against each other.
     */
    public static final Object LOCK = new Object();
    public RenderThread renderThread;
    public SurfaceHolder holder;
    
    public CustomSurfaceView(final Context context) {
        this(context, null);
    }
    
    public CustomSurfaceView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CustomSurfaceView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.registerCallback();
    }
    
    /**
     * Keeps the holder and subscribes this view to its lifecycle callbacks. It runs from the
     * constructor, so each instance receives surfaceChanged.
     */
    public final void registerCallback() {
        (this.holder = this.getHolder()).addCallback(this);
    }
    
    /**
     * Code that clears a thread's paused flag must synchronize on this object and notify it, or
     * the wait in run never wakes.
     */
    public static Object getLock() {
        return LOCK;
    }
    
    /**
     * Hook for subclasses; elapsedMs is the milliseconds elapsed since the render thread started.
     */
    public void drawFrame(final Canvas canvas, final long elapsedMs) {
    }
    
    /**
     * The callback stays registered, so a surface created again starts a new render thread.
     */
    public void releaseSurface() {
        if (this.getHolder() != null && this.getHolder().getSurface() != null) {
            this.getHolder().getSurface().release();
        }
    }
    
    /**
     * drawEnabled starts false, so the new thread draws nothing until setDrawEnabled(true). The
     * thread of an earlier change is stopped, so only one draws.
     */
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        if (this.renderThread != null) {
            this.renderThread.stopped = true;
        }
        (this.renderThread = new RenderThread(this)).start();
    }
    
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
    }
    
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        synchronized (CustomSurfaceView.LOCK) {
            // Done under LOCK, so the thread cannot be between lockCanvas and unlockCanvasAndPost
            // while the surface is released.
            this.renderThread.stopped = true;
            this.renderThread.setDrawEnabled(false);
            this.releaseSurface();
        }
    }
    
    public static class RenderThread extends Thread
    {
        /**
         * Weak, so the thread does not keep a detached view alive. Once the view is collected,
         * getHolder returns null.
         */
        public WeakReference<CustomSurfaceView> viewRef;
        public boolean stopped;
        public boolean paused;
        public boolean drawEnabled;
        
        public RenderThread(final CustomSurfaceView customSurfaceView) {
            this.stopped = false;
            this.paused = false;
            this.drawEnabled = false;
            this.viewRef = new WeakReference<CustomSurfaceView>(customSurfaceView);
        }
        
        public final CustomSurfaceView getView() {
            return this.viewRef.get();
        }
        
        public final SurfaceHolder getHolder() {
            if (this.getView() != null) {
                return this.getView().getHolder();
            }
            return null;
        }
        
        public void run() {
            // Captured once, so drawFrame gets the time since the thread started, e.g. 1000 for a
            // frame drawn one second in.
            final long currentTimeMillis = System.currentTimeMillis();
            while (!this.stopped) {
                synchronized (CustomSurfaceView.LOCK) {
                    // A loop rather than an if, so a wake-up while paused is still true waits
                    // again.
                    while (this.paused) {
                        try {
                            CustomSurfaceView.LOCK.wait();
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (this.drawEnabled) {
                        if (this.getHolder() != null) {
                            final Canvas lockCanvas = this.getHolder().lockCanvas();
                            this.getView().drawFrame(lockCanvas, System.currentTimeMillis() - currentTimeMillis);
                            this.getHolder().unlockCanvasAndPost(lockCanvas);
                        }
                        else {
                            // With the view gone there is nothing to draw on, so drawing is
                            // switched off. The loop keeps sleeping until stopped is set.
                            this.drawEnabled = false;
                        }
                    }
                }
                try {
                    // The sleep happens outside the lock so other threads can take LOCK between
                    // frames. 16 ms plus draw time keeps the rate at most about 60 frames per
                    // second.
                    Thread.sleep(16L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        public void setDrawEnabled(final boolean drawEnabled) {
            this.drawEnabled = drawEnabled;
        }
    }
}
