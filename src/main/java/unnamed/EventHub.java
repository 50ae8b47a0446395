package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one in-process event bus. Listeners register under an event name and get, on the
 * poster's thread, the arguments of every post of that name. EventCenter carries object events
 * on it.
 */
public class EventHub {
    public interface EventListener {
        void onEvent(Object... args);
    }

    private static final EventHub instance = new EventHub();

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public static EventHub getInstance() {
        return instance;
    }

    public synchronized void register(String event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public synchronized void unregister(String event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Drops every listener of the event. */
    public synchronized void cancel(String event) {
        listeners.remove(event);
    }

    public void post(String event, Object... args) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.containsKey(event) ? new ArrayList<>(listeners.get(event)) : new ArrayList<EventListener>();
        }
        for (EventListener listener : list) {
            listener.onEvent(args);
        }
    }
}
