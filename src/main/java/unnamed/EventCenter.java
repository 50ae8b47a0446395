package unnamed;

/**
 * Object events (a picked picture and the like) on the app's bus: each observer gets every
 * object posted here.
 */
public class EventCenter {
    private static final String EVENT = "object_event";
    private static final EventCenter instance = new EventCenter();

    public static EventCenter getInstance() {
        return instance;
    }

    public void register(EventObserver observer) {
        EventHub.getInstance().register(EVENT, observer);
    }

    public void unregister(EventObserver observer) {
        EventHub.getInstance().unregister(EVENT, observer);
    }

    public void post(Object event) {
        EventHub.getInstance().post(EVENT, event);
    }
}
