package unnamed;

import java.io.File;

/** What an ImageCompressor tells while it works; every call comes on the main thread. */
public interface CompressListener {
    void onStart();

    /** The smaller copy, and the size of the picture it was made from. */
    void onSuccess(File file, int originWidth, int originHeight);

    void onError(Throwable throwable);
}
