package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** An image view whose image and background can be recoloured to a theme colour. */
public class ColorFilterView extends ImageView {
    public ColorFilterView(Context context) {
        super(context);
    }

    /** Paints the background's shape in the colour. */
    public void setBgColorFilter(int color) {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Paints the image's shape in the colour. */
    public void setFilterColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
