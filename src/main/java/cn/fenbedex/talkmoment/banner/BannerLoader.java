/*
 * Fetches the banner list for the current user and stores the raw response persistently; when the
 * request fails, it parses the last stored response instead. Both paths go through parseBanners,
 * which turns the list array into BannerData entries, pads short lists by repetition and hands
 * them to the listener. The listener is not called when the body does not parse as JSON.
 */
package cn.fenbedex.talkmoment.banner;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonResponseCallback;
import unnamed.PersistentFlag;
import unnamed.HttpClient;
import unnamed.AppState;

public class BannerLoader {

    private static String           LIST_URL = "https://api.app.example/group/recommend/lego/get?type=all";
    private ArrayList<BannerData> banners;

    private PersistentFlag cache = new PersistentFlag(WaApplication.sContext, "banner_http_request_data", 0, "");

    public void load(final OnLoadListener listener) {
        HttpClient.get(LIST_URL + "&uid=" + UserSession.getUid()
                , new JsonResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = AppState.parseJson(result);
                        if (json == null) {
                            return;
                        }

                        // Only a body that parsed as JSON is stored, so the failure path replays
                        // the last usable response.
                        cache.setValue(result);

                        parseBanners(json, listener);
                    }

                    // falls back to the last cached response
                    @Override
                    protected void onFail() {
                        JSONObject json = AppState.parseJson(cache.getString());
                        if (json == null) {
                            return;
                        }

                        parseBanners(json, listener);
                    }
                });
    }

    private void parseBanners(JSONObject json, OnLoadListener listener) {
        try {
            banners = new ArrayList<>();

            // getJSONArray throws when the list key is missing or is not an array. The empty catch
            // below then drops the result without notifying the listener.
            JSONArray array = json.getJSONArray("list");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BannerData bannerData = new BannerData();
                bannerData.url = object.optString("url");
                bannerData.jumpType = object.optString("jumpType");
                bannerData.jumpKey = object.optString("jumpKey");
                bannerData.title = object.optString("title");
                bannerData.icon = object.optString("icon");

                banners.add(bannerData);
            }

            // Doubles the list by appending it to itself until it holds at least five entries, for
            // example 2 → 4 → 8 or 3 → 6. The copies are the same BannerData objects, not new
            // ones. The isEmpty check stops an empty list from looping forever.
            while (banners.size() < 5 && !banners.isEmpty()) {
                banners.addAll(banners);
            }

            listener.onLoaded(banners);

        } catch (JSONException e) {
        }
    }

    public static interface OnLoadListener {
        public void onLoaded(ArrayList<BannerData> banners);
    }
}
