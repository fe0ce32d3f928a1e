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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules issue 3's jobs rest on: state codes, remaining time, pause length, error messages. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void stateCodesShowOnMainScreenAtOnceOrAfter30ms() {
        Host.allowAndMount();
        Host.serviceForBinding();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        int pause = R.drawable.ic_media_pause, mic = R.drawable.ic_mic_white_36dp;
        // state, record icon, save icon, flag enabled, settings enabled, next press starts, list mode
        int[][] rows = {{2, pause, R.drawable.ic_save, 1, 0, 0, 0}, {3, mic, R.drawable.ic_save, 1, 0, 1, 0},
                {8, pause, R.drawable.ic_save, 1, 0, 0, 0}, {1, mic, R.drawable.ic_list, 0, 1, 1, 1}};
        for (int[] r : rows) {
            a.onStateChanged2(r[0]);
            Host.idle();
            if (r[0] == 3 || r[0] == 1) {
                assertEquals("state " + r[0] + " waits", pause, Host.icon(a.btnRecord));
                Host.idleFor(30);
            }
            assertEquals("state " + r[0], r[1], Host.icon(a.btnRecord));
            assertEquals(r[2], Host.icon(a.btnSave));
            assertEquals(r[3] == 1, a.btnFlag.isEnabled());
            assertEquals(r[4] == 1, a.llSettings.isEnabled());
            assertEquals(r[5] == 1, a.startRecording);
            assertEquals(r[6] == 1, a.listMode);
        }
    }

    @Test
    public void remainingTimeFromFreeSpaceBitRateAndMaxDurationAndTooLittleSpaceRefused() throws Exception {
        Host.allowAndMount();
        RemainingTimeCalculator calc = new RemainingTimeCalculator(app.getSystemService(StorageManager.class), app);
        calc.setBitRate(128000);
        File dir = Environment.getExternalStorageDirectory();
        long before = dir.getUsableSpace() * 8 / 128000;
        long seconds = calc.getRemainingTime(true, true);
        long after = dir.getUsableSpace() * 8 / 128000;
        assertTrue(seconds >= Math.min(before, after) && seconds <= Math.max(before, after));
        calc.setMaxDuration(60000);
        assertEquals(60, calc.getRemainingTime(true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(-100, calc.getRemainingTime(true, true));

        // A volume with no usable space (a path that does not exist reports 0 bytes).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(dir, "full").toPath());
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        List<Integer> errors = Collections.synchronizedList(new ArrayList<>());
        service.setErrorListener(errors::add);
        service.prepareRecording(AudioSettings.createParams("audio/*", 5, app), new ArrayList<>(), 100, 0, null);
        Host.await(() -> !errors.isEmpty(), 0);
        assertEquals(Collections.singletonList(3), errors);
        assertEquals(1, service.getCurrentState());
        assertNull(service.getCurrentFilePath());
        service.handlerThread.quitSafely();
    }

    @Test
    public void pausedTimeIsNotCountedInProgressOrLength() throws Exception {
        Host.allowAndMount();
        Host.sineMicrophone();
        RecordingService s = Robolectric.buildService(RecordingService.class).create().get();
        AudioSettings.AudioParams params = AudioSettings.createParams("audio/*", 5, app);
        s.prepareRecording(params, new ArrayList<>(), 100, 0, null);
        Host.await(() -> s.getCurrentState() == 2, 0);
        Host.idleFor(1000);
        assertEquals(1000, s.recorder.getCurrentProgress());
        s.pauseRecording(null);
        assertEquals(3, s.getCurrentState());
        Host.idleFor(5000);
        assertEquals(1000, s.recorder.getCurrentProgress());
        s.prepareRecording(params, new ArrayList<>(), 100, 0, null);
        Host.await(() -> s.getCurrentState() == 8, 0);
        Host.idleFor(1000);
        assertEquals(2000, s.recorder.getCurrentProgress());
        s.stopRecording(null);
        Host.await(() -> s.getCurrentState() == 1, 0);
        assertEquals(2000, s.recordDuration);
        s.handlerThread.quitSafely();
    }

    @Test
    public void errorCodesGiveDistinctMessages() {
        Set<String> texts = new HashSet<>();
        for (int code : new int[]{1, 3, 4, 6, 10, 11, 14, 100, 99}) {
            ErrorMessages.showError(app, code);
            String text = ShadowToast.getTextOfLatestToast();
            assertFalse(text.isEmpty());
            texts.add(text);
        }
        assertEquals(9, texts.size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("99"));
    }
}
