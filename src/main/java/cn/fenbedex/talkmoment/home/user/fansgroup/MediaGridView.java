/*
 * Lays out up to three media previews in a single row, or a rounded placeholder text when the list
 * is empty. setDatas rebuilds the children from a JSON array. Entries with a src field become
 * FileItem image tiles; entries without one become CoverItem tiles, which show a cover image under
 * a play icon. Each tile's background and image corners depend on its position and on the item
 * count, so the row reads as one rounded block. Images load 500 ms after being requested, sized
 * from the tile's measured size, and recycleImages releases them before each rebuild.
 * setThemeColor restyles only the placeholder.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import unnamed.AppState;
import unnamed.ImageRecycler;
import unnamed.LayoutUtils;

public class MediaGridView extends ViewGroup {

    /**
     * Height of a tile, and also its width when there are three tiles; recomputed on each measure
     * pass.
     */
    private int itemSize = 0;
    /**
     * Tile count the current data asks for: 1 to 3, or 1 for the empty placeholder. It is read by
     * applyItemBackground and later by the delayed image loads.
     */
    private int columnCount = 1;
    private boolean isBig = true;
    /**
     * Extra row height that onLayout splits evenly above and below the tiles: 40 dp before the
     * first setDatas and 16 dp after.
     */
    private int headerHeight;
    /**
     * Size of OverlayCell's corner badge; iconMargin below is its offset from the corner.
     */
    private int iconSize;
    /**
     * Corner radius of the tile backgrounds, the same 8 dp passed when images load.
     */
    private int cornerRadius;
    private int iconMargin;
    /**
     * May be null; only its theme background colour is read, to pick the tile tint.
     */
    private FansGroupModel model;

    public MediaGridView(Context context, FansGroupModel model) {
        super(context);
        this.model = model;
        headerHeight = LayoutUtils.dp(40);
        iconSize = LayoutUtils.dp(20);
        cornerRadius = LayoutUtils.dp(8);
        iconMargin = LayoutUtils.dp(2);
    }

    public void setIsBig(boolean isBig) {
        this.isBig = isBig;
    }

    public void setDatas(JSONArray data) {
        // Releases the current images before the children holding them are removed, so the row
        // starts empty.
        recycleImages();
        removeAllViews();
        // Fixed before any child is added so each tile is styled for the final count. Entries
        // beyond three are ignored, so five entries give 3.
        columnCount = Math.min(data.length(), 3);
        headerHeight = LayoutUtils.dp(16);
        // Positions come from getChildCount, so a skipped entry shifts the later ones left while
        // columnCount still counts it. With three entries and the middle one failing, the
        // survivors get positions 0 and 1 of 3, and the second gets the flat middle style.
        for (int i = 0; i < columnCount; i++) {
            try {
                String item = data.getString(i);
                JSONObject json = new JSONObject(item);
                // 用 src 字段存在判断是文件还是视频
                boolean isVideo = !json.has("src");
                String src = json.optString("src");
                // An entry with a non-empty src becomes a FileItem showing its thumb when present,
                // else its src. An empty src adds nothing.
                if (!isVideo) {
                    if (!AppState.isEmpty(src)) {
                        String thumb = json.optString("thumb");
                        if (AppState.isEmpty(thumb)) {
                            addFileItem(src);
                        } else {
                            addFileItem(thumb);
                        }
                    }
                } else {
                    // Without src, the entry must hold a cover_img object with a src string, or
                    // getJSONObject/getString throws and the entry is skipped. The cover's thumb
                    // wins over its src.
                    JSONObject coverImg = json.getJSONObject("cover_img");
                    String coverSrc = coverImg.getString("src");
                    String coverThumb = coverImg.optString("thumb");
                    if (!AppState.isEmpty(coverThumb)) {
                        addImageItem(coverThumb);
                    } else if (!AppState.isEmpty(coverSrc)) {
                        addImageItem(coverSrc);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Only a truly empty array shows the placeholder, which onMeasure's single-child branch
        // sizes as one wide block. An array whose entries all fail leaves the row with no
        // children.
        if (data.length() == 0) {
            // 没有内容
            emptyText = new TextView(getContext());
            emptyText.setText("这里还没有任何内容");
            emptyText.setTextSize(14f);
            emptyText.setTextColor(0xFFA6A6A6);
            emptyText.setGravity(Gravity.CENTER);
            LayoutUtils.setRoundBackground(emptyText, 0xFFF1F3F5, LayoutUtils.dp(8));
            addView(emptyText);
            columnCount = 1;
        }
    }

    /**
     * The placeholder from the last empty setDatas; null until then.
     */
    private TextView emptyText;

    public void setThemeColor(int color, int bgColor) {
        if (emptyText != null) {
            // The placeholder background is derived from the theme colour. The text colour is
            // chosen against the theme colour blended with that background, weighted by the
            // background's alpha as a 0..1 fraction; for example, alpha 128 gives about 0.5.
            int tagBg = WaColorUtil.getTagBgColor(color);
            LayoutUtils.setRoundBackground(emptyText, tagBg, LayoutUtils.dp(8));
            int mixed = WaColorUtil.blend(color, tagBg, Color.alpha(tagBg) / 255f);
            emptyText.setTextColor(WaColorUtil.getPrimaryTextColor(mixed));
        }
    }

    private void addFileItem(String src) {
        // The new tile's index is the number of tiles already added, and that index also picks its
        // corners.
        int position = getChildCount();
        Logger.debug("dev: addFileItem position:" + position);
        FileItem file = new FileItem(getContext(), src, position);
        // A tinted background, shaped by position, sits behind the tile's image.
        applyItemBackground(file, position, columnCount, getDefaultImageBg());
        addView(file);
    }

    private void addImageItem(String src) {
        int position = getChildCount();
        CoverItem cover = new CoverItem(getContext());
        applyItemBackground(cover, position, columnCount, getDefaultImageBg());
        // bindImage runs before addView, but the load is posted 500 ms ahead, so no size is read
        // at this point.
        cover.bindImage(src, position);
        addView(cover);
    }

    private int getDefaultImageBg() {
        // Faint white tint on a dark theme background; faint black otherwise, or when there is no
        // model or theme.
        if (model != null && model.theme != null && WaColorUtil.isDark(model.theme.getBackgroundColor())) {
            return 0x1AFFFFFF;
        }
        return 0x1A000000;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.headerHeight;
        // Same base size as a three-up row: the width minus 34 dp, split three ways and capped at
        // 128 dp.
        itemSize = (width - LayoutUtils.dp(34)) / 3;
        itemSize = Math.min(itemSize, LayoutUtils.dp(128));

        // One tile spans the width minus 32 dp, two tiles share the width minus 33 dp, and three
        // are squares. With dp(1) = 3 px and a 1080 px width, one tile is 984 px wide, two are 490
        // px each, and the height is 326 px in every case.
        if (getChildCount() == 1) {
            LayoutUtils.measure(getChildAt(0), width - LayoutUtils.dp(32), itemSize);
        } else if (getChildCount() == 2) {
            int w = (width - LayoutUtils.dp(33)) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                LayoutUtils.measure(getChildAt(i), w, itemSize);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                LayoutUtils.measureSquare(getChildAt(i), itemSize);
            }
        }
        // Row height is headerHeight plus the tile height; a zero headerHeight gives 1 px instead.
        height += height == 0 ? 1 : itemSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tiles start at the shared margin, sit 1 dp apart and are each centred vertically.
        int startL = LayoutUtils.getMargin();
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            LayoutUtils.layout(item, startL, (getMeasuredHeight() - item.getMeasuredHeight()) / 2);
            startL += item.getMeasuredWidth() + LayoutUtils.dp(1);
        }
    }

    /**
     * Video tile: the cover image fills it, and a 36 dp play icon sits centred on top.
     */
    public class CoverItem extends ViewGroup {
        private final ImageView image;
        private final ImageView playIcon;

        public CoverItem(Context context) {
            super(context);
            image = new ImageView(getContext());
            addView(image);
            playIcon = new ImageView(getContext());
            playIcon.setImageResource(R.drawable.v4_home_user_moment_playbutton);
            playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(playIcon);
        }

        public void bindImage(String src, int position) {
            loadImage(image, src, position);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            LayoutUtils.measure(image, width, height);
            LayoutUtils.measureSquare(playIcon, LayoutUtils.dp(36));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(image, 0, 0);
            LayoutUtils.layoutCenter(playIcon);
        }
    }

    /**
     * Image tile whose delayed load starts as soon as it is constructed.
     */
    public class FileItem extends ViewGroup {
        private final ImageView image;

        public FileItem(Context context, String src, int position) {
            super(context);
            this.image = new ImageView(context);
            addView(image);
            loadImage(image, src, position);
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
    }

    /**
     * Tile that stacks an image, a darkening mask, a centred label and an optional badge; the
     * badge size and offset come from the enclosing grid.
     */
    public class OverlayCell extends ViewGroup {
        MediaGridView mediaGridView;
        private ImageView image;
        private View mask;
        private TextView label;
        private ImageView badge;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            LayoutUtils.measure(image, width, height);
            LayoutUtils.measure(mask, width, height);
            LayoutUtils.measure(label, width, height);
            // A GONE badge is neither measured nor laid out.
            if (badge.getVisibility() == View.VISIBLE) {
                LayoutUtils.measure(badge, mediaGridView.iconSize, mediaGridView.iconSize);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(image, 0, 0);
            LayoutUtils.layout(mask, 0, 0);
            LayoutUtils.layout(label, 0, 0);
            if (badge.getVisibility() == View.VISIBLE) {
                // The badge sits iconMargin in from the top-left corner.
                LayoutUtils.layout(badge, mediaGridView.iconMargin, mediaGridView.iconMargin);
            }
        }

        protected OverlayCell() {
            super(MediaGridView.this.getContext());
            mediaGridView = MediaGridView.this;
            // Bottom to top: the picture, a dimming mask over all of it, a centred white label,
            // and the corner badge, hidden until it is given something to show.
            image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image);
            mask = new View(getContext());
            mask.setBackgroundColor(0x66000000);
            addView(mask);
            label = new TextView(getContext());
            label.setTextSize(14f);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            addView(label);
            badge = new ImageView(getContext());
            badge.setVisibility(View.GONE);
            addView(badge);
        }
    }

    /**
     * Handles bare ImageViews and the image inside each tile type; the placeholder TextView is
     * left alone.
     */
    public void recycleImages() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ImageRecycler.recycle(child);
            }
            if (child instanceof CoverItem) {
                ImageRecycler.recycle(((CoverItem) child).image);
            }
            if (child instanceof FileItem) {
                ImageRecycler.recycle(((FileItem) child).image);
            }
            if (child instanceof OverlayCell) {
                ImageRecycler.recycle(((OverlayCell) child).image);
            }
        }
    }

    /**
     * Radii pairs run top-left, top-right, bottom-right, bottom-left. A lone tile is rounded all
     * round, the first tile rounds its left side, the last its right side, and a middle tile gets
     * a flat colour. For example, with count 2, position 1 equals count - 1 and is rounded on the
     * right.
     */
    private void applyItemBackground(View view, int position, int count, int bgColor) {
        if (count == 1) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(cornerRadius);
            bg.setColor(bgColor);
            view.setBackground(bg);
        } else if (position == 0) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius});
            bg.setColor(bgColor);
            view.setBackground(bg);
        } else if (position == count - 1) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadii(new float[]{0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f});
            bg.setColor(bgColor);
            view.setBackground(bg);
        } else {
            view.setBackgroundColor(bgColor);
        }
    }

    private void loadImage(ImageView image, String url, int position) {
        // Deferred by 500 ms through AppManager. The ImageView's measured size and columnCount are
        // read when the task runs, so a setDatas in between changes which corners are chosen, and
        // an unmeasured view yields 0 by 0.
        AppManager.getInstance().postDelayed(new UiTask() {
            @Override
            public void execute() {
                // Corner flags mirror applyItemBackground: all four for a single tile, the left
                // pair for the first, the right pair for the last and none in the middle.
                if (columnCount == 1) {
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), true, true, true, true);
                } else if (position == 0) {
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), true, false, false, true);
                } else if (position == columnCount - 1) {
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), false, true, true, false);
                } else {
                    Logger.debug("dev: load image at center:" + url);
                    LayoutUtils.loadRoundedImage(image, url, image.getMeasuredWidth(), image.getMeasuredHeight(), LayoutUtils.dp(8), false, false, false, false);
                }
            }
        }, 500);
    }
}
