/*
 * Wraps one key in the app's "preferences" SharedPreferences file with a typed default. Reads go
 * through the getter that matches the stored type, and set writes by the PrefType fixed at
 * construction rather than by the value's class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenbedex.corelib.core.PrefType;
import cn.fenbedex.talkmoment.WaApplication;

/**
 * One typed value in the app's SharedPreferences, with its default until something is stored.
 * getValue and setValue read and write it as a string.
 */
public class Preference {
    private final PrefType type;
    private final String key;
    private final Object defaultValue;

    public Preference(PrefType type, String key, Object defaultValue) {
        this.type = type;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    private static SharedPreferences prefs() {
        return WaApplication.sContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public int getInt() {
        // The default may be any Number, so an Integer or Long default serves both getInt and
        // getLong.
        return prefs().getInt(key, ((Number) defaultValue).intValue());
    }

    public long getLong() {
        return prefs().getLong(key, ((Number) defaultValue).longValue());
    }

    public String getString() {
        return prefs().getString(key, (String) defaultValue);
    }

    public void set(Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        switch (type) {
            case INTEGER:
                editor.putInt(key, ((Number) value).intValue());
                break;
            case LONG:
                editor.putLong(key, ((Number) value).longValue());
                break;
            case STRING:
                editor.putString(key, (String) value);
                break;
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public String getValue() {
        return getString();
    }

    public void setValue(String value) {
        set(value);
    }
}
