package unnamed;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/** A button showing an icon of a set size centred in it, with its own picture while pressed. */
public class IconButton extends ColorFilterView {
    private int iconSize;

    public IconButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The icon's side in pixels; the rest of the button is padding. */
    public void setIconSize(int size) {
        iconSize = size;
        requestLayout();
    }

    public void setIcons(int normalRes, int pressedRes) {
        StateListDrawable icons = new StateListDrawable();
        icons.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedRes));
        icons.addState(new int[0], getResources().getDrawable(normalRes));
        setImageDrawable(icons);
    }

    /** Sets the padding as the size changes, before the image is fitted to the new frame. */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (iconSize > 0) {
            int x = Math.max(0, (width - iconSize) / 2);
            int y = Math.max(0, (height - iconSize) / 2);
            setPadding(x, y, x, y);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
