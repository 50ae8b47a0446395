package unnamed;

/** Image addresses as the image loader takes them. */
public class ImageUtils {
    /** The address to load, or null when it is none (the loader then shows no picture). */
    public static String getImageUrl(String url) {
        return AppState.isInvalidUrl(url) ? null : url;
    }
}
