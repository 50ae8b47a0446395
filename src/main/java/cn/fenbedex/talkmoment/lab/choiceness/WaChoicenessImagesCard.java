/*
 * Lays out a card's images as a grid above the like bar. onModelChanged rebuilds one ImageItemView
 * per URL in the card content. ImageGridLayout's measure pass sets the item size in the outer
 * fields mItemWidth and mItemHeight. Each item then loads its image once attached, center-cropping
 * it to that size. Tapping an image opens an image viewer at that index.
 */
package cn.fenbedex.talkmoment.lab.choiceness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.utils.GridUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.ImageListModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;

import unnamed.BitmapPool;
import unnamed.BitmapTransformation;
import unnamed.DimensionHelper;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.TalkNavigator;

/**
 * 多图卡片
 */
public class WaChoicenessImagesCard extends WaChioicenessItemBaseView {

    private ImageGridLayout mImageContent;
    private ImageListModel mFireworksImgModel;
    /**
     * mItemWidth and mItemHeight are written by ImageGridLayout.onMeasure and read by each item's
     * transform, so they always hold the size from the latest grid measure.
     */
    private int mImagePading, mItemWidth, mItemHeight;


    public WaChoicenessImagesCard(Context context) {
        super(context);

        mImagePading = DimensionHelper.dp(context, 7);

        mImageContent = new ImageGridLayout(context);

        addView(mImageContent);


    }

    @Override
    protected void onModelChanged(CardModel model) {

        // Clears the old items' images before removing the views, so no pending load is left
        // targeting a discarded item.
        mImageContent.clearItems();
        mImageContent.removeAllViews();

        // The card's lego id is copied onto the image list model that the viewer receives.
        mFireworksImgModel = new ImageListModel(model.getContent());
        mFireworksImgModel.legoId = model.getLego().getLegoId();


        for (int i = 0; i < mFireworksImgModel.size(); i++) {

            mImageContent.addView(new ImageItemView(getContext(), mFireworksImgModel.getUrl(i), i));
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The card height is the grid height, plus the bar height only when the bar is visible.
        mBottomView.measure(widthMeasureSpec, 0);

        mImageContent.measure(widthMeasureSpec, 0);
        int height = mImageContent.getMeasuredHeight();

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBottomView.getVisibility() == VISIBLE ? height + mBottomView.getMeasuredHeight() : height);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the bar at the card height minus the bar height, which is directly under
        // the grid.
        super.onLayout(changed, l, t, r, b);

        DimensionHelper.setPosition(mImageContent, 0, 0);

    }

    class ImageItemView extends ViewGroup {

        private String mUrl;
        private ImageView mImageView;

        public ImageItemView(Context context, String url, final int index) {
            super(context);

            mUrl = url;

            mImageView = new ImageView(context);
            addView(mImageView);

            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the viewer only when the first URL is non-empty, whichever image was
                    // tapped.
                    if (null != mFireworksImgModel && !TextUtils.isEmpty(mFireworksImgModel.getUrl(0))) {
                        TalkNavigator.getInstance().openImages(mFireworksImgModel, index);
                    }

                }
            });
        }

        public void clear() {
            mImageView.setImageDrawable(null);
            ImageLoader.clear(mImageView);
        }

        /**
         * The load starts when the item is attached, so items built in onModelChanged fetch only
         * once they are in a window.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            ImageLoader.with(getContext())
                    .load(mUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.activity_card_placeholder)
                    .transform(new BitmapTransformation(getContext().getApplicationContext()) {
                        @Override
                        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {

                            // Reuses a pooled bitmap of the item size when one is available,
                            // otherwise allocates one.
                            Bitmap dest = pool.getBitmap(mItemWidth, mItemHeight, Bitmap.Config.ARGB_8888);
                            if (dest == null) {
                                dest = Bitmap.createBitmap(mItemWidth, mItemHeight, Bitmap.Config.ARGB_8888);
                            }
                            Canvas canvas = new Canvas(dest);
                            // A pooled bitmap may still hold old pixels, so it is cleared first.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            int sourceWidth = source.getWidth();
                            int sourceHeight = source.getHeight();

                            float scale = (float) mItemWidth / (float) sourceWidth;
                            float scaleY = (float) mItemHeight / (float) sourceHeight;

                            // Taking the larger scale covers the whole item, which is a center
                            // crop. Example: a 1000x500 source in a 314x314 item gives scales
                            // 0.314 and 0.628, so 0.628 is used and the result is 628x314.
                            if (scale > scaleY) {
                                scaleY = scale;
                            }

                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleY, scaleY);

                            // Continuing the example: x = (314 - 628) / 2 = -157 and y = 0, so the
                            // overflow is cut evenly from both sides.
                            int x = (mItemWidth - (int) (sourceWidth * scaleY)) / 2;
                            int y = (mItemHeight - (int) (sourceHeight * scaleY)) / 2;
                            canvas.translate(x, y);
                            // draw bitmap
                            canvas.drawBitmap(source, matrix, new Paint());


                            return dest;
                        }

                        @Override
                        public String getId() {

                            // The transform id includes the URL, so each image gets its own
                            // transformed result.
                            return "c_multi_" + mUrl;
                        }
                    })
                    .into(mImageView);


        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);


            // The image fills the item at whatever size the grid gave it.
            DimensionHelper.setSize(mImageView, width, height);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int pl = 0, pt = 0;

            DimensionHelper.setPosition(mImageView, pl, pt);


        }
    }

    class ImageGridLayout extends FrameLayout {

        public ImageGridLayout(@NonNull Context context) {
            super(context);
        }

        /**
         * Only clears the images. The caller removes the views afterwards.
         */
        public void clearItems() {

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);

                if (view instanceof ImageItemView) {
                    ((ImageItemView) view).clear();
                }

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int childCount = getChildCount();

            int contentHeight = 0;
            if (childCount == 1) {
                //大图
                mItemWidth = width - mPadding * 2;
                // For a single image, a 1080px wide grid with a 48px padding (16dp at 3x) gives a
                // width of 984 and a height of round(984 * 9 / 16f) = round(553.5) = 554.
                mItemHeight = Math.round(mItemWidth * 9 / (float) 16);
                contentHeight = mItemHeight;

            } else if (childCount == 2) {

                //中图
                mItemWidth = (width - mPadding * 2) / 2 - mImagePading;
                // For two images, the 984px content width gives 984 / 2 - 21 = 471, a square. Two
                // items plus one 21px gap make 963px.
                mItemHeight = mItemWidth;
                contentHeight = mItemHeight;


            } else {
                //小图
                int rows;
                // For three or more images, three columns share the width less two gaps: (1080 -
                // 96 - 42) / 3 = 314.
                rows = GridUtils.rowCount(childCount, 3);

                mItemWidth = (width - mPadding * 2 - mImagePading * 2) / 3;
                mItemHeight = mItemWidth;

                // Rows are stacked with a gap between them but none after the last row.
                contentHeight = mItemHeight * rows + mImagePading * (rows - 1);
            }

            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                DimensionHelper.setSize(view, mItemWidth, mItemHeight);
            }


            // The extra mPadding covers the top inset that onLayout adds. No bottom inset is
            // added.
            setMeasuredDimension(width, contentHeight + mPadding);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {

                View v = getChildAt(i);

                int row = 0;
                int col = 0;

                //图片默认 每行3张
                col = GridUtils.columnOf(i, 3);
                // The grid always uses three columns for positioning, so one or two images sit on
                // the first row from the left.
                row = GridUtils.rowOf(i, 3);

                DimensionHelper.setPosition(v,
                        col * (mItemWidth + mImagePading) + mPadding,
                        row * (mItemHeight + mImagePading) + mPadding);


            }
        }
    }

}
