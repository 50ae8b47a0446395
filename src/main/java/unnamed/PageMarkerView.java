package unnamed;

import android.content.Context;
import android.view.View;

/** Marks in ChatContainer where the main view ends and the layers above it begin. Not drawn. */
public class PageMarkerView extends View {
    public PageMarkerView(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
