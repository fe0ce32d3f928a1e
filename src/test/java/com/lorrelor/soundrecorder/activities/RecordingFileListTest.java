/*
 * Drives the recordings list activity on Robolectric and checks its rows, playback, search, share,
 * rename and delete. Each test writes empty .mp3 files into the SoundRecorder folder on external
 * storage, registers a duration for each with ShadowMediaPlayer, and opens the list either
 * directly or through MainActivity's list button. Playback runs through the RecordingService taken
 * in setUp, so waits poll the activity's playState and the service's state together. Every
 * activity controller built is kept in opened so tearDown can end it before the service.
 * SpeedShadow replaces MediaPlayer's playback-params methods so a speed that was set can be read
 * back.
 */
package com.lorrelor.soundrecorder.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrelor.commonlib.widget.PressedTextView;
import com.lorrelor.soundrecorder.Host;
import com.lorrelor.soundrecorder.R;
import com.lorrelor.soundrecorder.recorder.RecordingService;
import com.lorrelor.soundrecorder.view.MusicView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recordings list as MainActivity opens it, with Robolectric as the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingFileListTest.SpeedShadow.class)
public class RecordingFileListTest {
    /**
     * ShadowMediaPlayer lacks playback params; this keeps the last ones set.
     */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Starts at speed 1 so a read before any set has a value; the tests expect clicks to step
         * it 1.0 to 1.5 to 2.0, then on to 0.5.
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            // Keeps the object as given, with no merging, so the whole params of the last call
            // win.
            params = p;
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }
    }

    /**
     * Fixed base time; tests add milliseconds to it so the files sort by modification time in a
     * known order.
     */
    private static final long T0 = 1_700_000_000_000L;
    private File dir;
    private RecordingService service;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Filled by build in the order activities open; tearDown walks it, and the back test takes its
     * last entry as the list's controller.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Host.allowAndMount();
        // The list's rows and the share Uri come from this folder, so rec writes every recording
        // here.
        dir = new File(Environment.getExternalStorageDirectory(), "SoundRecorder");
        dir.mkdirs();
        // Held so tests can read the service's state and player, and so tearDown can end it.
        service = Host.serviceForBinding();
    }

    @After
    public void tearDown() {
        // Every activity is paused, stopped and destroyed before the service is destroyed, so none
        // is still running when the service ends.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        service.onDestroy();
    }

    /**
     * The file is empty because the player never reads it: its duration comes from the media info
     * registered under its absolute path, and the second MediaInfo argument sets no preparation
     * delay.
     */
    private File rec(String name, long modified, int durationMs) throws Exception {
        File f = new File(dir, name);
        new FileOutputStream(f).close();
        // Fails here, not later in an order check, if the file system does not keep the timestamp.
        assertTrue(f.setLastModified(modified));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f;
    }

    private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        Host.idle();
        return c;
    }

    /**
     * Starts MainActivity, clicks the list button and starts what it asked for.
     */
    private RecordingFileList openFromMain() {
        mainController = build(MainActivity.class, null);
        main = mainController.get();
        Host.click(main.btnSave);
        // Robolectric records activities started for a result without launching them, so the
        // request is read back here and then built by hand.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        assertEquals(RecordingFileList.class.getName(), started.intent.getComponent().getClassName());
        // Building from the recorded intent gives the list the same extras MainActivity sent.
        return build(RecordingFileList.class, started.intent).get();
    }

    private RecordingFileList open() {
        return build(RecordingFileList.class, null).get();
    }

    private void awaitState(RecordingFileList list, int state) throws InterruptedException {
        // The activity and the service must both reach the state, since either can change first.
        Host.await(() -> list.playState == state && service.getCurrentState() == state, 0);
    }

    private static List<String> rows(RecordingFileList list) {
        Host.idleFor(20); // lets the list lay out its rows
        // Only laid-out children are read, so rows beyond those on screen would not appear in the
        // result.
        ListView view = list.mRecordingFileListView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tapRow(RecordingFileList list, int position) {
        rows(list);
        ListView view = list.mRecordingFileListView;
        // The position is passed as both the position and the id of the clicked row.
        view.performItemClick(view.getChildAt(position), position, position);
        Host.idle();
    }

    /**
     * Whether the first row's bars run, the mark of the row that is playing.
     */
    private static boolean marked(RecordingFileList list) {
        rows(list);
        return ((MusicView) list.mRecordingFileListView.getChildAt(0).findViewById(R.id.music_view)).getStatus();
    }

    /**
     * Whether the first row's bars get new heights: each tick (every 300 ms) posts to the main looper.
     */
    private static boolean ticking(RecordingFileList list) throws InterruptedException {
        rows(list);
        MusicView bars = (MusicView) list.mRecordingFileListView.getChildAt(0).findViewById(R.id.music_view);
        // The pending tick message is cleared; a new one after the wait shows the bars are still
        // driven.
        bars.handler.removeMessages(4659);
        // A real-time sleep, not a looper idle, gives more than two 300 ms ticks time to post.
        Thread.sleep(700);
        return bars.handler.hasMessages(4659);
    }

    private static int res(ImageView view) {
        // Compares drawables by the resource id they were created from, not by their pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Types text into the latest AlertDialog's field and presses its positive button.
     */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first EditText in the dialog's views; a dialog with none gives null and fails
        // on setText.
        find(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * Walks the tree depth-first in child order and returns the first EditText, or null when none
     * exists.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsSavedRecordingsNewestFirstAndEmptyViewWithNone() throws Exception {
        rec("old.mp3", T0, 1000);
        rec("new.mp3", T0 + 60_000, 1000);
        // Newest of the three, but its .tmp name keeps it out of the rows.
        rec("part.mp3.tmp", T0 + 120_000, 1000);
        RecordingFileList list = openFromMain();
        // Newest first: new.mp3 at T0 plus 60 s comes before old.mp3 at T0.
        assertEquals(Arrays.asList("new.mp3", "old.mp3"), rows(list));
        assertEquals(View.GONE, list.mEmptyView.getVisibility());

        for (File f : dir.listFiles()) {
            assertTrue(f.delete());
        }
        // A list opened after the files are gone shows no rows and the empty view; the first list
        // stays open.
        RecordingFileList empty = open();
        assertEquals(0, empty.mRecordingFileListView.getCount());
        assertEquals(View.VISIBLE, empty.mEmptyView.getVisibility());
    }

    @Test
    public void tappedRowPlaysPausesResumesSeeksAndStopsAtEnd() throws Exception {
        rec("a.mp3", T0, 4000);
        RecordingFileList list = openFromMain();
        tapRow(list, 0);
        awaitState(list, 4);
        assertEquals(View.VISIBLE, list.editPanel.getVisibility());
        // The seek bar's maximum is the 4000 ms duration, which the end label shows as 00:04.
        assertEquals(4000, list.stateProgressBar.getMax());
        assertEquals("00:04", list.tvEnd.getText().toString());
        assertEquals(R.drawable.list_pause, res(list.ivPlay));
        assertTrue(marked(list));
        assertTrue(ticking(list));
        // Shown again while playing (a search), the row's bars keep moving.
        Host.click(list.llSearch);
        answer("a");
        assertTrue(ticking(list));

        MediaPlayer player = service.player.mediaPlayer;
        Host.idleFor(1500); // the bar is updated every 100 ms
        int progress = list.stateProgressBar.getProgress();
        // After 1500 ms the bar is at least 1400 and no more than 100 ms behind the player, one
        // update interval; the start label reads 00:01.
        assertTrue(progress >= 1400 && player.getCurrentPosition() - progress < 100);
        assertEquals("00:01", list.tvStart.getText().toString());

        // The play button switches between state 4 and state 5 and swaps its icon each time.
        Host.click(list.ivPlay);
        awaitState(list, 5);
        assertEquals(R.drawable.list_play, res(list.ivPlay));
        Host.click(list.ivPlay);
        awaitState(list, 4);

        SeekBar bar = list.stateProgressBar;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // A drag is replayed by hand: start tracking, move the bar to 3000, stop tracking; the
        // player must land between 3000 and 3500 ms.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        drag.onStopTrackingTouch(bar);
        Host.await(() -> player.getCurrentPosition() >= 3000, 0);
        assertTrue(player.getCurrentPosition() < 3500);

        // From 3000 of 4000 ms, 1100 ms more runs past the end, which resets the icon, the bar,
        // the start label and the row's mark.
        Host.idleFor(1100);
        awaitState(list, 1);
        assertEquals(R.drawable.list_play, res(list.ivPlay));
        assertEquals(0, list.stateProgressBar.getProgress());
        assertEquals("00:00", list.tvStart.getText().toString());
        assertFalse(marked(list));
    }

    @Test
    public void modeReplaysAtEndAndSpeedSteps() throws Exception {
        rec("a.mp3", T0, 1000);
        RecordingFileList list = open();
        // The mode is switched before playing, and the icon shows repeat at once.
        Host.click(list.ivMode);
        assertEquals(R.drawable.list_mode_repeat, res(list.ivMode));
        tapRow(list, 0);
        awaitState(list, 4);
        MediaPlayer first = service.player.mediaPlayer;
        Host.idleFor(1100);
        // With repeat on, the end of the 1000 ms clip leaves state 4 again with a new MediaPlayer
        // in the service.
        Host.await(() -> list.playState == 4 && service.player.mediaPlayer != null
                && service.player.mediaPlayer != first, 0);

        Host.click(list.ivSpeed);
        // Each click steps the speed by 0.5 from 1.0; the toast names the speed reached.
        assertEquals(1.5f, service.player.mediaPlayer.getPlaybackParams().getSpeed(), 0f);
        Host.click(list.ivSpeed);
        assertEquals(2.0f, service.player.mediaPlayer.getPlaybackParams().getSpeed(), 0f);
        assertEquals("Speed 2.0x", ShadowToast.getTextOfLatestToast());
        // Opened again, the list shows the speed the player keeps, and steps on from it.
        RecordingFileList again = open();
        assertEquals("Speed 2.0x", again.ivSpeed.getContentDescription().toString());
        Host.click(again.ivSpeed);
        assertEquals(0.5f, service.player.speed, 0f);
    }

    @Test
    public void searchShowsMatchingRowsAndDeselectsAHiddenOneAndEmptySearchShowsAll() throws Exception {
        rec("meeting.mp3", T0, 1000);
        rec("Lecture.mp3", T0 + 1000, 1000);
        RecordingFileList list = open();
        // Row 1 is meeting.mp3, the older file; the search "lect" matches Lecture.mp3 regardless
        // of case and hides the selected row.
        tapRow(list, 1);
        Host.click(list.llSearch);
        answer("lect");
        assertEquals(Arrays.asList("Lecture.mp3"), rows(list));
        // A hidden selection is cleared and its edit panel closed.
        assertEquals(null, list.selectedFile);
        assertEquals(View.GONE, list.editPanel.getVisibility());
        Host.click(list.llSearch);
        // An empty search brings back every row, newest first.
        answer("");
        assertEquals(Arrays.asList("Lecture.mp3", "meeting.mp3"), rows(list));
    }

    @Test
    public void barsTickedBeforeMeasureStartAgainAndEachPressAnimatesAlone() throws Exception {
        rec("a.mp3", T0, 1000);
        RecordingFileList list = open();
        // A view that was never measured; the test passes if activating it around an unmeasured
        // tick throws nothing.
        MusicView bars = new MusicView(list);
        bars.setActive(true);
        Thread.sleep(400); // a tick while not measured
        bars.setActive(true);
        bars.setActive(false);
        // Press, release, press: the running animation holds one grow only.
        PressedTextView share = (PressedTextView) list.tvShare;
        share.setPressed(true);
        share.setPressed(false);
        share.setPressed(true);
        // Two child animations after press, release, press.
        assertEquals(2, share.pressAnimatorSet.getChildAnimations().size());
    }

    @Test
    public void shareSendsContentUriOfTheFileProvider() throws Exception {
        rec("a.mp3", T0, 1000);
        RecordingFileList list = open();
        tapRow(list, 0);
        // Sharing needs a selected row, so row 0 is tapped first.
        Host.click(list.tvShare);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lorrelor.soundrecorder.fileprovider", uri.getAuthority());
        // The content Uri keeps the file's path under the file provider's authority.
        assertTrue(uri.getPath().endsWith("/SoundRecorder/a.mp3"));
    }

    @Test
    public void renameRenamesWithItsMediaStoreRowAndRefusesEmptyOrTakenName() throws Exception {
        Host.MediaProvider media = Host.mediaStore();
        File a = rec("a.mp3", T0, 1000);
        File b = rec("b.mp3", T0 + 1000, 1000);
        for (File f : new File[]{a, b}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
            row.put(MediaStore.Audio.Media.TITLE, f.getName());
            // Each file gets its own media row so rename and delete can be checked against the
            // store.
            media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        RecordingFileList list = open();
        // Row 0 is b.mp3, the newer file.
        tapRow(list, 0);
        Host.click(list.tvRename);
        // An empty name is refused with a toast.
        answer("");
        assertEquals("Please enter a valid name", ShadowToast.getTextOfLatestToast());
        Host.click(list.tvRename);
        // The name a collides with a.mp3: both files stay and the rows keep their order.
        answer("a");
        assertEquals("A recording with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists() && b.exists());
        assertEquals(Arrays.asList("b.mp3", "a.mp3"), rows(list));

        Host.click(list.tvRename);
        // Renaming to c moves the file to c.mp3 and updates its media row; the title becomes c
        // without the extension, while a's row keeps a.mp3.
        answer("c");
        assertFalse(b.exists());
        assertTrue(new File(dir, "c.mp3").exists());
        List<String> names = rows(list);
        assertTrue(names.contains("c.mp3") && !names.contains("b.mp3"));
        assertEquals(Arrays.asList(a.getAbsolutePath() + " a.mp3", new File(dir, "c.mp3").getAbsolutePath() + " c"),
                mediaRows(media));

        // Delete removes the renamed row.
        Host.click(list.tvDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the selected c.mp3 drops its media row and leaves a's.
        Host.idle();
        assertEquals(Arrays.asList(a.getAbsolutePath() + " a.mp3"), mediaRows(media));
    }

    private static List<String> mediaRows(Host.MediaProvider media) {
        List<String> rows = new ArrayList<>();
        // Ordered by _id so rows come back in insertion order.
        try (Cursor c = media.db.rawQuery("SELECT _data, title FROM rows ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFile() throws Exception {
        File a = rec("a.mp3", T0, 1000);
        RecordingFileList list = open();
        tapRow(list, 0);
        // The first click only opens the confirm dialog; the file stays until the positive button.
        Host.click(list.tvDelete);
        assertTrue(a.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(a.exists());
        assertEquals(0, list.mRecordingFileListView.getCount());
        assertEquals(View.GONE, list.editPanel.getVisibility());
    }

    @Test
    public void backWhilePlayingEndsPlaybackAndMainComesBackIdleWithThePlainListIcon() throws Exception {
        rec("a.mp3", T0, 4000);
        RecordingFileList list = openFromMain();
        ActivityController<?> listController = opened.get(opened.size() - 1);
        main.recordingSaved = true; // as a save would have left it
        // Main is paused and stopped as it would be behind the list.
        mainController.pause().stop();
        tapRow(list, 0);
        awaitState(list, 4);
        Host.click(list.llBack);
        assertTrue(list.isFinishing());
        // Pausing the finishing list lets playback end, and the service returns to state 1.
        listController.pause();
        Host.await(() -> service.getCurrentState() == 1, 0);
        // Robolectric does not route results back, so the list's result is handed to main by hand.
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        mainController.restart().start().resume();
        Host.idleFor(100); // the bound service's idle state waits 30 ms
        // Coming back clears the saved flag, so the list icon and both buttons return.
        assertFalse(main.recordingSaved);
        assertEquals(R.drawable.ic_list, Host.icon(main.btnSave));
        assertTrue(main.btnRecord.isEnabled() && main.btnSave.isEnabled());
    }
}
