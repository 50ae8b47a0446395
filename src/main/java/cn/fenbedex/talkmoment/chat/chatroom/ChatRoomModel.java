package cn.fenbedex.talkmoment.chat.chatroom;

import org.json.JSONObject;

/**
 * A chat room (频道): its name, what it is about, its avatar, and whether the signed-in user has
 * joined it. Its listener hears of each change.
 */
public class ChatRoomModel {

    public interface ChatRoomListener {
        void onChanged();
    }

    private final int id;
    private final String name;
    private final String description;
    private final String avatarUrl;
    private boolean joined;
    private ChatRoomListener listener;

    public ChatRoomModel(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        description = json.optString("description");
        avatarUrl = json.optString("avatar");
        joined = json.optBoolean("joined");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setListener(ChatRoomListener listener) {
        this.listener = listener;
    }
}
