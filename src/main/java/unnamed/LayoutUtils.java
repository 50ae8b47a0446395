package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * Sizes, measuring and placing of hand-laid-out views.
 *
 * A size of 0 given to the measure methods leaves that side UNSPECIFIED, so the view takes its
 * own size there; any other size is EXACTLY that many pixels.
 */
public class LayoutUtils {
    private static Resources resources() {
        return WaApplication.sContext != null ? WaApplication.sContext.getResources() : Resources.getSystem();
    }

    public static float density() {
        return resources().getDisplayMetrics().density;
    }

    public static int dp(float dp) {
        return Math.round(dp * density());
    }

    public static float dpFloat(float dp) {
        return dp * density();
    }

    public static int dipToPx(float dp) {
        return dp(dp);
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    /** Scaled sizes are density-independent pixels, as dp. */
    public static int scale(float dp) {
        return dp(dp);
    }

    public static int scaleToPx(float dp) {
        return dp(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        int id = resources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources().getDimensionPixelSize(id) : 0;
    }

    /** The title bar's band below the status bar. */
    public static int getTitleBarHeight() {
        return dp(48);
    }

    /** The page's side margin: 16dp. */
    public static int getMargin() {
        return dp(16);
    }

    /** The gap between neighbouring items: 8dp. */
    public static int getSpacing() {
        return dp(8);
    }

    public static int getColor(int resId) {
        return resources().getColor(resId);
    }

    private static int spec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /** Measures the view at exactly the given size (0: the view's own size on that side). */
    public static void measure(View view, int width, int height) {
        view.measure(spec(width), spec(height));
    }

    public static void measureExactly(View view, int width, int height) {
        measure(view, width, height);
    }

    public static void measureView(View view, int width, int height) {
        measure(view, width, height);
    }

    public static void measure(View view, int size) {
        measure(view, size, size);
    }

    public static void measureSquare(View view, int size) {
        measure(view, size, size);
    }

    /** Places the view at (left, top) with its measured size. */
    public static void layout(View view, int left, int top) {
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public static void layoutAt(View view, int left, int top) {
        layout(view, left, top);
    }

    public static void layoutView(View view, int left, int top) {
        layout(view, left, top);
    }

    public static void layoutAtOrigin(View view) {
        layout(view, 0, 0);
    }

    /** Centres the view in its parent. */
    public static void layoutCenter(View view) {
        View parent = (View) view.getParent();
        layout(view, (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2,
                (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2);
    }

    /** Centres the view horizontally in the container, at the given top. */
    public static void layoutCenterHorizontal(View view, View container, int top) {
        layout(view, (container.getMeasuredWidth() - view.getMeasuredWidth()) / 2, top);
    }

    /** The top that centres the view vertically on the (laid out) reference view. */
    public static int centerTopOf(View reference, View view) {
        return reference.getTop() + (reference.getMeasuredHeight() - view.getMeasuredHeight()) / 2;
    }

    /** Places the view at the given left, centred vertically on the reference view. */
    public static void layoutCenterVertical(View view, View reference, int left) {
        layout(view, left, centerTopOf(reference, view));
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A solid background of the colour with all corners rounded. */
    public static void setRoundBackground(View view, int color, int radius) {
        setRoundedBackground(view, color, radius, true, true, true, true);
    }

    public static void setRoundedBackground(View view, int color, int radius) {
        setRoundBackground(view, color, radius);
    }

    /** A solid background of the colour; the corners are given clockwise from the top left. */
    public static void setRoundedBackground(View view, int color, int radius, boolean topLeft, boolean topRight,
            boolean bottomRight, boolean bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(cornerRadii(radius, topLeft, topRight, bottomRight, bottomLeft));
        view.setBackground(drawable);
    }

    /** A transparent background with a 1dp outline of the colour and rounded corners. */
    public static void setRoundBorder(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(dp(1), color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * Loads the image into the view at width x height, cropped to fill, with the corners given
     * clockwise from the top left rounded by the radius.
     */
    public static void loadRoundedImage(ImageView view, String url, int width, int height, int radius, boolean topLeft,
            boolean topRight, boolean bottomRight, boolean bottomLeft) {
        CornerTransform.Builder builder = new CornerTransform.Builder();
        builder.radius = radius;
        builder.topLeft = topLeft;
        builder.topRight = topRight;
        builder.bottomRight = bottomRight;
        builder.bottomLeft = bottomLeft;
        Glide.with(view.getContext()).load(url)
                .apply(new RequestOptions().override(width, height).transform(new CornerTransform(view.getContext(), builder)))
                .into(view);
    }

    /** Loads the image into the view at width x height, cropped to fill, all corners rounded. */
    public static void loadImage(ImageView view, String url, int width, int height, int radius) {
        loadRoundedImage(view, url, width, height, radius, true, true, true, true);
    }

    private static float[] cornerRadii(float r, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        float tl = topLeft ? r : 0, tr = topRight ? r : 0, br = bottomRight ? r : 0, bl = bottomLeft ? r : 0;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }
}
