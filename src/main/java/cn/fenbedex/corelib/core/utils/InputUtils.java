package cn.fenbedex.corelib.core.utils;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class InputUtils {
    /** No full-screen editor in landscape: the field stays in its own layout. */
    public static void configureInput(EditText editText) {
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
