/*
 * Lists the finished recordings in the SoundRecorder folder on external storage, filtered by a
 * search keyword, and plays them through a bound RecordingService. The service's state and
 * progress callbacks drive the seek bar, the play button and the row animation, while playingPath
 * and playState, shared by those callbacks, decide which row animates and whether a finished file
 * starts again. Tapping a row sets selectedFile, which share, rename and delete act on; delete
 * first asks through a TipDialogs confirmation that comes back in onPositiveClick. The service
 * connects some time after initData binds it, so any action before that shows a wait toast.
 */
package com.lorrelor.soundrecorder.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lorrelor.commonlib.base.BaseActivity;
import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.recorder.RecordingService;
import com.lorrelor.soundrecorder.view.MusicView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.BaseRecorder;
import unnamed.MediaUtils;
import unnamed.PolicyDialogListener;
import unnamed.TipDialogs;

/**
 * The saved recordings, newest first. A tapped row plays through RecordingService and opens the
 * edit panel (share, rename, delete) for it.
 */
public class RecordingFileList extends BaseActivity implements PolicyDialogListener {
    public LinearLayout llBack;
    public LinearLayout llSearch;
    public ListView mRecordingFileListView;
    public TextView tvStart;
    public SeekBar stateProgressBar;
    public TextView tvEnd;
    public ImageView ivCenter;
    public RelativeLayout rlCd;
    public ImageView ivPoint;
    public RelativeLayout rlControl;
    public ImageView ivPlay;
    public ImageView ivMode;
    public ImageView ivSpeed;
    public ImageView ivBack;
    public TextView tvTitle;
    public ImageView ivSearch;
    public TextView tvShare;
    public TextView tvRename;
    public TextView tvDelete;
    public LinearLayout editPanel;
    public FrameLayout flBottom;
    public TextView mEmptyView;

    // player states reported by RecordingService
    private static final int STATE_IDLE = 1;
    /**
     * Same values as AudioPlayer's STATE_PLAYING and STATE_PAUSED.
     */
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSE_PLAYING = 5;
    private static final int DELETE_REQUEST = 19;
    /**
     * Tapping the speed button cycles through these in order: 1.0, 1.5, 2.0, 0.5, then back to
     * 1.0.
     */
    private static final float[] SPEEDS = {1.0f, 1.5f, 2.0f, 0.5f};

    /**
     * Null until onServiceConnected and again after onDestroy; each use checks it first.
     */
    public RecordingService recordingService = null;
    /**
     * Holds bindService's result; onDestroy unbinds only when it is true.
     */
    public boolean bound = false;
    /**
     * Every recording in the folder, and the ones shown (those matching keyword).
     */
    public List<File> allFiles = new ArrayList<>();
    /**
     * Row positions from the ListView index this filtered list, not allFiles.
     */
    public List<File> files = new ArrayList<>();
    /**
     * An empty keyword matches every name, since contains("") is true.
     */
    public String keyword = "";
    /**
     * The row the edit panel acts on; refreshList clears it once the row is no longer in files.
     */
    public File selectedFile = null;
    /**
     * The file handed to playFile; cleared before a deliberate stop so it is not replayed.
     */
    public String playingPath = null;
    /**
     * The last state that reached onPlayStateChanged. It lags the service, so stopIfPlaying and
     * the play button ask the service directly.
     */
    public int playState = STATE_IDLE;
    /**
     * When true, a file that plays to its end (PLAYING then IDLE) is started again in
     * onPlayStateChanged.
     */
    public boolean replay = false;
    public int speedIndex = 0;
    /**
     * True while a finger is on the seek bar, so progress updates do not move the thumb under the
     * drag.
     */
    public boolean tracking = false;
    public FileAdapter adapter;

    /**
     * Opens the list for result; MainActivity handles request code 15 when it closes.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, RecordingFileList.class), 15);
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast only works while the service runs in this process and returns its
            // LocalBinder.
            recordingService = ((RecordingService.LocalBinder) binder).getService();
            // initPlayErrorListener also clears the play listeners, so it goes first.
            recordingService.initPlayErrorListener();
            recordingService.setPlayStateChangedListener(stateListener);
            recordingService.setPlayUpdateTimeListener(progressListener);
            // The player keeps the speed last set, also from an earlier visit of this list.
            for (int i = 0; i < SPEEDS.length; i++) {
                // Exact float comparison; if the player's speed matches no entry, speedIndex keeps
                // its value.
                if (SPEEDS[i] == recordingService.player.speed) {
                    speedIndex = i;
                }
            }
            // initView showed the description for index 0 before the player's real speed was
            // known.
            ivSpeed.setContentDescription(speedText());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recordingService = null;
        }
    };

    /**
     * The player reports from the service thread, so the UI work is moved to the main thread.
     */
    public RecordingService.StateListener stateListener = new RecordingService.StateListener() {
        @Override
        public void onRecorderStateChanged(BaseRecorder recorder, int state) {
        }

        @Override
        public void onStateChanged(final int state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPlayStateChanged(state);
                }
            });
        }
    };

    /**
     * Called every 100 ms on the main thread while playing.
     */
    public RecordingService.ProgressListener progressListener = new RecordingService.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            if (recordingService == null || tracking) {
                return;
            }
            // The callback's argument is not used; the position comes from the service in ms, the
            // same unit as the bar's max set from getDuration.
            int position = (int) recordingService.getCurrentProgressInMillSecond();
            stateProgressBar.setProgress(position);
            tvStart.setText(formatTime(position));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_recording_file_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // BaseActivity runs initView(Bundle) before initData, so the adapter exists when
        // refreshList calls notifyDataSetChanged.
        adapter = new FileAdapter();
        mRecordingFileListView.setAdapter(adapter);
        // Shown when files is empty, whether the folder is empty or the keyword matches nothing.
        mRecordingFileListView.setEmptyView(mEmptyView);
        editPanel.setVisibility(View.GONE);
        ivPlay.setImageResource(R.drawable.list_play);
        ivMode.setImageResource(R.drawable.list_mode_once);
        ivSpeed.setContentDescription(speedText());
        tvStart.setText(formatTime(0));
        tvEnd.setText(formatTime(0));
    }

    @Override
    public void initData() {
        refreshList();
        // Binding is asynchronous: recordingService stays null until serviceConnection is called,
        // and BIND_AUTO_CREATE creates the service if it is not running.
        bound = bindService(new Intent(this, RecordingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initListener() {
        mRecordingFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFile = files.get(position);
                editPanel.setVisibility(View.VISIBLE);
                // Each tap hands the file to playFile again, including the row that is already
                // playing.
                play(selectedFile);
            }
        });
        stateProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags update the left label here; progressListener sets it itself for
                    // playback updates.
                    tvStart.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Only a loaded file can seek; seekTo also resumes a paused one.
                if (recordingService != null && (playState == STATE_PLAYING || playState == STATE_PAUSE_PLAYING)) {
                    // The bar's progress is in ms because its max is the file duration in ms.
                    recordingService.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Closing the list ends its playback, so MainActivity comes back to an idle service.
     */
    @Override
    public void onPause() {
        // isFinishing tells leaving the list from merely going to the background, for example
        // behind the share chooser, where playback goes on.
        if (isFinishing() && playingPath != null) {
            stopIfPlaying(new File(playingPath));
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the bar animation timers of the rows still shown.
        for (int i = 0; i < mRecordingFileListView.getChildCount(); i++) {
            ((MusicView) mRecordingFileListView.getChildAt(i).findViewById(R.id.music_view)).setActive(false);
        }
        if (bound) {
            if (recordingService != null) {
                // initPlayErrorListener also clears the play listeners, so the service stops
                // calling into this activity once it is gone.
                recordingService.initPlayErrorListener();
            }
            unbindService(serviceConnection);
            bound = false;
            // Reports still queued on the main thread then return early in onPlayStateChanged.
            recordingService = null;
        }
        super.onDestroy();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_search:
                showSearchDialog();
                break;
            case R.id.iv_play:
                if (recordingService == null) {
                    Toast.makeText(this, R.string.service_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                int state = recordingService.getCurrentState();
                if (state == STATE_PLAYING) {
                    recordingService.playerPause();
                } else if (state == STATE_PAUSE_PLAYING) {
                    recordingService.playerGoon();
                } else if (selectedFile != null) {
                    play(selectedFile);
                }
                break;
            case R.id.iv_mode:
                replay = !replay;
                ivMode.setImageResource(replay ? R.drawable.list_mode_repeat : R.drawable.list_mode_once);
                Toast.makeText(this, replay ? R.string.list_mode_repeat : R.string.list_mode_once, Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_speed:
                // For example index 2 (2.0x) becomes 3 (0.5x), and 3 wraps to 0 (1.0x).
                speedIndex = (speedIndex + 1) % SPEEDS.length;
                // While unbound only the index changes; onServiceConnected later replaces it with
                // the player's own speed.
                if (recordingService != null) {
                    recordingService.player.setSpeed(SPEEDS[speedIndex]);
                }
                ivSpeed.setContentDescription(speedText());
                Toast.makeText(this, speedText(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_share:
                if (selectedFile != null) {
                    share(selectedFile);
                }
                break;
            case R.id.tv_rename:
                if (selectedFile != null) {
                    showRenameDialog(selectedFile);
                }
                break;
            case R.id.tv_delete:
                if (selectedFile != null) {
                    TipDialogs.TipDialogBuilder builder = TipDialogs.createBuilder(this, getSupportFragmentManager());
                    builder.setTitle(R.string.list_delete_title);
                    builder.setMessage(R.string.list_delete_message);
                    builder.setPositiveButtonText(R.string.button_ok);
                    builder.setNegativeButtonText(R.string.cancel);
                    // The answer comes back through onPositiveClick with this code.
                    builder.setRequestCode(DELETE_REQUEST);
                    builder.show();
                }
                break;
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // selectedFile is checked again, as refreshList may have cleared it while the dialog was
        // open.
        if (requestCode == DELETE_REQUEST && selectedFile != null) {
            deleteFile(selectedFile);
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
    }

    @Override
    public void onNeutralClick(int requestCode) {
    }

    public final void play(File file) {
        if (recordingService == null) {
            Toast.makeText(this, R.string.service_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before playFile so the state reports that follow compare rows against the new file.
        playingPath = file.getAbsolutePath();
        recordingService.playFile(playingPath);
        // Redraws the rows so the highlight and animation move to the new file.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops playback if the given file is the one playing, without replaying it.
     */
    public final void stopIfPlaying(File file) {
        // A null playingPath never equals a path, so nothing is stopped then.
        if (file.getAbsolutePath().equals(playingPath)) {
            // Cleared before the stop, so the IDLE report that follows finds no path and replay
            // does not restart the file.
            playingPath = null;
            if (recordingService != null) {
                int state = recordingService.getCurrentState();
                // The service's own state: the list's copy arrives a moment later.
                if (state == STATE_PLAYING || state == STATE_PAUSE_PLAYING) {
                    recordingService.playerStop();
                }
            }
        }
    }

    public final void onPlayStateChanged(int state) {
        // A report queued before onDestroy arrives after the service is let go.
        if (recordingService == null) {
            return;
        }
        // Kept so replay fires only on PLAYING to IDLE, which is a file reaching its end; stopping
        // a paused file does not restart it.
        int previous = playState;
        playState = state;
        if (state == STATE_PLAYING) {
            // Read on every switch to playing, resume included, so the bar's max matches the
            // loaded file in ms.
            int duration = (int) recordingService.getDuration();
            stateProgressBar.setMax(duration);
            tvEnd.setText(formatTime(duration));
            ivPlay.setImageResource(R.drawable.list_pause);
        } else if (state == STATE_PAUSE_PLAYING) {
            ivPlay.setImageResource(R.drawable.list_play);
        } else if (state == STATE_IDLE) {
            ivPlay.setImageResource(R.drawable.list_play);
            stateProgressBar.setProgress(0);
            tvStart.setText(formatTime(0));
            // The exists check keeps a deleted or renamed file from being replayed, e.g. a file
            // reaching its end with replay on starts again only if it is still on disk.
            if (replay && previous == STATE_PLAYING && playingPath != null && new File(playingPath).exists()) {
                recordingService.playFile(playingPath);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the folder AudioRecorder writes to, skipping unfinished .tmp files, newest first.
     */
    public final void refreshList() {
        allFiles.clear();
        // listFiles returns null when the folder is missing or cannot be read; the list is then
        // empty.
        File[] list = new File(Environment.getExternalStorageDirectory(), "SoundRecorder").listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile() && !file.getName().endsWith(".tmp")) {
                    allFiles.add(file);
                }
            }
        }
        Collections.sort(allFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a sorts newest first; Collections.sort is stable, so equal times keep
                // the folder order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        files.clear();
        // Both sides are lowered with the same locale, so keyword "Memo" matches "memo_01.mp3".
        String lower = keyword.toLowerCase(Locale.getDefault());
        for (File file : allFiles) {
            if (file.getName().toLowerCase(Locale.getDefault()).contains(lower)) {
                files.add(file);
            }
        }
        // files.contains compares File objects by path.
        if (selectedFile != null && !files.contains(selectedFile)) {
            selectedFile = null;
            editPanel.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public final void showSearchDialog() {
        final EditText input = new EditText(this);
        input.setText(keyword);
        new AlertDialog.Builder(this)
                .setTitle(R.string.list_search_title)
                .setView(input)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a keyword of spaces shows every file.
                        keyword = input.getText().toString().trim();
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public final void share(File file) {
        // The authority must match a FileProvider the app declares, and the file must lie in one
        // of its configured paths.
        Uri uri = FileProvider.getUriForFile(this, "com.lorrelor.soundrecorder.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.list_share_title)));
    }

    public final void showRenameDialog(final File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 treats a leading dot as part of the name: "memo.mp3" gives extension ".mp3" and
        // field text "memo", while ".hidden" keeps its full name and no extension.
        final String extension = dot > 0 ? name.substring(dot) : "";
        final EditText input = new EditText(this);
        input.setText(dot > 0 ? name.substring(0, dot) : name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.list_rename_title)
                .setView(input)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renameFile(file, input.getText().toString().trim(), extension);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Renames to name + the old extension; an empty or a taken name changes nothing.
     */
    public final void renameFile(File file, String name, String extension) {
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.list_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays in the same folder; for example "talk" with ".mp3" becomes talk.mp3 next to the
        // old file.
        File target = new File(file.getParentFile(), name + extension);
        if (target.exists()) {
            Toast.makeText(this, R.string.list_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        // Playback of the old path ends before it moves, and playingPath is cleared with it.
        stopIfPlaying(file);
        if (!file.renameTo(target)) {
            Toast.makeText(this, R.string.list_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The MediaStore entry is changed only after the rename on disk succeeded.
        MediaUtils.renameInMediaStore(this, file.getAbsolutePath(), target.getAbsolutePath(), name);
        // Keeps the edit panel on the renamed file; refreshList clears it if the new name no
        // longer matches the keyword.
        selectedFile = target;
        refreshList();
    }

    public final void deleteFile(File file) {
        stopIfPlaying(file);
        // On failure playback has already stopped, but the file and selection stay.
        if (!file.delete()) {
            Toast.makeText(this, R.string.list_delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        MediaUtils.removeFromMediaStore(this, file.getAbsolutePath());
        selectedFile = null;
        editPanel.setVisibility(View.GONE);
        refreshList();
    }

    public final String speedText() {
        // For example index 1 passes "1.5" into the list_speed string.
        return getString(R.string.list_speed, String.valueOf(SPEEDS[speedIndex]));
    }

    /**
     * Milliseconds as mm:ss, e.g. 65000 gives 01:05.
     */
    public static String formatTime(int ms) {
        // Integer division truncates, so 65999 ms is 65 s and gives 01:05; minutes are not capped,
        // so 3600000 gives 60:00.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Rows of name and the bar animation, which runs on the row that is playing.
     */
    public class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, so every field below is set on
            // each call.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(RecordingFileList.this).inflate(R.layout.item_recording, parent, false);
            File file = files.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(file.getName());
            // Color 0 is transparent, clearing the highlight a recycled row may carry.
            view.setBackgroundColor(file.equals(selectedFile) ? getResources().getColor(R.color.selected_row) : 0);
            MusicView musicView = view.findViewById(R.id.music_view);
            // The animation runs only while playing; a paused file's row stays still.
            boolean playing = playState == STATE_PLAYING && file.getAbsolutePath().equals(playingPath);
            musicView.setActive(playing);
            return view;
        }
    }
}
