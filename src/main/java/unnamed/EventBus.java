package unnamed;

/** The event bus under another name: see EventHub. */
public class EventBus {
    public static EventHub getInstance() {
        return EventHub.getInstance();
    }
}
