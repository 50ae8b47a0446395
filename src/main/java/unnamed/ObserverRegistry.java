package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the Releasables registered with a screen's context until that screen is destroyed, which
 * releases them.
 */
public class ObserverRegistry {
    private static final ObserverRegistry instance = new ObserverRegistry();

    private final Map<Context, List<Releasable>> registered = new WeakHashMap<>();

    public static ObserverRegistry getInstance() {
        return instance;
    }

    public void register(Context context, Releasable releasable) {
        List<Releasable> list = registered.get(context);
        if (list == null) {
            list = new ArrayList<>();
            registered.put(context, list);
        }
        list.add(releasable);
    }

    /**
     * The screen of the context is going: everything registered with it is released and forgotten.
     */
    public void release(Context context) {
        List<Releasable> list = registered.remove(context);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).release();
        }
    }
}
