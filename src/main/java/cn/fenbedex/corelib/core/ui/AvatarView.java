package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.widget.ImageView;

/** The image view a user's avatar is shown in. */
public class AvatarView extends ImageView {
    public AvatarView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
