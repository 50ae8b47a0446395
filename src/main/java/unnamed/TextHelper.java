package unnamed;

/** AppState's text check under another name. */
public class TextHelper {
    public static boolean isEmpty(String text) {
        return AppState.isEmpty(text);
    }
}
