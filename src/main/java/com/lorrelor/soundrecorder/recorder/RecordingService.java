/*
 * Runs audio recording and playback for the app as a started and bound Android service, and keeps
 * a notification in the foreground while either is active. Public methods, called by bound clients
 * or by taps on the notification buttons, queue a message on a background HandlerThread, and
 * ServiceHandler runs the matching do method there to drive AudioRecorder2 and AudioPlayer. Those
 * objects report back through onStateChanged, onError and onInfo, which update the single
 * currentState field, notify the registered listeners, start or stop the main-thread progress
 * loops and rebuild the notification. A recording lives in a temp-suffixed file watched by a
 * FileObserver. Saving renames it, inserts it into MediaStore and rescans it, and discarding
 * deletes it; loss of audio focus, storage removal and music pause broadcasts can stop the current
 * work.
 */
package com.lorrelor.soundrecorder.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.activities.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AudioPlayer;
import unnamed.AudioRecorder2;
import unnamed.AudioSettings;
import unnamed.BaseRecorder;
import unnamed.ErrorMessages;
import unnamed.MediaUtils;
import unnamed.RemainingTimeCalculator;

/**
 * Serves as the listener for its own AudioPlayer and AudioRecorder2 and as the media scanner
 * client, so every callback from those objects lands in this instance and changes the fields
 * below; most fields are public and are read or written from both the service thread and the main
 * thread.
 */
public class RecordingService extends Service
            implements AudioPlayer.PlayerListener,
            AudioRecorder2.RecorderListener,
            MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Marks an unsaved recording: isDiscardEnable, isRecordingTempFile and resetRecorder treat a
     * path ending in this suffix as deletable, and renameTempFile strips it to get the final name.
     */
    private static final String TEMP_FILE_EXTENSION = ".tmp";

    // states reported by the recorder and the player
    private static final int STATE_IDLE = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_PAUSE_RECORDING = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSE_PLAYING = 5;
    /**
     * Handled everywhere like STATE_RECORDING for stop, pause and the UI loop; the recorder's and
     * player's reported states are stored and compared against these values directly, so the
     * numbering has to match theirs.
     */
    private static final int STATE_WAITING = 8;

    /**
     * Bound to handlerThread's looper; every queued operation goes through it, so operations run
     * one at a time in the order they were sent.
     */
    public ServiceHandler serviceHandler;
    public String currentFilePath = null;
    public String savedFilePath = null;
    /**
     * Both start at -1. recordDuration is also overwritten with the player's length when playback
     * starts, and fileDuration is the length written to the media store.
     */
    public long recordDuration = -1, fileDuration = -1;

    public interface ProgressListener{
        public void onProgress(int progress);
    }
    public ErrorListener errorListener = null;
    public ErrorListener playErrorListener = null;
    public StateListener stateListener = null;
    public StateListener playStateListener = null;
    public EventListener eventListener = null;
    public ProgressListener updateTimeViewListener = null;
    public ProgressListener playUpdateTimeListener = null;
    /**
     * When false, updateNotification drops the foreground notification instead of building one.
     */
    public boolean notificationEnabled = true;

    private static final SimpleDateFormat time_formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());

    public SharedPreferences preferences = null;
    /**
     * Built with the no-argument constructor while the service object is constructed, so it posts
     * to the main thread; the UI loops and the default error toasts run there.
     */
    public final Handler mainHandler = new Handler();
    public AudioManager audioManager = null;
    public StorageManager storageManager = null;
    public AudioRecorder2 recorder = null;
    public AudioPlayer player = null;
    public RemainingTimeCalculator storageChecker = null;
    /**
     * Params of the last recording attempt, kept even when the start fails; reused when the
     * notification resumes a paused recording and for the MIME type written by addToMediaDb.
     */
    public AudioSettings.AudioParams activeRecordParams = null;
    public MediaScannerConnection mediaScanner = null;
    /**
     * Media store URI of the last successful save, set by doSaveRecord.
     */
    public Uri savedUri = null;
    /**
     * Shared by recording and playback: whichever of the recorder or the player last reported a
     * state overwrites it, so it tracks only the side that reported most recently.
     */
    public int currentState = STATE_IDLE;

    public BroadcastReceiver mediaReceiver = null, configReceiver = null;

    /**
     * Copies of prepareRecording's arguments, read later by startRecording on the service thread
     * and reused by the notification's resume-record action.
     */
    public AudioSettings.AudioParams recordParams;
    public int sampleRate;
    public ArrayList<Short> samples;
    public int bufferSize;

    /**
     * True after updateNotification has called startForeground; the idle transitions check it so
     * the notification is removed only when one is showing.
     */
    public boolean inForeground = false;

    public FileWatcher fileWatcher = null;
    /**
     * Created lazily on the main looper by setCurrentFilePath; its only job is to reset the
     * recorder when the watcher reports that the file was deleted, moved or had its attributes
     * changed.
     */
    public Handler fileEventHandler = null;

    public AudioManager.OnAudioFocusChangeListener focusListener = null;
    /**
     * Mirrors whether this service currently holds audio focus; requestAudioFocus sets it and
     * focusListener and releaseAudioFocus clear it.
     */
    public boolean hasAudioFocus = false;

    /**
     * Hands bound clients in the same process this service instance directly, so they call its
     * public methods without IPC.
     */
    public class LocalBinder extends Binder {
        public RecordingService getService() {
            return RecordingService.this;
        }
    }
    public LocalBinder binder = new LocalBinder();

    /**
     * -1 means no quality has been chosen, and saveSetting then leaves the stored value untouched.
     */
    public int selectedQuality = -1;

    /**
     * Rebuilt on every updateNotification call and filled in by updateRemoteViews.
     */
    public RemoteViews notificationViews = null;
    public HandlerThread handlerThread = null;

    /**
     * True only while doSaveRecord renames and registers a temp file; while it is set,
     * isDiscardEnable reports false and stopAndSave returns at once, so a second save is not
     * queued during the first.
     */
    public boolean recoveringFile = false;

    /**
     * Latest storage estimate from storageChecker; updateUiRunnable stops the recording once it
     * reaches zero or less.
     */
    public long remainingTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        recorder = new AudioRecorder2(this.getApplicationContext(), storageManager, this);
        player = new AudioPlayer(this, this);
        mediaScanner = new MediaScannerConnection(this.getApplicationContext(), this);
        focusListener = new AudioManager.OnAudioFocusChangeListener(){
            @Override
            public void onAudioFocusChange(int focusChange) {
                // A duckable transient loss matches neither branch and is ignored; only a full or
                // transient loss stops work.
                if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
                    hasAudioFocus = true;
                }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                    hasAudioFocus = false;
                    if(currentState == STATE_RECORDING
                            || currentState == STATE_PAUSE_RECORDING
                            || currentState == STATE_WAITING){
                        recordStop();
                    } else if(currentState == STATE_PLAYING){
                        playerStop();
                    }
                    // Checked now, before the queued stop has run, so it still sees the path of
                    // the file being recorded; the save is queued behind the stop on the same
                    // thread.
                    if(isDiscardEnable()){
                        saveRecord();
                    }
                }
            }
        };
        registerAllReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("goon play");
        intentFilter.addAction("goon record");
        intentFilter.addAction("pause");
        intentFilter.addAction("stop");

        handlerThread = new HandlerThread("RecorderServiceHandler");
        handlerThread.start();
        serviceHandler = new ServiceHandler(handlerThread.getLooper());
        // Created in onCreate on the main thread, so the toasts requested through sendMessage and
        // sendPlayerMessage appear there; its what codes are separate from the MSG_ codes of
        // serviceHandler.
        messageHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == NOT_AVAILABLE_ACTION) {
                    Toast.makeText(getApplicationContext(), R.string.not_available,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == RECEIVE_AUDIO_SAVE_SUCCESS_ACTION) {
                    Toast.makeText(getApplicationContext(),
                            R.string.tell_save_record_success,
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        saveSetting();
        unregisterAllReceiver();
        // Lets go of the file watcher, the microphone, the player and audio focus.
        releaseFileWatcher();
        recorder.reset();
        player.reset();
        releaseAudioFocus();
        if(serviceHandler != null){
            // Quitting the looper discards any operations still queued on the service thread, so
            // they are not run after teardown.
            serviceHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same LocalBinder instance.
        return binder;
    }

    /**
     * Codes passed to errorListener and playErrorListener. The recorder's and player's own error
     * codes go through the same listeners unchanged, and the default listeners hand every code to
     * ErrorMessages.showError.
     */
    private static final int ERROR_REMOVED_ON_RECORDING = 1;
    private static final int ERROR_NOT_ENOUGH_SPACE = 3;
    private static final int ERROR_STORAGE_NOT_MOUNTED = 4;
    private static final int ERROR_RECORDER_RESET_FAILED = 6;
    private static final int ERROR_REMOVED_ON_PLAYING = 14;
    private static final int ERROR_INVALID_STATE = 100;

    public interface ErrorListener{
        public void onError(int error);
    }

    /**
     * Reported when the media store insert yields no URI or when the temp file could not be
     * renamed.
     */
    private static final int RECORDING_FILE_NOT_FOUND = 11;

    /**
     * what codes for ServiceHandler; each public operation posts one of these, and the matching do
     * method runs on the service thread.
     */
    private static final int MSG_RECORD = 0;
    private static final int MSG_PAUSE_RECORD = 1;
    private static final int MSG_STOP_RECORD = 2;
    private static final int MSG_PLAY_FILE = 3;
    private static final int MSG_PAUSE_PLAY = 4;
    private static final int MSG_GO_ON_PLAY = 5;
    private static final int MSG_STOP_PLAY = 6;
    private static final int MSG_SAVE_RECORD = 7;
    private static final int MSG_DISCARD_RECORD = 8;
    /**
     * what codes for messageHandler only; values 1 and 2 also appear among the MSG_ codes, but the
     * two handlers keep separate queues, so they never mix.
     */
    private static final int NOT_AVAILABLE_ACTION = 1;
    private static final int RECEIVE_AUDIO_SAVE_SUCCESS_ACTION = 2;
    public Handler messageHandler;

    public void setPlayErrorListener(ErrorListener errorListener){
        this.playErrorListener = errorListener;
    }

    /**
     * Restores the default error path, which shows a toast through ErrorMessages, and drops the
     * event, state and time listeners so that later recorder events reach no client.
     */
    public void initErrorListener(){
        this.errorListener = new ErrorListener(){
            @Override
            public void onError(int error) {
                // onError can be called from the service thread, so the toast is posted to
                // mainHandler on the main thread.
                mainHandler.post(new Runnable() {
                    public void run() {
                        ErrorMessages.showError(getApplicationContext(), error);
                    }
                });
            }
        };
        this.eventListener = null;
        this.stateListener = null;
        this.updateTimeViewListener = null;
    }

    /**
     * Playback counterpart of initErrorListener: installs the toast error listener and clears the
     * playback state and time listeners.
     */
    public void initPlayErrorListener(){
        this.playErrorListener = new ErrorListener(){
            @Override
            public void onError(int error) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        ErrorMessages.showError(getApplicationContext(), error);
                    }
                });
            }
        };
        this.playStateListener = null;
        this.playUpdateTimeListener = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26, so on older versions the empty id is passed to the
        // builder.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_service";
            String channelName = "My Background Service";
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(channelId, channelName);
        }
        startForeground(1, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setContentTitle(getString(R.string.app_name)).setPriority(NotificationCompat.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE).build());

        if(intent == null) {
            return START_STICKY;
        }
        String action = intent.getAction();
        if(action == null) {
            return START_STICKY;
        }
        if(action.equals("goon record")) {
            if(currentState == STATE_PAUSE_RECORDING) {
                // prepareRecording sees STATE_PAUSE_RECORDING and queues MSG_RECORD, and
                // startRecording turns that into a resume using the stored params and buffer.
                prepareRecording(activeRecordParams, samples, bufferSize, sampleRate,null);
            }
        }else if(action.equals("goon play")) {
            if(currentState == STATE_PAUSE_PLAYING) {
                playerGoon();
            }
        } else if(action.equals("pause")) {
            if(currentState == STATE_RECORDING || currentState == STATE_WAITING) {
                recordPause();

            }else if(currentState == STATE_PLAYING) {
                playerPause();

            }
        } else if (action.equals("stop")) {
            if(currentState == STATE_RECORDING
                    || currentState == STATE_PAUSE_RECORDING
                    ||currentState == STATE_WAITING) {
                // Stops the recording and saves its file, as the main screen's save does.
                stopAndSave(null);
            }else if (currentState == STATE_PLAYING ||
                    currentState == STATE_PAUSE_PLAYING) {
                playerStop();
            }
        }
        return START_STICKY;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPlayEventListener(EventListener eventListener) { }

    public interface EventListener{
        public void onEvent(int what);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface StopCallback {
        public void onResult(boolean isDiscard);
    }


    /**
     * Unless a recording is already running or waiting, tells the callback false (meaning no
     * discard), stores the arguments in fields and queues MSG_RECORD, so startRecording later runs
     * on the service thread with them.
     */
    public void prepareRecording(
            AudioSettings.AudioParams params, ArrayList<Short> samples, int size, int sampleRate, StopCallback callback ) {
        // 녹음 중이면 무시
        if (this.currentState == STATE_RECORDING ||
                this.currentState == STATE_WAITING ){
            return;
        }

        if(callback!=null){
            callback.onResult(false);
        }
        this.recordParams = params;
        this.sampleRate = sampleRate;
        this.samples = samples;
        this.bufferSize = size;
        sendServiceMessage(MSG_RECORD);
    }

    /**
     * Every public operation funnels through here, so the operations are processed one at a time
     * in the order they were submitted.
     */
    public final void sendServiceMessage(int action){
        serviceHandler.removeCallbacks(handlerThread);
        serviceHandler.sendEmptyMessage(action);
    }

    /**
     * Besides posting the toast message, returns the recording side to idle: duration 0, no
     * current file (which also stops the file watcher) and STATE_IDLE reported to stateListener.
     */
    public final void sendMessage(int Action){
        messageHandler.removeMessages(Action); // 以前存在的相同消息移除，保证执行最后一次重新设置的值
        messageHandler.sendEmptyMessage(Action);
        recordDuration = 0;
        setCurrentFilePath(null);
        setRecordState(STATE_IDLE);
    }

    /**
     * Same as sendMessage, but the idle state is reported through playStateListener.
     */
    public final void sendPlayerMessage(int Action){
        messageHandler.removeMessages(Action); // 以前存在的相同消息移除，保证执行最后一次重新设置的值
        messageHandler.sendEmptyMessage(Action);
        recordDuration = 0;
        setCurrentFilePath(null);
        setPlayerState(STATE_IDLE);
    }

    /**
     * Dispatches each MSG_ code to its do method on the service thread; unknown codes are dropped.
     */
    public class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD:
                    startRecording(recordParams, sampleRate, samples, bufferSize);
                    break;
                case MSG_PAUSE_RECORD:
                    doRecordPause();
                    break;
                case MSG_STOP_RECORD:
                    doRecordStop();
                    break;
                case MSG_PLAY_FILE:
                    doPlayFile();
                    break;
                case MSG_PAUSE_PLAY:
                    doPlayerPause();
                    break;
                case MSG_GO_ON_PLAY:
                    doPlayerGoon();
                    break;
                case MSG_STOP_PLAY:
                    doPlayerStop();
                    break;
                case MSG_SAVE_RECORD:
                    doSaveRecord();
                    break;
                case MSG_DISCARD_RECORD:
                    doDiscardRecord();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays currentFilePath, which playFile set before queuing this. Without focus it posts the
     * not-available toast and resets the player side to idle.
     */
    public boolean doPlayFile(){
        player.setFilePath(currentFilePath);
        boolean res;
        if(requestAudioFocus()){
            res = player.startPlayback();
        } else {
            sendPlayerMessage(NOT_AVAILABLE_ACTION);
            res = false;
        }
        return res;
    }

    /**
     * Valid only while playing or paused; in any other state it reports ERROR_INVALID_STATE and
     * leaves the player alone. On success it also stops the progress loop.
     */
    public boolean doPlayerStop(){
        if(currentState != STATE_PAUSE_PLAYING && currentState != STATE_PLAYING){
            playErrorListener.onError(ERROR_INVALID_STATE);
            return false;
        }
        releaseAudioFocus();
        boolean res = player.stopPlayback();
        mainHandler.removeCallbacks(progressRunnable);
        return res;
    }

    /**
     * Accepts the recording, paused and waiting states. Focus is released and the UI loop is
     * cancelled here, while the durations and the file path are captured in finishRecording once
     * the recorder reports idle.
     */
    public boolean doRecordStop(){
        String message = "mCurrentState : " + currentState;
        if(currentState != STATE_PAUSE_RECORDING && currentState != STATE_RECORDING
                && currentState != STATE_WAITING){
            errorListener.onError(ERROR_INVALID_STATE);
            return false;
        }
        releaseAudioFocus();
        boolean res = recorder.stopRecording();
        mainHandler.removeCallbacks(updateUiRunnable);
        return res;
    }

    /**
     * Gives up audio focus before pausing and does not check the current state.
     */
    public boolean doPlayerPause(){
        releaseAudioFocus();
        return player.pausePlayback();
    }

    /**
     * Re-acquires focus before resuming; without focus it behaves like doPlayFile's refusal and
     * resets the player side.
     */
    public boolean doPlayerGoon(){
        boolean res;
        if(requestAudioFocus()){
            res = player.resumePlayback();
        } else {
            sendPlayerMessage(NOT_AVAILABLE_ACTION);
            res = false;
        }
        return res;
    }

    /**
     * Queued variant; pauseRecording runs the pause directly on the caller's thread instead.
     */
    public void recordPause(){
        sendServiceMessage(MSG_PAUSE_RECORD);
    }

    /**
     * Period in milliseconds of both UI loops, so the time views refresh about ten times a second.
     */
    private final static int DELAY = 100;
    /**
     * Reposts itself every DELAY until doPlayerStop, the player error path, or a paused or idle
     * state from the player removes it; an IllegalStateException from the position query ends the
     * loop without reposting.
     */
    public final Runnable progressRunnable = new Runnable() {
        public void run() {
                if(playUpdateTimeListener != null){
                    try {
                        int progress = getCurrentProgressInSecond();
                        playUpdateTimeListener.onProgress(progress);
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
                mainHandler.postDelayed(progressRunnable, DELAY);
        }
    };

    /**
     * Returns the player's position in a playing state, the recorder's progress in a recording,
     * paused or waiting state, and 0 otherwise.
     */
    public long getCurrentProgressInMillSecond() {
        if(currentState != STATE_PAUSE_PLAYING &&
                currentState != STATE_PLAYING ){
            if(currentState != STATE_PAUSE_RECORDING &&
                    currentState != STATE_RECORDING &&
                    currentState != STATE_WAITING){
                return 0;
            }
            return recorder.getCurrentProgress();
        }
        int progress = player.getCurrentPosition();
        String message = "<getCurrentProgressInMillSecond> progress = " + progress;
        return progress;
    }

    /**
     * Truncates by integer division: 2999 ms gives 2 and 3000 ms gives 3.
     */
    public int getCurrentProgressInSecond() {
        int progress = (int) (getCurrentProgressInMillSecond() / 1000);
        String message = "<getCurrentProgressInSecond> progress = " + progress;
        return progress;
    }

    /**
     * For a temp recording, fileDuration 4200 gives 4200, while -1 gives 0 because -1 % 1000 is
     * -1. Otherwise a positive recordDuration wins; with recordDuration 0 and fileDuration 1500,
     * 1500 % 1000 is 500, so 1000 is returned.
     */
    public long getDuration() {
        return isRecordingTempFile() ? (fileDuration >0 ? fileDuration:(fileDuration%1000 > 0? 1000:0)) :
                (recordDuration>0? recordDuration:(fileDuration%1000 > 0? 1000:0));
    }

    /**
     * Asks the system only when the flag is clear, so repeated calls while focus is held do not
     * request again; the flag becomes true only on AUDIOFOCUS_REQUEST_GRANTED.
     */
    public final boolean requestAudioFocus(){
        if(!hasAudioFocus){
            int res = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            hasAudioFocus = (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        return hasAudioFocus;
    }

    /**
     * Registers each receiver once, guarded by its field, and routes both to onReceive. The media
     * filter needs the file data scheme because mount and eject broadcasts carry the volume as a
     * file URI, and a filter without a scheme would not match them.
     */
    public final void registerAllReceiver(){
        if(mediaReceiver == null){
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    RecordingService.this.onReceive(context, intent);
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addDataScheme("file");
            this.registerReceiver(mediaReceiver, iFilter);
        }
        if(configReceiver == null){
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RecordingService.this.onReceive(context, intent);
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            // The music service command and both shutdown actions share this receiver with
            // configuration changes.
            iFilter.addAction("com.android.music.musicservicecommand");
            iFilter.addAction(Intent.ACTION_SHUTDOWN);
            iFilter.addAction("android.intent.action.ACTION_SHUTDOWN_IPO");
            this.registerReceiver(configReceiver, iFilter);
        }

    }

    public final void unregisterAllReceiver(){
        if (null != mediaReceiver)
            this.unregisterReceiver(mediaReceiver);
        if(configReceiver != null)
            this.unregisterReceiver(configReceiver);
    }

    /**
     * Removal of the volume that holds the current file reports an error, chosen by whether a
     * recording is active, and then resets the recorder, which deletes an unsaved temp file. A
     * mount is passed to eventListener, a configuration change rebuilds the notification when not
     * idle, a music pause command stops and saves, and shutdown persists settings.
     */
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String cmd = intent.getStringExtra("command");
        String message = "<onReceive> action = " + action;
        if(Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ){
            if(isMyStorage(intent.getData())) {
                if(currentState == STATE_RECORDING || currentState == STATE_PAUSE_RECORDING
                        || currentState == STATE_WAITING) {
                    errorListener.onError(ERROR_REMOVED_ON_RECORDING);
                }else {
                    // Any state that is not recording, idle included, is reported as removal
                    // during playback.
                    errorListener.onError(ERROR_REMOVED_ON_PLAYING);
                }
                resetRecorder();
            }
        } else if(Intent.ACTION_MEDIA_MOUNTED.equals(action)){
            if(eventListener != null){
                eventListener.onEvent(EVENT_STORAGE_MOUNTED);
            }
        }else if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            if(STATE_IDLE != currentState) {
                updateNotification(this.getApplicationContext());
                return;
            }
        }else if("com.android.music.musicservicecommand".equals(action)
                && "pause".equals(cmd)){
            // Queued like every other operation, so the save below runs after the stop.
            if(currentState== STATE_RECORDING
                    || currentState== STATE_PAUSE_RECORDING
                    ||currentState == STATE_WAITING){
                recordStop();
            } else if(currentState == STATE_PLAYING){
                playerStop();
            }
            if(isDiscardEnable()) {
                saveRecord();
            }
        }else if(Intent.ACTION_SHUTDOWN.equals(action)
                || "android.intent.action.ACTION_SHUTDOWN_IPO".equals(action)){
            saveSetting();
        }
    }

    /**
     * Matches the current file against the removed volume by prefix: with a URI path of
     * /storage/sd and a current file of /storage/sd/rec.tmp it returns true. It returns false when
     * there is no current file or no URI.
     */
    public final boolean isMyStorage(Uri uri) {
        if(currentFilePath != null && uri != null && uri.getScheme().endsWith("file")) {
            String path = uri.getPath();
            if(currentFilePath.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInfo(AudioRecorder2 audioRecorder, int what) {
        if(stateListener !=null){
            stateListener.onRecorderStateChanged(audioRecorder, what);
        }
    }

    public void setPlayStateChangedListener(StateListener stateListener) {
        this.playStateListener = stateListener;
    }

    public void setStateChangedListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Rebuilds the whole notification on each call. The four buttons send their actions back to
     * this service, each with its own request code, and the icon and body open MainActivity. It
     * sets inForeground so that the idle transitions know to remove the notification.
     */
    public final void updateNotification(Context context) {
        if(!notificationEnabled) {
            stopForegroundNotification();
            return;
        }
        // An idle service shows nothing; the idle transitions remove the notification through
        // stopForegroundNotification.
        if(currentState == STATE_IDLE) {
            return;
        }
        notificationViews = new RemoteViews( getPackageName(),R.layout.notification);
        notificationViews.setTextViewText(R.id.app_name, getResources().getString(R.string.app_name));

        Intent recordIntent = new Intent("goon record");
        recordIntent.setClass(context, RecordingService.class);
        PendingIntent recPIntent = PendingIntent.getService(context, 0, recordIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.btn_goon_record, recPIntent);

        Intent playIntent = new Intent("goon play");
        playIntent.setClass(context, RecordingService.class);
        PendingIntent PlayPIntent = PendingIntent.getService(context, 1, playIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.btn_goon_play, PlayPIntent);

        Intent stopIntent = new Intent("stop");
        stopIntent.setClass(context, RecordingService.class);
        PendingIntent stopPIntent = PendingIntent.getService(context, 2, stopIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.btn_stop, stopPIntent);

        Intent pauseIntent = new Intent("pause");
        pauseIntent.setClass(context, RecordingService.class);
        PendingIntent pausePIntent = PendingIntent.getService(context, 3, pauseIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.btn_pause, pausePIntent);

        Intent mainIntent = new Intent();
        mainIntent.setClass(context, MainActivity.class);

        PendingIntent mainIntentPendingIntent = PendingIntent.getActivity(context, 4, mainIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.app_icon, mainIntentPendingIntent);

        Notification notification;
        // On API 26 and later the channel is created on every call; creating a channel with an
        // existing id again is accepted by NotificationManager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("com.tw.audio",
                    "Channel One",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notification = new Notification.Builder(this)
                    .setChannelId("com.tw.audio")
                    .setContentIntent(mainIntentPendingIntent)
                    .setSmallIcon(R.drawable.notification_ic_small)
                    .setCustomContentView(notificationViews)
                    .build();

            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        } else{
            notification=new Notification();
            notification.contentView = notificationViews;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.notification_ic_small;
            notification.contentIntent = mainIntentPendingIntent;
        }
        // Must run after notificationViews is built above and before startForeground posts the
        // notification.
        updateRemoteViews();
        // Uses the same id 1 as onStartCommand, so this replaces the minimal notification.
        startForeground(1, notification);
        inForeground = true;
    }

    public final void stopForegroundNotification(){
        stopForeground(true);
        inForeground = false;
    }

    /**
     * Shows the file name without its directory or temp suffix, so /rec/a.m4a.tmp becomes a.m4a,
     * and needs a non-null current file path. Resume-record shows only when recording is paused,
     * resume-play only when playback is paused, and pause while recording, waiting or playing;
     * stop is always visible.
     */
    public final void updateRemoteViews(){

        String noExt = getCurrentFilePath();
        String fn = noExt.substring(noExt.lastIndexOf(File.separator)+1,noExt.length());
        if(fn.endsWith(TEMP_FILE_EXTENSION)){
            fn = fn.substring(0, fn.lastIndexOf(TEMP_FILE_EXTENSION) );
        }
        notificationViews.setTextViewText(R.id.file_name, fn);
        switch(currentState){
            case STATE_PAUSE_RECORDING:
                notificationViews.setViewVisibility(R.id.btn_goon_play,View.GONE);
                notificationViews.setViewVisibility(R.id.btn_goon_record,View.VISIBLE);
                notificationViews.setViewVisibility(R.id.btn_pause,View.GONE);
                break;
            case STATE_WAITING:
                notificationViews.setViewVisibility(R.id.btn_goon_play,View.GONE);
                notificationViews.setViewVisibility(R.id.btn_goon_record,View.GONE);
                notificationViews.setViewVisibility(R.id.btn_pause,View.VISIBLE);
                break;
            case STATE_PAUSE_PLAYING:
                notificationViews.setViewVisibility(R.id.btn_goon_play,View.VISIBLE);
                notificationViews.setViewVisibility(R.id.btn_goon_record,View.GONE);
                notificationViews.setViewVisibility(R.id.btn_pause,View.GONE);
                break;

            case STATE_PLAYING:
                notificationViews.setViewVisibility(R.id.btn_goon_play, View.GONE);
                notificationViews.setViewVisibility(R.id.btn_goon_record, View.GONE);
                notificationViews.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                break;

            case STATE_RECORDING:
                notificationViews.setViewVisibility(R.id.btn_goon_play, View.GONE);
                notificationViews.setViewVisibility(R.id.btn_goon_record, View.GONE);
                notificationViews.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                break;
        }
        notificationViews.setViewVisibility(R.id.btn_stop, View.VISIBLE);
    }

    public void selectQuality(int quality) {
        selectedQuality = quality;
    }

    /**
     * Loads the preferences on first use and writes the quality only when one was chosen; apply
     * writes the change asynchronously.
     */
    public void saveSetting(){

        if(preferences == null){
            preferences = getSharedPreferences("sound_recorder_data",
                    MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        /**record Quality LEVEL **/
        if(-1 != selectedQuality){
            editor.putInt("selected_recording_qulity", selectedQuality);
        }
        editor.apply();

        String message = "mSelectedQulity is:"+selectedQuality;
    }

    /**
     * True only for an unsaved temp file while no save is running; the focus-loss and music-pause
     * paths use it to decide whether to queue a save.
     */
    public boolean isDiscardEnable() {
        if(currentFilePath != null && !recoveringFile){
            return currentFilePath.endsWith(TEMP_FILE_EXTENSION);
        }
        return false;
    }

    /**
     * what values passed to eventListener.onEvent.
     */
    private final static int EVENT_ADD_TO_DB = 1;
    private final static int EVENT_DISCARD = 2;
    private final static int EVENT_STORAGE_MOUNTED = 3;

    /**
     * Watches one path for deletion, move or attribute change. The first matching event posts
     * message 0 to fileEventHandler, which resets the recorder on the main thread, and isEventSent
     * blocks any further posts from this watcher.
     */
    public class FileWatcher extends FileObserver {
        public String path = null;
        public boolean isEventSent = false;
        public FileWatcher(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            if(isEventSent){
                return;
            }
            switch(event){
                case FileObserver.DELETE_SELF: // file is deleted
                case FileObserver.ATTRIB:
                case FileObserver.MOVE_SELF:      // file is moved
                    String message = "<RecordingFileObserver.onEvent> " + this.path + " has been deleted/renamed/moved";
                    fileEventHandler.sendEmptyMessage(0);
                    isEventSent = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops watching but, unlike setCurrentFilePath, leaves currentFilePath and any reset message
     * already posted as they are.
     */
    public final void releaseFileWatcher() {
        if(null != fileWatcher){
            fileWatcher.stopWatching();
            fileWatcher = null;
        }
    }

    /**
     * Runs when the recorder reports idle after recording. Both durations take the recorder's
     * length, and the file path is read before reset is called.
     */
    public final void finishRecording() {
        fileDuration = recorder.getRecordingDuration();
        recordDuration = recorder.getRecordingDuration();
        setCurrentFilePath(recorder.getFilePath());
        if(!recorder.reset()){
            errorListener.onError(ERROR_RECORDER_RESET_FAILED);
        }
    }

    /**
     * The single place where the recording side changes currentState, so stateListener hears every
     * such change.
     */
    public final void setRecordState(int state){
        currentState = state;
        if(stateListener != null){
            stateListener.onStateChanged(state);
        }else{
            String message = "<setState> mOnStateChangedListener = null, mCurrentState = " + currentState;
        }
    }

    @Override
    public void onStateChanged(AudioRecorder2 audioRecorder, int newState) {
        if(newState != STATE_IDLE) {
            // when newState is STATE_IDLE, getFileName() has been reset
            setCurrentFilePath(recorder.getFilePath());
        }

        int preState = currentState;
        setRecordState(newState);
        String message = "onStateChanged(Recorder,int) preState = " + preState + ", mCurrentState = " + currentState;

        if(STATE_IDLE == currentState) {
            if(STATE_PAUSE_RECORDING == preState
                    || STATE_RECORDING == preState || STATE_WAITING == preState){
                releaseAudioFocus();
                finishRecording();
            }
            if(inForeground) {
               stopForegroundNotification();
            }
            return;
        }
        if(STATE_RECORDING == currentState || STATE_WAITING == currentState) {
            remainingTime = storageChecker.getRemainingTime(false,false);
            mainHandler.post(updateUiRunnable);
        }

        updateNotification(this);
    }

    /**
     * Lets a client check whether it is still the registered listener; a null argument returns
     * false through equals.
     */
    public boolean isCurrentStateListener(StateListener stateListener) {
        if(this.stateListener == null){
            return false;
        }
        return this.stateListener.equals(stateListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.enableLights(true);
        chan.setLightColor(Color.BLUE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }else {
            stopSelf();
        }
        return channelId;
    }

    public void setUpdateTimeViewListener(ProgressListener updateTimeViewListener) {
        this.updateTimeViewListener = updateTimeViewListener;
    }

    public void setPlayUpdateTimeListener(ProgressListener playUpdateTimeListener) {
        this.playUpdateTimeListener = playUpdateTimeListener;
    }

    /**
     * Sets the path, which starts its file watcher, and clears recordDuration before queuing
     * MSG_PLAY_FILE; a null path is refused. A true result means only that playback was queued.
     */
    public boolean playFile(String filePath) {
        String message = "<playFile> path = " + filePath;
        if (filePath == null) {
            return false;
        }

        setCurrentFilePath(filePath);
        recordDuration = 0;
        playerPlayFile();
        return true;
    }

    public boolean setVolume(float volume) {
        return player.setVolume(volume);
    }

    @Override
    public void onError(AudioPlayer audioPlayer, int error) {
        String message = "<Player onError> errorCode = " + error;
        resetPlayer();
        mainHandler.removeCallbacks(progressRunnable);
        playErrorListener.onError(error);
    }

    /**
     * Runs on the service thread. While recording or waiting it returns true with no change. While
     * paused it resumes, and on failure gives back focus and re-reports the unchanged state. A
     * fresh start first deletes any unsaved temp file, refuses with an error and a reset when
     * storage is unmounted or full, and starts the recorder only with focus.
     */
    public boolean startRecording(AudioSettings.AudioParams params,
                                     int sampleRate, ArrayList<Short> data, int bufferSize) {
        if(currentState == STATE_RECORDING || currentState == STATE_WAITING){
            return true;
        }
        if(currentState == STATE_PAUSE_RECORDING){
            if(requestAudioFocus() && recorder.resumeRecording()){
                return true;
            }
            releaseAudioFocus();
            setRecordState(currentState);
            return false;
        }

        if(isRecordingTempFile()){
            String message = "<record> delete not saved file: " + currentFilePath;
            releaseFileWatcher();
            // The watcher is released first so that this deletion does not post a reset through
            // DELETE_SELF.
            new File(currentFilePath).delete();
        }

        if(!isStorageMounted()){
            errorListener.onError(ERROR_STORAGE_NOT_MOUNTED);
            resetRecorder();
            setRecordState(STATE_IDLE);
            return false;
        }

        if (isStorageFull(params)) {
            errorListener.onError(ERROR_NOT_ENOUGH_SPACE);
            resetRecorder();
            setRecordState(STATE_IDLE);
            return false;
        }

        if(storageChecker == null){
            storageChecker = new RemainingTimeCalculator(storageManager, this);
        }
        // Same conversion as in isStorageFull: a bitRate of 128 is passed on as 128000.
        storageChecker.setBitRate(params.bitRate*1000);

        boolean res = false;
        if(requestAudioFocus()){
            res = recorder.startRecording(params, sampleRate, data, bufferSize);
            String message = "<record> mRecorder.startRecording res = " + res;
            activeRecordParams = params;
            if(!res) {
                releaseAudioFocus();
            }
        }else{
            sendMessage(NOT_AVAILABLE_ACTION);
        }
        return res;

    }

    /**
     * Runs on the main thread every DELAY. While recording or waiting it refreshes the estimate
     * and resets everything if storage is gone. An estimate of zero or less queues a stop and ends
     * the loop, and an idle state ends it too. In other states, such as paused, it keeps reposting
     * and pushing progress without refreshing the estimate.
     */
    public final Runnable updateUiRunnable = new Runnable() {
        public void run() {
            if(currentState == STATE_RECORDING || currentState == STATE_WAITING){
                remainingTime = storageChecker.getRemainingTime(false, false);
                if(remainingTime == RemainingTimeCalculator.NOT_MOUNTED){
                  resetRecorder();
                  return;
                }
                String message = "run()-mRemainingTime is:" + remainingTime;
            }

            // stop when no storage time is left, and end the loop once the recorder is idle
            if((remainingTime <= 0)
                    && (currentState == STATE_RECORDING || currentState == STATE_WAITING)) {
                recordStop();
            }
            else if(currentState == STATE_IDLE) {
                return;
            }
            else{
                if(updateTimeViewListener != null){
                    try {
                        int progress = getCurrentProgressInSecond();
                        updateTimeViewListener.onProgress(progress);
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
                mainHandler.postDelayed(updateUiRunnable, DELAY);
            }
        }
    };

    /**
     * Creates the calculator on first use and treats an estimate below 2 as full: 1 or 0 refuses
     * the recording, while 2 allows it.
     */
    public boolean isStorageFull(AudioSettings.AudioParams params){
        if(storageChecker == null){
            storageChecker = new RemainingTimeCalculator(storageManager, this);
        }
        storageChecker.setBitRate(params.bitRate*1000);
        long remainingTime = storageChecker.getRemainingTime(false, true);
        return remainingTime < 2;
    }

    /**
     * These public methods only queue their MSG_ code; the matching do methods do the work on the
     * service thread.
     */
    public void playerStop(){
        sendServiceMessage(MSG_STOP_PLAY);
    }

    public void playerPlayFile(){
        sendServiceMessage(MSG_PLAY_FILE);
    }

    public void playerPause(){
        sendServiceMessage(MSG_PAUSE_PLAY);
    }

    public void playerGoon(){
        sendServiceMessage(MSG_GO_ON_PLAY);
    }

    public void recordStop(){
        sendServiceMessage(MSG_STOP_RECORD);
    }

    public void saveRecord(){
        sendServiceMessage(MSG_SAVE_RECORD);
    }

    /**
     * Playback counterpart of setRecordState; the playback side reports only through
     * playStateListener.
     */
    public final void setPlayerState(int state){
        currentState = state;
        if(playStateListener != null){
            playStateListener.onStateChanged(state);
        }else{
            String message = "<setState> mOnStateChangedListener = null, mCurrentState = " + currentState;
        }
    }

    /**
     * Replaces the watched file. The old watcher stops, and any reset it already posted is removed
     * so that a stale event cannot reset the new file. A non-null path gets a new watcher and, on
     * first use, the main-thread handler that calls resetRecorder.
     */
    public final void setCurrentFilePath(String fp){
        this.currentFilePath = fp;
        if(null != fileWatcher){
            fileWatcher.stopWatching();
            fileWatcher = null;
            fileEventHandler.removeMessages(0);
        }
        if(null != currentFilePath){
            fileWatcher = new FileWatcher(currentFilePath,
                    FileObserver.DELETE_SELF|FileObserver.MOVE_SELF|FileObserver.ATTRIB);
            if(null == fileEventHandler){
                fileEventHandler = new Handler(getMainLooper()){

                    @Override
                    public void handleMessage(Message msg) {
                        resetRecorder();
                    }
                };
            }
            String message = "<setCurrentFilePath> start watching file <" +currentFilePath+ ">";
            fileWatcher.startWatching();
        }
    }

    /**
     * Removes any existing media entry for the path and inserts a new row with a title from the
     * current time, the recording's MIME type and fileDuration. On success it remembers the path
     * and connects the scanner, and the work continues in onMediaScannerConnected and
     * onScanCompleted. A failed insert reports RECORDING_FILE_NOT_FOUND and returns null.
     */
    public final Uri addToMediaDb(File file) {
        Uri uri = null;
        if(file == null)
            return null;

        MediaUtils.removeFromMediaStore(getApplicationContext(), file.getAbsolutePath());

        Resources res = getResources();
        long current = System.currentTimeMillis();
        Date date = new Date(current);
        SimpleDateFormat formatter = new SimpleDateFormat(
                getResources().getString(R.string.audio_db_title_format));
        String title = formatter.format(date);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, "0");
        contentValues.put(MediaStore.Audio.Media.TITLE, title);
        // DATE_ADDED is stored in seconds, so 5000 ms becomes 5.
        contentValues.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        // Depends on activeRecordParams having been set by an earlier startRecording.
        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, activeRecordParams.mimeType);
        contentValues.put(MediaStore.Audio.Media.ALBUM,
                res.getString(R.string.audio_db_album_name));
        contentValues.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        contentValues.put(MediaStore.Audio.Media.DURATION, fileDuration);
        contentValues.put(MediaStore.Audio.Media.ARTIST, "recorder");

        String message = "<addToMediaDB> Reocrding time output to database is :DURATION= "+recordDuration;
        ContentResolver resolver = getContentResolver();
        final Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        try {
            uri = resolver.insert(base, contentValues);
        } catch (UnsupportedOperationException ex) {
            message = "<addToMediaDB> Save in DB failed: " + ex.getMessage();
        }
        if (uri == null) {
            errorListener.onError(RECORDING_FILE_NOT_FOUND);
        } else {
            savedFilePath = file.getAbsolutePath();
            mediaScanner.connect();
        }
        return uri;
    }

    @Override
    public void onMediaScannerConnected() {
        // Scans the path that addToMediaDb saved, once the connection is up.
        mediaScanner.scanFile(savedFilePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        String message = "<onScanCompleted> start, path = " + path;
        Resources res = getResources();
        long current = System.currentTimeMillis();
        Date date = new Date(current);
        String title = new SimpleDateFormat(getResources()
                .getString(R.string.audio_db_title_format)).format(date);
        String where = MediaStore.Audio.Media.DATA + " LIKE ?";
        String[] whereArgs = new String[] { "%" + path.replaceFirst("file:///", "") };
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, "0");
        contentValues.put(MediaStore.Audio.Media.TITLE, title);
        contentValues.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        contentValues.put(MediaStore.Audio.Media.DATA, path);
        contentValues.put(MediaStore.Audio.Media.ALBUM,
                res.getString(R.string.audio_db_album_name));
        contentValues.put(MediaStore.Audio.Media.ARTIST, "recorder");
        message = "<onScanCompleted> update result = "
                + getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, where, whereArgs);
        mediaScanner.disconnect();
    }

    /**
     * Resets the recorder, which deletes an unsaved temp file, and stops the UI loop before
     * telling errorListener.
     */
    @Override
    public void onError(AudioRecorder2 audioRecorder, int error) {
        String message = "<Player onError> errorCode = " + error;
        resetRecorder();
        mainHandler.removeCallbacks(updateUiRunnable);
        errorListener.onError(error);
    }

    @Override
    public void onStateChanged(AudioPlayer audioPlayer, int newState) {
        remainingTime = 0;
        if(newState == STATE_PLAYING){
            recordDuration = player.getDuration();
        }
        int preState = currentState;
        setPlayerState(newState);
        String message = "onStateChanged(Player,int) preState = " + preState + ", mCurrentState = " + currentState;
        if(currentState == STATE_IDLE){
            if(STATE_PLAYING == preState || STATE_PAUSE_PLAYING == preState){
                mainHandler.removeCallbacks(progressRunnable);
                releaseAudioFocus();
            }
            if(inForeground){
                stopForegroundNotification();
            }
        }else{
            if(currentState == STATE_PLAYING){
                mainHandler.post(progressRunnable);
            }else if(currentState == STATE_PAUSE_PLAYING){
                mainHandler.removeCallbacks(progressRunnable);
                releaseAudioFocus();
            }
            updateNotification(this);
        }
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    /**
     * Checks only the primary external storage.
     */
    public boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Same as doPlayerPause but meant to be called directly rather than through the queue.
     */
    public boolean doPlayerPauseNow() {
        releaseAudioFocus();
        return player.pausePlayback();
    }

    /**
     * Returns the final path, or null when the path has no temp suffix, the file is missing or the
     * rename fails; for example /r/a.m4a.tmp becomes /r/a.m4a. The watcher is released first so
     * that the MOVE_SELF event cannot reset the recorder and delete the file. Expects a non-null
     * current path.
     */
    public final String renameTempFile() {
        if (!currentFilePath.endsWith(TEMP_FILE_EXTENSION)) {
            return null;
        }
        File temp = new File(currentFilePath);
        if (!temp.exists()) {
            return null;
        }
        String p = currentFilePath.substring(0, currentFilePath
                .lastIndexOf(TEMP_FILE_EXTENSION));
        releaseFileWatcher();
        File finalFile = new File(p);
        boolean rename = temp.renameTo(finalFile);
        if(rename)
            return finalFile.getAbsolutePath();
        else {
            return null;
        }
    }

    public int getCurrentState() {
        return this.currentState;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public Uri getSavedUri() {
        return savedUri;
    }

    /**
     * Returns the playback side to idle with no file, no foreground notification and the UI loop
     * stopped.
     */
    public boolean resetPlayer() {
        player.reset();
        mainHandler.removeCallbacks(updateUiRunnable);
        setCurrentFilePath(null);
        recordDuration = 0;
        stopForegroundNotification();
        setPlayerState(STATE_IDLE);
        return true;
    }

    /**
     * Clears the path before deleting, so the watcher is gone and the deletion cannot post a
     * reset. Missing storage or no path reports an error and returns false; an empty path reports
     * ERROR_INVALID_STATE but returns true.
     */
    public boolean doDiscardRecord() {
        if (!isStorageMounted()) {
            errorListener.onError(ERROR_STORAGE_NOT_MOUNTED);
            return false;
        }

        if (currentFilePath == null) {
            errorListener.onError(ERROR_INVALID_STATE);
            return false;
        }

        if (!currentFilePath.isEmpty()) {
            String message = "<discardRecord> mCurrentFilePath = " + currentFilePath;
            String path = currentFilePath;
            setCurrentFilePath(null);
            new File(path).delete();

            recordDuration = 0;
            if(eventListener != null){
                eventListener.onEvent(EVENT_DISCARD);
            }
        } else {
            errorListener.onError(ERROR_INVALID_STATE);
        }
        return true;
    }

    /**
     * Common fallback for storage removal, file watcher events, storage errors and failed saves.
     * It resets the recorder, deletes an unsaved temp file, clears the path and duration, removes
     * the foreground notification and reports idle, and returns true even when the recorder reset
     * failed.
     */
    public boolean resetRecorder() {
        if(!recorder.reset()){
            errorListener.onError(ERROR_RECORDER_RESET_FAILED);
        }
        if (currentFilePath != null && currentFilePath.endsWith(TEMP_FILE_EXTENSION)) {
            new File(currentFilePath).delete();
        }
        setCurrentFilePath(null);
        recordDuration = 0;
        stopForegroundNotification();
        setRecordState(STATE_IDLE);
        return true;
    }

    /**
     * Saves only a temp recording while storage is mounted, holding recoveringFile during the
     * rename and insert. On success it clears the path and durations, then either eventListener
     * hears EVENT_ADD_TO_DB or, with no listener, a success toast goes through sendMessage. A
     * failed rename calls resetRecorder, which deletes the temp file if it is still there.
     */
    public boolean doSaveRecord() {
        if (currentFilePath != null && currentFilePath.endsWith(TEMP_FILE_EXTENSION)) {
            if (!isStorageMounted()) {
                errorListener.onError(ERROR_STORAGE_NOT_MOUNTED);
                return false;
            }
            recoveringFile = true;
            String path = renameTempFile();
            if (path != null) {
                savedUri = addToMediaDb(new File(path));
                recordDuration = 0;
                setCurrentFilePath(null);
                fileDuration = 0;
                if (savedUri != null) {
                    if (eventListener != null) {
                        eventListener.onEvent(EVENT_ADD_TO_DB);
                    } else {
                        sendMessage(RECEIVE_AUDIO_SAVE_SUCCESS_ACTION);
                    }
                    recoveringFile = false;
                    return true;
                }
                errorListener.onError(ERROR_INVALID_STATE);
                recoveringFile = false;
                return false;
            }
            resetRecorder();
            errorListener.onError(RECORDING_FILE_NOT_FOUND);
            recoveringFile = false;
            return false;
        }
        errorListener.onError(ERROR_INVALID_STATE);
        return false;
    }

    /**
     *  Seek the player
     * @param position target position
     */
    public boolean seekTo(int position){
        // A seek while paused also queues a resume, so seeking from the paused state restarts
        // playback.
        player.seekTo(position);
        if(currentState == STATE_PAUSE_PLAYING){
            playerGoon();
        }
        return true;
    }

    public void discardRecord() {
        sendServiceMessage(MSG_DISCARD_RECORD);
    }

    /**
     * Tells the callback false, then runs doRecordPause on the caller's thread rather than queuing
     * it.
     */
    public void pauseRecording(StopCallback callback) {
        if(callback!=null){
            callback.onResult(false);
        }
        doRecordPause();
    }

    /**
     * The callback hears false and the stop is queued only when a recording is active; otherwise
     * nothing happens.
     */
    public void stopRecording(StopCallback callback) {
        if(currentState == STATE_RECORDING || currentState == STATE_PAUSE_RECORDING
                || currentState == STATE_WAITING){
            if(callback!=null){
                callback.onResult(false);
            }
            recordStop();
        }
    }

    /**
     * Does nothing while a save is running. Stop and save are both queued, so the save runs after
     * the stop on the service thread; the save is queued even when nothing is recording, which
     * saves a temp file left by an earlier stop.
     */
    public void stopAndSave(StopCallback callback) {
        if(recoveringFile){
            return;
        }
        if(callback!=null){
            callback.onResult(false);
        }
        if(currentState == STATE_PAUSE_RECORDING || currentState == STATE_RECORDING
                || currentState == STATE_WAITING){
            recordStop();
        }
        saveRecord();
    }

    /**
     * Discard counterpart of stopAndSave: the discard is queued behind the stop, so it runs once
     * the recorder has been stopped.
     */
    public void stopAndDiscard(StopCallback callback) {
        if(callback!=null){
            callback.onResult(false);
        }
        if(currentState == STATE_PAUSE_RECORDING || currentState == STATE_RECORDING
                || currentState == STATE_WAITING){
            recordStop();
        }
        discardRecord();
    }

    /**
     * Marks the storage estimate as paused before any state check. Pausing an already paused
     * recording reports ERROR_INVALID_STATE but returns true, and any other non-recording state
     * returns false; on success the UI loop stops.
     */
    public boolean doRecordPause() {
        storageChecker.setPaused(true);
        if(currentState == STATE_PAUSE_RECORDING){
            errorListener.onError(ERROR_INVALID_STATE);
            return true;
        }
        if(currentState != STATE_RECORDING && currentState != STATE_WAITING){
            errorListener.onError(ERROR_INVALID_STATE);
            return false;
        }

        boolean res = recorder.pauseRecording();
        mainHandler.removeCallbacks(updateUiRunnable);
        return res;
    }

    /**
     * Does nothing unless focus is held and both the manager and the listener exist.
     */
    public final void releaseAudioFocus(){
        if(hasAudioFocus && audioManager != null && focusListener != null){
            int res = audioManager.abandonAudioFocus(focusListener);
            // On any result other than AUDIOFOCUS_REQUEST_GRANTED the flag stays set.
            hasAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED != res;
        }
    }

    /**
     * onRecorderStateChanged receives the recorder's info codes from onInfo; onStateChanged
     * receives each value set through setRecordState or setPlayerState.
     */
    public interface StateListener{
        public void onRecorderStateChanged(BaseRecorder recorder, int state);
        public void onStateChanged(int state);
    }

    /**
     * False with no current file; otherwise true only for a path ending in the temp suffix,
     * whether or not a save is running.
     */
    public final boolean isRecordingTempFile() {
        if(currentFilePath == null)
            return false;
        return currentFilePath.endsWith(TEMP_FILE_EXTENSION);
    }
}
