/*
 * Builds a prompt whose content is one single-line text field, filled with the given text and hint
 * under the title, with cancel and confirm buttons; getText reads what was typed and close
 * dismisses the prompt.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;

/** A PromptBar asking for one line of text (AppManager.showInputDialog). */
public class InputDialog extends PromptBar {
    private final EditText input;

    public InputDialog(Context context, String text, String title, String hint) {
        super(context);
        setMessage(title);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setText(text);
        input.setHint(hint);
        // Puts the caret after the given text, so typing continues it.
        input.setSelection(input.getText().length());
        setContentView(input);
        setCancelText("取消");
        setActionText("确定");
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public void close() {
        dismiss();
    }
}
