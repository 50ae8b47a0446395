/*
 * Lists the phone's contacts and marks those that already have accounts here. The constructor
 * checks the contacts permission, reads every name and number, and posts all numbers to the match
 * endpoint. It fills members from the reply and only then hands the contacts to setModels. bindRow
 * looks each contact's number up in members to choose between the joined form and the invite form.
 */
package cn.fenbedex.talkmoment.card_feature.talk.constacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.home.user.ContentListPage;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * 通讯录好友: the people of the phone's address book. Those whose number is an account here show
 * as the user they are ("已加入"); a tap on any other one writes them a text message with the
 * invite link. Without leave to read the address book it asks for it, and is opened again after.
 */
public class AddressBookFriendsPage extends ContentListPage {

    private static final String MATCH_URL = "https://chatbot.api.app.example/user/app/contacts/match";

    /** The users here, by their account, which is their phone number. */
    private final Map<String, JSONObject> members = new HashMap<>();

    public AddressBookFriendsPage(Context context) {
        super(context);
        setTitle("通讯录好友");

        // Without permission the page stays empty: it shows a toast, asks for the permission with
        // request code 9 and stops. The context must be an Activity for the cast.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AppManager.getInstance().showToast("请允许读取通讯录");
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 9);
            return;
        }

        final JSONArray contacts = new JSONArray();
        JSONArray phones = new JSONArray();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // Keeps digits only, so "+86 138-0000-0000" becomes "8613800000000"; bindRow looks
                // members up by this form.
                String phone = cursor.getString(1).replaceAll("[^0-9]", "");
                contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", phone));
                phones.put(phone);
            }
        } catch (JSONException e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // phones is a JSONArray, so concatenation writes it as a JSON array of quoted digit
        // strings.
        String body = "{\"uid\":" + UserSession.getUid() + ",\"phones\":" + phones + "}";
        HttpClient.post(MATCH_URL, body, new JsonResponseCallback() {
            @Override
            public void onSuccess(String text) {
                JSONObject json = AppState.parseJson(text);
                JSONArray users = json == null ? null : json.optJSONArray("result");
                for (int i = 0; users != null && i < users.length(); i++) {
                    members.put(users.optJSONObject(i).optString("account"), users.optJSONObject(i));
                }
                // Rows are bound only after members is filled, so joined contacts are recognised
                // on first display, even when the reply held no result.
                setModels(contacts);
            }

            @Override
            protected void onFail() {
                // On failure members stays empty, so every contact gets the invite form.
                setModels(contacts);
            }
        });
    }

    @Override
    protected void bindRow(Row row, final JSONObject model) {
        // A match shows the account's avatar and name, and clears any click listener an earlier
        // binding of this row left.
        JSONObject user = members.get(model.optString("phone"));
        row.titleView.setText(model.optString("name"));
        if (user != null) {
            row.setImage(user.optString("avatar"), true);
            row.subtitleView.setText("已加入：" + user.optString("name"));
            row.setOnClickListener(null);
            return;
        }
        row.setImage("", true);
        row.subtitleView.setText(model.optString("phone") + "  点击邀请");
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SMS app addressed to the digits-only number, prefilled with an invite
                // link carrying the current user's uid.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + model.optString("phone")));
                intent.putExtra("sms_body", "快来和我一起玩：https://www.app.example/page/invite.html?uid=" + UserSession.getUid());
                getContext().startActivity(intent);
            }
        });
    }
}
