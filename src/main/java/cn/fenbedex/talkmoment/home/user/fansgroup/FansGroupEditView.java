/*
 * A full page with two inputs prefilled from the model and a save button. save trims both texts,
 * refuses an empty name, and posts a JSON body built by hand, with JSONObject.quote escaping the
 * strings. Only a reply with err_no 0 writes the new values into the shared model, refreshes the
 * header view if setFansGroupHeaderView gave one, and leaves the page. Any other outcome shows a
 * toast and keeps the edits on screen.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

/**
 * Edits a group's name and introduction. "保存" sends them; once the server took them the model
 * holds them, the group's page header shows them, and the page closes.
 */
public class FansGroupEditView extends LinearLayout {

    private static final String UPDATE_URL = "https://api.app.example/group/app/update/info";

    private final FansGroupModel groupModel;
    private final EditText nameInput;
    private final EditText descInput;
    /**
     * Optional; when it is unset, the model still changes but no header is refreshed.
     */
    private WaFansGroupHeaderView headerView;

    public FansGroupEditView(Context context, FansGroupModel groupModel) {
        super(context);
        this.groupModel = groupModel;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F5);
        setClickable(true);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("编辑圈子资料");
        addView(titleBar);

        nameInput = input("圈子名称", groupModel.name);
        descInput = input("圈子简介", groupModel.description);

        TextView saveButton = WaEditUGCView.footButton(context, "保存", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                save();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(48));
        params.topMargin = LayoutUtils.dp(24);
        addView(saveButton, params);
    }

    public void setFansGroupHeaderView(WaFansGroupHeaderView headerView) {
        this.headerView = headerView;
    }

    /**
     * Adds the label and then the input to this layout, so the order of calls sets the on-screen
     * order: the name first, then the introduction.
     */
    private EditText input(String label, String text) {
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextSize(13);
        labelView.setTextColor(0xFFA6A6A6);
        labelView.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(16), LayoutUtils.dp(16), LayoutUtils.dp(6));
        addView(labelView);
        EditText input = new EditText(getContext());
        input.setText(text);
        input.setTextSize(15);
        input.setBackgroundColor(Color.WHITE);
        input.setPadding(LayoutUtils.dp(16), LayoutUtils.dp(12), LayoutUtils.dp(16), LayoutUtils.dp(12));
        addView(input);
        return input;
    }

    private void save() {
        // Trimmed, so a name of only spaces counts as empty; the description may be empty.
        final String name = nameInput.getText().toString().trim();
        final String description = descInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AppManager.getInstance().showToast("圈子名称不能为空");
            return;
        }
        // UserSession.getUid() is joined without quotes, so it must print as a JSON number; the
        // strings are quoted, so the name 我的圈 becomes "name":"我的圈".
        String body = "{\"uid\":" + UserSession.getUid() + ",\"group_id\":" + JSONObject.quote(groupModel.id)
                + ",\"name\":" + JSONObject.quote(name) + ",\"description\":" + JSONObject.quote(description) + "}";
        HttpClient.post(UPDATE_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                if (json == null || json.optInt("err_no", -1) != 0) {
                    // Prefers the server's err_msg; "保存失败" is shown when the reply cannot be
                    // parsed or has no err_msg.
                    AppManager.getInstance().showToast(json == null ? "保存失败" : json.optString("err_msg", "保存失败"));
                    return;
                }
                // The model changes only after the server accepted the edit; it takes the trimmed
                // values that were sent.
                groupModel.name = name;
                groupModel.description = description;
                if (headerView != null) {
                    headerView.updateModel(groupModel);
                }
                AppManager.getInstance().showToast("保存成功");
                // The page is left only on success.
                AppManager.getInstance().goBack();
            }

            @Override
            protected void onFail() {
                // A network failure keeps the page open with the inputs as typed.
                AppManager.getInstance().showToast("保存失败");
            }
        });
    }
}
