package unnamed;

import java.util.ArrayList;

/**
 * The pictures picked in the picture picker, posted on EventCenter: the request code the picker
 * was started with, and the pictures' file paths.
 */
public class PictureSelectEvent {
    public final int requestCode;
    public final ArrayList<String> images;

    public PictureSelectEvent(int requestCode, ArrayList<String> images) {
        this.requestCode = requestCode;
        this.images = images;
    }
}
