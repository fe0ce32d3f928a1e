/*
 * The recording screen. onCreate binds the layout, initialises AudioSettings and builds an
 * AudioRecorder from the audio and storage services, registering itself for state and error
 * callbacks. Tapping the record button checks runtime permissions and, once all are granted,
 * starts recording with parameters from AudioSettings, the wave view's list and the screen width
 * in dp. Recorder callbacks become messages on handler, so state changes and errors are handled on
 * the thread that created the activity. A failed stop disables the record, flag and save buttons.
 */
package com.lorrelor.soundrecorder.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.shuyu.waveview.AudioWaveView;
import com.lorrelor.soundrecorder.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioRecorder;
import unnamed.AudioSettings;
import unnamed.DisplayUtils;
import unnamed.ErrorMessages;

public class RecorderActivity extends AppCompatActivity implements AudioRecorder.StateListener {
    public static final String TAG = RecorderActivity.class.getSimpleName();
    /**
     * Stays -1 unless set elsewhere. It is passed to startRecording after an int cast, so a value
     * above Integer.MAX_VALUE would wrap.
     */
    public long maxLength = -1;
    /**
     * The MIME type passed to AudioSettings.createParams for each recording.
     */
    public String mimeType = "audio/*";
    /**
     * When true, onError drops every error before it reaches the handler.
     */
    public boolean suppressErrors = false;
    /**
     * Stays -1 until initRecorder reads it from AudioSettings.
     */
    public int recordId = -1;
    @BindView(R.id.ll_settings)
    public LinearLayout llSettings;
    @BindView(R.id.audioWave)
    public AudioWaveView audioWave;
    @BindView(R.id.btnFlag)
    public FloatingActionButton btnFlag;
    @BindView(R.id.btnRecord)
    public FloatingActionButton btnRecord;
    @BindView(R.id.btnSave)
    public FloatingActionButton btnSave;
    @BindView(R.id.llRecord)
    public LinearLayout llRecord;
    @BindView(R.id.chronometer)
    public Chronometer mChronometer;
    @BindView(R.id.tv_quality)
    public TextView tvQuality;
    @BindView(R.id.recording_status_text)
    public TextView recordingStatusText;
    /**
     * This field and storageManager stay null until initRecorder fetches the system services in
     * onCreate.
     */
    public AudioManager audioManager = null;
    public AudioRecorder recorder;
    public StorageManager storageManager = null;
    /**
     * Runs on the thread that created the activity. what == 2 starts the wave and 6 shows the
     * error in its "errorCode"; every message counts as handled.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 2) {
                audioWave.b();
            } else if (msg.what == 6) {
                ErrorMessages.showError(RecorderActivity.this, msg.getData().getInt("errorCode"));
            }
            return true;
        }
    });

    /**
     * Only a failed stop is acted on; a successful stop leaves the buttons as they are.
     */
    public AudioRecorder.StopListener recordCallback = new AudioRecorder.StopListener() {
        @Override
        public void onStopRequested(boolean success) {
            if (!success) {
                RecorderActivity.onRecordFailed(RecorderActivity.this);
            }
        }
    };

    public static void onRecordFailed(RecorderActivity activity) {
        activity.disableRecordButtons();
    }


    /**
     * The recorder takes this activity as its state listener, so onStateChanged and onError can
     * arrive only after this call.
     */
    private void initRecorder() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        recorder = new AudioRecorder(this, storageManager, audioManager);
        recorder.setStateListener(this);
        recordId = AudioSettings.getRecordId();
    }

    /**
     * 录音监听器、状态监听回调
     *
     * @param error an error code
     */
    @Override
    public void onError(int error) {
        String errorMessage = "<onError> errorCode = " + error;
        if (suppressErrors) {
            return;
        }

        // The code travels in the message bundle under "errorCode", the key the handler reads
        // back. Posting it makes showError run on the handler's thread instead of the caller's.
        Bundle bundle = new Bundle(1);
        bundle.putInt("errorCode", error);
        Message errorMessageToSend
                = handler.obtainMessage(6);
        errorMessageToSend.setData(bundle);
        handler.sendMessage(errorMessageToSend);
    }

    public final void disableRecordButtons() {
        // btnRecord is null before binding and after unbind. Checking only this one relies on the
        // binding setting and clearing all three buttons together.
        if (btnRecord == null) {
            return;
        }
        btnRecord.setEnabled(false);
        btnFlag.setEnabled(false);
        btnSave.setEnabled(false);
    }

    public void startRecording() {
        // Runtime checks apply only from API 23; older versions go straight to recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionRecord = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int permissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            boolean mNeedRequest = false;
            // Every missing permission among write, read and record is collected, so one request
            // covers them all. For example, if only RECORD_AUDIO is missing, the request array has
            // one item.
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                mNeedRequest = true;
            }
            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                mNeedRequest = true;
            }
            if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
                mNeedRequest = true;
            }

            // Returns without recording. Request code 1 identifies this request in the permission
            // result callback.
            if (mNeedRequest) {
                requestPermissions(listPermissionsNeeded
                                .toArray(new String[listPermissionsNeeded.size()]),
                        1);//自定义的code
                return;
            }
        }
        // width is the screen width in dp: the pixel width divided by the pixel size of one dp.
        // For example, 1080 px at 3 px per dp gives 360. Integer division drops any remainder.
        int dp = DisplayUtils.dpToPx(this, 1);
        int width = DisplayUtils.getScreenWidth(this) / dp;
        recorder.startRecording(this, AudioSettings.createParams(mimeType, recordId, this), (int) maxLength,
                audioWave.getRecList(), width, recordCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before bind, and AudioSettings.initialize runs before initRecorder,
        // which reads the record id from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        AudioSettings.initialize(this);
        initRecorder();
    }

    @OnClick({R.id.ll_settings, R.id.btnFlag, R.id.btnRecord, R.id.btnSave, R.id.audioWave})
    public void onViewClicked(View view) {
        // Ignores clicks while the activity is finishing, and clicks on views made disabled, for
        // example by disableRecordButtons.
        if (isFinishing()) {
            return;
        }
        if (!view.isEnabled()) {
            return;
        }
        // Only btnRecord has an action; the other four bound views fall through the switch.
        switch (view.getId()) {
            case R.id.btnRecord:
                startRecording();
                break;
        }
    }

    /**
     * 状态监听回调
     *
     * @param state the new state
     */
    @Override
    public void onStateChanged(int state) {
        // The state number becomes the message's what, so the handler reacts to it on its own
        // thread. A state with no branch there is consumed with no effect.
        handler.sendEmptyMessage(state);
    }
}
