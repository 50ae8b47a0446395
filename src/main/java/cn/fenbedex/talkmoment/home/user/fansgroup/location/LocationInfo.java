package cn.fenbedex.talkmoment.home.user.fansgroup.location;

import org.json.JSONObject;

/** Where a group is, as the group's "location" gives it. */
public class LocationInfo {

    private final String address;

    public LocationInfo(JSONObject location) {
        address = location.optString("address");
    }

    public String getAddress() {
        return address;
    }
}
