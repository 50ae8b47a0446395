package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads plain images into views and lets go of them when the views are done with.
 */
public class ImageRecycler {
    public static void loadImage(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * Cancels the view's load and drops its image; for a container, the same for every view in
     * it.
     */
    public static void recycle(View view) {
        Glide.with(view.getContext().getApplicationContext()).clear(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
