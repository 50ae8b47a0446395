/*
 * Stacks the sections of a group's detail vertically: info header, joined-member row, examiner
 * row, titled-member row and, at the bottom, the auditor section. They are laid out by hand with
 * an 8 dp gap between them. setFansGroupModel fills every section from the model and then calls
 * loadTopMembers, which fetches titled members in the background and shows or hides the title row.
 * onMeasure and onLayout skip hidden sections, so both must test the same visibilities in the same
 * order. The auditor section is linked both ways: add-self in either member row calls
 * auditorView.requestJoin, and its exit callback reloads the members and fires updateListener.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.MemberListView;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.WaMemberTitleModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaFansGroupHeaderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.LayoutUtils;

public class FansGroupDetailView extends FrameLayout {

    /**
     * Gap in px added below every visible section except the auditor section.
     */
    private int spacing = LayoutUtils.dpToPx(8);

    private FansGroupModel groupModel;

    private FansGroupInfoView infoView;
    /**
     * Hidden when the model has no infoModel, and shown again on the next model that has one.
     */
    private MemberListView joinedMembersView;

    /**
     * Starts GONE. setFansGroupModel sets it GONE again whenever the model reports no examiners.
     */
    private MemberListView examinersView;

    /**
     * Starts GONE and becomes visible only when loadTopMembers finds at least one member with a
     * nonempty title.
     */
    private WaMemberTitleView titleView;

    private AuditorView auditorView;

    private WaFansGroupHeaderView headerView;

    /**
     * May be null; it is checked before the exit callback calls it.
     */
    private ActionCallback updateListener;

    public FansGroupDetailView(@NonNull Context context) {
        super(context);

        infoView = new FansGroupInfoView(context);
        infoView.setBackgroundColor(Color.WHITE);
        addView(infoView);

        joinedMembersView = new MemberListView(context);
        // auditorView is assigned further down, but this callback only runs after construction,
        // when the field is set.
        joinedMembersView.setOnAddSelfListener(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                auditorView.requestJoin();
            }
        });
        addView(joinedMembersView);

        examinersView = new MemberListView(context);
        examinersView.setTitle("审帖员");
        examinersView.setOnAddSelfListener(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                auditorView.requestJoin();
            }
        });
        examinersView.setVisibility(GONE);
        addView(examinersView);

        titleView = new WaMemberTitleView(context);
        titleView.setVisibility(GONE);
        addView(titleView);

        // When the user quits, the member row switches back to the not-joined state.
        auditorView = new AuditorView(context, new AuditorView.AuditorListener() {
            @Override
            public void onQuit() {
                joinedMembersView.setJoin(false);
            }
        });
        // An exit first reloads the member row, then tells the page so it can reload the full
        // detail.
        auditorView.setOnAuditorExitListener(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                joinedMembersView.reload();
                if (updateListener != null) {
                    updateListener.onAction();
                }
            }
        });
        addView(auditorView);
    }

    public void setFansGroupModel(FansGroupModel model) {
        groupModel = model;

        infoView.setFansGroupModel(model);
        infoView.setInfo(model.name, model.description, model.avatar, model.cover);

        // With no owner the member row is hidden. Otherwise it starts with the owner alone, at
        // offset 0, until the group's members come.
        if (model.infoModel == null) {
            joinedMembersView.setVisibility(GONE);
        } else {
            joinedMembersView.setModel(model);
            joinedMembersView.setJoin(model.isMember());
            joinedMembersView.setGroupId(model.id);
            joinedMembersView.setGroupName(model.name);
            joinedMembersView.setVisibility(VISIBLE);
            ArrayList<WaUserInfoModel> ownerList = new ArrayList<>();
            ownerList.add(model.infoModel);
            joinedMembersView.setMembers(ownerList, 0);
            joinedMembersView.reload();

        }

        // Builds the examiner list from the model's JSON array, leaving out the owner. For
        // example, examiners with uids 7 and 9 and owner 7 give a list holding only 9.
        if (model.hasExaminers()) {

            ArrayList<WaUserInfoModel> examiners = new ArrayList<>();
            if (model.examiners != null) {
                for (int i = 0; i < model.examiners.length(); ++i) {
                    try {
                        JSONObject json = model.examiners.getJSONObject(i);
                        // optInt yields 0 when uid is absent, so such an entry is checked against
                        // the owner as uid 0.
                        if (!model.isOwner(json.optInt("uid"))) {
                            examiners.add(new WaUserInfoModel(json));
                        }

                    } catch (JSONException ignored) {

                    }
                }
            }
            // The list can be empty if every entry was the owner or failed to parse.
            examinersView.setExaminers(examiners);
        } else {
            examinersView.setVisibility(GONE);
        }

        auditorView.setGroupModel(model);

        // Titled members are fetched again on every call, including after edits and reloads.
        loadTopMembers();
    }

    /**
     * Requests at most 5 titled members, starting at 0. groupModel must already be set by
     * setFansGroupModel.
     */
    public void loadTopMembers() {
        // Asks for the first page (start 0) with at most 5 entries; the reply arrives
        // asynchronously.
        FansGroupManager.getInstance().loadTitledMembers(groupModel.id, 0L, 5, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                // A null reply leaves the title row as it was.
                if (data == null) return;
                try {
                    ArrayList<WaSortableUserInfoModel> topMemberList = new ArrayList<>();
                    // total is the server's own count and can exceed the at most 5 listed entries.
                    // It is passed to titleView as given.
                    int total = data.getInt("total");
                    JSONArray array = data.getJSONArray("list");
                    for (int i = 0; i < array.length(); ++i) {
                        // Any missing field throws and the catch below abandons the whole reply,
                        // leaving the title row unchanged.
                        JSONObject jsonObject = array.getJSONObject(i);
                        WaSortableUserInfoModel model = new WaSortableUserInfoModel();
                        model.setUserId(jsonObject.getInt("uid"));
                        model.setNickName(jsonObject.getString("name"));
                        model.setAvatar(jsonObject.getString("avatar"));

                        WaMemberTitleModel titleModel = new WaMemberTitleModel();
                        JSONObject titleJson = jsonObject.getJSONObject("title");
                        titleModel.mLevel = titleJson.getInt("level");
                        titleModel.mTitle = titleJson.getString("name");
                        titleModel.mType = titleJson.getString("type");

                        // Members with an empty title are dropped. For example, 5 entries with 2
                        // empty titles show 3 members, while total keeps the server's value.
                        if(!AppState.isEmpty(titleModel.mTitle)) {
                            model.setTitle(titleModel);
                            topMemberList.add(model);
                        }

                    }

                    if (topMemberList.size() > 0) {
                        titleView.setVisibility(VISIBLE);
                        titleView.setMembers(topMemberList, total, groupModel.id);
                    } else {
                        titleView.setVisibility(GONE);
                    }
                    // Requests a layout pass, because showing or hiding the title row changes this
                    // view's height.
                    requestLayout();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void setFansGroupHeaderView(WaFansGroupHeaderView headerView) {
        this.headerView = headerView;
        auditorView.setFansGroupHeaderView(headerView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the info, member and title sections when the view leaves the window.
        infoView.release();
        joinedMembersView.release();
        titleView.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the sum of the visible sections, each followed by spacing, plus the
        // auditor section. If 8 dp is 24 px, an info section of 300, a member row of 200 and an
        // auditor section of 100, with the other rows hidden, give 300+24+200+24+100 = 648.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = 0;
        LayoutUtils.measure(infoView, widthSize, 0);
        heightSize += infoView.getMeasuredHeight() + spacing;

        if (joinedMembersView.getVisibility() == VISIBLE) {
            LayoutUtils.measure(joinedMembersView, widthSize, 0);
            heightSize += joinedMembersView.getMeasuredHeight() + spacing;
        }

        if (examinersView.getVisibility() == VISIBLE) {
            LayoutUtils.measure(examinersView, widthSize, 0);
            heightSize += examinersView.getMeasuredHeight() + spacing;
        }

        if (titleView.getVisibility() == VISIBLE) {
            LayoutUtils.measure(titleView, widthSize, 0);
            heightSize += titleView.getMeasuredHeight() + spacing;
        }

        // The auditor section gets the exact width but an UNSPECIFIED height, so it reports its
        // natural height.
        auditorView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        heightSize += auditorView.getMeasuredHeight();

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the sections in the same order and with the same visibility checks as onMeasure,
        // so each child lands at the height that was measured for it.
        int screenY = 0;
        LayoutUtils.layout(infoView, 0, screenY);
        screenY += infoView.getMeasuredHeight() + spacing;

        if (joinedMembersView.getVisibility() == VISIBLE) {
            LayoutUtils.layout(joinedMembersView, 0, screenY);
            screenY += joinedMembersView.getMeasuredHeight() + spacing;
        }
        if (examinersView.getVisibility() == VISIBLE) {
            LayoutUtils.layout(examinersView, 0, screenY);
            screenY += examinersView.getMeasuredHeight() + spacing;
        }

        if (titleView.getVisibility() == VISIBLE) {
            LayoutUtils.layout(titleView, 0, screenY);
            screenY += titleView.getMeasuredHeight() + spacing;
        }

        LayoutUtils.layout(auditorView, 0, screenY);
    }

    /**
     * Lets the owner of this view flip the member row's joined state without reloading the model.
     */
    public void setJoined(boolean joined) {
        joinedMembersView.setJoin(joined);
    }

    /**
     * The same callback goes to the auditor section as well, so both its own updates and the exit
     * path trigger it.
     */
    public void setUpdateListener(ActionCallback updateListener) {
        this.updateListener = updateListener;
        auditorView.setUpdateListener(updateListener);
    }
}
