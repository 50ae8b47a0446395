package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One value kept in SharedPreferences under its key: a boolean (type 3) or a string (type 0),
 * with the default given at construction until something is stored. The type only tells which
 * getters the caller will use.
 */
public class PersistentFlag {
    private final SharedPreferences prefs;
    private final String key;
    private final Object defaultValue;

    public PersistentFlag(Context context, String key, int type, Object defaultValue) {
        this.prefs = context.getSharedPreferences("persistent_flags", Context.MODE_PRIVATE);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        return prefs.getBoolean(key, (Boolean) defaultValue);
    }

    public void setValue(boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString() {
        return prefs.getString(key, (String) defaultValue);
    }

    public void setValue(String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean get() {
        return getValue();
    }

    public void set(boolean value) {
        setValue(value);
    }
}
