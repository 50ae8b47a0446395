package unnamed;

/** What PhotoPicker tells of a pick: the picture's file path, or why there is none. */
public interface PhotoPickCallback {
    void onPicked(String path);

    /** Whether the picture is to be cut to a centred square before it is handed on. */
    boolean needCrop();

    void onFailed(String message);
}
