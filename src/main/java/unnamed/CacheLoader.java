package unnamed;

import android.content.SharedPreferences;

/**
 * One cached string in a store: load() hands it to onData, or calls onMiss when there is none;
 * save() replaces it. Without a key the entry is named after the subclass, so each place that
 * makes a loader keeps its own.
 */
public abstract class CacheLoader {
    private final SharedPreferences store;

    private final String key;

    public CacheLoader(SharedPreferences store, String key) {
        this.store = store;
        this.key = key != null ? key : getClass().getName();
    }

    protected abstract void onData(String data, boolean isCache);

    protected abstract void onMiss();

    public void load() {
        String data = store.getString(key, null);
        if (data == null) {
            onMiss();
        } else {
            onData(data, true);
        }
    }

    public void save(String data) {
        store.edit().putString(key, data).apply();
    }
}
