package unnamed;

/**
 * A picture picked in the picture picker, posted on EventCenter: the request code the picker
 * was started with, and the picture's file path.
 */
public class PictureEvent {
    public final int requestCode;
    public final String source;

    public PictureEvent(int requestCode, String source) {
        this.requestCode = requestCode;
        this.source = source;
    }
}
