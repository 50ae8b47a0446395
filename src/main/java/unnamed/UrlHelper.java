package unnamed;

/** Image addresses as the server gives them, made loadable. */
public class UrlHelper {
    /** A scheme-less address ("//host/path") gets https. */
    public static String formatImageUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
