package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A short label on a pill, such as a user's tag. */
public class TagView extends TextView {
    public TagView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }
}
