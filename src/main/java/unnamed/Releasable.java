package unnamed;

/**
 * Something that holds on to resources (pictures, listeners) until it is told to let go.
 */
public interface Releasable {
    void release();
}
