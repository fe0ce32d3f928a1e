/*
 * Runs the main recording screen: it drives a bound RecordingService and mirrors the service's
 * state in three floating buttons and a waveform view. The service reports state, errors, events
 * and progress through listener callbacks. State changes and errors become Handler messages whose
 * what is the state code (1 idle, 2 recording, 3 paused, 8 resumed), 6 for an error or 7 for a
 * finished save; handleMessage sets the startRecording and listMode flags and picks the matching
 * show*Ui method. When started from the launcher, the activity binds in onResume and unbinds in
 * onStop; when started with another intent action, it also holds a screen-dim wake lock, stops
 * recording when left, unbinds in onDestroy and can finish with the saved Uri as its result.
 */
package com.lorrelor.soundrecorder.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.shuyu.waveview.AudioWaveView;
import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.recorder.RecordingService;
import com.lorrelor.soundrecorder.view.TimerUpdateView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecorder;
import unnamed.AudioSettings;
import unnamed.DisplayUtils;
import unnamed.ErrorMessages;
import unnamed.PolicyDialogListener;
import unnamed.TipDialogs;

/**
 * Implements the four RecordingService listener interfaces and the dialog listener, so
 * attachToService can register this one object for every callback.
 */
public class MainActivity extends AppCompatActivity implements RecordingService.EventListener, RecordingService.ErrorListener, RecordingService.StateListener, RecordingService.ProgressListener, PolicyDialogListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onEvent after a save, which makes showIdleUi pick the ic_list_new icon; cleared when
     * a result with request code 15 arrives.
     */
    public boolean recordingSaved = false;

    @BindView(R.id.ll_top)
    public RelativeLayout rlTop;
    @BindView(R.id.tv_quality)
    public TextView tvQuality;
    @BindView(R.id.recording_status_text)
    public TextView recordingStatusText;
    @BindView(R.id.time)
    public TimerUpdateView timerUpdateView;
    @BindView(R.id.audioWave)
    public AudioWaveView audioWave;
    @BindView(R.id.chronometer)
    public TextView mChronometer;
    @BindView(R.id.btnRecord)
    public FloatingActionButton btnRecord;
    @BindView(R.id.btnFlag)
    public FloatingActionButton btnFlag;
    @BindView(R.id.btnSave)
    public FloatingActionButton btnSave;
    @BindView(R.id.iv_settings)
    public ImageView ivSettings;
    @BindView(R.id.ll_settings)
    public LinearLayout llSettings;
    @BindView(R.id.llRecord)
    public LinearLayout llRecord;

    /**
     * True when the next record press should call prepareRecording rather than pause; the handler
     * sets it false for states 2 and 8 and true for the others.
     */
    public boolean startRecording = true;
    public boolean savedWhileRecording;
    /**
     * True when the save button opens the recording list; false while a recording exists (states
     * 2, 3 and 8), when the same button saves through checkStoragePermission instead.
     */
    public boolean listMode = true;

    /**
     * Set in onServiceConnected; cleared on disconnect, in onStop in launcher mode and in
     * onDestroy in the other mode; onResume binds again whenever it is null.
     */
    public RecordingService recordingService = null;

    /**
     * Decided once in initFromIntent from the intent action; false means the activity was started
     * with some other action and should hand back one recording.
     */
    public boolean runFromLauncher = true;
    /**
     * Holds -1 until incrementUseCount loads and increments the stored count.
     */
    public int useCount = -1;
    /**
     * Replaced in initFromIntent by the intent type when AudioSettings accepts it, then passed to
     * AudioSettings.createParams when recording starts.
     */
    public String mimeType = "audio/*";

    /**
     * Wakelock for not sleeping during recording.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * True if we are in initialization state.
     */
    public boolean initPending = false;

    /**
     * True if pressing the back button.
     */
    public boolean backPressed = false;

    /**
     * True if saving instance state.
     */
    public boolean stateSaved = false;

    /**
     * The quality of current recording.
     */
    public int quality = -1;
    /**
     * Label shown in the waveform view; loadPreferences sets it only for quality 2, 5 or 7, so any
     * other value keeps the previous label, which is null at first.
     */
    public String qualityText = null;
    /**
     * Opened on first use by loadPreferences or incrementUseCount, both using the same file name
     * and mode 0.
     */
    public SharedPreferences prefs = null;

    /**
     * True if we stop the service in onDestroy.
     */
    public boolean stopServiceOnDestroy = false;

    /**
     * True while waiting for a pending save to finish.
     */
    public boolean pendingStart = false;

    /**
     * True if we should have our result set when the
     * service completes a save.
     */
    public boolean setResultAfterSave = true;

    /**
     * True if we want to start the recording.
     */
    public boolean pendingRecord = false;

    /**
     * True if buttons are locked.
     */
    public boolean buttonsLocked = false;

    /**
     * Ringer and preference state.
     */
    public AudioManager audioManager = null;
    /**
     * Ringer mode read by muteRinger before silencing. Its 0 default equals RINGER_MODE_SILENT, so
     * restoreRingerMode does nothing both before any mute and when the ringer was already silent.
     */
    public int savedRingerMode;
    /**
     * True between muteRinger and restoreRingerMode; the show*Ui methods test it so each mute or
     * restore runs once per state change, not on every redraw.
     */
    public boolean ringerMuted = false;
    public boolean muteMode = false;
    /**
     * Read from prefs and passed inverted to setNotificationEnabled.
     */
    public boolean hideNotification = false;
    /**
     * Set true by onRecorderStateChanged for recorder states 2 and 8; while false, showRecordingUi
     * and showRecordingStartedUi call the waveform methods themselves.
     */
    public boolean waveReady=false;
    /**
     * Set true by onRecorderStateChanged for recorder state 3; while false, showPausedUi redraws
     * the timer from the service's progress.
     */
    public boolean wavePaused=false;

    /**
     * Rebuilt by every handled message from the service's current file path.
     */
    public String recordingFileName="";

    public static String getTag() {
        return TAG;
    }

    // Service connection to communicate between activity and service
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            getTag();
            // The cast holds only for a RecordingService.LocalBinder; any other binder throws
            // ClassCastException.
            recordingService = ((RecordingService.LocalBinder) binder).getService();
            attachToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the connection is lost; code that checks recordingService
            // for null then skips its service calls.
            recordingService = null;
        }
    };

    /**
     * Passed to every stop, save, discard, pause and prepare call. A failed result disables the
     * three buttons until a later state message re-enables them through a show*Ui method.
     */
    public RecordingService.StopCallback recordingListener = new RecordingService.StopCallback() {
        @Override
        public void onResult(boolean success) {
            if (!success) {
                disableButtons();
            }
        }
    };

    /**
     * Stops the recording after checking the storage permission.
     */
    public void checkStoragePermission() {
        // Without a bound service there is nothing to save, so the press is dropped.
        if (recordingService == null) return;
        // Runtime permissions exist only from API 23 (M); older versions rely on the grants made
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Asks with request code 4 and returns before saving.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        4);
                return;
            }
        }
        // This listener acts only on failure; a finished save reaches onEvent with event 1.
        recordingService.stopAndSave(recordingListener);
    }

    /**
     * Called when the discard dialog is confirmed.
     */
    public void discardRecording() {
        // Reached from onPositiveClick of the discard dialog; the service may have been unbound in
        // onStop in the meantime.
        if (recordingService != null) {
            recordingService.stopAndDiscard(recordingListener);
        }
    }

    /**
     * Starts or pauses the recording after checking permissions.
     */
    public void toggleRecording() {
        // Gathers every missing permission of the three and asks for all of them in one request
        // with code 1, returning without touching the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionPhone = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int permissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            boolean permissionsRequired = false;
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired = true;
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired = true;
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionPhone != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired = true;
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissionsRequired) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
                return;
            }
        }
        if (recordingService != null) {
            // startRecording is true in the idle, paused and saved states, so prepareRecording is
            // also the call made from paused; in states 2 and 8 it is false and the press pauses
            // instead.
            if (startRecording) {
                // Actually begin recording
                int timerBarWidth = DisplayUtils.dpToPx(this,4);
                int waveMargin = DisplayUtils.dpToPx(this,20);
                // With dpToPx returning 8 and 40 on a 1080 px wide screen, barNumber is (1080 -
                // 80) / 8 = 125; integer division drops any partial bar.
                int barNumber = (DisplayUtils.getScreenWidth(this) - 2*waveMargin)/timerBarWidth;
                // Passes the waveform view's list and the bar count from above; maxSize is
                // narrowed to int and starts at -1.
                recordingService.prepareRecording(
                        AudioSettings.createParams(mimeType, quality, this),
                        audioWave.getRecList(),
                        barNumber, (int)maxSize,
                        recordingListener);
                String str = "[Performance test][SoundRecorder] recording end [" + System.currentTimeMillis() + "]";
            } else {
                //   pauseRecording
                recordingService.pauseRecording(recordingListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 15 clears the flag, so the next idle redraw shows the plain ic_list icon.
        if (requestCode == 15) {
            recordingSaved = false;
        }
    }

    @Override
    public void onBackPressed() {
        String debugLog = "<onBackPressed> start, Activity = " + toString();
        // Tells onPause that this pause follows a back press, so onPause skips its own stop and
        // save; onPause clears the flag again.
        backPressed = true;

        // When started by another app, an active recording is stopped first. The activity finishes
        // at once unless the temp file is still being saved; in that case onEvent finishes it
        // after the save.
        if (!runFromLauncher) {
            if (recordingService != null) {
                // Recording stops first; then a pending temp file decides between finishing now
                // and saving first.
                recordingService.stopRecording(recordingListener);
                if (!recordingService.isRecordingTempFile()) {
                    finish();
                } else {
                    // recording state: onEvent will finish
                    recordingService.stopAndSave(recordingListener);
                }
            } else {
                finish();
            }
            return;
        }
        // Launcher mode leaves any recording with the service and only stores settings before the
        // default back handling.
        if (recordingService != null) {
            recordingService.saveSetting();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_main);
        // Fills the @BindView fields and wires onViewClicked; it must follow setContentView so the
        // views exist.
        ButterKnife.bind(this);
        // An unsupported intent type makes initFromIntent return false; the caller gets
        // RESULT_CANCELED and the activity closes before any service is started.
        if (!initFromIntent()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (!runFromLauncher) {
            // Only the mode started with another action gets a wake lock. It is created here but
            // not acquired; onStateChanged takes it in states 2 and 8.
            PowerManager pman = (PowerManager) getSystemService(Context.POWER_SERVICE);
            String str = "<onCreate> PowerManager == " + pman;
            if (pman != null) {
                wakeLock = pman.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
            }
        }
        AudioSettings.initialize(this);
        // Makes the first onResume call showInitialUi; initializeOnce clears the flag when
        // attachToService runs.
        initPending = true;
        incrementUseCount();
    }

    @Override
    public void onDestroy() {
        String debugLog = "<onDestroy> start, Activity = " + toString();
        // stopServiceOnDestroy comes from onStop and is true only when the service was idle with
        // no temp file and this activity was its state listener, so a recording in progress keeps
        // the service running.
        if (runFromLauncher && stopServiceOnDestroy) {
            stopService(new Intent(this, RecordingService.class));
        }
        if (!runFromLauncher) {
            releaseWakeLock();
            // The launcher flow lets the service go in onStop; this flow does it here.
            if (recordingService != null) {
                // Calls initErrorListener only while isCurrentStateListener still reports this
                // activity.
                if (recordingService.isCurrentStateListener(this)) {
                    recordingService.initErrorListener();
                }
                unbindService(serviceConnection);
                recordingService = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        String debugLog = "<onPause> start, Activity =" + toString();
        // In the mode started with another action, leaving the screen without back stops a
        // recording in state 2 and saves any temp file. Back presses are handled in onBackPressed
        // instead, hence the backPressed test.
        if (!backPressed && recordingService != null && !runFromLauncher) {
            if (recordingService.getCurrentState() == 2) {
                recordingService.stopRecording(recordingListener);
            }
            if (recordingService.isRecordingTempFile()) {
                recordingService.saveRecord();
            }
        }
        // Cleared so the next pause is judged on its own.
        backPressed = false;
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads stored settings after a restore; loadPreferences also pushes them to the service
        // when bound.
        loadPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        String debugLog = "<onResume> start mRunFromLauncher = "
                + runFromLauncher + ", Activity = " + toString();
        // Lets onError post messages again after onSaveInstanceState had blocked them.
        stateSaved = false;

        // Buttons stay disabled until attachToService posts the current state, whose show*Ui
        // method enables them again.
        if (recordingService == null) {
            disableButtons();
            final Intent intent = new Intent(this, RecordingService.class);
            // From API 26 (O) the service must be started as a foreground service. Starting it as
            // well as binding keeps it running after unbind until stopService, as in onDestroy.
            Object service = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? startForegroundService(intent) : startService(intent);
            // startService and startForegroundService return null when no matching service exists.
            if (service == null) {
                finish();
                return;
            }
            if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                // Something serious happened, finish
                finish();
                return;
            }
            // The first resume after onCreate lays out the buttons before the service connects.
            if (initPending) {
                showInitialUi();
            }
        } else {
            // Still bound, for example after a pause without a stop, so listeners are registered
            // again and the current state is posted at once.
            attachToService();
        }
        // Replays a deferred record press once the activity is resumed, then clears the request.
        if (pendingRecord) {
            toggleRecording();
            pendingRecord = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // From here on onError drops errors until onResume clears the flag.
        stateSaved = true;
        if (recordingService != null) {
            recordingService.saveSetting();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        String debugLog = "<onStop> start, Activity = " + toString();
        // Launcher mode unbinds on every stop and decides here whether onDestroy should stop the
        // service.
        if (runFromLauncher) {
            if (recordingService != null) {
                // Idle means state 1 with no temp file; a paused recording (state 3) or a leftover
                // temp file keeps stopServiceOnDestroy false.
                boolean isIdle = recordingService.getCurrentState() == 1
                        && !recordingService.isRecordingTempFile();
                boolean isListener = recordingService.isCurrentStateListener(this);
                String log = "<onStop> isListener = " + isListener;
                if (isListener) {
                    recordingService.initErrorListener();
                }
                unbindService(serviceConnection);
                stopServiceOnDestroy = isIdle && isListener;
                recordingService = null;
            }
        }
        super.onStop();
    }

    @OnClick({R.id.ll_settings, R.id.audioWave, R.id.btnFlag, R.id.btnRecord, R.id.btnSave})
    public void onViewClicked(View view) {
        // disableButtons leaves views disabled, so presses on them and presses during finish are
        // dropped.
        if (isFinishing() || !view.isEnabled()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnRecord:
                // A press that isFastClick reports as too soon after the previous one shows a
                // toast and is dropped.
                if(DisplayUtils.isFastClick()){
                    showToast(R.string.click_short);
                    return;
                }
                toggleRecording();
                break;
            case R.id.btnFlag:
                // Only shows the discard dialog; the discard itself happens in onPositiveClick.
                TipDialogs.TipDialogBuilder builder = TipDialogs.createBuilder(getBaseContext(), getSupportFragmentManager());
                builder.setMessage(R.string.discard_message);
                builder.setNegativeButtonText(R.string.cancel);
                builder.setPositiveButtonText(R.string.button_ok);
                builder.show();
                break;
            case R.id.btnSave:
                // The list needs a bound service; outside list mode the same button saves the
                // current recording.
                if(listMode){
                    if(recordingService==null){
                        Toast.makeText(this,getString(R.string.service_wait),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    RecordingFileList.start(this);
                }else{
                    checkStoragePermission();
                }
                break;
            case R.id.ll_settings:
                if (recordingService != null) {
                    int mCurrentRecorderState = recordingService.getCurrentState();
                    // Settings are only opened while idle
                    if (mCurrentRecorderState == 1) {
                        SettingsActivity.start(this);
                    }
                }
                break;
        }
    }

    /**
     * The isHeld test avoids releasing a lock that is not held, which PowerManager rejects with an
     * exception.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Shows initial ui.
     */
    public final void showInitialUi() {
        // Before the service's state is known, record and save are enabled and discard is not.
        loadAppearance();
        disableButtons();
        btnRecord.setEnabled(true);
        btnFlag.setEnabled(false);
        btnSave.setEnabled(true);
        if (recordingService != null) {
            recordingService.getCurrentState();
        }
    }

    public final void initColorsAndFormat() {
        btnRecord.setColorNormal(getResources().getColor(R.color.primary));
        btnRecord.setColorPressed(getResources().getColor(R.color.primary_dark));
        // timerFormat must be loaded before showIdleUi, showPausedUi or setTimerTextView format
        // with it; attachToService loads it through initializeOnce before posting any state.
        timerFormat = getResources().getString(R.string.timer_format);
    }

    /**
     * Format pattern that takes hours, minutes and seconds as three int arguments.
     */
    public String timerFormat=null;
    public long maxSize=-1;

    /**
     * Loads user preferences.
     */
    public final void loadPreferences() {
        if(prefs==null){
            prefs = getSharedPreferences("sound_recorder_data", 0);
        }
        muteMode=prefs.getBoolean("selected_recording_mute",getResources().getBoolean(R.bool.isMuteMode));
        hideNotification=prefs.getBoolean("selected_recording_notification",getResources().getBoolean(R.bool.isHideNotification));
        prefs.getBoolean("selected_recording_rename",getResources().getBoolean(R.bool.isRename));
        // The key strings are read exactly as written, spelling included; a different key would
        // read the resource default instead.
        quality = prefs.getInt("selected_recording_qulity", getResources().getInteger(R.integer.default_quality));
        prefs.getInt("selected_recording_format", getResources().getInteger(R.integer.default_format));
        // Only quality codes 2, 5 and 7 have a label.
        switch (quality){
            case 2: // high
                qualityText=getString(R.string.high_qulity_text);
                break;
            case 5: // standard
                qualityText=getString(R.string.standard_qulity_text);
                break;
            case 7: // low
                qualityText=getString(R.string.low_qulity_text);
                break;
        }
        // Pushes quality and notification choice to the service, so calling this after binding
        // updates it too.
        if (recordingService != null) {
            recordingService.selectQuality(quality);
            recordingService.setNotificationEnabled(!hideNotification);
        }
    }

    public final void restoreRingerMode() {
        if (savedRingerMode == 0) return;
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int ringerMode = audioManager.getRingerMode();
        // Restores only while the ringer is still silent, so a mode the user changed during
        // recording is kept.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) return;
        audioManager.setRingerMode(savedRingerMode);
    }

    public final void muteRinger() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        savedRingerMode = audioManager.getRingerMode();
        // An already silent ringer needs no change, and the saved 0 later makes restoreRingerMode
        // skip.
        if (savedRingerMode == AudioManager.RINGER_MODE_SILENT) return;
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public final void showIdleUi() {
        // Needs a bound service and a loaded timerFormat; the handler checks the service for null
        // before calling. The timer shows the format with 0, 0 and 0.
        String timerText = String.format(timerFormat, 0, 0, 0);
        audioWave.a(timerText);
        audioWave.setQlityText(qualityText);
        audioWave.invalidate();
        recordingService.getCurrentFilePath();

        btnRecord.setVisibility(View.VISIBLE);
        btnRecord.setImageResource(R.drawable.ic_mic_white_36dp);
        btnRecord.setEnabled(true);
        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setImageResource(R.drawable.ic_cancel_n);
        btnFlag.setEnabled(false);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        llSettings.setEnabled(true);
        ivSettings.setImageResource(R.drawable.ic_setting);

        // After a save the list icon shows its new-recording variant until the flag is cleared.
        if (recordingSaved) {
            btnSave.setImageResource(R.drawable.ic_list_new);
        } else {
            btnSave.setImageResource(R.drawable.ic_list);
        }
        // Idle ends a muted recording, so the ringer mode saved by muteRinger is restored.
        if (muteMode && ringerMuted) {
            ringerMuted = false;
            restoreRingerMode();
        }
        // Lets the error handler know the buttons no longer need a redraw.
        buttonsLocked = false;
    }

    public final void showPausedUi() {
        if(!wavePaused){
            // Splits the service's elapsed seconds; 3725 gives 3725 / 3600 = 1 hour, remainder
            // 125, then 2 minutes and 5 seconds.
            int elapsedSeconds = recordingService.getCurrentProgressInSecond();
            int hours = elapsedSeconds / 3600;
            elapsedSeconds = elapsedSeconds % 3600;
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;
            String timerText = String.format(timerFormat, hours, minutes, seconds);
            audioWave.a(timerText);
            audioWave.setQlityText(qualityText);
            audioWave.invalidate();
            audioWave.b();
        }

        btnRecord.setImageResource(R.drawable.ic_mic_white_36dp);
        btnRecord.setEnabled(true);
        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_cancel);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_save);
        // Pausing also restores the ringer; resuming mutes it again in showRecordingUi or
        // showRecordingStartedUi.
        if (muteMode && ringerMuted) {
            ringerMuted = false;
            restoreRingerMode();
        }
        // Settings open only while idle, so the entry is dimmed while a recording exists.
        llSettings.setEnabled(false);
        ivSettings.setImageResource(R.drawable.ic_setting_light);
        buttonsLocked = false;
    }

    public final void showRecordingUi() {
        if(!waveReady){
            audioWave.invalidate();
            audioWave.b();
        }

        btnRecord.setImageResource(R.drawable.ic_media_pause);
        btnRecord.setEnabled(true);

        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setImageResource(R.drawable.ic_cancel);
        btnFlag.setEnabled(true);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_save);
        // Mutes only once per recording run, keyed on ringerMuted.
        if (muteMode && !ringerMuted) {
            ringerMuted = true;
            muteRinger();
        }
        llSettings.setEnabled(false);
        ivSettings.setImageResource(R.drawable.ic_setting_light);
        buttonsLocked = false;
    }

    /**
     * Draws state 8 (resumed) with the same buttons and muting as state 2.
     */
    public final void showRecordingStartedUi() {
        if(!waveReady){
            audioWave.invalidate();
            audioWave.b();
        }

        btnRecord.setImageResource(R.drawable.ic_media_pause);
        btnRecord.setEnabled(true);

        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setImageResource(R.drawable.ic_cancel);
        btnFlag.setEnabled(true);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_save);
        if (muteMode && !ringerMuted) {
            ringerMuted = true;
            muteRinger();
        }
        llSettings.setEnabled(false);
        ivSettings.setImageResource(R.drawable.ic_setting_light);
        buttonsLocked = false;
    }

    /**
     * Used by the saved message 7 to return to the idle layout.
     */
    public final void refreshIdleUi() {
        showIdleUi();
    }

    public final void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onProgress(int progress) {
        setTimerTextView(progress);
    }

    /**
     * Initializes our local state from the intent.
     *
     * @return True if intent delivered to us were ok.
     */
    public final boolean initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = "<initFromIntent> Intent is " + intent.toString();
            // A null action counts as a launch from the launcher; any action other than the two
            // compared strings switches to the other mode.
            action = intent.getAction();
            if (action == null) {
                runFromLauncher = true;
            } else {
                runFromLauncher = action.equals(Intent.ACTION_MAIN) ||
                        action.equals("com.tw.soundrecorder.MainActivity");
            }
            String type = intent.getType();
            if (type != null) {
                if (AudioSettings.isSupportedMimeType(type)) {
                    mimeType = type;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public final void incrementUseCount() {
        if (prefs == null) {
            prefs = getSharedPreferences("sound_recorder_data", 0);
        }
        // Once the incremented count exceeds show_evaluate_long_time it is not written back; for a
        // limit of 10 and a stored 10, the count becomes 11 and the stored value stays at 10.
        int defaultUseCount = this.getResources().getInteger(R.integer.default_use_time);
        useCount = prefs.getInt("key_use_time", defaultUseCount);
        useCount++;
        if (useCount > this.getResources().getInteger(R.integer.show_evaluate_long_time)) {
            return;
        }
        if (useCount != this.getResources().getInteger(R.integer.show_evaluate_time)) {
            this.getResources().getInteger(R.integer.show_evaluate_long_time);
        }
        prefs.edit().putInt("key_use_time", useCount).apply();
    }

    /**
     * Disable all buttons.
     */
    public final void disableButtons() {
        // Returns early when the views have not been bound yet.
        if (btnRecord == null) return;
        btnRecord.setEnabled(false);
        btnFlag.setEnabled(false);
        btnSave.setEnabled(false);
        // Marks the buttons as locked so the error handler redraws them from the service's state.
        buttonsLocked = true;
    }

    /**
     * Loads the appearance and clears the pending initialization flag.
     */
    public final void initializeOnce() {
        loadAppearance();
        if(initPending){
            initPending = false;
        }
    }

    /**
     * Loads the button colors and the timer format.
     */
    public final void loadAppearance() {
        initColorsAndFormat();
    }

    public final void attachToService() {
        // Registers this activity for errors, events, state changes and progress; this must happen
        // before the state message below so no update is missed.
        recordingService.setErrorListener(this);
        recordingService.setEventListener(this);
        recordingService.setStateChangedListener(this);
        recordingService.setUpdateTimeViewListener(this);
        initializeOnce();
        // The mode started with another action always begins fresh: a running recording is
        // stopped. A leftover temp file is saved without setting a result, and pendingStart makes
        // the handler ignore messages until that save's message 7; otherwise the recorder is
        // reset.
        if (!runFromLauncher) {
            recordingService.stopRecording(recordingListener);
            if (recordingService.isRecordingTempFile()) {
                setResultAfterSave = false;
                recordingService.stopAndSave(recordingListener);
                pendingStart = true;
            } else {
                recordingService.resetRecorder();
            }
        } 
        // Runs after the listeners are set so the stored quality reaches the service.
        loadPreferences();
        // Posts the current state as a message, so the UI is set on the main thread through the
        // same path as later changes.
        handler.sendEmptyMessage(recordingService.getCurrentState());
    }

    /**
     * Posts the error to the handler unless the instance state
     * has been saved.
     *
     * @param errorCode Error detected.
     */
    @Override
    public void onError(int errorCode) {
        String log = "<onError> errorCode = " + errorCode;
        // While stateSaved is true, errors are dropped rather than posted.
        if (!stateSaved) {
            Message msg = null;
            Bundle data = new Bundle(1);
            data.putInt("errorCode", errorCode);
            // Message 6 carries the code in its data under errorCode, which the handler reads back
            // in case 6.
            msg = handler.obtainMessage(6);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * This is where the state of our controls (GUI)
     * is changed.
     *
     * @param newState The value to set the new state
     */
    public final void updateUiForState(int newState) {
        String updateLog = "updateUiAccordingState start : " + newState;
        // States other than 1, 2, 3 and 8 leave the UI as it is.
        switch (newState) {
            case 1: // idle
                showIdleUi();
                break;
            case 3: // paused
                showPausedUi();
                break;
            case 2: // recording
                showRecordingUi();
                break;
            case 8: // resumed
                showRecordingStartedUi();
                break;
        }
        String updateEndLog = "updateUiAccordingState end : " + newState;
    }

    @Override
    public void onStateChanged(int state) {
        // The wake lock is held only in states 2 and 8 and only in the mode started with another
        // action.
        if (!runFromLauncher) {
            if (state == 2
                    || state == 8) {
                acquireWakeLock();
            } else {
                releaseWakeLock();
            }
        }
        // Removing pending messages with the same code first collapses repeats: two reports of
        // state 3 within 30 ms give one redraw. States 2 and 8 post at once, the rest after 30 ms.
        handler.removeMessages(state);
        if (state == 2 || state == 8) {
            handler.sendEmptyMessage(state);
        } else {
            handler.sendEmptyMessageDelayed(state, 30);
        }
    }

    @Override
    public void onRecorderStateChanged(BaseRecorder recorder, int state) {
        // Keyed by the recorder's state codes; it sets the waveReady and wavePaused flags that the
        // show*Ui methods read.
        switch (state) {
            case 1:
                audioWave.c();
                break;
            case 2:
                waveReady = true;
                audioWave.setBaseRecorder(recorder);
                audioWave.b();
                break;
            case 3:
                wavePaused = true;
                audioWave.setPause(true);
                break;
            case 8:
                waveReady = true;
                audioWave.setPause(false);
                break;
        }
    }

    /**
     * Handles state messages from the service on the main thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        // Built during construction without a Looper argument, so it runs on the main thread's
        // looper.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            getTag();
            String log = "<handleMessage> start with msg.what-" + msg.what;
            // Every case reads the service, so messages after unbinding or during finish are
            // dropped.
            if (recordingService == null || isFinishing()) {
                return false;
            }
            if (pendingStart) {
                // Ignore everything until the save has finished
                if (msg.what != 7) {
                    return false;
                }
                // The save has finished, so message 7 is handled below and later messages pass
                // again.
                pendingStart = false;
            }
            String recordingFilePath = recordingService.getCurrentFilePath();
            recordingFileName = "";
            // For "/a/b/rec.wav.tmp" the name becomes "rec.wav"; with no separator lastIndexOf
            // gives -1, so the whole path is kept.
            if (recordingFilePath != null) {
                    recordingFileName = recordingFilePath.substring(
                            recordingFilePath.lastIndexOf(File.separator) + 1, recordingFilePath.length());
                    recordingFileName = recordingFileName.endsWith(".tmp") ? recordingFileName.substring(0, recordingFileName.lastIndexOf(".tmp")) : recordingFileName;
            }
            getTag();
            String updateUiLog = "<updateUi> mRecordingFileNameTextView.setText : " + recordingFileName;

            // what is a service state (1, 2, 3, 8), 6 for an error or 7 for a finished save.
            switch (msg.what) {
                case 1: // idle
                    startRecording = true;
                    showIdleUi();
                    listMode = true;
                    break;
                case 2: // recording
                    savedWhileRecording = false;
                    startRecording = false;
                    listMode = false;
                    showRecordingUi();
                    break;
                case 3: // paused
                    startRecording = true;
                    listMode = false;
                    showPausedUi();
                    break;
                case 7: // saved
                    // A finished save looks like idle, with the list button active, plus a toast.
                    startRecording = true;
                    listMode = true;
                    refreshIdleUi();
                    showToast(R.string.tell_save_record_success);
                    break;
                case 6: // error
                    // As the service's state is now: a recording still going on (2 or 8) pauses
                    // on the next press, and save saves a recording (2, 3 or 8).
                    int current = recordingService.getCurrentState();
                    // For example, state 3 gives startRecording true and listMode false; state 1
                    // gives both true.
                    startRecording = current != 2 && current != 8;
                    listMode = current != 2 && current != 3 && current != 8;
                    int errorCode = msg.getData().getInt("errorCode");
                    ErrorMessages.showError(MainActivity.this, errorCode);
                    if (recordingService != null) {
                        // Here use this state code to update ui
                        if (buttonsLocked) {
                            updateUiForState(recordingService.getCurrentState());
                        }
                    }
                    break;
                // Resumed recording: the next press pauses and save stores the recording.
                case 8:
                    startRecording = false;
                    showRecordingStartedUi();
                    listMode = false;
                    break;
            }
            // Returning true marks the message handled, so no other handler method runs.
            return true;
        }
    });

    /**
     * showToast
     *
     * @param id resId
     */
    public final void showToast(int id) {
        Toast mToast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        // Places the toast three fifths of the screen height below the top; a 2000 px tall screen
        // gives a 1200 px offset.
        int xOffset = 0, yOffset = DisplayUtils.getScreenHeight(this)*3/5;
        mToast.setGravity(Gravity.TOP, xOffset, yOffset);
        mToast.show();
    }

    /**
     * recordingEvent called after recording is finished.
     *
     * @param event Describes the event in progress.
     */
    @Override
    public void onEvent(int event) {
        // Events from the service: 2 is cancel, 1 is save; event 3 and unknown codes change
        // nothing.
        switch (event) {
            case 2: // cancel
                if (runFromLauncher) {
                    // Launcher mode resets the recorder and redraws from the new state.
                    recordingService.resetRecorder();
                    handler.sendEmptyMessage(recordingService.getCurrentState());
                } else {
                    recordingService.resetRecorder();
                    String log = "<onEvent> Activity = " + toString();
                    // The other mode finishes without calling setResult, so the caller receives
                    // the default RESULT_CANCELED.
                    finish();
                }
                break;
            case 1: // save
                recordingSaved = true;
                Uri recordUri = recordingService.getSavedUri();
                if (recordUri != null) {
                    // Message 7 is posted only when the service reports a saved Uri.
                    handler.sendEmptyMessage(7);
                }
                if (!runFromLauncher) {
                    String log = "<onEvent> mSetResultAfterSave = " + setResultAfterSave;
                    // False only for the leftover save started in attachToService; the flag is
                    // then set back so the next save returns its Uri.
                    if (setResultAfterSave) {
                        // Here show that file has been saved
                        setResult(RESULT_OK, new Intent().setData(recordUri)
                                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        String log2 = "<onEvent> Activity = " + toString();
                        finish();
                    } else {
                        setResultAfterSave = true;
                    }
                }
                // Resets the recorder for the next run and redraws from the resulting state.
                recordingService.resetRecorder();
                handler.sendEmptyMessage(recordingService.getCurrentState());
                String str = "[Performance test][SoundRecorder] recording save end [" + System.currentTimeMillis() + "]";
                break;
            case 3:
                break;
            default:
                String defaultLog = "<onEvent> event out of range, event code = " + event;
                break;
        }
    }

    @Override
    public void onPositiveClick(int id) {
        discardRecording();
    }

    @Override
    public void onNegativeClick(int id) {

    }

    @Override
    public void onNeutralClick(int id){

    }
    
    public final void setTimerTextView(int elapsedSeconds) {
        // In the same units as getCurrentProgressInSecond. For example, 59 gives 0, 0 and 59,
        // and 3600 gives 1, 0 and 0.
        int hours = elapsedSeconds / 3600;
        // The remainder after whole hours is split into minutes and seconds.
        elapsedSeconds = elapsedSeconds % 3600;
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;

        String timerText = String.format(timerFormat, hours, minutes, seconds);
        audioWave.a(timerText);
    }
}
