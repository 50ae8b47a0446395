/*
 * Builds the signed-in user's own page as a hand-laid-out view tree: a fixed-height profile card
 * with a dimmed background picture, a round avatar, the nickname, a level tag and an animated wave
 * strip along its bottom; a two-cell row for beans and gender; and a scrollable panel that lists
 * chat eggs horizontally. The constructor builds all children and then calls refresh. refresh
 * fills the nickname and avatar from SessionManager and fires two HTTP requests whose callbacks
 * write into views that already exist. Each container measures its children at set sizes, mostly
 * fixed dp, and places them at absolute offsets in onLayout. A failed request leaves the views as
 * they were.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import cn.fenbedex.corelib.core.ui.AvatarView;
import cn.fenbedex.corelib.core.ui.CustomLayoutView;
import unnamed.LayoutUtils;
import cn.fenbedex.corelib.core.ui.TagView;
import cn.fenbedex.corelib.core.utils.TextMeasureUtil;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.DialogCallbacks;
import unnamed.ChatEggDetailView;
import unnamed.ChatEggModel;
import unnamed.DimensionHelper;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.SessionManager;
import unnamed.MaskTransform;

/**
 * Root of the page: it stacks card, info row, a 2dp gap and the scroll view from top to bottom,
 * then lays the back button and title over the card.
 */
public class WaUserView extends CustomLayoutView {

    private ProfileCardView profileCard;
    private ScrollView scrollView;
    private InfoRowLayout infoRow;
    private ChatEggsView eggsPanel;
    private ImageView backButton;
    private TextView titleView;

    /**
     * One instance, made in the constructor and handed out by getUserViewCallback.
     */
    private UserViewCallback viewCallback;
    private int backButtonHeight;
    /**
     * 20dp in pixels, read by the inner views as their spacing unit: the card's avatar offset, the
     * eggs panel padding, the wave height and amplitude, and the badge offset all derive from it.
     */
    private int margin;

    public WaUserView(Context context) {
        super(context);
        setBackgroundColor(0xfff1f3f5);
        margin = LayoutUtils.dpToPx(context, 20);
        backButtonHeight = LayoutUtils.dpToPx(context, 44);
        viewCallback = new UserViewCallback();

        // Inner views take this view as owner so they can read its context and margin.
        profileCard = new ProfileCardView(this);
        addView(profileCard);

        infoRow = new InfoRowLayout(context);
        addView(infoRow);

        // The eggs panel has a fixed height and sits inside a ScrollView, so it scrolls when the
        // space left below the card and row is shorter than the panel.
        eggsPanel = new ChatEggsView(this);
        scrollView = new ScrollView(context);
        scrollView.addView(eggsPanel);
        addView(scrollView);

        // The back button at the left of the title bar, over the card.
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ww_back_white_ic);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation goes through AppManager's goBack, not through this view.
                AppManager.getInstance().goBack();
            }
        });
        addView(backButton);

        titleView = new TextView(context);
        titleView.setText("我的");
        titleView.setTextSize(16);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        // refresh runs last so that every child the callbacks write into already exists.
        refresh();
    }

    /**
     * Can be called again to reload; each call starts new requests, and their callbacks overwrite
     * the views in whatever order the responses arrive.
     */
    public void refresh() {
        profileCard.refreshProfile();
        eggsPanel.refresh();
        loadUserInfo();
    }

    /** The signed-in user's level (the card's tag), chat beans and sex (the two-cell row). */
    private void loadUserInfo() {
        // The same session uid is sent as both uid and client_uid.
        String url = "https://chatbot.api.app.example/user/app/get/user/by/uid?uid=" + UserSession.getUid() + "&client_uid=" + UserSession.getUid();
        HttpClient.get(url, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // A missing err_no defaults to -1, so only an explicit 0 with an object "result"
                // counts as success; anything else returns without touching the views.
                JSONObject user = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                if (user == null) {
                    return;
                }
                // A missing level reads as 0, giving "Lv.0"; a level of 5 gives "Lv.5".
                profileCard.tagView.setText("Lv." + user.optInt("level"));
                infoRow.leftCell.icon.setImageResource(R.drawable.mine_points_icon);
                // For example, beans of 120 gives "120 聊豆".
                infoRow.leftCell.label.setText(user.optInt("beans") + " 聊豆");
                int gender = user.optInt("gender");
                infoRow.rightCell.icon.setImageResource(gender == 1 ? R.drawable.gender_male : R.drawable.gender_female);
                // Gender 0 hides the icon with INVISIBLE, 1 shows the male icon with "男生", and 2
                // shows the female icon with "女生".
                infoRow.rightCell.icon.setVisibility(gender == 0 ? INVISIBLE : VISIBLE);
                infoRow.rightCell.label.setText(gender == 1 ? "男生" : gender == 2 ? "女生" : "未设置性别");
            }

            // Failures are ignored, so the level, beans and gender keep whatever they last showed.
            @Override
            protected void onFail() {
            }
        });
    }

    /**
     * The returned listener never intercepts touches.
     */
    public UserViewCallback getUserViewCallback() {
        return viewCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measure(backButton, DimensionHelper.dipToPx(getContext(), 44), backButtonHeight);
        // The card's own onMeasure ignores the height it is given and always takes 260dp.
        LayoutUtils.measure(profileCard, width, height);
        // The title is measured into a fixed 48x29dp box rather than its text width.
        LayoutUtils.measure(titleView, LayoutUtils.dpToPx(getContext(), 48), LayoutUtils.dpToPx(getContext(), 29));

        // profileCard must be measured first because the scroll view gets only the height that is
        // left below the card, the 101dp row and the 2dp gap. For example, at density 3,
        // 1920 - 600 - 303 - 6 = 1011.
        int restHeight = height - profileCard.getMeasuredHeight() - LayoutUtils.dpToPx(getContext(), 101)
                - LayoutUtils.dpToPx(getContext(), 2);
        LayoutUtils.measure(scrollView, width, restHeight);
        // The 101dp here must match the 101dp subtracted above, or the scroll view will overlap
        // the row or leave a gap.
        LayoutUtils.measure(infoRow, width, LayoutUtils.dpToPx(getContext(), 101));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        {
            // The card sits at the origin, so the back button and title laid out later end up on
            // top of it.
            LayoutUtils.layout(profileCard, 0, 0);
            top = profileCard.getMeasuredHeight();
        }

        {
            LayoutUtils.layout(infoRow, 0, top);
            // The layout order matters because top accumulates: card, then the row, then a 2dp
            // gap, then the scroll view.
            top = top + infoRow.getMeasuredHeight() + LayoutUtils.dpToPx(getContext(), 2);
        }

        {
            LayoutUtils.layout(scrollView, 0, top);
        }

        {
            // The back button sits at the left edge, just below the status bar, so it stays clear
            // of system icons.
            int newTop = DimensionHelper.getStatusBarHeight(getContext());

            LayoutUtils.layout(backButton, 0, newTop);
        }

        {
            // The title is right-aligned with one margin of inset.
            int newLeft = getMeasuredWidth() - titleView.getMeasuredWidth() - margin;
            // The title is centred in the title bar below the status bar, then raised 3dp; for
            // example, with a 72px status bar, a 144px title bar and an 87px title at density 3:
            // 72 + (144 - 87) / 2 - 9 = 91.
            int newTop = DimensionHelper.getStatusBarHeight(getContext()) + (DimensionHelper.getTitleBarHeight(getContext()) - titleView.getMeasuredHeight()) / 2 - LayoutUtils.dpToPx(getContext(), 3);
            LayoutUtils.layout(titleView, newLeft, newTop);
        }
    }

    /**
     * Passed to the page host; since interceptTouch returns false for every event, the page never
     * claims touches.
     */
    public class UserViewCallback extends DialogCallbacks.PageListenerAdapter {

        @Override
        public boolean interceptTouch(boolean consumed, MotionEvent event, View view) {
            return false;
        }
    }

    /**
     * The header card: its height is fixed at 260dp whatever the parent offers, and its children
     * are centred horizontally and stacked below the avatar.
     */
    class ProfileCardView extends CustomLayoutView {

        WaUserView owner;
        private View backgroundView;
        private TextView nameView;
        private AvatarView avatarImage;
        private ImageView backgroundImage;
        private TagView tagView;
        private WaveView waveView;

        /**
         * contentHeight, 260dp, is the card's height and the height of both background layers and
         * the wave box.
         */
        private int contentHeight;
        private int nameHeight;
        private int tagWidth;
        private int tagHeight;
        private int avatarSize;

        /**
         * owner supplies the context and the shared margin used in onLayout.
         */
        protected ProfileCardView(WaUserView owner) {
            super(owner.getContext());
            this.owner = owner;
            Context context = owner.getContext();
            contentHeight = LayoutUtils.dpToPx(context, 260);
            avatarSize = LayoutUtils.dpToPx(context, 80);
            nameHeight = LayoutUtils.dpToPx(context, 28);
            tagWidth = LayoutUtils.dpToPx(context, 44);
            tagHeight = LayoutUtils.dpToPx(context, 18);

            backgroundImage = new ImageView(context);
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(backgroundImage);

            // Darkens the picture behind so the white text stays readable.
            backgroundView = new View(context);
            backgroundView.setBackgroundColor(0x99000000);
            addView(backgroundView);

            avatarImage = new AvatarView(context);
            addView(avatarImage);

            nameView = new TextView(context);
            nameView.setTextSize(18);
            nameView.setTextColor(Color.WHITE);
            nameView.setSingleLine();
            nameView.setGravity(Gravity.CENTER);
            addView(nameView);

            tagView = new TagView(context);
            tagView.setTextSize(11);
            tagView.setTextColor(Color.WHITE);
            tagView.setBackgroundResource(R.drawable.header_pill_bg);
            addView(tagView);

            // Added last, so the wave is drawn over the background and overlay along the card's
            // bottom edge.
            waveView = new WaveView(owner);
            addView(waveView);
        }

        /**
         * The nickname and avatar URL are read synchronously from SessionManager; the level tag is
         * filled later by loadUserInfo.
         */
        private void refreshProfile() {
            nameView.setText(SessionManager.getInstance().getNickname());
            loadAvatar();

            invalidate();
        }

        /**
         * A null or empty URL shows the default avatar and returns before either Glide load, so
         * the background picture is left as it was.
         */
        private void loadAvatar() {
            String url = SessionManager.getInstance().getAvatarUrl();

            if (TextUtils.isEmpty(url)) {
                avatarImage.setImageResource(R.drawable.user_avatar_default);
                return;
            }

            // When AppState reports the context invalid, no request is started and both images
            // keep what they show.
            if (AppState.isContextInvalid(getContext())) return;

            // The same URL is loaded twice: once cropped and rounded for the avatar, and once
            // untouched for the card background.
            Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.user_avatar_default).transform(new BitmapTransformation() {
                @Override
                protected Bitmap transform(BitmapPool pool, Bitmap fullSizeBitmap, int outWidth, int outHeight) {
                    // The source is first cropped to an avatarSize square; the rounded copy is
                    // then made from that square.
                    Bitmap bitmap = WaBitmapUtil.getSuitCoverBitmap(fullSizeBitmap, avatarSize, avatarSize);
                    Bitmap result = WaBitmapUtil.createRoundCornerIcon(bitmap, avatarSize, LayoutUtils.dpToPx(ProfileCardView.this.getContext(), avatarSize / 2), 0);
                    // The cropped intermediate is recycled once the rounded copy exists, so only
                    // result leaves this method.
                    bitmap.recycle();
                    return result;
                }

                @Override
                public void updateDiskCacheKey(MessageDigest messageDigest) {
                    // The fixed bytes of "avatar" form this transformation's part of Glide's cache
                    // key, so every instance of it is treated as the same transformation.
                    messageDigest.update("avatar".getBytes(CHARSET));
                }
            }).into(avatarImage);

            // The background uses the full image with CENTER_CROP and sits under the semi-opaque
            // overlay added in the constructor.
            Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.user_avatar_default).into(backgroundImage);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = contentHeight;

            LayoutUtils.measure(backgroundImage, width, height);
            LayoutUtils.measure(backgroundView, width, height);
            LayoutUtils.measure(avatarImage, avatarSize, avatarSize);
            // The name is measured at its exact text width so that onLayout can centre it; a long
            // nickname widens the box rather than wrapping, because the view is single-line.
            LayoutUtils.measure(nameView, TextMeasureUtil.getTextWidth(nameView.getPaint(), nameView.getText().toString()), nameHeight);
            LayoutUtils.measure(tagView, tagWidth, tagHeight);
            LayoutUtils.measure(waveView, width, height);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // With margin = 20dp, the avatar top is 70dp, the name top is 70 + 80 + 10 = 160dp,
            // and the tag top is 160 + 28 + 20 = 208dp.
            int avatarLeft = (getMeasuredWidth() - avatarSize) / 2;
            int avatarTop = (int) (owner.margin * 3.5);

            LayoutUtils.layout(backgroundImage, 0, 0);
            LayoutUtils.layout(backgroundView, 0, 0);
            LayoutUtils.layout(avatarImage, avatarLeft, avatarTop);

            int nameTop;
            {
                int nameLeft = (getMeasuredWidth() - nameView.getMeasuredWidth()) / 2;
                nameTop = avatarTop + (avatarSize + owner.margin / 2);
                LayoutUtils.layout(nameView, nameLeft, nameTop);
            }
            {
                // The return value of this call is not used by the tag placement below.
                nameView.getMeasuredWidth();
                int tagTop = nameTop + (nameHeight + owner.margin);
                int tagLeft = (getMeasuredWidth() - tagView.getMeasuredWidth()) / 2;
                LayoutUtils.layout(tagView, tagLeft, tagTop);
            }

            {
                int waveLeft = 0;
                // Aligns the wave's bottom with the card's bottom; with a 10dp wave it starts at
                // 250dp.
                int waveTop = getMeasuredHeight() - waveView.getMeasuredHeight();
                LayoutUtils.layout(waveView, waveLeft, waveTop);
            }
        }
    }

    /**
     * The white panel listing chat eggs. It is 164dp tall: one margin above, a 24dp header row,
     * one margin, the 80dp list, and one margin below.
     */
    class ChatEggsView extends CustomLayoutView {

        WaUserView owner;
        private TextView titleView;
        private TextView hintView;
        private TextView viewAllView;
        private TextView emptyView;

        private int totalHeight;
        private int rowHeight;
        private int labelWidth;
        private int labelHeight;
        private int moreHeight;
        private int listHeight;
        /**
         * Backing list that the list view's getModelList returns; the network refresh goes through
         * the adapter's replaceWith instead.
         */
        private ArrayList<ChatEggModel> eggs;
        private WaRecycleView<ChatEggModel> eggList;

        protected ChatEggsView(WaUserView owner) {
            super(owner.getContext());
            this.owner = owner;
            Context context = owner.getContext();
            setBackgroundColor(Color.WHITE);
            rowHeight = LayoutUtils.dpToPx(context, 24);
            labelWidth = LayoutUtils.dpToPx(context, 80);
            labelHeight = LayoutUtils.dpToPx(context, 18);
            moreHeight = LayoutUtils.dpToPx(context, 18);
            listHeight = LayoutUtils.dpToPx(context, 80);
            // With a 20dp margin: 60 + 24 + 80 = 164dp.
            totalHeight = owner.margin * 3 + rowHeight + listHeight;
            eggs = new ArrayList<>();

            titleView = new TextView(context);
            titleView.setText("我的聊蛋");
            titleView.setTextSize(16);
            titleView.setTextColor(0xff424242);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            addView(titleView);

            hintView = new TextView(context);
            hintView.setTextSize(12);
            hintView.setTextColor(0xffa6a6a6);
            hintView.setGravity(Gravity.CENTER_VERTICAL);
            addView(hintView);

            viewAllView = new TextView(context);
            viewAllView.setText("查看全部");
            viewAllView.setTextSize(12);
            viewAllView.setTextColor(0xffa6a6a6);
            addView(viewAllView);

            // Shown in the list's place while there is no egg.
            emptyView = new TextView(context);
            emptyView.setText("还没有聊蛋");
            emptyView.setTextSize(13);
            emptyView.setTextColor(0xffa6a6a6);
            emptyView.setGravity(Gravity.CENTER);
            addView(emptyView);

            eggList = new ChatEggListView(context);
            // A horizontal LinearLayoutManager, so the eggs scroll sideways within the fixed 80dp
            // strip.
            eggList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            addView(eggList);
        }

        /** Loads the signed-in user's chat eggs. */
        void refresh() {
            // Only the uid is sent here; the eggs come back as a JSON array under "result".
            HttpClient.get("https://chatbot.api.app.example/user/app/get/eggs?uid=" + UserSession.getUid(), new JsonResponseCallback() {
                @Override
                public void onSuccess(String body) {
                    JSONObject json = AppState.parseJson(body);
                    // As with the user request, only err_no 0 together with an array result is
                    // accepted; otherwise the panel is left unchanged.
                    JSONArray result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result");
                    if (result == null) {
                        return;
                    }
                    ArrayList<ChatEggModel> loaded = new ArrayList<>();
                    int total = 0;
                    // total sums each egg's count rather than counting entries; eggs with counts
                    // 2, 1 and 3 give "共6个" even though three items are listed.
                    for (int i = 0; i < result.length(); i++) {
                        ChatEggModel egg = new ChatEggModel(result.optJSONObject(i));
                        total += egg.getCount();
                        loaded.add(egg);
                    }
                    // The adapter's contents are replaced only after the whole array is parsed, so
                    // a partial list is never shown.
                    eggList.getAdapter().replaceWith(loaded);
                    hintView.setText("共" + total + "个");
                    // An empty array shows the empty text in the list's place; any egg hides it.
                    emptyView.setVisibility(loaded.isEmpty() ? VISIBLE : GONE);
                }

                @Override
                protected void onFail() {
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = totalHeight;

            // The title and the "view all" link are measured at their text widths, while the hint
            // gets a fixed 80dp box so that any total fits.
            LayoutUtils.measure(titleView, TextMeasureUtil.getTextWidth(titleView.getPaint(), "我的聊蛋"), rowHeight);
            LayoutUtils.measure(hintView, labelWidth, labelHeight);
            LayoutUtils.measure(viewAllView, TextMeasureUtil.getTextWidth(viewAllView.getPaint(), "查看全部"), moreHeight);
            // The empty text and the list share one full-width, listHeight box.
            LayoutUtils.measure(emptyView, width, listHeight);
            LayoutUtils.measure(eggList, width, listHeight);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int listTop;
            {
                left = owner.margin;
                top = owner.margin;
                LayoutUtils.layout(titleView, left, top);
                // The hint starts a quarter margin (5dp) to the right of the title.
                left += titleView.getMeasuredWidth() + owner.margin / 4;
            }

            {
                // This centres the 18dp hint in the 24dp row: 20 + (24 - 18) / 2 = 23dp from the
                // top.
                top += (rowHeight - labelHeight) / 2;
                LayoutUtils.layout(hintView, left, top);
            }

            {
                // The "view all" link is right-aligned one margin from the edge and centred in the
                // same row as the hint.
                left = getMeasuredWidth() - viewAllView.getMeasuredWidth() - owner.margin;
                top = owner.margin + (rowHeight - moreHeight) / 2;
                LayoutUtils.layout(viewAllView, left, top);
            }

            {
                // The list starts at 20 * 2 + 24 = 64dp and ends at 144dp, leaving one margin
                // below it within the 164dp panel.
                listTop = owner.margin * 2 + rowHeight;
                // emptyView and eggList get the same top and the same height (listHeight), so they
                // occupy one rectangle.
                LayoutUtils.layout(emptyView, 0, listTop);
            }

            {
                LayoutUtils.layout(eggList, 0, listTop);
            }
        }

        class ChatEggListView extends WaRecycleView<ChatEggModel> {

            public ChatEggListView(Context context) {
                super(context);
            }

            @Override
            protected WaBaseRecycleItem<ChatEggModel> getItemView(ViewGroup parent, int viewType) {
                // owner.new is needed because ChatEggsItemView is an inner class of WaUserView,
                // not of this panel.
                return owner.new ChatEggsItemView(parent.getContext());
            }

            @Override
            protected List<ChatEggModel> getModelList() {
                return eggs;
            }
        }
    }

    class ChatEggsItemView extends WaBaseRecycleItem<ChatEggModel> {

        /**
         * These sizes are in dp and are turned into pixels once in the constructor.
         */
        private int ITEM_WIDTH = 72;
        private int EGG_AVATAR_HEIGHT = 48;
        private int EGG_AVATAR_WIDTH = 36;
        private int COUNT_SIZE = 16;

        private int mItemWidth;
        private int mEggAvatarWidth;
        private int mEggAvatarHeight;
        private int mCountSize;

        private ImageView mEggAvatar;
        private TextView mCount;

        public ChatEggsItemView(@NonNull Context context) {
            super(context);

            mItemWidth = LayoutUtils.dpToPx(context, ITEM_WIDTH);
            mEggAvatarWidth = LayoutUtils.dpToPx(context, EGG_AVATAR_WIDTH);
            mEggAvatarHeight = LayoutUtils.dpToPx(context, EGG_AVATAR_HEIGHT);
            mCountSize = LayoutUtils.dpToPx(context, COUNT_SIZE);

            mEggAvatar = new ImageView(context);
            addView(mEggAvatar);

            mCount = new TextView(context);
            // The 6sp text fits the small 16dp badge drawable.
            mCount.setTextSize(6);
            mCount.setTextColor(0xffb24d21);
            mCount.setGravity(Gravity.CENTER);
            mCount.setBackgroundResource(R.drawable.egg_count_bg);
            // The badge starts hidden and is shown only once a bound model has a count above 1.
            mCount.setVisibility(GONE);
            addView(mCount);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener reads mModel when tapped, so it opens whichever egg the
                    // recycled item is bound to at that moment.
                    ChatEggDetailView eggDialog = new ChatEggDetailView(getContext());
                    eggDialog.setModel(mModel);
                    AppManager.getInstance().pushPage(eggDialog, new DialogCallbacks.PageListenerAdapter());
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each item is a fixed 72dp wide; its height comes from the list, which is 80dp.
            int width = mItemWidth;
            int height = MeasureSpec.getSize(heightMeasureSpec);

            LayoutUtils.measure(mEggAvatar, mEggAvatarWidth, mEggAvatarHeight);
            LayoutUtils.measure(mCount, mCountSize, mCountSize);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // The egg image is centred in the item: for a 72x80dp item, it is placed at (18,
            // 16)dp.
            int eggLeft = (width - mEggAvatarWidth) / 2;
            int eggTop = (height - mEggAvatarHeight) / 2;
            LayoutUtils.layout(mEggAvatar, eggLeft, eggTop);

            // The badge hangs off the image's bottom-right corner: 4dp in from its right edge and
            // margin / 4 * 3 up from its bottom (15dp with a 20dp margin), so it partly overlaps
            // the image.
            int countLeft = eggLeft + (mEggAvatarWidth - LayoutUtils.dpToPx(getContext(), 4));
            int countTop = eggTop + (mEggAvatarHeight - margin / 4 * 3);
            LayoutUtils.layout(mCount, countLeft, countTop);
        }

        @Override
        protected void onModelChanged(ChatEggModel mModel) {
            // The model is kept for the click listener set up in the constructor.
            this.mModel = mModel;

            // The egg picture is shaped by the egg mask drawable through MaskTransform.
            Glide.with(getContext())
                    .load(mModel.getImageUrl())
                    .transform(new MaskTransform(getContext(), R.drawable.egg_mask))
                    .into(mEggAvatar);

            // A count of 3 shows "x3"; a count of 1 or less hides the badge, so single eggs show
            // no number.
            if (mModel.getCount() > 1) {
                mCount.setVisibility(View.VISIBLE);
                mCount.setText("x" + mModel.getCount());
            } else {
                mCount.setVisibility(GONE);
            }
        }


    }

    /**
     * Two filled sine-wave bands that scroll sideways at different speeds along the card's bottom,
     * redrawn without end.
     */
    class WaveView extends View {

        WaUserView owner;
        private DrawFilter filter;

        private int waveWidth;
        private int waveHeight;
        private int amplitude;
        private int baseline;
        /**
         * phaseA and phaseB are pixel shifts into the sample ring; A moves 2px and B moves 1px per
         * frame.
         */
        private int phaseA;
        private int phaseB;

        private Paint paintA;
        private Paint paintB;

        /**
         * yValues holds one sine period across the view's width; yValuesC and yValuesB are its
         * copies rotated by phaseA and phaseB, rebuilt on every draw.
         */
        private float[] yValues;
        private float[] yValuesB;
        private float[] yValuesC;

        private Path pathA;
        private Path pathB;

        public WaveView(WaUserView owner) {
            super(owner.getContext());
            this.owner = owner;

            // The filter adds anti-aliasing and bitmap filtering to every paint drawn on the
            // canvas it is set on.
            filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            paintA = new Paint();
            paintA.setAntiAlias(true);
            paintA.setStrokeWidth(1.5f);
            paintA.setColor(0xcccac5ff);
            paintA.setStyle(Paint.Style.FILL);

            paintB = new Paint();
            paintB.setAntiAlias(true);
            paintB.setStrokeWidth(1.5f);
            paintB.setColor(0xffafabff);
            paintB.setStyle(Paint.Style.FILL);

            pathA = new Path();
            pathB = new Path();

            // Both equal half a margin, so each sample lies between 0 and 2 * amplitude above the
            // bottom edge.
            amplitude = owner.margin / 2;
            baseline = owner.margin / 2;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The wave's height is half a margin, 10dp, whatever the parent offers.
            int height = owner.margin / 2;

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.setDrawFilter(filter);

            // The phases wrap so that the rotation in rotateSamples never asks for more elements
            // than the array holds.
            if (phaseA >= waveWidth) {
                phaseA = 0;
            }

            if (phaseB > waveWidth) {
                phaseB = 0;
            }

            // The rotated copies must be refreshed before the paths are rebuilt from them.
            rotateSamples();

            pathA.reset();
            pathB.reset();

            // Each 1px step adds a quadratic segment whose control point and end point share one
            // height, giving a flat 1px step at the height of that sample, measured up from the
            // bottom.
            for (int x = 0; x < waveWidth; x = x + 1) {
                if (x == 0) {
                    pathA.moveTo(x, waveHeight - yValuesC[x]);
                }

                pathA.quadTo(x, waveHeight - yValuesC[x], x + 1, waveHeight - yValuesC[x]);
                if (x == 0) {
                    pathB.moveTo(x, waveHeight - yValuesB[x]);
                }
                pathB.quadTo(x, waveHeight - yValuesB[x], x + 1, waveHeight - yValuesB[x]);

            }

            // Closing each path along the bottom edge turns the wave line into a filled band
            // beneath it.
            pathA.lineTo(waveWidth, waveHeight);
            pathA.lineTo(0, waveHeight);
            pathA.close();

            pathB.lineTo(waveWidth, waveHeight);
            pathB.lineTo(0, waveHeight);
            pathB.close();

            // Path A is drawn first, so band B paints over it where they overlap.
            canvas.drawPath(pathA, paintA);
            canvas.drawPath(pathB, paintB);

            // The differing increments make the two bands drift apart and pass each other over
            // time.
            phaseA = phaseA + 2;
            phaseB = phaseB + 1;

            // Each draw schedules the next, so the animation runs for as long as the view is
            // drawn.
            postInvalidate();
        }

        /**
         * phaseStep is 2π divided by the width, so exactly one sine period spans the view.
         */
        private float phaseStep;

        /**
         * 旋转样本
         */
        private void rotateSamples() {
            // This is a circular shift right by phaseA; for a length of 1080 and phaseA = 2,
            // elements 1078 and 1079 move to the front and elements 0 to 1077 follow.
            int headLen = yValues.length - phaseA;
            System.arraycopy(yValues, headLen, yValuesC, 0, phaseA);
            System.arraycopy(yValues, 0, yValuesC, phaseA, headLen);

            // The same rotation by phaseB; when phaseB equals the length, headLen1 is 0 and the
            // copy is the whole array in order.
            int headLen1 = yValues.length - phaseB;
            System.arraycopy(yValues, headLen1, yValuesB, 0, phaseB);
            System.arraycopy(yValues, 0, yValuesB, phaseB, headLen1);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // onDraw indexes these arrays, so they are rebuilt at the new width whenever the size
            // changes.
            waveWidth = w;
            waveHeight = h;

            this.yValues = new float[waveWidth];
            this.yValuesB = new float[waveWidth];
            this.yValuesC = new float[waveWidth];

            phaseStep = (float) (2 * Math.PI / waveWidth);

            for (int x = 0; x < waveWidth; ++x) {
                // For example, with a width of 1080 and amplitude = baseline = 30px, x = 270 (a
                // quarter period) gives 60px and x = 810 gives 0.
                yValues[x] = (float) (amplitude * Math.sin(phaseStep * x) + baseline);
            }
        }
    }

    /**
     * The white row below the card: two icon-and-label cells split by a vertical divider, with a
     * full-width line along the bottom.
     */
    class InfoRowLayout extends ViewGroup {

        View verticalLine;
        View bottomLine;
        IconLabelCell leftCell;
        IconLabelCell rightCell;

        protected InfoRowLayout(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            leftCell = new IconLabelCell(context);
            addView(leftCell);
            rightCell = new IconLabelCell(context);
            addView(rightCell);

            verticalLine = new View(context);
            verticalLine.setBackgroundColor(0xffe5e5e5);
            addView(verticalLine);
            bottomLine = new View(context);
            bottomLine.setBackgroundColor(0xffe5e5e5);
            addView(bottomLine);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // The divider is 22dp shorter than the row; with the 11dp top offset in onLayout, that
            // leaves 11dp clear above and below it.
            LayoutUtils.measure(verticalLine, 1, height - LayoutUtils.dpToPx(getContext(), 22));
            // Each cell is half the width less 1dp, and half the row's height.
            LayoutUtils.measure(leftCell, width / 2 - LayoutUtils.dpToPx(getContext(), 1), height / 2);
            LayoutUtils.measure(rightCell, width / 2 - LayoutUtils.dpToPx(getContext(), 1), height / 2);

            LayoutUtils.measure(bottomLine, width, 1);

            this.setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = getMeasuredWidth() / 2;

            // At density 3 with a 303px row and 151px cells: y = (303 - 151) / 2 + 6 = 82, and
            // with a 1080px width x = (540 - 537) / 2 - 3 = -2.
            int y = (getMeasuredHeight() - leftCell.getMeasuredHeight()) / 2 + LayoutUtils.dpToPx(getContext(), 2);
            int x = (width - leftCell.getMeasuredWidth()) / 2 - LayoutUtils.dpToPx(getContext(), 1);
            LayoutUtils.layout(leftCell, x, y);

            // The right cell repeats the left one's offset, shifted by half the width.
            LayoutUtils.layout(rightCell, x + width, y);

            // The divider is placed 2dp left of the centre line.
            x = getMeasuredWidth() / 2 - LayoutUtils.dpToPx(getContext(), 2);
            y = LayoutUtils.dpToPx(getContext(), 11);
            LayoutUtils.layout(verticalLine, x, y);

            // The 1px bottom line is placed against the row's lower edge.
            y = getMeasuredHeight() - bottomLine.getMeasuredHeight();
            LayoutUtils.layout(bottomLine, 0, y);
        }


    }

    /**
     * One cell of the info row: a 22dp icon centred at the top, and a single-line label below it
     * spanning the cell's full width.
     */
    class IconLabelCell extends ViewGroup {

        TextView label;
        ImageView icon;

        protected IconLabelCell(Context context) {
            super(context);
            icon = new ImageView(context);
            addView(icon);

            label = new TextView(context);
            label.setTextSize(13);
            label.setTextColor(0xff424242);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine();
            addView(label);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            LayoutUtils.measure(icon, LayoutUtils.dpToPx(getContext(), 22), LayoutUtils.dpToPx(getContext(), 22));
            LayoutUtils.measure(label, width, LayoutUtils.dpToPx(getContext(), 22));

            // The cell takes exactly the size it is given; only its children get fixed sizes.
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = (getMeasuredWidth() - icon.getMeasuredWidth()) / 2;
            int y = 0;

            LayoutUtils.layout(icon, x, y);

            x = 0;
            // The label starts 4dp below the icon, at 26dp from the top of the cell, and its
            // centred text lines up under the icon.
            y = icon.getMeasuredHeight() + LayoutUtils.dpToPx(getContext(), 4);
            LayoutUtils.layout(label, x, y);
        }
    }
}
