/*
 * Shows a row of three image cells, each framed by a dashed border whose outer corners are
 * rounded, with an optional plus sign drawn in every cell. The cells are created once in the
 * constructor and reused afterwards. setDatas recycles their current images, then loads a
 * thumbnail or source URL into each cell after a 500 ms delay, and shrinks the extra row height
 * from 40 dp to 16 dp. onMeasure sizes the cells from the available width, and onLayout places
 * them left to right with 1 dp gaps, centred vertically.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import unnamed.AppState;
import unnamed.ImageRecycler;
import unnamed.LayoutUtils;

public class ImageStripLayout extends FrameLayout {
    /**
     * Side length of each cell, recomputed on every measure pass from the parent width.
     */
    private int itemWidth = 0;
    /**
     * Extra height added to the cell size. onLayout centres the cells, so this ends up split
     * evenly above and below them. It is 40 dp until setDatas first runs and 16 dp after.
     */
    private int headerHeight;

    public ImageStripLayout(Context context, boolean showMore) {
        super(context);
        this.showPlus = showMore;
        headerHeight = LayoutUtils.dp(40);
        addCells(context);
    }

    /**
     * Read by every ImageCell while drawing; it is assigned in the constructor before the cells
     * are created.
     */
    private boolean showPlus;

    /**
     * Each cell gets its index 0..2, which decides which side of its border and image is rounded.
     */
    private void addCells(Context context) {
        for (int i = 0; i < 3; i++) {
            addView(new ImageCell(context, i));
        }
    }

    public void setDatas(JSONArray imageRes) {
        // Recycles the images still held by the cells before new ones are loaded into them.
        recycleImages();
        headerHeight = LayoutUtils.dp(16);
        // Always walks three slots. An entry that is missing, is not a JSON object string or fails
        // to parse throws, and the catch leaves that cell as it is (already recycled). For
        // example, a two-element array fills cells 0 and 1 only.
        for (int i = 0; i < 3; i++) {
            try {
                ImageCell cell = (ImageCell) getChildAt(i);
                String item = imageRes.getString(i);
                JSONObject imgJson = new JSONObject(item);
                boolean noSrc = !imgJson.has("src");
                String src = imgJson.optString("src");
                // A cell loads only when a non-empty src is present, and a non-empty thumb is
                // preferred: {src:a, thumb:b} loads b, while {src:a} loads a.
                if (!noSrc && !AppState.isEmpty(src)) {
                    String thumb = imgJson.optString("thumb");
                    if (AppState.isEmpty(thumb)) {
                        cell.setImageUrl(src);
                    } else {
                        cell.setImageUrl(thumb);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void setThemeColor(int color, int bgColor) {
        // -1 keeps the current border colour.
        if (color == -1) {
            return;
        }
        // Only the shared border and plus paint of each cell changes; setPaintColor invalidates
        // the cell so the new colour shows on the next draw.
        for (int i = 0; i < 3; i++) {
            ImageCell cell = (ImageCell) getChildAt(i);
            cell.setPaintColor(WaColorUtil.getLineColor(color));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.headerHeight;
        // Three cells fit in the width minus 34 dp of margins and gaps, capped at 128 dp. For
        // example, if dp(34) is 102 px and dp(128) is 384 px, a 1080 px width gives (1080 - 102) /
        // 3 = 326 px.
        itemWidth = (width - LayoutUtils.dp(34)) / 3;
        itemWidth = Math.min(itemWidth, LayoutUtils.dp(128));

        // The constructor adds three cells, so the square branch is the one normally taken. The
        // one- and two-child branches make children wider than they are tall.
        if (getChildCount() == 1) {
            LayoutUtils.measure(getChildAt(0), width - LayoutUtils.dp(32), itemWidth);
        } else if (getChildCount() == 2) {
            int w = (width - LayoutUtils.dp(33)) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                LayoutUtils.measure(getChildAt(i), w, itemWidth);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                LayoutUtils.measureSquare(getChildAt(i), itemWidth);
            }
        }
        // Total height is the header plus one cell, e.g. 48 + 326 = 374 px after setDatas at the
        // density above. A zero header gives 1 px instead of a cell height.
        height += height == 0 ? 1 : itemWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startL = LayoutUtils.getMargin();
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            // Each cell's top is (height - cell height) / 2, which puts half of headerHeight above
            // the row and half below it.
            LayoutUtils.layout(item, startL, (getMeasuredHeight() - item.getMeasuredHeight()) / 2);
            startL += item.getMeasuredWidth() + LayoutUtils.dp(1);
        }
    }

    /**
     * One bordered slot in the strip: a single ImageView fills it, and the border is drawn over
     * the image in onDraw.
     */
    public class ImageCell extends ViewGroup {
        private final ImageView image;
        private int position;
        private Paint paint;
        private Path plusPath;
        private Path path;
        private DashPathEffect dashEffect;
        private RectF ref;

        public ImageCell(Context context, int position) {
            super(context);
            // ViewGroups skip onDraw by default; this turns it back on so the border and plus sign
            // get painted.
            setWillNotDraw(false);

            this.position = position;
            image = new ImageView(context);
            addView(image);
            if (position == 0) {
                image.setImageResource(0);
            } else if (position == 2) {
                image.setImageResource(0);
            } else {
                image.setImageResource(0);
            }

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFE0E0E0);
            // The paint is shared by the plus sign and the border. onDraw resets stroke width and
            // path effect for each shape because the plus branch clears the dash.
            paint.setPathEffect(new DashPathEffect(new float[]{9, 9}, 0));
            plusPath = new Path();
            path = new Path();
            ref = new RectF();
            dashEffect = new DashPathEffect(new float[]{9, 9}, 0);
        }

        public void setPaintColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        public void setImageUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            loadImage(image, url, position);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            LayoutUtils.measure(image, width, height);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(image, 0, 0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int centerX = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;
            float radius = LayoutUtils.dpFloat(8);
            // A 30 dp cross, 15 dp each way from the centre, drawn solid and 2 dp thick.
            if (showPlus) {
                plusPath.reset();
                plusPath.moveTo(centerX - LayoutUtils.dpFloat(15), centerY);
                plusPath.lineTo(LayoutUtils.dpFloat(15) + centerX, centerY);
                plusPath.moveTo(centerX, centerY - LayoutUtils.dpFloat(15));
                plusPath.lineTo(centerX, centerY + LayoutUtils.dpFloat(15));
                paint.setStrokeWidth(LayoutUtils.dpFloat(2));
                paint.setPathEffect(null);
                canvas.drawPath(plusPath, paint);
            }

            // Inset by 1 dp so the 1 dp stroke stays within the cell bounds.
            ref.left = LayoutUtils.dpFloat(1);
            ref.top = LayoutUtils.dpFloat(1);
            ref.right = getMeasuredWidth() - LayoutUtils.dpFloat(1);
            ref.bottom = getMeasuredHeight() - LayoutUtils.dpFloat(1);

            path.reset();
            // Radii come in pairs for top-left, top-right, bottom-right and bottom-left. Cell 0
            // rounds its left corners, cell 2 its right ones, and the middle cell is square, so
            // the three borders read as one rounded strip.
            if (position == 0) {
                path.addRoundRect(ref, new float[]{radius, radius, 0f, 0f, 0f, 0f, radius, radius}, Path.Direction.CW);
            } else if (position == 2) {
                path.addRoundRect(ref, new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f}, Path.Direction.CW);
            } else {
                path.addRect(ref, Path.Direction.CW);
            }

            paint.setStrokeWidth(LayoutUtils.dpFloat(1));
            // Restores the dash that the plus branch may have removed before the border is drawn.
            paint.setPathEffect(dashEffect);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Handles plain ImageView children as well as the ImageView inside each ImageCell.
     */
    public void recycleImages() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ImageRecycler.recycle(child);
            }
            if (child instanceof ImageCell) {
                ImageRecycler.recycle(((ImageCell) child).image);
            }
        }
    }

    private void loadImage(ImageView image, String url, int position) {
        // Runs 500 ms later through AppManager and reads the ImageView's measured size at that
        // point, not at the call. Before any measure pass those sizes are 0.
        AppManager.getInstance().postDelayed(new UiTask() {
            @Override
            public void execute() {
                // Cells 0 and 2 pass mirrored corner flags and the middle cell passes none,
                // following the same left/right split as the border in onDraw.
                if (position == 0) {
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), true, false, false, true);
                } else if (position == 2) {
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), false, true, true, false);
                } else {
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), false, false, false, false);
                }
            }
        }, 500);
    }
}
