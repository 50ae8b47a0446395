package unnamed;

/** Gets every object posted through EventCenter. */
public interface EventObserver extends EventHub.EventListener {
    void onEvent(Object event);

    @Override
    default void onEvent(Object... args) {
        onEvent(args[0]);
    }
}
