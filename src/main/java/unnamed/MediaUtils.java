package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * MediaStore helpers for the recorder's save step.
 */
public class MediaUtils {
    /**
     * Deletes any audio row whose _data is path, so a following insert of the same file does not
     * leave a duplicate.
     */
    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the audio row of oldPath at newPath, under the given title.
     */
    public static void renameInMediaStore(Context context, String oldPath, String newPath, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, newPath);
        values.put(MediaStore.Audio.Media.TITLE, title);
        try {
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{oldPath});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ContentResolver.query that answers null instead of throwing when the provider refuses.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] args, String order) {
        try {
            return context.getContentResolver().query(uri, projection, selection, args, order);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
