package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.View;

import unnamed.LayoutUtils;

/** The app's LayoutUtils under the name the library's views use. */
public class LayoutHelper
{
	public static int dipToPx(Context context, int dp)
	{
		return LayoutUtils.dpToPx(context, dp);
	}

	public static void measure(View view, int width, int height)
	{
		LayoutUtils.measure(view, width, height);
	}

	public static void measureExactly(View view, int width, int height)
	{
		LayoutUtils.measure(view, width, height);
	}

	public static void layout(View view, int left, int top)
	{
		LayoutUtils.layout(view, left, top);
	}

	public static void layoutAt(View view, int left, int top)
	{
		LayoutUtils.layout(view, left, top);
	}

	public static void layoutView(View view, int left, int top)
	{
		LayoutUtils.layout(view, left, top);
	}
}
