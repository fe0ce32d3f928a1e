package com.lorrelor.soundrecorder.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrelor.soundrecorder.Host;
import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.recorder.RecordingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.DisplayUtils;
import unnamed.RecordingThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification, another app's request, focus loss, RecorderActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecordingService service;

    @Before
    public void setUp() {
        Host.allowAndMount();
        Host.mediaStore();
        DisplayUtils.lastClickTime = -1;
        Host.sineMicrophone();
        service = Host.serviceForBinding();
    }

    @After
    public void tearDown() throws InterruptedException {
        RecordingThread encoder = service.recorder.recordingThread;
        service.recorder.reset();
        if (encoder != null) {
            encoder.join(3000);
        }
        service.handlerThread.quitSafely();
    }

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.idleFor(100); // the bound service's first states (idle ones wait 30 ms)
        return activity;
    }

    private void record(MainActivity activity) throws InterruptedException {
        DisplayUtils.lastClickTime = -1;
        Host.click(activity.btnRecord);
        Host.await(() -> service.getCurrentState() == 2 && !activity.listMode, 10);
    }

    private View notificationView() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n == null || n.contentView == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    private boolean shown(int id) {
        View v = notificationView();
        return v != null && v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void notificationShowsFileAndItsIntentsPauseAndResume() throws Exception {
        record(start(null));
        Host.await(() -> shown(R.id.btn_pause), 10);
        View n = notificationView();
        String name = new File(service.getCurrentFilePath()).getName();
        assertEquals(name.substring(0, name.length() - 4), ((TextView) n.findViewById(R.id.file_name)).getText().toString());
        assertEquals(View.GONE, n.findViewById(R.id.btn_goon_record).getVisibility());

        service.onStartCommand(new Intent("pause"), 0, 1);
        Host.await(() -> service.getCurrentState() == 3 && shown(R.id.btn_goon_record), 10);
        assertEquals(View.GONE, notificationView().findViewById(R.id.btn_pause).getVisibility());

        service.onStartCommand(new Intent("goon record"), 0, 1);
        Host.await(() -> service.getCurrentState() == 8 && shown(R.id.btn_pause), 10);
        // The resumed recording pauses and resumes from the notification too.
        service.onStartCommand(new Intent("pause"), 0, 1);
        Host.await(() -> service.getCurrentState() == 3 && shown(R.id.btn_goon_record), 10);
        service.onStartCommand(new Intent("goon record"), 0, 1);
        Host.await(() -> service.getCurrentState() == 8 && shown(R.id.btn_pause), 10);
        // Stop ends the recording and saves it.
        String temp = service.getCurrentFilePath();
        service.onStartCommand(new Intent("stop"), 0, 1);
        awaitSaved(temp);
        assertEquals(1, service.getCurrentState());
    }

    @Test
    public void recordSoundRequestReturnsSavedUriAndOtherTypeIsCancelled() throws Exception {
        MainActivity video = Robolectric.buildActivity(MainActivity.class,
                new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setType("video/mp4")).create().get();
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());

        MainActivity activity = start(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setType("audio/*"));
        record(activity);
        Host.click(activity.btnSave);
        Host.await(activity::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertEquals(service.getSavedUri(), uri);
        try (Cursor row = app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).endsWith(".mp3") && new File(row.getString(0)).length() > 0);
        }
    }

    private void awaitSaved(String temp) throws InterruptedException {
        File mp3 = new File(temp.substring(0, temp.length() - 4));
        Host.await(() -> service.getCurrentFilePath() == null && mp3.length() > 0 && !new File(temp).exists(), 10);
        // The save's report to the main screen ends on the service's thread: wait for it to be done.
        Host.awaitServiceThread(service, 10);
        Host.idleFor(100);
    }

    @Test
    public void focusLossAndMusicPauseCommandStopAndSave() throws Exception {
        MainActivity activity = start(null);
        record(activity);
        String temp = service.getCurrentFilePath();
        shadowOf(service.audioManager).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        awaitSaved(temp);

        record(activity);
        String second = service.getCurrentFilePath();
        app.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
        awaitSaved(second);
    }

    @Test
    public void recorderActivityRecordStartsRecorderAndWaveOnItsTempFile() throws Exception {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        Host.click(activity.btnRecord);
        Host.await(() -> activity.audioWave.started, 10);
        assertEquals(2, activity.recorder.state);
        File temp = new File(activity.recorder.currentFilePath);
        assertTrue(temp.getPath().endsWith(".mp3.tmp"));
        assertEquals("SoundRecorder", temp.getParentFile().getName());
        assertEquals(temp, activity.recorder.recordingThread.file);
        Host.await(() -> temp.length() > 0, 10);
        RecordingThread encoder = activity.recorder.recordingThread;
        activity.recorder.stopRecording(null);
        encoder.join(3000);
    }

    @Test
    public void recorderActivityShowsErrorsRecordsAgainAfterARelease() throws Exception {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.click(activity.btnRecord);
        assertEquals(app.getString(R.string.error_storage_not_mounted), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.click(activity.btnRecord);
        Host.await(() -> activity.recorder.state == 2, 10);
        // Released while recording, as its file watcher does: the reader ends, the next start
        // records (called directly: a start leaves the activity's buttons disabled).
        RecordingThread first = activity.recorder.recordingThread;
        activity.recorder.releaseRecorder();
        first.join(3000);
        // A microphone whose reads fail ends that recording, and its encoder closes the file.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        activity.startRecording();
        assertEquals(2, activity.recorder.state);
        RecordingThread second = activity.recorder.recordingThread;
        assertTrue(second != first);
        second.join(3000);
        assertTrue(second.finished && !activity.recorder.isRecording);
    }
}
