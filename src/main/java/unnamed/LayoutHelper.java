/*
 * Records per-view margins and one spacing value for a parent that places its children by hand;
 * the views are weak keys, so an entry goes once its view is garbage-collected.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.util.WeakHashMap;

/** Keeps the margins of a hand-laid-out view's children and the spacing between them. */
public class LayoutHelper {
    private final WeakHashMap<View, Rect> margins = new WeakHashMap<>();
    private int spacing;

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Creates a zero Rect on first lookup, so an unset margin reads as 0.
     */
    private Rect margins(View view) {
        Rect rect = margins.get(view);
        if (rect == null) {
            rect = new Rect();
            margins.put(view, rect);
        }
        return rect;
    }

    public void setBottomMargin(View view, int margin) {
        margins(view).bottom = margin;
    }

    public int getBottomMargin(View view) {
        return margins(view).bottom;
    }

    /** Top plus bottom margin. */
    public int getVerticalMargin(View view) {
        Rect rect = margins(view);
        return rect.top + rect.bottom;
    }
}
