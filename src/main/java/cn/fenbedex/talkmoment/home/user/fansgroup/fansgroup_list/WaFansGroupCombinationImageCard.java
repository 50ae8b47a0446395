/*
 * A card showing the first image from the model's detail, placed at the inherited left and top
 * insets. setModel parses the detail into an image list model, prepares one reusable load request
 * and starts the load. A successful load resizes the image box to the image's proportions, limited
 * by the available width and a 200dp height. A failed load of a "_small" URL clears the small flag
 * and loads once more. Tapping opens the news item when the model carries one; otherwise, for
 * image type 999, it tracks an event and opens the image viewer.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.ChatDataItem;
import cn.fenbedex.talkmoment.chat.data.FireworksModel;
import cn.fenbedex.talkmoment.chat.data.ImageListModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatEventFactory;
import cn.fenbedex.talkmoment.chat.list.ImageContentView;
import cn.fenbedex.talkmoment.lab.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapCalculator;
import unnamed.ChatDataManager;
import unnamed.DimensionHelper;
import unnamed.DiskCacheStrategy;
import unnamed.ImageBitmapCalculator;
import unnamed.ImageDrawable;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.KeyboardUtils;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;

public class WaFansGroupCombinationImageCard extends WaFansGroupCombinationBasicCard {
    private ImageContentView mContentView;
    private BitmapCalculator mBitmapCalculator;

    /**
     * Current image box in pixels. It starts at 260dp by 200dp, is narrowed in onMeasure and is
     * reassigned in resetWidthAndHeight.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mMinBitmapWidth;
    /**
     * Height cap of the box, 200dp in pixels, used when fitting a loaded image.
     */
    private int mMaxBitmapHeight;

    /**
     * All three constants are in dp and are converted to pixels with the context's density.
     */
    private static final int MIN_BITMAP_WIDTH = 80;
    private static final int MAX_BITMAP_WIDTH = 260;
    private static final int BITMAP_HEIGHT = 200;

    /**
     * Built once per setModel and reused by every loadUrl call, so retries keep the same listener
     * and placeholders.
     */
    private RequestBuilder builder;
    private ImageListModel mFireworksImgModel;

    public WaFansGroupCombinationImageCard(@NonNull Context context) {
        super(context);

        mMinBitmapWidth = DimensionHelper.dpToPx(context, MIN_BITMAP_WIDTH);
        mBitmapWidth = DimensionHelper.dpToPx(context, MAX_BITMAP_WIDTH);
        mBitmapHeight = DimensionHelper.dpToPx(context, BITMAP_HEIGHT);
        mMaxBitmapHeight = DimensionHelper.dpToPx(context, BITMAP_HEIGHT);

        mBitmapCalculator = new BitmapCalculator(context);

        mContentView = new ImageContentView(context);
        mContentView.setIsBigImg(true);
        mContentView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick();
            }
        });
        addView(mContentView);
    }

    /**
     * 点击图片
     */
    private void imageClick() {
        // News branch: the news is opened only when its url is not empty, but the toast shows
        // whenever a state model exists.
        if(mModel.newsModel!=null){
            FireworksModel model = mModel.newsModel;
            if (model != null && !"".equals(model.url)) {
                EventTracker.getInstance().track(ChatEventFactory.create("action_read_start", model.statInfo));
                ChatDataManager.getInstance().openNews(model);
            }
            WaBasicCardStateModel stateModel = mModel.getStateModel();
            if (stateModel != null) {
                ToastHelper.getInstance().show(stateModel.getTopic().getText(), 20);
            }
        }else {
            // Image branch: taps do nothing unless the first image has a non-empty url and the
            // model's type is 999.
            if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getUrl(0)) && mFireworksImgModel.type == 999) {
                // getTitle returns an empty string for invalid JSON or a missing text field, so
                // the event falls back to an empty title.
                String title = getTitle(mModel.getDetail());
                if (title != null && !"".equals(title)) {
                    EventTracker.getInstance().track(ChatEventFactory.create("action_img_start", title));
                } else {
                    EventTracker.getInstance().track(ChatEventFactory.create("action_img_start", ""));
                }

                // Whatever integer the image model reports back, the card reloads its first image.
                mFireworksImgModel.setCallback(new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer i) {
                        loadUrl();
                    }
                });

                // legoId comes from the data item when there is one. A value of 0 or -1 then falls
                // back to the state model's legoId, so that state model must be non-null here.
                if (mModel.getData() instanceof ChatDataItem) {
                    ChatDataItem dataItem = (ChatDataItem) mModel.getData();
                    mFireworksImgModel.legoId = dataItem.legoId;
                }

                if (mFireworksImgModel.legoId == 0 || mFireworksImgModel.legoId == -1) {
                    mFireworksImgModel.legoId = mModel.getStateModel().getLegoId();
                }
                ChatDataManager.getInstance().openImages(mFireworksImgModel);
            }
        }
    }

    /**
     * Parses the detail as JSON and returns its text field. It returns an empty string when the
     * field is missing or the JSON is invalid, after printing the stack trace.
     */
    private String getTitle(String detailInfo) {
        try {
            JSONObject detailJson = new JSONObject(detailInfo);
            if (detailJson.has("text")) {
                return detailJson.getString("text");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed by the current box height plus the top and bottom insets. The width
        // is the whole offered width.
        int h = mPaddingTop + mBitmapHeight + mPaddingBottom;

        // Limits the box to the space between the insets. For example, a width of 1080px at 3x
        // density leaves 1080 - 180 - 96 = 804px, so a 780px box stays as it is. This step only
        // shrinks the box.
        if (mBitmapWidth > w - mPaddingLeft - mPaddingRight) {
            mBitmapWidth = w - mPaddingLeft - mPaddingRight;
        }

        DimensionHelper.measureView(mContentView, mBitmapWidth, mBitmapHeight);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The image sits at the left inset rather than centered, so any spare width stays on the
        // right.
        DimensionHelper.layoutView(mContentView, mPaddingLeft, mPaddingTop);
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    @Override
    public void setModel(CardModel cardModel) {
        super.setModel(cardModel);

        // A new image model is built on every binding. Only image 0 is loaded or opened.
        mFireworksImgModel = new ImageListModel(cardModel.getDetail());
        String url = mFireworksImgModel.getUrl(0);

        mBitmapCalculator = new ImageBitmapCalculator(getContext());

        // With an empty url, no request is built and no load starts.
        if (!KeyboardUtils.isEmpty(url)) {
            builder = ImageLoader.with(getContext()).load(url).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).dontAnimate().skipMemoryCache(true).listener(new ImageLoadListener<String, ImageDrawable>() {
                @Override
                public boolean onLoadFailed(Exception e, String model, ImageTarget<ImageDrawable> target, boolean isFirstResource) {
                    try {
                        // The retry happens only for a "_small" url still flagged small. The flag
                        // is cleared in both the model and its image entry, so a second failure
                        // finds isSmall false and does not retry again.
                        if (e != null && model.endsWith("_small")) {
                            if (mFireworksImgModel.isSmall(0)) {
                                // 小图加载失败时，取消small标记并重新加载
                                mFireworksImgModel.setSmall(false);
                                mFireworksImgModel.getImage(0).put("small", false);
                                loadUrl();
                            }
                        }
                    } catch (IllegalStateException ex) {
                        // 手动捕获一下防止闪退，容错处理
                    }
                    return false;
                }

                @Override
                public boolean onLoadSuccess(ImageDrawable resource, String model, ImageTarget<ImageDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    int outHeight = resource.getIntrinsicHeight();
                    int outWidth = resource.getIntrinsicWidth();
                    // The decoded image's intrinsic size drives the new box size.
                    resetWidthAndHeight(outWidth, outHeight);

                    return false;
                }
            }).prepare();

            if (mModel.getAttachedModel() == null) {
                builder.placeholder(R.drawable.default_group_img);
            }

            builder.placeholder(R.drawable.default_preview_bg);

            loadUrl();
        }
    }

    private void resetWidthAndHeight(int w, int h) {
        // Skips the work when the decoded size already equals both the box and the measured size.
        if (h == mBitmapHeight && h == getMeasuredHeight() && w == mBitmapWidth && w == getMeasuredWidth()) {
            return;
        }

        int maxWidth = w;
        int maxHeight = h;

        // Available width is the smaller of the space inside the insets and 260dp. An intrinsic
        // width or height of zero makes the integer division below throw.
        int viewWidth = Math.min(getMeasuredWidth() - mPaddingLeft - mPaddingRight,
                DimensionHelper.dpToPx(getContext(), MAX_BITMAP_WIDTH));

        // The image is fitted into the box of viewWidth by the 200dp height: e.g. viewWidth 260 and
        // image 400x100 give scales 0.65 and 2, so the box becomes 260x65; an image 300x150 in the
        // same box gives 0.87 and 1.33, so it becomes 260x130, and 100x200 becomes 100x200.
        float scaleWidth = (float) viewWidth / maxWidth;
        float scaleHeight = (float) mMaxBitmapHeight / maxHeight;

        if (scaleWidth < scaleHeight) {
            mBitmapWidth = viewWidth;
            mBitmapHeight = viewWidth * maxHeight / maxWidth;
        } else {
            mBitmapHeight = mMaxBitmapHeight;
            mBitmapWidth = mBitmapHeight * maxWidth / maxHeight;
        }

        // Posted so the layout request runs after this load callback returns. requestLayout
        // travels up to this card, whose onMeasure then uses the new box size.
        post(new Runnable() {
            @Override
            public void run() {
                mContentView.requestLayout();
            }
        });
    }

    @Override
    public void release() {
        super.release();

        if (mContentView != null) {
            mContentView.clear();
        }
    }

    /**
     * 加载图片
     */
    private void loadUrl() {
        try {
            // Each load starts from a cleared view with the preview placeholder, so a retry does
            // not briefly show the earlier image.
            mContentView.clear();
            mContentView.setPlaceHolder(R.drawable.default_preview_bg);
            // builder stays null when no binding found a url, so nothing is loaded.
            if (builder != null) {
                mContentView.load(mFireworksImgModel.getImage(0), builder);
            }
        } catch (IllegalStateException ex) {
            // 捕获一下，容错处理
        }
    }
}
