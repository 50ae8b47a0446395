/*
 * A base for combination cards that show the message sender's avatar and nickname. Binding a model
 * starts an asynchronous lookup keyed by the sender id. The result is applied on the UI thread:
 * the nickname is set directly, and the avatar is loaded through ImageManager, cropped to a circle
 * unless the model's extra says otherwise. Measuring adds one avatar height to the offered height
 * and sizes the nickname row to match the avatar.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.chat.list.CardModel;

import unnamed.BitmapStore;
import unnamed.BitmapTransform;
import unnamed.CacheStrategy;
import unnamed.ContextUtil;
import unnamed.ImageLoader;
import unnamed.ImageManager;
import unnamed.ImageResult;
import unnamed.ImageTarget;
import unnamed.ViewRecycler;
import unnamed.LayoutUtils;

public abstract class WaChatCombinationBasicCard extends WaBasicCombinationCard {

    @Override
    abstract public View getContent();

    public WaChatCombinationBasicCard(Context context) {
        super(context);
        mApplicationContext = context.getApplicationContext();
        mViewState = ViewStateStore.getInstance().getState();
        mAvatarView = new ImageView(context);
        addView(mAvatarView);

        mNickName = new TextView(context);
        mNickName = new TextView(getContext());
        mNickName.setTextSize(12);
        mNickName.setTextColor(0xff808080);
        mNickName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mNickName.setGravity(Gravity.CENTER_VERTICAL);
        addView(mNickName);
    }


    @Override
    protected void onModelChanged(CardModel mModel) {

        // The model must be stored before the lookup, because loadAvatar later reads its extra.
        this.mModel = mModel;
        loadAvatarAndNickname();
    }

    // 获取头像和昵称
    private void loadAvatarAndNickname() {


        // The callback captures `from` as its request key and uses it again to check that a result
        // belongs to this request.
        String from = mModel.getMessage().getFrom();
        ImageLoader.with(getContext()).load(from).request(new ImageTarget.Callback() {
            @Override
            public void onLoaded(final String key, final ImageResult result) {
                // The callback is wrapped in a UiTask posted to this view, so the views are only
                // touched on the UI thread.
                post(new UiTask() {
                    @Override
                    public void safeRun() {
                        // Results whose key differs from the requested sender id are dropped.
                        if (key != null && key.equals(from)) {
                            loadAvatar(result.getAvatarUrl());
                            mNickName.setText(result.getNickName());
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public String getKey() {
                return from;
            }
        });
    }

    // 加载头像
    private void loadAvatar(String avatarUrl) {
        // A default-avatar path is swapped for a fixed image address before loading.
        if (avatarUrl.endsWith("default_avatar.jpeg")) {
            avatarUrl = "http://images.example/avatar/avatardefault_avatar.png";
        }
        // Skips loading when ContextUtil reports the hosting context as destroyed.
        if (ContextUtil.isDestroyed(getContext()))
            return;

        // When extra contains "-_-" the image is loaded untransformed; otherwise it is cropped and
        // rounded.
        if (mModel.getExtra() != null && mModel.getExtra().contains("-_-")) {
            ImageManager.with(getContext())
                    .load(avatarUrl)
                    .diskStrategy(CacheStrategy.SOURCE)
                    .into(mAvatarView);
        } else {
            ImageManager.with(getContext())
                    .load(avatarUrl)
                    .diskStrategy(CacheStrategy.SOURCE)
                    .transform(new BitmapTransform[]{new BitmapTransform(mApplicationContext) {
                        @Override
                        protected Bitmap transform(BitmapStore pool, Bitmap toTransform, int outWidth, int outHeight) {
                            // Crops to an mAvatarSize square, then rounds it with a radius of half
                            // the side, which gives a circle; the intermediate crop is recycled
                            // because only the rounded copy is returned.
                            Bitmap suitBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, mAvatarSize, mAvatarSize);
                            Bitmap iconBitmap = WaBitmapUtil.createRoundCornerIcon(suitBitmap, mAvatarSize, mAvatarSize / 2, 0);
                            suitBitmap.recycle();
                            return iconBitmap;
                        }

                        @Override
                        public String getId() {
                            return "avatar";
                        }

                    }})
                    .build()
                    .into(mAvatarView);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 设置头像大小
        LayoutUtils.setSize(mAvatarView, mAvatarSize, mAvatarSize);
        // Adds the avatar row to the offered height: at density 1, an offered height of 200px
        // becomes 228px.
        height += mAvatarSize;

        // The nickname's width is unconstrained while its height is forced to the avatar size, so
        // the text centers vertically against the avatar.
        mNickName.measure(0, MeasureSpec.makeMeasureSpec(mAvatarSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void release() {
        // Hands the avatar view to ViewRecycler when the card is released.
        ViewRecycler.recycle(mAvatarView);
    }

    protected CardModel mModel;
    protected int mPaddingX = LayoutUtils.dp(16);
    /**
     * This one value sets the avatar square, its circular corner radius and the nickname height.
     */
    private int mAvatarSize = LayoutUtils.dp(28);
    protected int mMoreImagePadding = LayoutUtils.dp(1);
    protected int mNickNameLeftPadding = LayoutUtils.dp(8);
    protected final int mImageIconPadding = LayoutUtils.dp(8);
    protected int mGap = LayoutUtils.dp(8);

    protected String mViewState;
    protected Context mApplicationContext;

    // 昵称和头像
    private ImageView mAvatarView;

    private TextView mNickName;
}
