package cn.fenbedex.talkmoment.danmu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/** Looks up views of a class around a view: its nearest such parent, or all such views below it. */
public class ViewFinder {

    /** The nearest parent of the view that is of the class, or null. */
    public static View findParent(View view, Class<?> type) {
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (type.isInstance(parent)) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** Every view under root (root too) that is of the class; none for a null root. */
    public static List<View> findChildren(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (view == null) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
