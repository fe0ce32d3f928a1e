package com.lorrelor.soundrecorder;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lorrelor.soundrecorder.recorder.RecordingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in the tests, done through Robolectric: the bound service, the user's "Allow",
 * mounted storage, the main looper and clicks.
 */
public final class Host {
    private Host() {
    }

    /**
     * Creates RecordingService and hands its binder to whoever binds it, as Android would.
     */
    public static RecordingService serviceForBinding() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordingService.class), service.onBind(null));
        return service;
    }

    /**
     * Grants what the app asks for and mounts external storage.
     */
    public static void allowAndMount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs what is due on the main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by ms, running what falls due.
     */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls until done (10 s at most) while the service's and encoder's threads work, running the
     * main looper meanwhile; its clock moves on by clockStepMs each round (0: it stands still).
     */
    public static void await(BooleanSupplier done, long clockStepMs) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(clockStepMs);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The microphone: a 440 Hz sine delivered at about the pace of a real one.
     */
    public static void sineMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                for (int i = 0; i < n; i++) {
                    a[off + i] = (short) (8000 * Math.sin(t++ * 2 * Math.PI * 440 / 44100));
                }
                try {
                    Thread.sleep(n / 44);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
    }

    /**
     * The resource of a floating button's icon, which it draws as its background's top layer.
     */
    public static int icon(View button) {
        LayerDrawable layers = (LayerDrawable) button.getBackground();
        return shadowOf(layers.getDrawable(layers.getNumberOfLayers() - 1)).getCreatedFromResId();
    }

    /**
     * Waits until the service's thread is done with what was queued on it so far, such as a state
     * it has set and is still reporting to the screen.
     */
    public static void awaitServiceThread(RecordingService service, long clockStepMs) {
        AtomicBoolean done = new AtomicBoolean();
        service.serviceHandler.post(() -> done.set(true));
        await(done::get, clockStepMs);
    }

    /**
     * Clicks and lets ButterKnife's debounce re-enable clicks.
     */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Puts the device's media provider in place: rows of any MediaStore table in one SQLite table,
     * told apart by the table's path. Returns it so a test can look at the rows.
     */
    public static MediaProvider mediaStore() {
        MediaProvider provider = new MediaProvider();
        ShadowContentResolver.registerProviderInternal("media", provider);
        return provider;
    }

    public static class MediaProvider extends ContentProvider {
        public final SQLiteDatabase db = SQLiteDatabase.create(null);

        public MediaProvider() {
            db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, title TEXT,"
                    + " mime_type TEXT, duration INTEGER, date_added INTEGER, is_music TEXT,"
                    + " is_audiobook TEXT, artist TEXT, album TEXT, name TEXT, play_order INTEGER,"
                    + " audio_id INTEGER)");
        }

        private static String kind(Uri uri) {
            return uri.getPath().replaceAll("/\\d+$", "");
        }

        private static String where(String selection) {
            return selection == null ? "kind=?" : "kind=? AND (" + selection + ")";
        }

        private static String[] args(Uri uri, String[] args) {
            String[] all = new String[args == null ? 1 : args.length + 1];
            all[0] = kind(uri);
            for (int i = 1; i < all.length; i++) {
                all[i] = args[i - 1];
            }
            return all;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("rows", projection, where(selection), args(uri, args), null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("kind", kind(uri));
            return ContentUris.withAppendedId(uri, db.insert("rows", null, row));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("rows", where(selection), args(uri, args));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("rows", values, where(selection), args(uri, args));
        }
    }
}
