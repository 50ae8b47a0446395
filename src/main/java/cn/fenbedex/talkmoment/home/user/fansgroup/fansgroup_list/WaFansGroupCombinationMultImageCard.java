/*
 * Shows a card's images as a grid inside the basic card's padding. When the model changes, the
 * card wraps its images in a new ImageListModel, keeps it in mFireworksImgModel, and rebuilds
 * ImageGrid with one ImageItem per image. ImageGrid shows one child at its natural size and two
 * children side by side at half width; three or more are laid out as square cells in rows of
 * three. Each ImageItem starts loading its picture when it is built. On click it reads the shared
 * mFireworksImgModel, so it acts on whichever model was bound last, and passes that model and the
 * tapped index to FireworksManager.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.ChatDataItem;
import cn.fenbedex.talkmoment.chat.data.ImageListModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatEventFactory;
import cn.fenbedex.talkmoment.chat.list.ImageContentView;
import cn.fenbedex.talkmoment.lab.EventTracker;

import java.util.Map;

import unnamed.DimensionHelper;
import unnamed.FireworksManager;
import unnamed.KeyboardUtils;
import unnamed.na;
import unnamed.ne;
import unnamed.oj;
import unnamed.rt;
import unnamed.tt;
import unnamed.un;

/**
 * 多图卡片。
 */
public class WaFansGroupCombinationMultImageCard extends WaFansGroupCombinationBasicCard {

    /**
     * Gap in pixels between grid cells, both across and down. Measuring and layout both use it, so
     * they must agree on it.
     */
    private int mMoreImagePadding;
    private ImageGrid mContentView;
    /**
     * Replaced on every model change; click handlers read it at click time rather than capturing
     * it.
     */
    private ImageListModel mFireworksImgModel;  //多张图

    public WaFansGroupCombinationMultImageCard(@NonNull Context context) {
        super(context);

        mMoreImagePadding = DimensionHelper.dpToPx(context, 5);
        mContentView = new ImageGrid(context);

        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is top padding plus the grid's height plus bottom padding. The grid gets an exact
        // inner width and an unspecified height, so its image count decides how tall it is.
        int height = mPaddingTop;

        int innerWidth = width - mPaddingLeft - mPaddingRight;

        mContentView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        height += mContentView.getMeasuredHeight();
        height += mPaddingBottom;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the offset is set here; the grid's size comes from the measure pass.
        DimensionHelper.setViewPosition(mContentView, mPaddingLeft, mPaddingTop);
    }

    @Override
    protected void onModelChanged(CardModel model) {
        super.onModelChanged(model);
        mFireworksImgModel = new ImageListModel(model.getImages());
        mContentView.bindImages(mFireworksImgModel);
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    /**
     * Lays out its children row by row, three per row, left to right. Every child must be an
     * ImageItem, because measure and layout cast each one.
     */
    class ImageGrid extends FrameLayout {

        public ImageGrid(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // A single image is measured with no limits and keeps its own size, so the grid is
            // exactly as tall as that image. With no children, the height stays at the incoming
            // spec size, which the outer card passes as 0.
            if (getChildCount() == 1) {
                getChildAt(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                height = getChildAt(0).getMeasuredHeight();
            } else if (getChildCount() > 1) {
                // Three cells share the width with two gaps: width 320 and gap 10 give (320-20)/3
                // = 100. Two images share it with one gap: (320-10)/2 = 155.
                int viewWidth = (width - 2 * mMoreImagePadding) / 3;
                if (getChildCount() == 2) {
                    viewWidth = (width - mMoreImagePadding) / 2;
                }
                // Rows round up by threes: 5 images give (5-1)/3+1 = 2 rows, with (5-1)/3 = 1 gap
                // between them.
                height += viewWidth * ((getChildCount() - 1) / 3 + 1) + mMoreImagePadding * ((getChildCount() - 1) / 3);
                for (int i = 0; i < getChildCount(); i++) {
                    ImageItem item = (ImageItem) getChildAt(i);
                    DimensionHelper.setViewSize(item, viewWidth, viewWidth);
                }
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                ImageItem item = (ImageItem) getChildAt(i);
                // Column is i % 3 and row is i / 3, and each step is one cell plus a gap. With
                // 100px cells and a 10px gap, index 4 sits at x = 110, y = 110.
                DimensionHelper.setViewPosition(item, (item.getMeasuredWidth() + mMoreImagePadding) * (i % 3), (item.getMeasuredHeight() + mMoreImagePadding) * (i / 3));
            }
        }

        /**
         * Old items are released and removed before the new ones are added, so the grid never
         * holds leftover children.
         */
        public void bindImages(final ImageListModel model) {
            releaseItems();
            removeAllViews();

            final int count = model.getCount();

            for (int i = 0; i < count; i++) {
                ImageItem item = new ImageItem(getContext(), model.getImageInfo(i), i);
                addView(item);
            }
        }

        /**
         * Calls release on each ImageContentView child while it is still attached, then removes
         * them all.
         */
        public void releaseItems() {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ImageContentView) {
                    ((ImageContentView) getChildAt(i)).release();
                }
            }
            removeAllViews();
        }
    }

    class ImageItem extends ImageContentView {

        /**
         * Kept so the failure listener in loadImage can bind the same request again after changing
         * "small".
         */
        private na loadRequest;

        /**
         * index is this image's position in the model and is passed on unchanged when the item is
         * clicked.
         */
        public ImageItem(Context context, final Map info, final int index) {
            super(context);

            loadImage(info);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(index);
                }
            });
        }

        private void onImageClick(int index) {

            // Tracking is wrapped in try, so any exception it throws, including one from a null
            // model, does not stop the open path below.
            try {
                if (mFireworksImgModel.getId() != null) {
                    EventTracker.getInstance().track(
                            ChatEventFactory.create("action_img_start", mFireworksImgModel.getId())
                    );
                }
            } catch (Exception e) {

            }

            // The image opens only when the model exists, has a non-empty URL at this index, and
            // has type 999. Otherwise a click only tracks.
            if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getUrl(index)) && mFireworksImgModel.type == 999) {
                if (index < mFireworksImgModel.getCount()) {
                    mFireworksImgModel.load(new ResultCallback<Integer>() {
                        @Override
                        public void onResult(Integer result) {
                            // When the load finishes, the grid is rebound from the same model,
                            // which recreates every ImageItem.
                            mContentView.bindImages(mFireworksImgModel);
                        }
                    });

                    // The source is copied onto the model before openImage, so the opener sees it.
                    if (mModel.getItem() instanceof ChatDataItem) {
                        mFireworksImgModel.source = ((ChatDataItem) mModel.getItem()).source;
                    }
                    FireworksManager.getInstance().openImage(mFireworksImgModel, index);
                }
            }
        }

        private void loadImage(final Map info) {
            // Returns early when KeyboardUtils.isDestroyed reports the context as destroyed. In
            // that case loadRequest stays null and nothing is bound.
            if (KeyboardUtils.isDestroyed(getContext())) {
                return;
            }
            String src = (String) info.get("src");
            loadRequest = ne.b(getContext()).a(src).a(R.drawable.card_image_placeholder).a(new tt<String, rt>() {
                @Override
                public boolean a(rt resource, String model, un<rt> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean a(Exception e, String model, un<rt> target, boolean isFirstResource) {
                    try {
                        // the small variant failed: retry without it
                        if (e != null && model.endsWith("_small")) {
                            // A missing "small" key makes this cast throw, and the catch absorbs
                            // it. Setting the flag to false before rebinding means any later
                            // failure finds false, so this retry happens at most once per map.
                            if ((Boolean) info.get("small")) {
                                info.put("small", false);
                                if (loadRequest != null) {
                                    bindRequest(info, loadRequest);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }

                    return false;
                }
            }).a().a(oj.SOURCE);

            // bindRequest receives the info map as well, so it sees the current "small" flag.
            if(loadRequest != null) {
                bindRequest(info, loadRequest);
            }
        }
    }
}
