package cn.fenbedex.talkmoment.chat.chatroom;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.UserSession;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * The chat rooms: the list of them as the signed-in user sees it, joining and leaving one, and
 * opening one. A join or leave that the server accepts (err_no 0) is kept on the room as loaded.
 */
public class ChatRoomManager {

    private static final String LIST_URL = "https://chatbot.api.app.example/chatroom/app/list?uid=";
    private static final String ADD_URL = "https://chatbot.api.app.example/chatroom/app/add";
    private static final String DELETE_URL = "https://chatbot.api.app.example/chatroom/app/delete";

    private static ChatRoomManager instance;

    private final Map<Integer, ChatRoomModel> rooms = new HashMap<>();

    public static ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    /** Every chat room; the callback gets null when the server did not answer. */
    public void loadChatRooms(final ResultCallback2<ArrayList<ChatRoomModel>> callback) {
        HttpClient.get(LIST_URL + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONArray result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result");
                if (result == null) {
                    callback.onResult(null);
                    return;
                }
                ArrayList<ChatRoomModel> list = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    ChatRoomModel room = new ChatRoomModel(result.optJSONObject(i));
                    rooms.put(room.getId(), room);
                    list.add(room);
                }
                callback.onResult(list);
            }

            @Override
            protected void onFail() {
                callback.onResult(null);
            }
        });
    }

    /** The signed-in user joins the room; the callback gets the server's answer. */
    public void addChatRoom(int id, HttpClient.HttpCallback callback) {
        change(ADD_URL, id, true, callback);
    }

    /** The signed-in user leaves the room; the callback gets the server's answer. */
    public void deleteChatRoom(int id, HttpClient.HttpCallback callback) {
        change(DELETE_URL, id, false, callback);
    }

    private void change(String url, final int id, final boolean joined, final HttpClient.HttpCallback callback) {
        String body = "{\"uid\":" + UserSession.getUid() + ",\"room_id\":" + id + "}";
        HttpClient.post(url, body, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception error, String response) {
                JSONObject json = AppState.parseJson(response);
                if (json != null && json.optInt("err_no", -1) == 0 && rooms.containsKey(id)) {
                    rooms.get(id).setJoined(joined);
                }
                callback.onResponse(error, response);
            }
        });
    }

    /** Opens the room's page. */
    public void openChatRoom(ChatRoomModel room, Context context) {
        AppManager.getInstance().pushPage(new ChatRoomView(context, room), null);
    }
}
