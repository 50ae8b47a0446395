/*
 * Routes each tap on a fans group's header to what it opens: previews of the cover or avatar, the
 * group's detail page, the relationship view, the owner's friend list or page, an owner
 * application, a map search or a privacy tip. The constructor starts an asynchronous fetch of the
 * owner's profile and hands it to the header view when it arrives. It also builds a persistent
 * per-group flag for the settings entry. onSettingsClick sets that flag, and onSelfProfileLoaded
 * reads it to decide the "new" badge. Detail pages opened from here get the same header view.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.WaClickCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.base_model.ImageListParser;
import cn.fenbedex.talkmoment.home.user.fans.detail.FansGroupDetailPage;
import cn.fenbedex.talkmoment.home.user.profile.ProfileApi;
import cn.fenbedex.talkmoment.home.user.profile.WaProfileRequestModel;
import cn.fenbedex.talkmoment.home.user.profile.friend.FriendListPage;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.ImagePreviewer;
import unnamed.JsonResponseCallback;
import unnamed.PersistentFlag;

/**
 * What the taps on a group's header open. On creation it loads the owner's profile, which the
 * header shows (flowers, friends, the settings of the owner's own groups).
 */
public class HeaderPresenter {

    private static final String APPLY_OWNER_URL = "https://api.app.example/group/app/apply/owner";

    private final WaFansGroupHeaderView headerView;
    private final FansGroupModel groupModel;
    /**
     * Its key holds the group id, so opening one group's settings leaves other groups' badges
     * unchanged.
     */
    private final PersistentFlag settingsSeen;

    public HeaderPresenter(WaFansGroupHeaderView headerView, FansGroupModel groupModel) {
        this.headerView = headerView;
        this.groupModel = groupModel;
        settingsSeen = new PersistentFlag(headerView.getContext(), "group_settings_seen_" + groupModel.id, 3, false);
        // A non-positive owner id skips the fetch, and the header gets no user info from here.
        if (groupModel.ownerId > 0) {
            ProfileApi.fetchProfile(groupModel.ownerId, new PairCallback<WaProfileRequestModel, String>() {
                @Override
                public void onResult(WaProfileRequestModel profile, String error) {
                    // A failed fetch (null profile) leaves the header unchanged, and the error
                    // string is not used.
                    if (profile != null) {
                        HeaderPresenter.this.headerView.setUserInfo(profile);
                    }
                }
            });
        }
    }

    public void onCoverClick(Context context) {
        // preview ignores a cover URL that AppState.isInvalidUrl rejects, so the tap then does
        // nothing.
        preview(groupModel.cover);
    }

    public void onAvatarClick(Context context) {
        preview(groupModel.avatar);
    }

    /**
     * The name, description and member count all open the same detail page.
     */
    public void onNameClick(Context context) {
        openDetail(context);
    }

    public void onDescClick(Context context) {
        openDetail(context);
    }

    public void onMemberClick(Context context) {
        openDetail(context);
    }

    /** The groups above and under this one. */
    public void onParentClick(Context context) {
        AppManager.getInstance().showPage(new WaFansGroupRelationshipView(context, groupModel));
    }

    public void onSubgroupClick(Context context) {
        // Parent and subgroup taps open the same relationship view, built from this group.
        onParentClick(context);
    }

    /** The content count takes the list to the posts, when the page asked for that. */
    public void onContentClick(Context context, WaClickCallback callback) {
        // Without a callback the tap does nothing.
        if (callback != null) {
            callback.onClick();
        }
    }

    /** The owner's friends. */
    public void onFriendClick(final Context context) {
        // The page opens only after the friend list arrives, and a null answer opens nothing.
        ProfileApi.fetchFriends(groupModel.ownerId, new ResultCallback<JSONArray>() {
            @Override
            public void onResult(JSONArray friends) {
                if (friends == null) {
                    return;
                }
                FriendListPage page = new FriendListPage(context, groupModel.ownerId);
                // The title depends on whether the owner is the signed-in user: "我的好友" for the
                // user's own group, "TA的好友" for anyone else's.
                page.setTitle(groupModel.ownerId == UserSession.getUid() ? "我的好友" : "TA的好友");
                page.setModels(friends);
                AppManager.getInstance().showPage(page);
            }
        });
    }

    /** The owner's page. */
    public void onOwnerClick(Context context, int uid) {
        // The uid comes from the caller, not from groupModel.ownerId.
        FansGroupManager.getInstance().openUserPage(context, uid);
    }

    /** Asks to become the owner of a group that has none. */
    public void onApplyOwnerClick(Context context) {
        // When needsLogin reports true, no request is sent.
        if (AppState.needsLogin(context)) {
            return;
        }
        // The JSON is joined by hand: the uid is a number and goes in bare, while the group id
        // goes through JSONObject.quote, which adds quotes and escapes, so uid 42 and id ab"c give
        // {"uid":42,"group_id":"ab\"c"}.
        String body = "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupModel.id) + "}";
        HttpClient.post(APPLY_OWNER_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // Only err_no 0 counts as submitted; an unparsable body or a missing err_no (read
                // as -1) shows the same failure toast as onFail.
                AppManager.getInstance().showToast(json != null && json.optInt("err_no", -1) == 0 ? "申请已提交" : "申请失败，请稍后重试");
            }

            @Override
            protected void onFail() {
                AppManager.getInstance().showToast("申请失败，请稍后重试");
            }
        });
    }

    /** Opens the group's address in the phone's map app. */
    public void onAddressClick(Context context) {
        if (groupModel.location != null) {
            // Only the location's "address" text is used, percent-encoded into a geo: query with
            // 0,0 coordinates so the map app searches by text. With no location the tap does
            // nothing.
            AppManager.getInstance().openUrl("geo:0,0?q=" + Uri.encode(groupModel.location.optString("address")));
        }
    }

    public void onPrivacyClick(Context context) {
        // Calling equals on the constants keeps a null privacy from throwing; null and any other
        // value get the public tip.
        if ("PRIVATE".equals(groupModel.privacy)) {
            AppManager.getInstance().showTip("可见：成员才能看到圈子里的内容");
        } else if ("INVISIBLE".equals(groupModel.privacy)) {
            AppManager.getInstance().showTip("私密：圈子不会被搜到，成员才能看到内容");
        } else {
            AppManager.getInstance().showTip("公开：所有人都能看到圈子里的内容");
        }
    }

    /** The group's profile; a first visit takes the "new" badge away. */
    public void onSettingsClick(Context context) {
        // The flag is saved before the badge hides, so later calls to onSelfProfileLoaded keep it
        // hidden.
        settingsSeen.setValue(true);
        headerView.setNewBadgeVisible(0);
        openDetail(context);
    }

    /** The profile shown is the signed-in user's: the settings carry "new" until first opened. */
    public void onSelfProfileLoaded() {
        // Passes 0 once the flag is set, the same value onSettingsClick uses to hide the badge,
        // and 1 before.
        headerView.setNewBadgeVisible(settingsSeen.getValue() ? 0 : 1);
    }

    private void openDetail(Context context) {
        FansGroupDetailPage page = new FansGroupDetailPage(context, groupModel);
        // The page is handed this presenter's header view rather than a new one.
        page.setFansGroupHeader(headerView);
        AppManager.getInstance().showPage(page);
    }

    private void preview(String url) {
        // A valid URL is wrapped as a one-image JSON object, {"src": "<quoted url>"}, for
        // ImageListParser.
        if (!AppState.isInvalidUrl(url)) {
            ImagePreviewer.getInstance().show(new ImageListParser("{\"src\": " + JSONObject.quote(url) + "}"));
        }
    }
}
