/*
 * Robolectric tests for two recorder rules: how the main activity's buttons react to state codes,
 * and how the remaining recording time is worked out, including the service refusing to record on
 * a volume with no usable space. Each test builds its own activity or service, and the two share
 * only the application context.
 */
package unnamed;

import android.app.Application;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.lorrelor.soundrecorder.Host;
import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.activities.MainActivity;
import com.lorrelor.soundrecorder.recorder.RecordingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the recorder's jobs rest on: how state codes show on the main screen, remaining time.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    /**
     * The application Robolectric builds for the test; it supplies the StorageManager and context
     * for the calculator and the audio parameters.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void stateCodesShowOnMainScreenAtOnceOrAfter30ms() {
        Host.allowAndMount();
        Host.serviceForBinding();
        // setup() takes the activity through create, start and resume, so its buttons exist before
        // any state code arrives.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // The wait before the paused screen shows, and the save icon and buttons while recording
        // or paused.
        for (int state : new int[]{2, 3, 8}) {
            a.onStateChanged(state);
            Host.idle();
            if (state == 3) {
                assertEquals("state 3 waits", R.drawable.ic_media_pause, Host.icon(a.btnRecord));
                // Only state 3 is checked for the delay: the pause drawable shows first and
                // switches to the mic drawable after 30 ms.
                Host.idleFor(30);
                assertEquals(R.drawable.ic_mic_white_36dp, Host.icon(a.btnRecord));
            }
            assertEquals("state " + state, R.drawable.ic_save, Host.icon(a.btnSave));
            assertTrue(a.btnFlag.isEnabled());
            assertFalse(a.llSettings.isEnabled());
        }
    }

    @Test
    public void remainingTimeFromFreeSpaceBitRateAndMaxDurationAndTooLittleSpaceRefused() throws Exception {
        Host.allowAndMount();
        RemainingTimeCalculator calc = new RemainingTimeCalculator(app.getSystemService(StorageManager.class), app);
        calc.setBitRate(128000);
        File dir = Environment.getExternalStorageDirectory();
        // Expected seconds are usable bytes times 8 over the bit rate, so 16,000,000 bytes at
        // 128000 bps gives 1000 s. Free space can change during the call, so the result is checked
        // against readings taken before and after it.
        long before = dir.getUsableSpace() * 8 / 128000;
        long seconds = calc.getRemainingTime(true, true);
        long after = dir.getUsableSpace() * 8 / 128000;
        assertTrue(seconds >= Math.min(before, after) && seconds <= Math.max(before, after));
        calc.setMaxDuration(60000);
        // A maximum duration of 60000 caps the answer at 60 seconds, below the free-space figure.
        assertEquals(60, calc.getRemainingTime(true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted the calculator answers -100 instead of a time.
        assertEquals(-100, calc.getRemainingTime(true, true));

        // A volume with no usable space (a path that does not exist reports 0 bytes).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(dir, "full").toPath());
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        // The list is synchronized because the listener may be called from the service's handler
        // thread.
        List<Integer> errors = Collections.synchronizedList(new ArrayList<>());
        service.setErrorListener(errors::add);
        service.prepareRecording(AudioSettings.createParams("audio/*", 5, app), new ArrayList<>(), 100, 0, null);
        Host.await(() -> !errors.isEmpty(), 0);
        // Error code 3 must be the only report, while the service stays in state 1 and holds no
        // file path.
        assertEquals(Collections.singletonList(3), errors);
        assertEquals(1, service.getCurrentState());
        assertNull(service.getCurrentFilePath());
        // Quits the service's handler thread so that it does not outlive the test.
        service.handlerThread.quitSafely();
    }
}
