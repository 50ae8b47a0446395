/*
 * Shows a group's examiner seats in a five-column grid and handles joining and leaving.
 * setGroupModel stores the group and fetches the seats, and showSeats turns the reply into cells:
 * one per seated user, one per free seat, and one queue cell when no seat is free and the
 * signed-in user is neither seated nor queued. A tap on any empty cell goes through the bridge to
 * requestJoin, and the 退出 button posts quit. A successful join or quit reloads the seats and may
 * refresh the header and call the listeners set on the view. setGroupModel must run before any
 * request, since each one reads groupModel.id.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fans.detail.auditor.ActionBridge;
import cn.fenbedex.talkmoment.home.user.fans.detail.auditor.AuditorItemModel;
import cn.fenbedex.talkmoment.home.user.fans.detail.auditor.WaActionItemView;
import cn.fenbedex.talkmoment.home.user.fans.detail.auditor.WaItemView;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaFansGroupHeaderView;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

/**
 * The group's examiner seats ("审帖员"): the seats held, each a user; the free seats ("抢位"
 * takes one); when all are held, a place in the queue ("等位"). An examiner can leave ("退出").
 * Any change makes the page fetch the group again.
 */
public class AuditorView extends LinearLayout {

    /** Told when the signed-in user has left the seat. */
    public interface AuditorListener {
        /**
         * Called after a successful quit, before the reload of the seats returns.
         */
        void onQuit();
    }

    /**
     * GET with ?group=id; the apply and quit URLs are POSTed the JSON body built in post().
     */
    private static final String AUDITORS_URL = "https://api.app.example/group/app/get/auditors";
    private static final String APPLY_URL = "https://api.app.example/group/app/auditor/apply";
    private static final String QUIT_URL = "https://api.app.example/group/app/auditor/quit";

    /**
     * Required: quit calls it without a null check.
     */
    private final AuditorListener listener;
    private final TextView quitButton;
    private final WaRecycleView<AuditorItemModel> seatList;
    private FansGroupModel groupModel;
    private WaFansGroupHeaderView headerView;
    /**
     * Optional; after a successful quit it is called with null.
     */
    private ResultCallback onAuditorExitListener;
    /**
     * Optional; changed() calls it after each successful apply, whether the user got a seat or
     * joined the queue.
     */
    private ActionCallback updateListener;

    public AuditorView(Context context, AuditorListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(0, LayoutUtils.dp(12), 0, LayoutUtils.dp(12));

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), LayoutUtils.dp(8));
        TextView title = new TextView(context);
        title.setText("审帖员");
        title.setTextSize(15);
        title.setTextColor(0xFF424242);
        titleRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        quitButton = new TextView(context);
        quitButton.setText("退出");
        quitButton.setTextSize(13);
        quitButton.setTextColor(0xFFA6A6A6);
        // Hidden until showSeats finds the signed-in uid among the seated users.
        quitButton.setVisibility(GONE);
        quitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                quit();
            }
        });
        titleRow.addView(quitButton);
        addView(titleRow);

        // The bridge ignores id and data, so free-seat and queue cells send the same apply
        // request, and the server's status decides seat or queue.
        final ActionBridge bridge = new ActionBridge() {
            @Override
            public void onAction(int id, Object data) {
                requestJoin();
            }
        };
        seatList = new WaRecycleView<AuditorItemModel>(context) {
            @Override
            protected int getViewType(int index) {
                // Any non-zero userId is a seated user (type 0, WaItemView). Free-seat and queue
                // cells never set userId, so they get type 1, the action cell wired to the bridge.
                return getAdapter().get(index).userId != 0 ? 0 : 1;
            }

            @Override
            protected WaBaseRecycleItem<AuditorItemModel> getItemView(ViewGroup parent, int viewType) {
                return viewType == 0 ? new WaItemView(getContext()) : new WaActionItemView(getContext(), bridge);
            }
        };
        // Five cells per row. With 5 seats held, a queue cell is the sixth and wraps onto a second
        // row.
        seatList.setLayoutManager(new GridLayoutManager(context, 5));
        addView(seatList);
    }

    public void setGroupModel(FansGroupModel model) {
        groupModel = model;
        // Each call fetches the seats again.
        load();
    }

    /** The header of the group's page, which is brought up to date when the user takes a seat. */
    public void setFansGroupHeaderView(WaFansGroupHeaderView headerView) {
        this.headerView = headerView;
    }

    public void setOnAuditorExitListener(ResultCallback listener) {
        onAuditorExitListener = listener;
    }

    public void setUpdateListener(ActionCallback listener) {
        updateListener = listener;
    }

    /** The signed-in user asks for a seat: a free one is taken, else the user waits in the queue. */
    public void requestJoin() {
        // Stops without a message when no group is set or when needsLogin returns true.
        if (groupModel == null || AppState.needsLogin(getContext())) {
            return;
        }
        post(APPLY_URL, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // A missing err_no defaults to -1, so it counts as failure. The toast shows the
                // server's err_msg, or 申请失败 when there is none.
                if (json == null || json.optInt("err_no", -1) != 0) {
                    AppManager.getInstance().showToast(json == null ? "申请失败" : json.optString("err_msg", "申请失败"));
                    return;
                }
                // Only the status "joined" counts as a seat; any other status is reported as
                // joining the queue.
                boolean seated = "joined".equals(json.optJSONObject("result").optString("status"));
                AppManager.getInstance().showToast(seated ? "你已成为审帖员" : "已加入等位");
                // Reloads in both cases, but the header is only refreshed when a seat was taken.
                changed();
                if (seated && headerView != null) {
                    headerView.reloadFromServer();
                }
            }

            @Override
            protected void onFail() {
                AppManager.getInstance().showToast("申请失败");
            }
        });
    }

    private void quit() {
        post(QUIT_URL, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json == null || json.optInt("err_no", -1) != 0) {
                    AppManager.getInstance().showToast("退出失败");
                    return;
                }
                // Listeners are told at once; load() only starts the fetch, and the grid changes
                // when it returns.
                listener.onQuit();
                if (onAuditorExitListener != null) {
                    onAuditorExitListener.onResult(null);
                }
                load();
                if (headerView != null) {
                    headerView.reloadFromServer();
                }
            }

            @Override
            protected void onFail() {
                AppManager.getInstance().showToast("退出失败");
            }
        });
    }

    private void changed() {
        load();
        if (updateListener != null) {
            updateListener.onAction();
        }
    }

    private void post(String url, JsonResponseCallback callback) {
        // JSONObject.quote escapes the group id as a JSON string, and the uid goes in as a bare
        // number. For uid 42 and id g1 the body is {"uid":42,"group_id":"g1"}.
        String body = "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupModel.id) + "}";
        HttpClient.post(url, body, callback);
    }

    /** The seats: {"seats", "list": [users], "waiting": [uids]}. */
    private void load() {
        HttpClient.get(AUDITORS_URL + "?group=" + groupModel.id, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONObject result = json == null ? null : json.optJSONObject("result");
                // A reply without a result object leaves the grid and the 退出 button as they were.
                if (result != null) {
                    showSeats(result);
                }
            }

            // A failed fetch also leaves the last shown seats in place.
            @Override
            protected void onFail() {
            }
        });
    }

    private void showSeats(JSONObject result) {
        ArrayList<AuditorItemModel> items = new ArrayList<>();
        JSONArray list = result.optJSONArray("list");
        boolean seated = false;
        // Seated users come first, in the order the server lists them.
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.optJSONObject(i);
            AuditorItemModel item = new AuditorItemModel();
            item.userId = user.optInt("uid");
            item.name = user.optString("name");
            item.avatar = user.optString("avatar");
            items.add(item);
            // Set once any listed uid equals the signed-in uid, which makes 退出 visible.
            seated |= item.userId == UserSession.getUid();
        }
        // Example: with 5 seats and 3 listed users, free is 2 and the grid has 5 cells. When more
        // users are listed than there are seats, free is negative and no free cells are added.
        int free = result.optInt("seats") - list.length();
        for (int i = 0; i < free; i++) {
            AuditorItemModel item = new AuditorItemModel();
            // status 1 marks a free-seat cell; the queue cell keeps the model's defaults.
            item.status = 1;
            items.add(item);
        }
        boolean waiting = false;
        JSONArray queue = result.optJSONArray("waiting");
        // An absent waiting array skips the loop, so waiting stays false.
        for (int i = 0; queue != null && i < queue.length(); i++) {
            waiting |= queue.optInt(i) == UserSession.getUid();
        }
        // The queue cell only appears when joining the queue is possible: no free seat, and the
        // user is neither seated nor already queued.
        if (free <= 0 && !seated && !waiting) {
            items.add(new AuditorItemModel());
        }
        quitButton.setVisibility(seated ? VISIBLE : GONE);
        seatList.getAdapter().replaceWith(items);
    }
}
