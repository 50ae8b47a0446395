/*
 * Holds a user parsed from a JSON object, or filled in through the setters when it is made with
 * the empty constructor.
 */
package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONObject;

/**
 * A user as the server sends one: "uid", "name", "avatar" and "gender" (1 male, 2 female, 0 not
 * said).
 */
public class WaUserInfoModel {

    private int userId;
    private String nickName;
    private String avatar;
    private int gender;

    public WaUserInfoModel() {
    }

    /**
     * Missing keys leave the defaults of optInt and optString: 0 for the numbers and an empty
     * string for the texts.
     */
    public WaUserInfoModel(JSONObject json) {
        userId = json.optInt("uid");
        nickName = json.optString("name");
        avatar = json.optString("avatar");
        gender = json.optInt("gender");
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Gender has no setter, so only the JSON constructor sets it, and a user built empty stays at
     * 0.
     */
    public int getGender() {
        return gender;
    }
}
