/*
 * Builds a topic detail header by placing child views by hand: a cover under the status bar, the
 * title, a read-time row with a badge icon, a divider, an optional related-topics strip and an
 * optional fan-groups strip. The constructor creates the children and starts a follow-state query.
 * Callers then fill the header through setTopicModel, setReadTime and setTopicData, and attaching
 * to a window starts the fan-group load. onMeasure and onLayout test the same conditions (topic
 * adapter non-empty, groups section VISIBLE), so the height counts only sections that are also
 * laid out. The follow button's label text also serves as its state.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.comb.CombinationTopicList;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.list.TopicColorHelper;
import cn.fenbedex.talkmoment.chat.list.TopicFollowManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.GridSpacingDecoration;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupAvatarView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.ActivityUtil;
import unnamed.CardTransition;
import unnamed.ImageRecycler;
import unnamed.SingleClickListener;
import unnamed.StatsAgent;
import unnamed.UiUtil;
import unnamed.ot;
import unnamed.py;
import unnamed.ql;
import unnamed.sr;
import unnamed.ti;
import unnamed.vn;
import unnamed.vz;

public class WaChatCombinationHeaderView extends ViewGroup {

    private WaTopicTipModel topicModel;

    /**
     * These pixel sizes are computed once per instance; coverHeight plus statusBarHeight gives the
     * full height of the cover area.
     */
    private int statusBarHeight = UiUtil.getStatusBarHeight();
    private int coverHeight = UiUtil.dp(96);
    /**
     * This is added to the header height when related topics exist, reserving room for the related
     * title, the 30dp list and the gaps around them.
     */
    private int relatedRowHeight = UiUtil.dp(88);
    private int topicListHeight = UiUtil.dp(30);

    private int horizontalMargin = UiUtil.dp(16);
    private int iconSize = UiUtil.dp(18);
    private int innerPadding = UiUtil.dp(16);

    private final View contentBackground;
    private ImageView coverImage;
    private ImageView backgroundImage;
    private TextView titleText;
    private TextView readTimeLabel;
    private TextView readTimeValue;
    private ImageView statusIcon;
    private FollowButton followButton;
    private View divider;
    private TextView relatedTitle;
    private CombinationTopicList topicList;
    private GroupsSection groupsSection;

    public interface TopicEventListener {

    }

    public WaChatCombinationHeaderView(Context context, WaTopicTipModel topicModel, TopicEventListener listener) {
        super(context);

        this.topicModel = topicModel;

        contentBackground = new View(context);
        contentBackground.setBackgroundColor(Color.WHITE);
        addView(contentBackground);

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage);

        // Added after coverImage, so it is drawn over it at the same bounds; it always shows a
        // fixed drawable.
        backgroundImage = new ImageView(context);
        backgroundImage.setImageResource(R.drawable.wa_topic_cover_hangzhou);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundImage);

        titleText = new TextView(context);
        titleText.setTextColor(0xFF424242);
        titleText.setTextSize(32);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setText(topicModel.getText());
        loadFollowState(topicModel.getTopic());
        addView(titleText);

        readTimeLabel = new TextView(context);
        readTimeLabel.setTextColor(0xFF808080);
        readTimeLabel.setTextSize(12);
        readTimeLabel.setText("已阅读时间：");
        addView(readTimeLabel);

        readTimeValue = new TextView(context);
        readTimeValue.setTextColor(0xFF6182AC);
        readTimeValue.setTextSize(12);
        readTimeValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsAgent.getInstance().onEvent(context, "map_detail_time");
            }
        });
        addView(readTimeValue);

        statusIcon = new ImageView(context);
        addView(statusIcon);

        followButton = new FollowButton(context);
        // Starts with an empty label, which gives a transparent background and makes clicks do
        // nothing until a follow state arrives.
        followButton.updateState("");
        addView(followButton);

        divider = new View(context);
        divider.setBackgroundColor(0xFFe5e5e5);
        addView(divider);

        relatedTitle = new TextView(context);
        relatedTitle.setTextSize(16);
        relatedTitle.setTextColor(0xFF424242);
        relatedTitle.getPaint().setFakeBoldText(true);
        relatedTitle.setText("相关话题");
        addView(relatedTitle);

        topicList = new CombinationTopicList(context, new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object modelObject, View currentView) {
                // This local shadows the field, so the clicked related topic opens in a new
                // TopicDetailCard, not the header's own topic.
                WaTopicTipModel topicModel = (WaTopicTipModel)modelObject;

                StatsAgent.getInstance().onEvent(getContext(), "map_detail_othertopic");

                TopicDetailCard card = new TopicDetailCard(getContext(), topicModel);
                AppManager.getInstance().openCard(card, new CardTransition.Default());
            }
        });
        addView(topicList);

        groupsSection = new GroupsSection(context);
        groupsSection.setVisibility(GONE);
        addView(groupsSection);
    }

    /**
     * Maps the reported state to the button label: 0 gives "关注话题" (follow), 1 gives "取消关注"
     * (unfollow), 2 gives "取消屏蔽" (unblock). Any other value, or a failed query, leaves the label
     * unchanged.
     */
    private void loadFollowState(String topic) {
        TopicFollowManager.getInstance().queryFollowState(topic, new TopicFollowManager.FollowStateCallback() {
            @Override
            public void onState(int state) {
                String text = "";
                switch (state) {
                    case 0: {
                        text = "关注话题";
                        break;
                    }
                    case 1: {
                        text = "取消关注";
                        break;
                    }
                    case 2: {
                        text = "取消屏蔽";
                        break;
                    }
                    default:
                        return;
                }

                followButton.updateState(text);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Text button with a fixed size whose label is both what the user sees and the state that
     * onFollowClicked branches on.
     */
    class FollowButton extends TextView {

        private int buttonWidth = UiUtil.dp(81);
        private int buttonHeight = UiUtil.dp(32);

        public FollowButton(Context context) {
            super(context);
            setTextSize(12);
            setGravity(Gravity.CENTER);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFollowClicked();
                }
            });
        }

        /**
         * Acts on the current label. Empty does nothing. Follow logs a stats event valued
         * "userId|topic", calls updateFollow with false and switches to unfollow. Unfollow calls
         * updateFollow with true and switches back. Any other label calls unblock and shows
         * follow. The label changes at once, without waiting for the manager.
         */
        private void onFollowClicked() {

            String currentTag = getText().toString();

            if (currentTag.equals("")) {
                return;
            } else if (currentTag.equals("关注话题")) {
                StatsAgent.getInstance().onEventWithValue(getContext(), "explore_topiclist_follow",
                        AccountManager.getInstance().getUserId() + "|" + topicModel.getTopic());
                TopicFollowManager.getInstance().updateFollow(topicModel, false);
                updateState("取消关注");
            } else if (currentTag.equals("取消关注")) {
                TopicFollowManager.getInstance().updateFollow(topicModel, true);
                updateState("关注话题");
            } else {
                TopicFollowManager.getInstance().unblock(topicModel, true, new TopicFollowManager.ActionCallback() {
                            @Override
                            public void onDone() {

                            }
                        }
                );
                updateState("关注话题");
            }
        }

        /**
         * Empty text gets a transparent background; the follow label gets one background resource
         * and every other label gets the other, both with white text.
         */
        public void updateState(final String text) {
            super.setText(text);
            if (text.equals("")) {
                setBackgroundColor(0x00FFFFFF);
            } else if (text.equals("关注话题")) {
                setTextColor(UiUtil.getColor(R.color.white));
                setBackgroundResource(R.drawable.topic_followbutton_followed);
            } else {
                setTextColor(UiUtil.getColor(R.color.white));
                setBackgroundResource(R.drawable.topic_followbutton_unfollowed);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs, so the button always measures exactly 81×32dp.
            setMeasuredDimension(buttonWidth, buttonHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so attaching the header again queries the groups again.
        loadFansGroups();
    }

    private void loadFansGroups() {
        FansGroupManager.getInstance().loadTopicGroups(topicModel.getTopicId(), true, new ResultCallback() {
            @Override
            public void onResult(Object params) {
                ArrayList<FansGroupModel> groupModels = (ArrayList<FansGroupModel>) params;
                // A null or empty result keeps the section GONE, so neither measure nor layout
                // reserves space for it.
                if (groupModels == null || groupModels.size() == 0) {
                    return;
                }

                groupsSection.setGroups(groupModels);
                // The section becomes visible here, while its adapter is filled later by the task
                // that setGroups posts.
                groupsSection.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The base height is the status bar, the 96dp cover, and 42dp for the rows below it. For
        // example, with a 24dp status bar, related topics and no groups: 24 + 96 + 42 + 88 = 250dp
        // for the background and 254dp measured.
        int height = statusBarHeight + coverHeight + UiUtil.dp(42);

        UiUtil.measureView(coverImage, width, coverHeight + statusBarHeight);
        UiUtil.measureView(backgroundImage, width, coverHeight + statusBarHeight);

        // measure(0, 0) passes UNSPECIFIED specs, so each text view takes its natural size.
        titleText.measure(0, 0);
        readTimeLabel.measure(0, 0);
        readTimeValue.measure(0, 0);
        statusIcon.measure(0, 0);
        UiUtil.measureView(statusIcon, iconSize, iconSize);
        followButton.measure(0, 0);
        UiUtil.measureView(divider, width - 2 * horizontalMargin, UiUtil.dp(1));

        // This test must match the one in onLayout so that the measured height and the laid-out
        // sections agree.
        if (topicList.getAdapter().size() > 0) {
            relatedTitle.measure(0, 0);
            UiUtil.measureView(topicList, width, topicListHeight);
            height += relatedRowHeight;
        }

        if (groupsSection.getVisibility() == VISIBLE) {
            // GroupsSection's onMeasure ignores the height spec and sets its own height from its
            // children.
            UiUtil.measureView(groupsSection, width, 0);
            height += groupsSection.getMeasuredHeight();
        }

        UiUtil.measureView(contentBackground, width, height);
        // The extra 4dp at the bottom lies outside the white content background.
        setMeasuredDimension(width, height + UiUtil.dp(4));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;

        UiUtil.layoutView(contentBackground, 0, top);

        UiUtil.layoutView(coverImage, 0, top);
        UiUtil.layoutView(backgroundImage, 0, top);

        int leftMargin = horizontalMargin;
        // The title starts 70dp below the status bar, 26dp above the cover's bottom edge, so it
        // overlaps the cover and is drawn on top of it.
        top += statusBarHeight + UiUtil.dp(70);

        UiUtil.layoutView(titleText, leftMargin, top);
        top = titleText.getBottom() + UiUtil.dp(2);

        UiUtil.layoutView(readTimeLabel, leftMargin, top);
        // From here leftMargin is the x cursor along the read-time row: the label, then the value,
        // then a 4dp gap before the icon.
        leftMargin = readTimeLabel.getRight();

        UiUtil.layoutView(readTimeValue, leftMargin, top);
        leftMargin = readTimeValue.getRight() + UiUtil.dp(4);

        // Centres the icon vertically on the label; for example, a 30px label and an 18px icon
        // give a delta of 6px.
        int delta = (readTimeLabel.getMeasuredHeight() - statusIcon.getMeasuredHeight()) / 2;
        UiUtil.layoutView(statusIcon, leftMargin, top + delta);

        top = readTimeValue.getBottom() + UiUtil.dp(6);
        leftMargin = horizontalMargin;
        UiUtil.layoutView(divider, leftMargin, top);

        top = divider.getBottom() + UiUtil.dp(10);

        if (topicList.getAdapter().size() > 0) {
            UiUtil.layoutView(relatedTitle, leftMargin, top);
            top = relatedTitle.getBottom() + UiUtil.dp(10);
            UiUtil.layoutView(topicList, 0, top);
            top = topicList.getBottom() + innerPadding;
        } else {
            int skippedHeight = relatedRowHeight;
        }

        if (groupsSection.getVisibility() == VISIBLE) {
            UiUtil.layoutView(groupsSection, 0, top);
        }
    }

    /**
     * Replaces the model used by later follow clicks and group loads, but only the cover is
     * refreshed here, not the title. The cover URL comes from the root topic, and loading is
     * skipped once the hosting activity is destroyed.
     */
    public void setTopicModel(WaTopicTipModel topicModel) {
        this.topicModel = topicModel;

        String url = TopicColorHelper.getInstance().getCoverUrl(topicModel.getRootTopic());
        if (ActivityUtil.isDestroyed(getContext())) {
            return;
        }
        ot.b(getContext()).a(url).a(py.SOURCE).b().a(coverImage);
    }

    public void setReadTime(String readTime, int userBadge) {
        // "0" hides both read-time views and returns before the badge icon is touched.
        if (readTime.equals("0")) {
            readTimeLabel.setVisibility(GONE);
            readTimeValue.setVisibility(GONE);
            return;
        }
        readTimeValue.setText(readTime + "小时");

        int iconId = 0;
        // Badges 2, 3 and 4 choose the yellow, blue and green icons; any other value hides the
        // icon.
        if (userBadge == 2) {
            iconId = R.drawable.wa_topic_history_yellow_badge;
        } else if (userBadge == 3) {
            iconId = R.drawable.wa_topic_history_blue_badge;
        } else if (userBadge == 4) {
            iconId = R.drawable.wa_topic_history_green_badge;
        } else {
            statusIcon.setVisibility(GONE);
        }

        if (iconId != 0) {
            statusIcon.setImageResource(iconId);
        }
    }

    public void setTopicData(ArrayList topicData) {
        // requestLayout is needed because both measure and layout depend on whether the topic
        // adapter has items.
        topicList.setData(topicData);
        requestLayout();
    }

    public void releaseCover() {
        ImageRecycler.recycle(coverImage);
    }

    /**
     * White strip with its title inset by innerPadding at the top and a horizontal list below it,
     * with innerPadding of space between them and again after the list.
     */
    class GroupsSection extends ViewGroup {

        private TextView titleLabel;
        private WaRecycleView<FansGroupModel> groupList;

        public GroupsSection(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            titleLabel = new TextView(getContext());
            titleLabel.setText("相关圈子");
            titleLabel.setTextSize(16);
            titleLabel.getPaint().setFakeBoldText(true);
            titleLabel.setTextColor(0xFF424242);
            addView(titleLabel);

            groupList = new WaRecycleView<FansGroupModel>(getContext()) {
                @Override
                protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                    return new GroupItem(getContext());
                }
            };

            LinearLayoutManager layoutManager = (LinearLayoutManager) groupList.getLayoutManager();
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            groupList.addItemDecoration(new GridSpacingDecoration(UiUtil.dp(16), 3));

            addView(groupList);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            titleLabel.measure(0, 0);
            groupList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

            // Ignores the height spec: the height is the title plus the list plus two innerPadding
            // gaps (32dp in all).
            setMeasuredDimension(width, titleLabel.getMeasuredHeight() + groupList.getMeasuredHeight() + 2 * innerPadding);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            UiUtil.layoutView(titleLabel, innerPadding, 0);
            int top = titleLabel.getMeasuredHeight() + innerPadding;
            UiUtil.layoutView(groupList, 0, top);
        }

        public void setGroups(final ArrayList<FansGroupModel> groups) {
            // The adapter change goes through AppManager.post as a UiTask, and the list keeps its
            // old items until the task runs. Calling clear before addAll keeps repeated loads from
            // adding the same groups twice.
            AppManager.getInstance().post(new UiTask() {
                @Override
                public void execute() {
                    WaRecycleAdapter<FansGroupModel> adapter = groupList.getAdapter();
                    adapter.clear();
                    adapter.addAll(groups);
                }
            });
        }
    }

    /**
     * Fixed 76×81dp cell: a 60dp avatar centred at the top and, 4dp below it, a single-line name
     * of the same width cut with an ellipsis at the end. Clicking opens the group with the bound
     * model's id.
     */
    class GroupItem extends WaBaseRecycleItem<FansGroupModel> {

        private FansGroupAvatarView mHatView;
        private ImageView mAvatar;
        private TextView mTitleView;

        private int mWidth = UiUtil.dp(76);
        private int mHeight = UiUtil.dp(81);
        private int mAvatarSize = UiUtil.dp(60);
        private int mAvatarToText = UiUtil.dp(4);

        public GroupItem(Context context) {
            super(context);

            mAvatar = new FansGroupAvatarView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mAvatar);

            mTitleView = new TextView(context);
            mTitleView.setTextSize(12);
            mTitleView.setTextColor(0xFF424242);
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            addView(mTitleView);

            setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    FansGroupManager.getInstance().openGroup(context, mModel.id);
                }
            });
        }

        @Override
        protected void onModelChanged(FansGroupModel model) {
            updateAvatar(model.avatar);
            mTitleView.setText(model.name);
        }

        private void updateAvatar(String avatarUrl) {
            // An empty URL leaves the view showing whatever image it already holds.
            if (TextUtils.isEmpty(avatarUrl)) {
                return;
            }

            // Loading is skipped once the hosting activity is destroyed.
            if (ActivityUtil.isDestroyed(getContext())) {
                return;
            }

            ot.b(getContext())
                    .a(avatarUrl)
                    .a(R.drawable.wt_default_chat_user_avatar)
                    .a(py.SOURCE)
                    .a(new sr[]{new sr(getContext().getApplicationContext()) {

                        @Override
                        protected Bitmap a(ql pool, Bitmap toTransform, int outWidth, int outHeight) {
                            Bitmap cover = WaBitmapUtil.getSuitCoverBitmap(toTransform, mAvatarSize, mAvatarSize);
                            Bitmap result = WaBitmapUtil.createRoundCornerIcon(cover, mAvatarSize, mAvatarSize / 2, 0);
                            cover.recycle();
                            return result;
                        }

                        @Override
                        public String a() {
                            return "avatar";
                        }
                    }})
                    .b(new vz<ti>() {
                        @Override
                        public void a(ti resource, vn<? super ti> transition) {
                            // The delivered drawable is set on mAvatar directly.
                            mAvatar.setImageDrawable(resource);
                        }

                    });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = mWidth;
            int height = mHeight;

            UiUtil.measureView(mAvatar, mAvatarSize, mAvatarSize);
            mTitleView.measure(MeasureSpec.makeMeasureSpec(mAvatarSize, MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // (76 − 60) / 2 = 8dp centres the avatar. The 60dp title shares its left edge, so it
            // is centred too, with its top at 60 + 4 = 64dp.
            int start = (mWidth - mAvatarSize) / 2;
            int top = 0;
            UiUtil.layoutView(mAvatar, start, top);
            top += mAvatarSize + mAvatarToText;
            UiUtil.layoutView(mTitleView, start, top);
        }
    }
}
