package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * Sizes, measuring and placing of hand-laid-out views. The project's other helper names
 * (DimensionHelper, LayoutHelper, ViewUtils, ...) hand on to this class.
 */
public class LayoutUtils
{
	private static Resources resources()
	{
		return WaApplication.sContext != null ? WaApplication.sContext.getResources() : Resources.getSystem();
	}

	public static float density()
	{
		return resources().getDisplayMetrics().density;
	}

	public static int dp(float dp)
	{
		return Math.round(dp * density());
	}

	public static int dpToPx(Context context, float dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Measures the view at exactly the given size. */
	public static void measure(View view, int width, int height)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Math.max(height, 0), View.MeasureSpec.EXACTLY));
	}

	/** Places the view at (left, top) with its measured size. */
	public static void layout(View view, int left, int top)
	{
		view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
	}
}
