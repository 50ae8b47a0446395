package unnamed;

import org.json.JSONObject;

/** A kind of chat egg (聊蛋) a user holds: its name, its picture and how many the user has. */
public class ChatEggModel {
    private final String name;

    private final String imageUrl;

    private final int count;

    public ChatEggModel(JSONObject json) {
        name = json.optString("name");
        imageUrl = json.optString("image");
        count = json.optInt("count");
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }
}
