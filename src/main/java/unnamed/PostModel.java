package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A post ("帖子") as the feeds and the search read it: its text and pictures, the group it was
 * posted in, who wrote it, and what the signed-in user has done with it (status). Read from the
 * server's post JSON by parse.
 */
public class PostModel {
    /** What the signed-in user has done with the post. */
    public static class Status {
        private boolean collected;

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }
    }

    public long id;
    public String text;
    public long createdAt;
    public int likeCount;
    public String groupId;
    public String groupName;
    public String groupAvatar;
    public int uid;
    public String userName;
    /** The pictures, full size, and the same pictures small, in the same order. */
    public final ArrayList<String> images = new ArrayList<>();
    public final ArrayList<String> thumbs = new ArrayList<>();
    public final Status status = new Status();

    public static PostModel parse(JSONObject json) {
        PostModel post = new PostModel();
        post.id = json.optLong("id");
        post.text = json.optString("text");
        post.createdAt = json.optLong("created_at");
        post.likeCount = json.optInt("like_count");
        JSONObject group = json.optJSONObject("group");
        if (group != null) {
            post.groupId = group.optString("id");
            post.groupName = group.optString("name");
            post.groupAvatar = group.optString("avatar");
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            post.uid = user.optInt("uid");
            post.userName = user.optString("name");
        }
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            post.images.add(images.optJSONObject(i).optString("src"));
            post.thumbs.add(images.optJSONObject(i).optString("thumb"));
        }
        post.status.setCollected(json.optBoolean("collected"));
        return post;
    }

    /** The posts of a server list, in its order; an absent list gives none. */
    public static ArrayList<PostModel> parseList(JSONArray list) {
        ArrayList<PostModel> posts = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            posts.add(parse(list.optJSONObject(i)));
        }
        return posts;
    }
}
