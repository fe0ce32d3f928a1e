package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean key-value store over one SharedPreferences file, shared by the whole app.
 */
public class PreferenceStore {
    public static final String FILE_NAME = "app_preference_store";
    public static PreferenceStore instance;

    public Context context;
    public SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as in tests) gets a fresh one.
     */
    public static synchronized PreferenceStore getInstance(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != app) {
            instance = new PreferenceStore(app);
        }
        return instance;
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The stored value, or def when the key is not stored.
     */
    public boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
