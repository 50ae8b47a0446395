/*
 * Builds the header of a fans-group page as one hand-measured ViewGroup: a cover image, an avatar
 * and name, stat pills, an owner or apply row, address and privacy, a child-group strip, a flower
 * bar, a photo strip, a top list and a tab bar. The constructor creates every child through the
 * init methods and then calls bindData, which fills them from a single FansGroupModel. That model
 * is shared with the presenter and the child-group items, and this view observes it. Clicks are
 * passed to a HeaderPresenter. onMeasure adds up the heights of the visible pieces, and onLayout
 * pins the cover to the top and stacks the lower rows upward from the tab bar, so the two must
 * agree.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import cn.fenbedex.corelib.core.WaClickCallback;
import cn.fenbedex.corelib.core.WaDataCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.ChatImageView;
import cn.fenbedex.talkmoment.common.base_model.ChatMessage;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.base_model.ImageListParser;
import cn.fenbedex.talkmoment.danmu.ViewFinder;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.UserNameView;
import cn.fenbedex.talkmoment.home.user.fansgroup.location.LocationInfo;
import cn.fenbedex.talkmoment.home.user.profile.WaProfileRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LegoModel;
import unnamed.DialogCallbacks;
import unnamed.UrlHelper;
import unnamed.PersistentFlag;
import unnamed.LayoutUtils;
import unnamed.AppState;
import unnamed.ImageRecycler;
import unnamed.RoundedTransform;
import unnamed.SafeClickListener;
import unnamed.ColorFilterView;
import unnamed.EventHub;
import unnamed.SessionCallbacks;
import unnamed.SessionManager;

/**
 * Registers as an Observer of its own FansGroupModel so model notifications trigger a full rebind
 * through update(). Children are drawn in addView order, so anything added after the cover paints
 * over it.
 */
public class WaFansGroupHeaderView extends ViewGroup implements Observer {

    private CoverImageContainer coverView;
    private ImageView newBadgeIcon;
    private cn.fenbedex.talkmoment.widget.TitleTabBar tabBar;
    private View separatorView;
    private ImageStripLayout photoStrip;
    private String addressString;
    private int scrollOffset = 0;
    private cn.fenbedex.talkmoment.group.StreamEventListener listBridge;
    private TopLegoView topLegoView;
    private PersistentFlag browsedStore = new PersistentFlag(getContext(), "app_browsed_group_array", 0, "");
    private ImageView privacyIcon;
    private TextView experienceText;
    /**
     * This is the single model instance for the whole header. updateModel and reloadFromServer
     * change it in place with copyFrom rather than replacing it, so the presenter and the child
     * items, which hold the same reference, see the new values.
     */
    private final FansGroupModel groupModel;
    private HeaderPresenter presenter;
    private FlowerRankBar flowerBar;
    private TextView privacyText;
    private ImageView userIcon;
    /**
     * Set once in the constructor with scaleToPx. coverHeight seeds the measured height and
     * avatarSize sizes both the avatar measure and its rounded-corner transform.
     */
    private int coverHeight, avatarSize, titleHeight, sideMargin, gapSize, horizontalPadding;
    /**
     * Owner uid that is handed to the presenter when the owner name is tapped. bindStatus sets it
     * only when owner info exists, so otherwise it keeps its previous value, starting at 0.
     */
    private int targetUid;

    /**
     * layoutBottomRow stacks each of these upward above the photo strip using the view's current
     * measured height.
     */
    private List<View> extraViews = new ArrayList<>();
    private AttendanceInfoView attendanceView;
    private TextView userNameText;
    private TextView subgroupTitle;
    private ImageView settingsIcon;
    /**
     * Passed through to the presenter on each content-pill tap. It stays null until
     * setContentClickListenr is called.
     */
    private WaClickCallback contentClickListener;
    private View dividerView;

    private WaRecycleView<FansGroupModel> childGroupList;
    private ImageView addressIcon;
    private ImageView subgroupArrow;
    private TextView subgroupCountText;

    /**
     * Tag used in onDetachedFromWindow to cancel pending EventHub work for this header.
     */
    private String requestTag;
    private TextView addressText;
    private AvatarView avatarView;
    private TextView nameText;
    private TextView descText;
    private TextView friendText;
    private TextView memberText;
    private TextView parentText;
    private TextView contentText;
    private TextView applyText;
    private UserNameView userNameView;

    /**
     * Fixed 120×44 dp card for one child group in the horizontal list: a round avatar with a small
     * tag badge on its bottom-right corner, and beside it the name over the member count. Tapping
     * it opens that group by id.
     */
    class ChildGroupItem extends WaBaseRecycleItem<FansGroupModel> {

        /**
         * Pixel sizes are converted from dp once per item. The measure and layout passes below
         * depend on them staying constant.
         */
        private final int mWidth = LayoutUtils.dipToPx(120);
        private final int mHeight = LayoutUtils.dipToPx(44);
        private final int mAvatarSize = LayoutUtils.dipToPx(36);
        private final int mPadding = LayoutUtils.dipToPx(8);

        private GradientDrawable mBgDrawable = new GradientDrawable();
        private AvatarView mAvatarView;
        private TextView mName;
        private TextView mMemberCount;
        private ImageView mChildTag;

        public ChildGroupItem(@NonNull Context context) {
            super(context);

            mBgDrawable.setCornerRadius(LayoutUtils.dipToPx(6));
            setBackground(mBgDrawable);

            mAvatarView = new AvatarView(context);
            addView(mAvatarView);

            mName = new TextView(context);
            mName.setTextSize(12);
            mName.setEllipsize(TextUtils.TruncateAt.END);
            mName.setSingleLine();
            addView(mName);

            mMemberCount = new TextView(context);
            mMemberCount.setTextSize(11);
            mMemberCount.setEllipsize(TextUtils.TruncateAt.END);
            mMemberCount.setSingleLine();
            addView(mMemberCount);

            mChildTag = new ImageView(context);
            mChildTag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mChildTag.setImageResource(R.drawable.subgroup_child_tag);
            addView(mChildTag);

            // Initial colours come from the enclosing header's group theme. Items created later,
            // for example when the list scrolls, get them here, because applyThemeColors only
            // recolours items that are attached at that moment.
            updateColor(groupModel.theme.getBackgroundColor());

            setOnItemClickListener(new WaRecycleView.OnItemClickListener<FansGroupModel>() {
                @Override
                public void onItemClick(FansGroupModel item, View view) {
                    // The fast-click guard drops repeated taps so the same group is not opened
                    // twice.
                    if (AppState.isFastClick()) {
                        return;
                    }

                    FansGroupManager.getInstance().openGroup(getContext(), item.id);
                }
            });
        }

        /**
         * Derives the card background, name colour and count colour from a single background
         * colour through WaColorUtil, so the card follows the header theme.
         */
        public void updateColor(int color) {
            mBgDrawable.setColor(WaColorUtil.getTagBgColor(color));
            mName.setTextColor(WaColorUtil.getPrimaryTextColor(color));
            mMemberCount.setTextColor(WaColorUtil.getSecondaryTextColor(color));
        }

        /**
         * Applies a fixed palette instead of a theme: white text with the count at alpha 0xBF
         * (about 75%), or dark grey with the same alpha on the count.
         */
        public void updateTextColor(boolean preferred) {
            if (preferred) {
                mName.setTextColor(Color.WHITE);
                mMemberCount.setTextColor(0xBFFFFFFF);
            } else {
                mName.setTextColor(0xFF424242);
                mMemberCount.setTextColor(0xBF424242);
            }
        }

        @Override
        protected void onModelChanged(FansGroupModel model) {
            mName.setText(model.name);
            // Counts above ten thousand are shown in units of 万 (ten thousand) using integer
            // division. For example, 25000 becomes "成员2万" and 19999 becomes "成员1万", while exactly
            // 10000 stays "成员10000" because the test is strictly greater than.
            int count = model.memberCount;
            String text = "成员" + count;
            if (count > 10000) {
                text = "成员" + count / 10000 + "万";
            }
            mMemberCount.setText(text);

            updateAvatar(model.avatar);
            // The avatar frame uses the child group's own theme colours, not the header's.
            mAvatarView.applyThemeColors(model.theme.getBackgroundColor(), model.theme.getAccentColor());
        }

        /**
         * An empty URL shows the default drawable at once. Otherwise Glide loads the URL with that
         * drawable as placeholder and a rounded transform sized to the 36 dp avatar. When the
         * context is no longer valid it returns without touching the view, which keeps whatever
         * image it already had.
         */
        private void updateAvatar(String url) {
            if (TextUtils.isEmpty(url)) {
                mAvatarView.setImageResource(R.drawable.subgroup_avatar_default);
                return;
            }

            if (AppState.isContextInvalid(getContext())) {
                return;
            }
            RoundedTransform roundedTransform = new RoundedTransform(WaApplication.instance, mAvatarSize);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.subgroup_avatar_default)
                    .downsample(DownsampleStrategy.DEFAULT)
                    .transform(roundedTransform);

            if (AppState.isContextInvalid(getContext())) {
                return;
            }
            Glide.with(getContext()).load(url).apply(options).into(mAvatarView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutUtils.measureSquare(mAvatarView, mAvatarSize);
            // Text width is 120 dp minus the avatar width, minus twice the 8 dp padding, minus a 6
            // dp gap. With the 36 dp avatar that is 120 − 36 − 16 − 6 = 62 dp. A height spec of 0
            // is UNSPECIFIED, so each single-line text takes its natural height.
            mName.measure(View.MeasureSpec.makeMeasureSpec(mWidth - mAvatarView.getMeasuredWidth() - mPadding * 2 - LayoutUtils.dipToPx(6), View.MeasureSpec.EXACTLY), 0);
            mMemberCount.measure(View.MeasureSpec.makeMeasureSpec(mWidth - mAvatarView.getMeasuredWidth() - mPadding * 2 - LayoutUtils.dipToPx(6), View.MeasureSpec.EXACTLY), 0);
            LayoutUtils.measureSquare(mChildTag, LayoutUtils.dipToPx(12));

            // The card always reports 120×44 dp, whatever the parent offers.
            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The avatar sits at the left padding and is centred vertically in the 44 dp card.
            LayoutUtils.layoutAt(mAvatarView, mPadding, (getMeasuredHeight() - mAvatarView.getMeasuredHeight()) / 2);
            // The tag's right and bottom edges line up with the avatar's, so it overlaps the
            // avatar's corner.
            LayoutUtils.layoutAt(mChildTag, mAvatarView.getRight() - mChildTag.getMeasuredWidth(), mAvatarView.getBottom() - mChildTag.getMeasuredHeight());

            // Name and count form one block, name height plus count height plus a 2 dp gap, and
            // the block is centred vertically. The count is then placed 2 dp under the name's
            // bottom.
            int textAreaHeight = mName.getMeasuredHeight() + mMemberCount.getMeasuredHeight() + LayoutUtils.dipToPx(2);
            LayoutUtils.layoutAt(mName, mAvatarView.getRight() + LayoutUtils.dipToPx(6), (getMeasuredHeight() - textAreaHeight) / 2);
            LayoutUtils.layoutAt(mMemberCount, mAvatarView.getRight() + LayoutUtils.dipToPx(6), mName.getBottom() + LayoutUtils.dipToPx(2));
        }
    }

    /**
     * Stacks the cover image (inside imageView) under a full-size overlay. The overlay is
     * transparent until showDimOverlay is called.
     */
    public class CoverImageContainer extends ViewGroup {
        public ChatImageView imageView;
        private ImageView overlayView;

        public CoverImageContainer(Context context) {
            super(context);
            imageView = new ChatImageView(getContext());
            addView(imageView);
            overlayView = new ImageView(getContext());
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            addView(overlayView);
        }

        public void showDimOverlay() {
            overlayView.setBackgroundColor(0x33000000);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both children are measured exactly to the sizes this container is given, so the
            // overlay always covers the image edge to edge.
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);

            LayoutUtils.measureExactly(imageView, w, h);
            LayoutUtils.measureExactly(overlayView, w, h);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layoutAtOrigin(imageView);
            LayoutUtils.layoutAtOrigin(overlayView);
        }
    }

    /**
     * Row of four flower badges: red, purple, blue and gold. They start hidden and all appear
     * together when setFlowers runs. A tap on the bar opens a fixed topic after the fast-click and
     * login checks pass.
     */
    class FlowerRankBar extends ViewGroup {
        cn.fenbedex.talkmoment.topic.rank.PointsBadge redFlowerView;
        cn.fenbedex.talkmoment.topic.rank.PointsBadge purpleFlowerView;
        cn.fenbedex.talkmoment.topic.rank.PointsBadge blueFlowerView;
        cn.fenbedex.talkmoment.topic.rank.PointsBadge goldFlowerView;

        public FlowerRankBar(Context context) {
            super(context);

            redFlowerView = new cn.fenbedex.talkmoment.topic.rank.PointsBadge(getContext(), R.drawable.flower_red, " 0");
            addView(redFlowerView);

            purpleFlowerView = new cn.fenbedex.talkmoment.topic.rank.PointsBadge(getContext(), R.drawable.flower_purple, " 0");
            addView(purpleFlowerView);

            blueFlowerView = new cn.fenbedex.talkmoment.topic.rank.PointsBadge(getContext(), R.drawable.flower_blue, " 0");
            addView(blueFlowerView);

            goldFlowerView = new cn.fenbedex.talkmoment.topic.rank.PointsBadge(getContext(), R.drawable.flower_gold, " 0");
            addView(goldFlowerView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppState.isFastClick()) {
                        return;
                    }

                    // Stops here when needsLogin reports that the user must log in first.
                    if (AppState.needsLogin(getContext())) {
                        return;
                    }

                    AppManager.getInstance().openTopic(82969985L);
                }
            });

            // All badges start hidden. onLayout skips views that are not visible, so until
            // setFlowers runs the bar places nothing.
            LayoutUtils.hideViews(redFlowerView, purpleFlowerView, blueFlowerView, goldFlowerView);
        }

        /**
         * All four badge labels take the primary text colour for the background.
         */
        public void applyThemeColors(int bgColor, int accentColor) {
            redFlowerView.setTextColor(WaColorUtil.getPrimaryTextColor(bgColor));
            purpleFlowerView.setTextColor(WaColorUtil.getPrimaryTextColor(bgColor));
            blueFlowerView.setTextColor(WaColorUtil.getPrimaryTextColor(bgColor));
            goldFlowerView.setTextColor(WaColorUtil.getPrimaryTextColor(bgColor));
        }

        /**
         * Resets all four badges to visible with " 0", then overwrites each one whose name matches
         * an entry. Entries with other names are ignored, and for duplicate names the last one
         * wins. A non-object entry throws JSONException, which is caught and logged, so entries
         * before it keep their values and the rest stay " 0".
         */
        public void setFlowers(JSONArray flowers) {
            try {
                redFlowerView.setVisibility(VISIBLE);
                redFlowerView.setText(" 0");
                purpleFlowerView.setVisibility(VISIBLE);
                purpleFlowerView.setText(" 0");
                blueFlowerView.setVisibility(VISIBLE);
                blueFlowerView.setText(" 0");
                goldFlowerView.setVisibility(VISIBLE);
                goldFlowerView.setText(" 0");

                for (int i = 0; i < flowers.length(); i++) {
                    JSONObject object = flowers.getJSONObject(i);
                    String flowerType = object.optString("flower");
                    // optInt gives 0 when "count" is missing or not numeric.
                    int count = object.optInt("count");
                    if (flowerType.equals("小红花")) {
                        redFlowerView.setText(" " + count);
                    } else if (flowerType.equals("小紫花")) {
                        purpleFlowerView.setText(" " + count);
                    } else if (flowerType.equals("小蓝花")) {
                        blueFlowerView.setText(" " + count);
                    } else if (flowerType.equals("小金花")) {
                        goldFlowerView.setText(" " + count);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The bar is always 24 dp tall, takes the full width offered, and measures each badge
            // at exactly 40×24 dp.
            int h = LayoutUtils.dipToPx(24);
            for (int i = 0; i < getChildCount(); i++)
                LayoutUtils.measureExactly(getChildAt(i), LayoutUtils.dipToPx(40), LayoutUtils.dipToPx(24));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Visible badges go left to right at 56 dp steps, a 40 dp badge plus a 16 dp gap. With
            // all four visible their left edges are 0, 56, 112 and 168 dp. A hidden badge leaves
            // no gap.
            int left = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                LayoutUtils.layoutAt(child, left, 0);
                left += LayoutUtils.dipToPx(56);
            }
        }
    }

    /**
     * Construction order matters. initActionViews calls bindStatus, which needs the owner and
     * apply views it has just created. The separator check needs tabBar from initTabBar. bindData
     * runs last because it touches almost every child. The model observer is registered first, so
     * rebinds through update() apply from then on.
     */
    public WaFansGroupHeaderView(Context context, FansGroupModel model, cn.fenbedex.talkmoment.widget.TitleTabBar.Listener tabListener) {
        super(context);

        this.groupModel = model;
        groupModel.addObserver(this);

        // Sizes come from scaleToPx, while most layout offsets elsewhere use dipToPx. The two
        // conversions are mixed on purpose throughout the layout code, and neither should be
        // swapped for the other.
        this.coverHeight = LayoutUtils.scaleToPx(224);
        this.avatarSize = LayoutUtils.scaleToPx(90);
        this.titleHeight = LayoutUtils.scaleToPx(70);
        this.sideMargin = LayoutUtils.scaleToPx(18);
        this.gapSize = LayoutUtils.scaleToPx(12);
        this.horizontalPadding = LayoutUtils.scaleToPx(16);

        presenter = new HeaderPresenter(this, groupModel);

        initCoverView(context);
        initDividerView(context);
        initNameViews(context);
        initAttendanceView(context);
        initStatViews(context);
        initActionViews(context);
        initAddressViews(context);
        initPrivacyViews(context);
        initSubgroupViews(context);
        initFlowerBar(context);
        initSettingsViews(context);
        initPhotoStrip(context);
        initTopLegoView(context);
        initTabBar(context, tabListener);

        // The separator is added after the tab bar and hidden when there are no tab titles. That
        // happens only for a non-manager viewing a user group.
        separatorView = new View(getContext());
        separatorView.setBackgroundColor(0xFFF1F3F5);
        if (tabBar.getTitleList().size() == 0) {
            separatorView.setVisibility(GONE);
        }
        addView(separatorView);

        // Creators and members also ask SessionManager for a cover URL, and whatever URL comes
        // back is passed to loadCoverImage.
        if (groupModel.isCreator() || groupModel.isMember()) {
            SessionManager.getInstance().request(new SessionCallbacks.Listener() {
                @Override
                public void onResult(String url) {
                    loadCoverImage(url);
                }
            });
        }

        bindData();
    }

    private void initCoverView(final Context context) {
        // The cover is added first, so every later child (pills, avatar, attendance view) draws
        // above it where they overlap.
        coverView = new CoverImageContainer(context);
        coverView.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCoverClick(context);
            }
        });
        // A 0x66 (about 40%) black background sits behind the image view until a drawable fills
        // it.
        coverView.imageView.setBackgroundColor(0x66000000);
        addView(coverView);
    }

    private void initDividerView(final Context context) {
        dividerView = new View(getContext());
        // White strip 8 dp tall with only its top corners rounded by 8 dp. onLayout puts it over
        // the last 8 dp of the cover so the page body appears to begin with rounded corners.
        // applyThemeColors later repaints it in the theme background.
        LayoutUtils.setRoundedBackground(dividerView, Color.WHITE, LayoutUtils.dipToPx(8), true, true, false, false);
        addView(dividerView);
    }

    private void initAttendanceView(Context context) {
        attendanceView = new AttendanceInfoView(context, groupModel);
        addView(attendanceView);
    }

    private void initNameViews(final Context context) {
        avatarView = new AvatarView(context, 2);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAvatarClick(context);
            }
        });
        // Colours the avatar frame from the group theme now; loadAvatarImage and applyThemeColors
        // reapply it later.
        avatarView.applyThemeColors(groupModel.theme.getBackgroundColor(), groupModel.theme.getAccentColor());
        addView(avatarView);

        nameText = new TextView(context);
        nameText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        nameText.setTextSize(20);
        nameText.getPaint().setFakeBoldText(true);
        nameText.setText(groupModel.name);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setOnClickListener(new SafeClickListener(true) {
            @Override
            public void onSafeClick(View v) {
                presenter.onNameClick(context);
            }
        });
        addView(nameText);

        userNameView = new UserNameView(context);
        addView(userNameView);

        descText = new TextView(context);
        descText.setTextColor(0xFFA6A6A6);
        descText.setSingleLine();
        descText.setTextSize(12);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDescClick(context);
            }
        });
        addView(descText);
    }

    private void initStatViews(final Context context) {
        // The experience pill starts GONE. setExperience only changes its text, not its
        // visibility.
        experienceText = new TextView(context);
        experienceText.setTextColor(Color.WHITE);
        experienceText.setTextSize(12);
        experienceText.setBackgroundResource(R.drawable.header_pill_bg);
        experienceText.setGravity(Gravity.CENTER_VERTICAL);
        experienceText.setPadding(LayoutUtils.scaleToPx(6), 0, LayoutUtils.scaleToPx(6), 0);
        experienceText.setVisibility(GONE);
        addView(experienceText);

        // Member, parent, content and friend pills share the same pill style. bindData fills them
        // with two-line labels, a caption then "\n" then a count.
        memberText = new TextView(context);
        memberText.setTextColor(Color.WHITE);
        memberText.setTextSize(12);
        memberText.setGravity(Gravity.CENTER);
        memberText.setBackgroundResource(R.drawable.header_pill_bg);
        memberText.setPadding(LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2), LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2));
        memberText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMemberClick(context);
            }
        });
        addView(memberText);

        parentText = new TextView(context);
        parentText.setTextColor(Color.WHITE);
        parentText.setTextSize(12);
        parentText.setGravity(Gravity.CENTER);
        parentText.setBackgroundResource(R.drawable.header_pill_bg);
        parentText.setPadding(LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2), LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2));
        parentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onParentClick(context);
            }
        });
        addView(parentText);

        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(12);
        contentText.setGravity(Gravity.CENTER);
        contentText.setBackgroundResource(R.drawable.header_pill_bg);
        contentText.setPadding(LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2), LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2));
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onContentClick(context, contentClickListener);
            }
        });
        addView(contentText);

        friendText = new TextView(getContext());
        friendText.setTextColor(Color.WHITE);
        friendText.setTextSize(12);
        friendText.setGravity(Gravity.CENTER);
        friendText.setBackgroundResource(R.drawable.header_pill_bg);
        friendText.setPadding(LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2), LayoutUtils.scaleToPx(4), LayoutUtils.dipToPx(2));
        friendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFriendClick(context);
            }
        });
        // The friend pill is shown only for user groups, and setUserInfo fills its count.
        if (!groupModel.isUserGroup()) {
            friendText.setVisibility(GONE);
        }
        addView(friendText);
    }

    private void initActionViews(final Context context) {
        userIcon = new ImageView(getContext());
        userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon forwards its tap to the owner name, so both open the same owner uid.
                userNameText.performClick();
            }
        });
        addView(userIcon);

        userNameText = new TextView(getContext());
        userNameText.setTextSize(12);
        userNameText.setTextColor(0xFF424242);
        userNameText.setGravity(Gravity.CENTER_VERTICAL);

        userNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onOwnerClick(context, targetUid);
            }
        });
        addView(userNameText);

        // User groups hide the owner row. bindStatus returns early for them, so it stays hidden.
        if (groupModel.isUserGroup()) {
            userIcon.setVisibility(GONE);
            userNameText.setVisibility(GONE);
        }

        applyText = new TextView(getContext());
        applyText.setText("申请成为圈主");
        applyText.setGravity(Gravity.CENTER);
        applyText.setVisibility(GONE);
        applyText.setTextSize(12);
        applyText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.onApplyOwnerClick(context);
            }
        });
        addView(applyText);

        // Chooses between the owner row and the apply button now that applyText exists.
        bindStatus(groupModel);
    }

    private void initAddressViews(final Context context) {
        addressIcon = new ImageView(context);
        addressIcon.setImageResource(R.drawable.group_address);
        addressIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addressText.performClick();
            }
        });
        addView(addressIcon);

        JSONObject location = groupModel.location;

        addressString = "";
        // A location object without an "address" key throws JSONException. The exception is
        // swallowed and addressString stays empty.
        if (location != null) {
            try {
                addressString = location.getString("address");
            } catch (JSONException e) {

            }
        }

        addressText = new TextView(context);
        addressText.setTextColor(0xFF424242);
        addressText.setTextSize(12);
        if (addressString != null && !addressString.equals("")) {
            addressText.setText(addressString);
            addressIcon.setVisibility(VISIBLE);
            addressText.setVisibility(VISIBLE);
        } else {
            addressIcon.setVisibility(GONE);
            addressText.setVisibility(GONE);
        }
        addressText.setGravity(Gravity.CENTER_VERTICAL);
        addressText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.onAddressClick(context);
            }
        });
        addView(addressText);

        // Whatever was parsed above, the address row ends up GONE. In this class only setLocation
        // makes it visible again.
        addressIcon.setVisibility(GONE);
        addressText.setVisibility(GONE);
    }

    private void initPrivacyViews(final Context context) {
        privacyIcon = new ImageView(getContext());
        privacyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyText.performClick();
            }
        });
        addView(privacyIcon);

        privacyText = new TextView(getContext());
        privacyText.setTextSize(12);
        privacyText.setTextColor(0xFF424242);
        privacyText.setGravity(Gravity.CENTER_VERTICAL);
        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPrivacyClick(context);
            }
        });
        addView(privacyText);

        // The privacy string sets the label and icon: "PRIVATE" gives "可见" with privacy_private,
        // "INVISIBLE" gives "私密" with privacy_invisible, and any other value gives "公开" with
        // privacy_public.
        if (groupModel.privacy.equals("PRIVATE")) {
            privacyText.setText("可见");
            privacyIcon.setImageResource(R.drawable.privacy_private);
        } else if (groupModel.privacy.equals("INVISIBLE")) {
            privacyText.setText("私密");
            privacyIcon.setImageResource(R.drawable.privacy_invisible);
        } else {
            privacyText.setText("公开");
            privacyIcon.setImageResource(R.drawable.privacy_public);
        }

        if (groupModel.isUserGroup()) {
            privacyIcon.setVisibility(GONE);
            privacyText.setVisibility(GONE);
        }
    }

    private void initSubgroupViews(final Context context) {
        subgroupTitle = new TextView(getContext());
        subgroupTitle.setText("子圈");
        subgroupTitle.setTextSize(12);
        subgroupTitle.setTextColor(0xFF111111);
        subgroupTitle.getPaint().setFakeBoldText(true);
        subgroupTitle.setGravity(Gravity.CENTER_VERTICAL);
        addView(subgroupTitle);

        subgroupCountText = new TextView(getContext());
        subgroupCountText.setTextColor(0xFFA6A6A6);
        subgroupCountText.setTextSize(12);
        subgroupCountText.setGravity(Gravity.CENTER_VERTICAL);
        // Without relationship data the count text is left empty.
        if (groupModel.relationshipData != null) {
            subgroupCountText.setText(groupModel.relationshipData.childCount + "个子圈");
        }
        subgroupCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSubgroupClick(context);
            }
        });
        addView(subgroupCountText);

        subgroupArrow = new ImageView(getContext());
        subgroupArrow.setImageResource(R.drawable.subgroup_arrow);
        subgroupArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(subgroupArrow);

        childGroupList = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                return new ChildGroupItem(getContext());
            }
        };
        childGroupList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        childGroupList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets a 14 dp left inset and the others an 8 dp gap. The position
                // is found by looking up the item's model in the adapter, not by adapter position,
                // so two equal models resolve to the same index.
                int position = childGroupList.getAdapter().indexOf(((WaBaseRecycleItem) view).mModel);
                if (position == 0) {
                    outRect.left = LayoutUtils.dipToPx(14);
                } else {
                    outRect.left = LayoutUtils.dipToPx(8);
                }
            }
        });

        // When children exist and this is not a user group, at most the first five are loaded into
        // the adapter; eight children give five items. In both branches the list and its two
        // labels start GONE.
        if (groupModel.relationshipData == null
                || groupModel.relationshipData.children == null
                || groupModel.relationshipData.children.size() == 0
                || groupModel.isUserGroup()) {
            childGroupList.setVisibility(GONE);
            subgroupCountText.setVisibility(GONE);
            subgroupTitle.setVisibility(GONE);
        } else {
            childGroupList.getAdapter().addAll(groupModel.relationshipData.children.subList(0, Math.min(groupModel.relationshipData.children.size(), 5)));
            childGroupList.setVisibility(GONE);
            subgroupCountText.setVisibility(GONE);
            subgroupTitle.setVisibility(GONE);
        }
        addView(childGroupList);
    }

    private void initFlowerBar(Context context) {
        flowerBar = new FlowerRankBar(getContext());
        // The flower bar stays hidden until setUserInfo fills it and makes it visible.
        flowerBar.setVisibility(GONE);
        addView(flowerBar);
    }

    private void initSettingsViews(final Context context) {
        settingsIcon = new ImageView(context);
        settingsIcon.setImageResource(R.drawable.group_settings);
        settingsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSettingsClick(context);
            }
        });
        // The settings icon and the new badge start hidden. setUserInfo shows settings for the
        // current user's own profile, and setNewBadgeVisible controls the badge.
        settingsIcon.setVisibility(GONE);
        addView(settingsIcon);

        newBadgeIcon = new ImageView(getContext());
        newBadgeIcon.setImageResource(R.drawable.group_new_badge);
        newBadgeIcon.setVisibility(GONE);
        addView(newBadgeIcon);
    }

    private void initPhotoStrip(final Context context) {
        // The manager flag is read once here. A later change of role does not rebuild the strip.
        photoStrip = new ImageStripLayout(getContext(), isManager());
        photoStrip.setDatas(groupModel.photos);
        photoStrip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the app manager reports it is busy.
                if (AppManager.getInstance().isBusy()) {
                    return;
                }

                // The photo page gets the shared model, the user info shown in userNameView and
                // the current attendance status.
                final WaFansGroupPhotoView photoView =
                        new WaFansGroupPhotoView(context, groupModel, userNameView.getUserInfoModel(), attendanceView.getStatus());
                photoView.setListBridge(listBridge);
                AppManager.getInstance().pushPage(photoView, new DialogCallbacks.PageListenerAdapter() {
                    @Override
                    public void onDismissed() {
                        // When the photo page is dismissed, the strip is rebuilt from the page's
                        // top three items through buildTop3Photos.
                        List<LegoModel> top3Items = photoView.getTop3Items();
                        photoStrip.setDatas(buildTop3Photos(top3Items));
                        Logger.debug("dbg:" + top3Items);
                    }
                });
            }
        });
        // Shown when the group has photos. With none it still shows for a member who is also a
        // manager, and is GONE for everyone else.
        if (groupModel.photos != null && groupModel.photos.length() > 0) {
            photoStrip.setVisibility(VISIBLE);
        } else {
            if (groupModel.isMember() && isManager()) {
                photoStrip.setVisibility(VISIBLE);
            } else {
                photoStrip.setVisibility(GONE);
            }
        }
        addView(photoStrip);
    }

    /**
     * Collects the first image (src and thumb) of each item's messages. The loop over items stops
     * completely at the first item with no messages. An item with messages but no image message
     * adds nothing. For items A(image), B(no messages), C(image) the result has one entry. Any
     * exception ends the work and returns what was built so far.
     */
    private JSONArray buildTop3Photos(List<LegoModel> top3Items) {
        JSONArray sourceArray = new JSONArray();
        try {
            for (int i = 0; i < top3Items.size(); i++) {
                LegoModel item = top3Items.get(i);
                ArrayList<ChatMessage> data = item.session.messages;
                if (data == null || data.size() <= 0)
                    break;

                // only the first image of each item is taken
                for (ChatMessage msg : data) {
                    if ("image".equals(msg.getType()) || "multi_image".equals(msg.getType())) {
                        ImageListParser images = new ImageListParser(msg.getData());
                        Map<String, Object> imageInfo = images.getImage(0);

                        JSONObject srcInfo = new JSONObject();
                        // org.json's put removes the key when the value is null, so a missing
                        // "src" or "thumb" is simply left out of the entry.
                        srcInfo.put("src", imageInfo.get("src"));
                        srcInfo.put("thumb", imageInfo.get("thumb"));
                        sourceArray.put(srcInfo);
                        break;
                    }
                }
            }
        } catch (Exception e) {}
        return sourceArray;
    }

    private void initTopLegoView(final Context context) {
        // The top list also takes a one-time manager flag. It stays hidden until
        // setFansGroupListHeaderVisibility shows it.
        topLegoView = new TopLegoView(context, isManager(), groupModel);
        topLegoView.setVisibility(GONE);
        addView(topLegoView);
    }

    private void initTabBar(final Context context, cn.fenbedex.talkmoment.widget.TitleTabBar.Listener listener) {
        tabBar = new cn.fenbedex.talkmoment.widget.TitleTabBar(context, buildTabTitles(isManager()), listener);
        tabBar.setTag("tab");
        // Applied after the tab bar exists because setUnreadCountOfTab reads its title list.
        setUnreadCountOfTab(groupModel.unreadCount);
        addView(tabBar);
    }

    /**
     * True when the session uid owns the group, or when FansGroupManager reports the user as admin
     * or vice admin. Each caller reads it at that moment. The strip, the top list and the tabs
     * read it only during construction.
     */
    private boolean isManager() {
        return groupModel.ownerId == UserSession.getUid()
                || FansGroupManager.getInstance().isAdmin(groupModel)
                || FansGroupManager.getInstance().isViceAdmin(groupModel);
    }

    /**
     * There are four outcomes. A manager of a normal group gets 帖子, 待选, 聊天室. A manager of a user
     * group gets 帖子, 好友动态. A non-manager of a normal group gets 帖子, 聊天室. A non-manager of a user
     * group gets an empty list, which also hides the separator.
     */
    private ArrayList<String> buildTabTitles(boolean isManager) {
        ArrayList<String> titles = new ArrayList<>();
        if (isManager) {
            titles.add("帖子");
            if (groupModel.isUserGroup()) {
                titles.add("好友动态");
            } else {
                titles.add("待选");
            }
        }

        if (!groupModel.isUserGroup()) {
            if (titles.size() == 0) {
                titles.add("帖子");
            }
            titles.add("聊天室");
        }
        return titles;
    }

    /**
     * The bridge is stored for the photo page opened from the strip and passed on to the top list
     * at once. Call it after construction, since topLegoView must exist.
     */
    public void setListBridge(cn.fenbedex.talkmoment.group.StreamEventListener bridge) {
        listBridge = bridge;
        topLegoView.setListBridge(bridge);
    }

    public void setFansGroupListHeaderVisibility(int visibility) {
        topLegoView.setVisibility(visibility);
    }

    public TopLegoView getTopLegoView() {
        return topLegoView;
    }

    public cn.fenbedex.talkmoment.widget.TitleTabBar getTabBarView() {
        return tabBar;
    }

    /**
     * Unread marks always go on the second tab (index 1), which is 待选, 好友动态 or 聊天室 depending on
     * the tab set. With fewer than two tabs nothing happens.
     */
    public void setUnreadCountOfTab(int count) {
        if (tabBar.getTitleList().size() <= 1)
            return;
        tabBar.setUnreadCount(1, count);
    }

    public void clearUnreadTab() {
        if (tabBar.getTitleList().size() <= 1)
            return;
        tabBar.clearUnread(1);
    }

    public void setContentClickListenr(WaClickCallback listener) {
        this.contentClickListener = listener;
    }

    /**
     * For user groups it returns at once. Otherwise it shows the owner row filled from infoModel's
     * user id and nickname, or, when infoModel is null, hides the row and shows the apply button.
     * It ends with requestLayout because the row's width and the measured height change.
     */
    public void bindStatus(FansGroupModel model) {
        if (model.isUserGroup()) return;

        userIcon.setVisibility(VISIBLE);
        userNameText.setVisibility(VISIBLE);
        applyText.setVisibility(GONE);

        if (model.isUserGroup()) {
            targetUid = model.ownerInfo.optInt("uid");
            userIcon.setImageResource(R.drawable.group_owner_icon);
            userNameText.setText(model.ownerInfo.optString("name"));
        } else if (model.infoModel != null) {
            targetUid = model.infoModel.getUserId();
            userIcon.setImageResource(R.drawable.group_owner_icon);
            userNameText.setText(model.infoModel.getNickName());
        } else {
            LayoutUtils.hideViews(new View[]{userIcon, userNameText});
            applyText.setVisibility(VISIBLE);
        }

        requestLayout();
    }

    protected void refreshAttendance() {
        attendanceView.showAttended();
    }

    /**
     * Shows the address row only for a non-empty address, and re-lays out the text for its new
     * length. This is the only place in the class that makes the row visible.
     */
    protected void setLocation(LocationInfo info) {
        addressText.setText(info.getAddress());
        addressText.requestLayout();
        if (info.getAddress().equals("")) {
            addressIcon.setVisibility(GONE);
            addressText.setVisibility(GONE);
        } else {
            addressIcon.setVisibility(VISIBLE);
            addressText.setVisibility(VISIBLE);
        }
    }

    /**
     * Copies into the existing model so every holder of it sees the update, then rebinds. No
     * notification is sent, so other observers of the model are not told.
     */
    public void updateModel(FansGroupModel model) {
        groupModel.copyFrom(model);
        bindData();
    }

    /**
     * Falls back to default cover and avatar URLs when the model's are empty. It fills name,
     * description and stat pills, then returns early when statistics is null. In that case the
     * experience fetch, address, attendance state and bindStatus are all skipped.
     */
    protected void bindData() {
        String coverUrl = groupModel.cover;
        String avatarUrl = groupModel.avatar;
        if (AppState.isEmpty(avatarUrl)) {
            avatarUrl = "http://images.example/avatar/default_avatar.png";
        }
        loadCoverImage(AppState.isEmpty(coverUrl) ? "https://images.example/default/group_default_bg.png" : coverUrl);
        loadAvatarImage(avatarUrl);

        nameText.setText(groupModel.name);

        String desc = groupModel.description;
        boolean showDesc = true;
        // Without a description a placeholder text is set. It is shown only to creators, members
        // or super users, and is GONE for everyone else.
        if (AppState.isEmpty(desc)) {
            descText.setText("这个圈子还没有简介");
            showDesc = groupModel.isCreator()
                    || groupModel.isMember()
                    || FansGroupManager.getInstance().isSuperUser();
        } else {
            descText.setText(desc);
        }

        if (showDesc) {
            descText.setVisibility(VISIBLE);
        } else {
            descText.setVisibility(GONE);
        }

        // Uses formatCount, so 123456 members shows as "成员" over "12万".
        memberText.setText("成员" + "\n" + formatCount(groupModel.memberCount));

        // Missing relationship data counts as zero parents, and zero parents hides the parent
        // pill.
        int parentCount = groupModel.relationshipData == null ? 0 : groupModel.relationshipData.parentCount;
        if (parentCount == 0 || groupModel.isUserGroup()) {
            parentText.setVisibility(GONE);
        } else {
            parentText.setVisibility(VISIBLE);
            parentText.setText("父圈" + "\n" + formatCount(parentCount));
        }
        if (groupModel.isUserGroup()) {
            parentText.setVisibility(GONE);
        }

        contentText.setText("内容" + "\n" + formatCount(groupModel.contentCount));

        // Cleared first so a previous owner's value does not remain while the new one loads.
        experienceText.setText("");
        if (groupModel.statistics == null)
            return;

        if (groupModel.ownerId > 0) {
            // Fetched only for a positive owner id. A null result leaves the text cleared.
            FansGroupManager.getInstance().fetchExperience(groupModel.ownerId, new WaDataCallback() {
                @Override
                public void onData(Object result) {
                    if (result == null) return;
                    setExperience((ExperienceInfo) result);
                }
            });
        }

        JSONObject location = groupModel.location;
        addressString = "";
        if (location != null) {
            try {
                addressString = location.getString("address");
            } catch (JSONException e) {

            }
        }

        // The address text is updated, but both views stay GONE here either way.
        if (addressString == null || addressString.equals("")) {
            addressIcon.setVisibility(GONE);
            addressText.setVisibility(GONE);
        } else {
            addressText.setText(addressString);
            addressIcon.setVisibility(GONE);
            addressText.setVisibility(GONE);
        }


        // Attendance display follows the model flag on every rebind, overriding any earlier
        // refreshAttendance call.
        if (groupModel.attended) {
            attendanceView.showAttended();
        } else {
            attendanceView.showUnattended();
        }

        bindStatus(groupModel);
    }

    public void setExperience(ExperienceInfo model) {
        // Shows the caption "经验值" followed by a space and the value.
        experienceText.setText("经验值 " + model.getValue());
    }

    protected void setTitleText(String title) {
        nameText.setText(title);
    }

    public AttendanceInfoView getAttendanceInfoView() {
        return attendanceView;
    }

    /**
     * Examples: 9999 gives "9999", 10000 gives "10000", 10001 gives "1万" and 255000 gives "25万".
     * Integer division drops the remainder.
     */
    public String formatCount(int count) {
        if (count > 10000) {
            return (count / 10000) + "万";
        } else {
            return count + "";
        }
    }

    /**
     * Glide decodes at 70% of screen width by 152 dp. On a 1080 px wide screen at density 3 that
     * is (int)(1080×0.7)=756 by (int)(456×0.7)=319 px, center-cropped. Nothing loads once the
     * context is invalid.
     */
    private void loadCoverImage(String coverURL) {
        int w = LayoutUtils.getScreenWidth(), h = LayoutUtils.dipToPx(152);

        RequestOptions options = new RequestOptions()
                .downsample(DownsampleStrategy.DEFAULT)
                .centerCrop()
                .override((int) (w * 0.7f), (int) (h * 0.7f));

        if (AppState.isContextInvalid(getContext())) {
            return;
        }

        // Describes the source for ChatImageView.loadImage, which receives it together with the
        // prepared Glide request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("src", coverURL);
        map.put("small", false);

        RequestBuilder<Drawable> builder = Glide.with(getContext()).load(coverURL).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide carry on with its normal failure handling. The
                // options set no error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // The listener puts the drawable on the inner image view itself. Returning false
                // below still lets Glide deliver it to its own target as well.
                coverView.imageView.getImageView().setImageDrawable(resource);
                try {
                    // Only bitmap-backed drawables can be sampled. Any other drawable type throws
                    // on the cast, the exception is swallowed, and the cover is not dimmed.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)resource;
                    int avgColor = WaBitmapUtil.getAvgColor(bitmapDrawable.getBitmap());
                    int lightnessValue = WaColorUtil.getLightness(avgColor);

                    Logger.debug("dbg: avg Color:" + lightnessValue);

                    // dim bright covers so the header text stays readable
                    if (lightnessValue > 200) {
                        // The overlay switches on when the average colour's lightness is above
                        // 200. Nothing here resets it, so it stays on even if a darker cover loads
                        // later.
                        coverView.showDimOverlay();
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });

        coverView.imageView.loadImage(map, builder);
    }

    /**
     * Empty URLs and invalid contexts return without loading. The URL goes through
     * UrlHelper.formatImageUrl, gets a rounded transform sized to avatarSize and shows the default
     * drawable while loading. The theme colours are then applied to the avatar frame again.
     */
    private void loadAvatarImage(String avatarURL) {
        if (TextUtils.isEmpty(avatarURL))
            return;

        if (AppState.isContextInvalid(getContext())) {
            return;
        }

        RoundedTransform roundedTransform = new RoundedTransform(WaApplication.instance, avatarSize);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.group_avatar_default)
                .downsample(DownsampleStrategy.DEFAULT)
                .transform(roundedTransform);

        if (AppState.isContextInvalid(getContext())) {
            return;
        }

        Glide.with(getContext()).load(UrlHelper.formatImageUrl(avatarURL)).apply(options).into(avatarView);
        avatarView.applyThemeColors(groupModel.theme.getBackgroundColor(), groupModel.theme.getAccentColor());
    }

    /**
     * Sends one background/accent pair to every themed child. The divider background is rebuilt in
     * the background colour, the apply button gets a new accent pill with 11 dp corners, and the
     * separator gets the line colour for the background.
     */
    public void applyThemeColors(int bgColor, int accentColor) {
        setBackgroundColor(bgColor);

        int mainTextColor = WaColorUtil.getPrimaryTextColor(bgColor);
        int subTextColor = WaColorUtil.getSecondaryTextColor(bgColor);

        LayoutUtils.setRoundedBackground(dividerView, bgColor, LayoutUtils.dipToPx(8), true, true, false, false);

        avatarView.applyThemeColors(bgColor, accentColor);
        nameText.setTextColor(mainTextColor);
        descText.setTextColor(subTextColor);
        userIcon.setColorFilter(accentColor);
        userNameText.setTextColor(mainTextColor);
        addressIcon.setColorFilter(mainTextColor);
        addressText.setTextColor(mainTextColor);
        privacyIcon.setColorFilter(mainTextColor);
        privacyText.setTextColor(mainTextColor);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(LayoutUtils.dipToPx(11));
        gd.setColor(accentColor);
        applyText.setBackground(gd);
        applyText.setTextColor(WaColorUtil.getPrimaryTextColor(accentColor));
        subgroupTitle.setTextColor(mainTextColor);
        subgroupCountText.setTextColor(subTextColor);
        subgroupArrow.setColorFilter(subTextColor);
        separatorView.setBackgroundColor(WaColorUtil.getLineColor(bgColor));

        attendanceView.applyThemeColors(bgColor, accentColor);

        flowerBar.applyThemeColors(bgColor, accentColor);

        // Only child items attached at this moment are recoloured. Items created later take their
        // colour from the model theme in their constructor.
        for (int i = 0; i < childGroupList.getChildCount(); i++) {
            View child = childGroupList.getChildAt(i);
            if (child instanceof ChildGroupItem) {
                ((ChildGroupItem) child).updateColor(bgColor);
            }
        }

        // Also tints every ColorFilterView under the enclosing FansGroupListView with the accent
        // colour, so this must run while the header sits inside that list.
        FansGroupListView groupListView = (FansGroupListView) ViewFinder.findParent(this, FansGroupListView.class);
        for (View filterView : ViewFinder.findChildren(groupListView, ColorFilterView.class)) {
            if (filterView instanceof ColorFilterView) {
                ((ColorFilterView) filterView).setBgColorFilter(accentColor);
            }
        }

        photoStrip.setThemeColor(bgColor, accentColor);

        topLegoView.applyThemeColors(bgColor, accentColor);

        tabBar.applyThemeColors(bgColor, accentColor);
    }

    /**
     * Releases the top list and hands the cover and avatar image views to ImageRecycler. Call it
     * once the page is finished with the header.
     */
    public void releaseResources() {
        topLegoView.release();
        ImageRecycler.recycle(coverView.imageView);
        ImageRecycler.recycle(avatarView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending EventHub requests registered under requestTag when the header leaves the
        // window.
        EventHub.getInstance().cancel(requestTag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height starts from coverHeight (224 scaled units), although the cover view itself is
        // measured at 150 dp further down. Each visible optional row then adds its height.
        int totalHeight = coverHeight;

        LayoutUtils.measureExactly(avatarView, avatarSize, avatarSize);

        // A spec of 0 means UNSPECIFIED, so each pill takes its natural size, which layoutTopRow
        // then uses.
        memberText.measure(0, 0);
        contentText.measure(0, 0);
        friendText.measure(0, 0);

        if (parentText.getVisibility() == VISIBLE) {
            parentText.measure(0, 0);
        }

        // The attendance view is offered the full width and the starting height; layout places it
        // at its measured width from the right.
        LayoutUtils.measureExactly(attendanceView, w, totalHeight);

        // The group name may use at most the width minus 96 dp, which leaves room for userNameView
        // on its right.
        int nameWidth = w - LayoutUtils.dipToPx(96);
        nameText.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);
        userNameView.measure(0, 0);

        // The description gets exactly this width, and the separator below reuses it so both share
        // the same side insets. The description adds a fixed 16 dp to the height, not its measured
        // height.
        int descWidth = w - LayoutUtils.scaleToPx(32);
        if (descText.getVisibility() == VISIBLE) {
            descText.measure(MeasureSpec.makeMeasureSpec(descWidth, MeasureSpec.EXACTLY), 0);
            totalHeight += LayoutUtils.dipToPx(16);
        }

        // Only one of the owner row and the apply button adds height. The apply button is 88×22
        // dp.
        if (userIcon.getVisibility() == VISIBLE) {
            LayoutUtils.measureExactly(userIcon, LayoutUtils.dipToPx(24), LayoutUtils.dipToPx(13));
            userNameText.measure(0, 0);

            totalHeight += userNameText.getMeasuredHeight();
        } else if (applyText.getVisibility() == VISIBLE) {
            LayoutUtils.measureExactly(applyText, LayoutUtils.dipToPx(88), LayoutUtils.dipToPx(22));
            totalHeight += applyText.getMeasuredHeight();
        }

        if (privacyIcon.getVisibility() == VISIBLE) {
            LayoutUtils.measureSquare(privacyIcon, LayoutUtils.dipToPx(13));
        }

        if (privacyText.getVisibility() == VISIBLE) {
            privacyText.measure(0, 0);
        }

        if (flowerBar.getVisibility() == VISIBLE) {
            flowerBar.measure(widthMeasureSpec, 0);
            totalHeight += flowerBar.getMeasuredHeight() + LayoutUtils.dipToPx(4);

            // The settings icon and new badge are measured only while the flower bar is visible.
            // setUserInfo shows the bar, and it is also what can show settings.
            LayoutUtils.measureExactly(settingsIcon, LayoutUtils.dipToPx(50), LayoutUtils.dipToPx(84));
            LayoutUtils.measureExactly(newBadgeIcon, LayoutUtils.dipToPx(22), LayoutUtils.dipToPx(20));
        }

        // The child-group block adds the title height plus 8 dp, then the 44 dp list plus 24 dp.
        if (childGroupList.getVisibility() == VISIBLE) {
            subgroupTitle.measure(0, 0);
            subgroupCountText.measure(0, 0);
            LayoutUtils.measureSquare(subgroupArrow, LayoutUtils.dipToPx(10));

            totalHeight += subgroupTitle.getMeasuredHeight() + LayoutUtils.dipToPx(8);

            LayoutUtils.measureExactly(childGroupList, w, LayoutUtils.dipToPx(44));
            totalHeight += childGroupList.getMeasuredHeight() + LayoutUtils.dipToPx(24);
        }

        LayoutUtils.measureExactly(coverView, w, LayoutUtils.dipToPx(150));

        LayoutUtils.measureExactly(dividerView, w, LayoutUtils.dipToPx(8));

        if (photoStrip.getVisibility() == VISIBLE) {
            LayoutUtils.measureExactly(photoStrip, w, LayoutUtils.dipToPx(108));
        }

        if (topLegoView.getVisibility() == VISIBLE) {
            LayoutUtils.measureExactly(topLegoView, w, 0);
        }

        LayoutUtils.measureExactly(tabBar, w, 0);

        // These three heights are added last. layoutBottomRow stacks the same pieces up from the
        // bottom edge, so this sum and that layout must stay in step.
        totalHeight += topLegoView.getMeasuredHeight() + tabBar.getMeasuredHeight() + photoStrip.getMeasuredHeight();

        LayoutUtils.measureExactly(separatorView, descWidth, LayoutUtils.dipToPx(1));

        setMeasuredDimension(w, totalHeight);
        // The minimum height is status bar plus title bar plus tab bar height.
        setMinimumHeight(LayoutUtils.getStatusBarHeight() + LayoutUtils.getTitleBarHeight() + tabBar.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The cover sits at the origin, and the rounded divider overlaps its last 8 dp.
        LayoutUtils.layoutAt(coverView, 0, 0);
        int height = coverView.getBottom();

        LayoutUtils.layoutAt(dividerView, 0, height - LayoutUtils.dipToPx(8));

        layoutTopRow();

        // The avatar is placed 84 scaled units from the top, inside the cover's area. The name
        // goes 8 units under the avatar, and userNameView is centred on the name 4 units to its
        // right.
        int left = LayoutUtils.scaleToPx(16);
        int top = LayoutUtils.scaleToPx(84);
        LayoutUtils.layoutAt(avatarView, left, top);
        LayoutUtils.layoutAt(nameText, left, avatarView.getBottom() + LayoutUtils.scaleToPx(8));
        LayoutUtils.layoutCenterVertical(userNameView, nameText, nameText.getRight() + LayoutUtils.scaleToPx(4));


        // The attendance view is right-aligned at the standard margin, with its top 4 dp above the
        // cover's bottom.
        LayoutUtils.layoutAt(attendanceView, getMeasuredWidth() - attendanceView.getMeasuredWidth() - LayoutUtils.getMargin(), coverView.getBottom() - LayoutUtils.dipToPx(4));

        // The owner row starts 8 dp below the description when it shows, otherwise 8 dp below the
        // name. That icon's top is the shared top for the address and privacy items further along.
        if (descText.getVisibility() == View.VISIBLE) {
            LayoutUtils.layoutAt(descText, left, nameText.getBottom() + LayoutUtils.scaleToPx(4));
            left = LayoutUtils.dipToPx(16);
            LayoutUtils.layoutAt(userIcon, left, descText.getBottom() + LayoutUtils.dipToPx(8));
        } else {
            left = LayoutUtils.dipToPx(16);
            LayoutUtils.layoutAt(userIcon, left, nameText.getBottom() + LayoutUtils.dipToPx(8));
        }

        // When the owner icon is hidden, the apply button takes its place 4 dp under the
        // description or name, and the running x moves past it plus 12 dp.
        if (userIcon.getVisibility() == VISIBLE) {
            left += userIcon.getMeasuredWidth() + LayoutUtils.dipToPx(4);
        } else {
            if (descText.getVisibility() == View.VISIBLE) {
                LayoutUtils.layoutAt(applyText, left, descText.getBottom() + LayoutUtils.dipToPx(4));
            } else {
                LayoutUtils.layoutAt(applyText, left, nameText.getBottom() + LayoutUtils.dipToPx(4));
            }
            left += applyText.getMeasuredWidth() + LayoutUtils.dipToPx(12);
        }
        // The owner name is centred vertically on the owner icon.
        LayoutUtils.layoutAt(userNameText, left, LayoutUtils.centerTopOf(userIcon, userNameText));
        if (userNameText.getVisibility() == VISIBLE) {
            left += userNameText.getMeasuredWidth() + LayoutUtils.dipToPx(16);
        }

        // User groups have no owner row, so address and privacy restart at the 16 dp inset.
        if (groupModel.isUserGroup()) {
            left = LayoutUtils.dipToPx(16);
        }

        // Address and privacy share the owner row's top, below the description when it shows.
        if (addressIcon.getVisibility() == VISIBLE) {
            LayoutUtils.layoutAt(addressIcon, left, userIcon.getTop());
            left += addressIcon.getMeasuredWidth() + LayoutUtils.dipToPx(4);
        }
        if (addressText.getVisibility() == VISIBLE) {
            LayoutUtils.layoutAt(addressText, left, LayoutUtils.centerTopOf(addressIcon, addressText));
            left += addressText.getMeasuredWidth() + LayoutUtils.dipToPx(16);
        }

        // The privacy icon and text are placed together when either is visible, the text centred
        // on the icon.
        if (privacyIcon.getVisibility() == VISIBLE || privacyText.getVisibility() == VISIBLE) {
            LayoutUtils.layoutAt(privacyIcon, left, userIcon.getTop());
            left += privacyIcon.getMeasuredWidth() + LayoutUtils.dipToPx(4);
            LayoutUtils.layoutAt(privacyText, left, LayoutUtils.centerTopOf(privacyIcon, privacyText));
        }

        // The bottom rows are placed before the settings icon because its position is taken from
        // the separator's top.
        layoutBottomRow();

        if (settingsIcon.getVisibility() == VISIBLE) {
            // The settings icon is right-aligned 16 dp from the edge, with its bottom edge resting
            // on the separator's top.
            LayoutUtils.layoutAt(settingsIcon, getMeasuredWidth() - settingsIcon.getMeasuredWidth() - LayoutUtils.dipToPx(16), separatorView.getTop() - settingsIcon.getMeasuredHeight());
        }

        if (newBadgeIcon.getVisibility() == VISIBLE) {
            // The new badge overlaps the settings icon at 14 dp right and 32 dp down from its
            // top-left corner.
            LayoutUtils.layoutAt(newBadgeIcon, settingsIcon.getLeft() + LayoutUtils.dipToPx(14), settingsIcon.getTop() + LayoutUtils.dipToPx(32));
        }
    }

    /**
     * The top-row pills are right-aligned 16 dp from the edge, with their bottoms 20 dp above the
     * cover's bottom. From right to left they are parent (when visible), member, content and
     * friend (when visible), 8 dp apart. With width W and 60 px pills, no parent, member starts at
     * W−16dp−60 and content at that minus 8 dp minus 60.
     */
    private void layoutTopRow() {
        int right = getMeasuredWidth() - LayoutUtils.dipToPx(16);
        if (parentText.getVisibility() == VISIBLE) {
            right -= parentText.getMeasuredWidth();
            LayoutUtils.layoutAt(parentText, right, coverView.getBottom() - parentText.getMeasuredHeight() - LayoutUtils.dipToPx(20));
            right -= LayoutUtils.dipToPx(8);
        }

        right -= memberText.getMeasuredWidth();
        LayoutUtils.layoutAt(memberText, right, coverView.getBottom() - memberText.getMeasuredHeight() - LayoutUtils.dipToPx(20));

        right -= LayoutUtils.dipToPx(8);
        right -= contentText.getMeasuredWidth();
        LayoutUtils.layoutAt(contentText, right, coverView.getBottom() - contentText.getMeasuredHeight() - LayoutUtils.dipToPx(20));

        if (friendText.getVisibility() == VISIBLE) {
            right -= LayoutUtils.dipToPx(8);
            right -= friendText.getMeasuredWidth();
            LayoutUtils.layoutAt(friendText, right, coverView.getBottom() - friendText.getMeasuredHeight() - LayoutUtils.dipToPx(20));
        }
    }

    /**
     * Works upward from the bottom edge: tab bar, then the visible top list and photo strip, then
     * the extra views, then the child list with 16 dp above it and the subgroup title with 8 dp.
     * The running top marks where the next item above must end.
     */
    private void layoutBottomRow() {
        int top = getMeasuredHeight() - tabBar.getMeasuredHeight();
        LayoutUtils.layoutAt(tabBar, 0, top);

        if (topLegoView.getVisibility() == VISIBLE) {
            top -= topLegoView.getMeasuredHeight();
            LayoutUtils.layoutAt(topLegoView, 0, top);
        }

        if (photoStrip.getVisibility() == VISIBLE) {
            top -= photoStrip.getMeasuredHeight();
            LayoutUtils.layoutAt(photoStrip, 0, top);
        }

        for (View view : extraViews) {
            top -= view.getMeasuredHeight();
            LayoutUtils.layoutAt(view, 0, top);
        }

        if (childGroupList.getVisibility() == VISIBLE) {
            top -= childGroupList.getMeasuredHeight() + LayoutUtils.dipToPx(16);
            LayoutUtils.layoutAt(childGroupList, 0, top);

            top -= subgroupTitle.getMeasuredHeight() + LayoutUtils.dipToPx(8);
            LayoutUtils.layoutAt(subgroupTitle, LayoutUtils.dipToPx(16), top);

            // The arrow is right-aligned and centred on the title. The count text sits immediately
            // left of the arrow with a 2 dp gap.
            LayoutUtils.layoutAt(subgroupArrow, getMeasuredWidth() - subgroupArrow.getMeasuredWidth() - LayoutUtils.dipToPx(16), LayoutUtils.centerTopOf(subgroupTitle, subgroupArrow));
            LayoutUtils.layoutCenterVertical(subgroupCountText, subgroupTitle, subgroupArrow.getLeft() - subgroupCountText.getMeasuredWidth() - LayoutUtils.dipToPx(2));
        }

        // The separator goes 8 scaled units above the current top. For normal groups with a
        // visible tab bar it is moved 8 dp lower.
        LayoutUtils.layoutAt(separatorView, LayoutUtils.dipToPx(16), top - LayoutUtils.scaleToPx(8));

        if (tabBar.getVisibility() == VISIBLE && !groupModel.isUserGroup()) {
            LayoutUtils.layoutAt(separatorView, LayoutUtils.dipToPx(16), LayoutUtils.dipToPx(8) + top - LayoutUtils.scaleToPx(8));
        }

        // The flower bar sits above the separator area at the 16 dp inset. It is laid out last
        // because it depends on the final value of top.
        if (flowerBar.getVisibility() == VISIBLE) {
            top = top - LayoutUtils.scaleToPx(8) - flowerBar.getMeasuredHeight() - LayoutUtils.dipToPx(2);
            LayoutUtils.layoutAt(flowerBar, LayoutUtils.dipToPx(16), top);
        }
    }

    /**
     * Fetches the group by id and ignores a null result. Otherwise it copies into the shared
     * model, tells the model's observers, and rebinds this view.
     */
    public void reloadFromServer() {
        FansGroupManager.getInstance().fetchGroup(groupModel.id, new ResultCallback<FansGroupModel>() {
            @Override
            public void onResult(FansGroupModel data) {
                if (data == null)
                    return;

                groupModel.copyFrom(data);
                groupModel.notifyChanged();
                bindData();
            }
        });
    }

    /**
     * The result must be a JSONObject, or the cast throws. It is cached in FansGroupManager before
     * being parsed and shown.
     */
    public void setExperienceJson(Object result) {
        JSONObject data = (JSONObject)result;
        FansGroupManager.getInstance().cacheExperience(data);
        setExperience(FansGroupManager.getInstance().parseExperience(data));
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof FansGroupModel)
            bindData();
    }

    /**
     * May be called from any thread, since all view changes are posted to the UI thread. A friend
     * status of 1 switches the attendance view to friend. Flowers, the friend count and the user
     * name are filled, and a profile belonging to the session user also shows settings and
     * notifies the presenter.
     */
    public void setUserInfo(final WaProfileRequestModel model) {
        AppManager.getInstance().runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                if (model.mFriendStatus == 1) {
                    attendanceView.showFriend();
                }
                flowerBar.setFlowers(model.mFlowers);
                flowerBar.setVisibility(VISIBLE);

                friendText.setText("好友" + "\n" + formatCount(model.mFriendsCount));
                userNameView.setData(model.mUserModel);
                if (model.mUserModel.getUserId() == UserSession.getUid()) {
                    settingsIcon.setVisibility(VISIBLE);
                    presenter.onSelfProfileLoaded();
                }
            }
        });
    }

    /**
     * The badge shows for any positive count and is GONE for zero or negative.
     */
    protected void setNewBadgeVisible(int count) {
        if (count > 0) {
            newBadgeIcon.setVisibility(VISIBLE);
        } else {
            newBadgeIcon.setVisibility(GONE);
        }
    }
}
