package unnamed;

/** EventCenter under another name. */
public class EventDispatcher {
    public static EventCenter getInstance() {
        return EventCenter.getInstance();
    }
}
