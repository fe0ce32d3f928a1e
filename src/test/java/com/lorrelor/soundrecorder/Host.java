package com.lorrelor.soundrecorder;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lorrelor.soundrecorder.recorder.RecordingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in the tests, done through Robolectric: the bound service, the user's "Allow",
 * mounted storage, the main looper and clicks.
 */
public final class Host {
    private Host() {
    }

    /** Creates RecordingService and hands its binder to whoever binds it, as Android would. */
    public static RecordingService serviceForBinding() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordingService.class), service.onBind(null));
        return service;
    }

    /** Grants what the app asks for and mounts external storage. */
    public static void allowAndMount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock by ms, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks and lets ButterKnife's debounce re-enable clicks. */
    public static void click(View view) {
        view.performClick();
        idle();
    }
}
