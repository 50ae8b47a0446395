/*
 * Reserves one pixel under every item through getItemOffsets and fills that gap in onDraw with a
 * light grey line from LayoutUtils.getMargin() to the list's right edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel line under each row of a tag list, indented like the rows' text. */
public class TagDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public TagDividerDecoration(Context context) {
        paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 1;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = LayoutUtils.getMargin();
        // Only attached children are walked, the last one included, so the final row also gets a
        // line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(left, child.getBottom(), parent.getWidth(), child.getBottom() + 1, paint);
        }
    }
}
