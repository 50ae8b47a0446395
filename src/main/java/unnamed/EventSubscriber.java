package unnamed;

/** EventObserver under another name. */
public interface EventSubscriber extends EventObserver {
}
