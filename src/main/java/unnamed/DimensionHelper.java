package unnamed;

import android.content.Context;
import android.view.View;

/** LayoutUtils under the name InviteCodeActivity uses. */
public class DimensionHelper
{
	public static int dpToPx(Context context, int dp)
	{
		return LayoutUtils.dpToPx(context, dp);
	}

	public static void measure(View view, int width, int height)
	{
		LayoutUtils.measure(view, width, height);
	}

	public static void layout(View view, int left, int top)
	{
		LayoutUtils.layout(view, left, top);
	}
}
