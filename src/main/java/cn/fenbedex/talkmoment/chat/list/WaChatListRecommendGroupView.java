/*
 * Shows a card with a title and a horizontal, paging list of recommended fan groups. setModel
 * passes the card to RecycleGroupsView, which clears the list, fills it from the card's JSON array
 * and remembers the card's ChatMessageData. When the footer asks for more, a GroupRequest goes out
 * with that chat data's group id and cursor. Its reply appends the parsed groups and sets the
 * footer to loading, error or end. mIsRequestBack lets only one request run at a time, and
 * mCurrentChatModel, kept on the outer view, lets replies for a chat no longer shown be ignored.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.card_feature.flow.FooterActions;
import cn.fenbedex.talkmoment.chat.data.ChatMessageData;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.GridSpacingDecoration;
import cn.fenbedex.talkmoment.framework.yang.recycleview.RecycleFooterView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaShareUserCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Requests;
import unnamed.GroupRequest;
import unnamed.Utils;
import unnamed.ViewUtils;

public class WaChatListRecommendGroupView extends WaChatBasicCard {

    private int mOffSetY;

    private GroupContent mContentView;
    private ChatMessageData mCurrentChatModel;

    public WaChatListRecommendGroupView(Context context) {
        super(context, "commend_group");
        mOffSetY = ViewUtils.dp(4);

        mContentView = new GroupContent(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureView(mContentView, width, 0);
        // The card height follows the content, plus a 4dp margin above and below.
        setMeasuredDimension(width, mContentView.getMeasuredHeight() + mOffSetY * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(mContentView, 0, mOffSetY);
    }

    @Override
    public void setModel(CardModel cardModel) {
        mContentView.mGroupList.setData(cardModel);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    class GroupContent extends ViewGroup {

        private TextView mTitleText;
        private RecycleGroupsView mGroupList;

        public GroupContent(Context context) {
            super(context);

            mTitleText = new TextView(context);
            mTitleText.setText("为你推荐");
            mTitleText.setTextSize(14);
            mTitleText.setTextColor(0xFF424242);
            addView(mTitleText);

            mGroupList = new RecycleGroupsView(context);
            addView(mGroupList);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            mTitleText.measure(width, 0);

            // The group list is asked to measure at a fixed 300dp height.
            ViewUtils.measureView(mGroupList, width, ViewUtils.dp(300));

            // The 16dp term is the gap between title and list that onLayout also leaves.
            setMeasuredDimension(width, mTitleText.getMeasuredHeight() + mGroupList.getMeasuredHeight() + ViewUtils.dp(16));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutView(mTitleText, ViewUtils.dp(16), 0);

            int x = (getMeasuredWidth() - mGroupList.getMeasuredWidth()) / 2;
            int y = mTitleText.getMeasuredHeight() + ViewUtils.dp(16) + 0;
            ViewUtils.layoutView(mGroupList, x, y);
        }

        class RecycleGroupsView extends WaRecycleView<FansGroupModel> {
            private boolean mIsRequestBack;
            private CardModel mCardData;
            private RecycleFooterView mFooterView;

            public RecycleGroupsView(Context context) {
                super(context);

                setOrientation(HORIZONTAL);
                mFooterView = new RecycleFooterView(context, true);
                mFooterView.setHintText("···");
                mFooterView.setActionInterface(new FooterActions.FlowActionListener() {
                    @Override
                    public void onLoadMore() {

                        // No paging starts from an empty list, nor while an earlier request is
                        // still out.
                        if (mAdapter.isEmpty()) {
                            return;
                        }
                        if ( ! mIsRequestBack) {
                            return;
                        }

                        // The flag goes false before the request, and the reply callback sets it
                        // back to true.
                        mIsRequestBack = false;
                        mFooterView.showLoading();

                        Object object = mCardData.getChatData();
                        if ( !(object instanceof ChatMessageData)) {
                            return;
                        }

                        // Storing the chat here marks it as the one whose reply is awaited.
                        mCurrentChatModel = (ChatMessageData) object;

                        loadMore(mCurrentChatModel);
                    }
                });

                setFooterView(mFooterView);

                addItemDecoration(new GridSpacingDecoration(ViewUtils.dp(8), 3));
            }

            private void loadMore(final ChatMessageData chatData) {
                GroupRequest.request(chatData.groupId, chatData.cursor, new Requests.Callback() {
                    @Override
                    public void onResult(Exception exception, String result) {
                        // A reply for a chat that setData has since replaced is dropped before it
                        // touches the flag, footer or list, so stale groups never reach the new
                        // list.
                        if (chatData != mCurrentChatModel) {
                            return;
                        }

                        // Set before the error checks, so a failed request still allows the footer
                        // to ask again.
                        mIsRequestBack = true;

                        if (exception != null || result == null) {
                            mFooterView.showError();
                            return;
                        }

                        JSONArray jsonArray = Utils.parseArray(result);

                        if (jsonArray == null) {
                            mFooterView.showError();
                            return;
                        }

                        // A reply with fewer than 4 entries is treated as the last page; e.g. 3
                        // entries show the end and are still appended.
                        if (jsonArray.length() < 4) {
                            mFooterView.showEnd();
                        }
                        ArrayList<FansGroupModel> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // An entry that throws JSONException is skipped and the rest of
                                // the page is still read.
                                FansGroupModel model = FansGroupManager.fromJson(jsonObject);

                                model.reason = jsonObject.optString("reason");
                                list.add(model);
                            } catch (JSONException e) {

                            }
                        }

                        // If nothing parsed, the end state is shown even for a full page.
                        if (list.isEmpty()) {
                            mFooterView.showEnd();
                            return;
                        }

                        // A full page keeps paging; a short one keeps the end shown above.
                        if (jsonArray.length() >= 4) {
                            mFooterView.showLoading();
                        }
                        mAdapter.addAll(list);
                    }
                });
            }

            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                return new WaShareUserCard(getContext(), false);
            }

            public void setData(CardModel cardData) {
                // Scrolls back to the start so a reused card does not open mid-list.
                if (mAdapter.size() > 0) {
                    scrollToPosition(0);
                }
                mCardData = cardData;
                Object object = mCardData.getChatData();
                // If the card carries no ChatMessageData, mCurrentChatModel keeps the previous
                // chat.
                if (object instanceof ChatMessageData) {
                    mCurrentChatModel = (ChatMessageData) object;
                }

                // A new card always allows paging again and starts with a reset footer.
                mIsRequestBack = true;
                mAdapter.clear();
                mFooterView.reset();

                ArrayList<FansGroupModel> list = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(cardData.getJsonData());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        String groupId = json.optString("group");

                        // Entries without a group id are skipped; a malformed entry ends parsing
                        // in the catch below, but groups read before it are kept.
                        if (Utils.isEmpty(groupId)) {
                            continue;
                        }
                        FansGroupModel model = new FansGroupModel();
                        model.id = groupId;
                        model.name = json.optString("name");
                        model.avatar = json.optString("avatar");
                        model.description = json.optString("desc");
                        model.reason = json.optString("reason");

                        list.add(model);
                    }
                } catch (JSONException e) {
                }

                // An empty result leaves the list cleared.
                if (list.isEmpty()) {
                    return;
                }

                mAdapter.addAll(list);
            }
        }
    }
}
