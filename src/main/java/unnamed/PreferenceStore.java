package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed key-value store over one SharedPreferences file, shared by the whole app.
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

    /**
     * Stores a Boolean, Integer, Long, Float or String; null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + value.getClass());
        }
        editor.apply();
    }

    /**
     * Reads the key as the default's type and returns the default when it is not stored. A null
     * default returns whatever is stored, or null.
     */
    public Object get(String key, Object def) {
        if (def == null) {
            return prefs.getAll().get(key);
        } else if (def instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return prefs.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return prefs.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return prefs.getFloat(key, (Float) def);
        } else if (def instanceof String) {
            return prefs.getString(key, (String) def);
        }
        throw new IllegalArgumentException("Unsupported preference type: " + def.getClass());
    }
}
