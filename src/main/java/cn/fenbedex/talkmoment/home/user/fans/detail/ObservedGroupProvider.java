/*
 * Pages through the groups that a given group observes, feeding a list backed by DataProvider.
 * Only forward paging is supported, because loadLatest and canRefresh both return false. Each page
 * posts the current user id, the group id, a limit of 50 and a timestamp cursor. The reply's list
 * entries are parsed into new FansGroupModel objects, and the callback receives that list or null.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.LoginManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.provider.DataLoader;
import cn.fenbedex.talkmoment.common.provider.DataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.HttpClient;

public class ObservedGroupProvider extends DataProvider<FansGroupModel> {

    /**
     * The observer group; only its id is sent with each request.
     */
    private FansGroupModel groupModel;

    public ObservedGroupProvider(FansGroupModel groupModel) {
        this.groupModel = groupModel;
        setLoader(new DataLoader<FansGroupModel>() {
            @Override
            public void loadPage(long start_timestamp, ResultCallback<ArrayList<FansGroupModel>> callback) {
                // Sends one less than the given cursor, so a cursor of 1000 is requested as 999.
                loadObservedGroups(start_timestamp - 1, callback);
            }

            @Override
            public boolean loadLatest(long start_timestamp, ResultCallback<ArrayList<FansGroupModel>> callback) {
                // Returning false reports that loading newer items is not supported.
                return false;
            }

            @Override
            public boolean canRefresh() {
                return false;
            }
        });
    }

    private void loadObservedGroups(final long start_timestamp, final ResultCallback<ArrayList<FansGroupModel>> callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LoginManager.getUserId());
            jsonObject.put("observer_group", groupModel.id);
            jsonObject.put("limit", 50);
            jsonObject.put("start_timestamp", start_timestamp);
            // The reply is handled in the HttpCallback, and the callback receives the result from
            // there.
            HttpClient.post("https://chatbot.api.example/group/observed/list", jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Exception error, String res) {
                    // Success is judged only from the parsed body. A null parse result sends null
                    // to the callback.
                    JSONObject jsonObject = AppState.parseJson(res);
                    try {
                        if (jsonObject == null) {
                            callback.onResult(null);
                            return;
                        }
                        // A missing field fails the whole page: the callback gets null.
                        JSONArray array = jsonObject.getJSONArray("list");
                        ArrayList<FansGroupModel> result = new ArrayList<>();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject observedGroupJson = array.getJSONObject(i);
                            FansGroupModel model = new FansGroupModel();
                            model.id = observedGroupJson.getString("group");
                            model.avatar = observedGroupJson.getString("avatar");
                            model.name = observedGroupJson.getString("name");
                            model.description = observedGroupJson.getString("desc");
                            model.memberCount = observedGroupJson.getInt("total");
                            model.timestamp = observedGroupJson.getLong("timestamp");
                            // updateTime is set to the same value as the entry's timestamp.
                            model.updateTime = model.timestamp;
                            // Every entry gets the same fixed source label.
                            model.source = "聊点圈子";
                            result.add(model);
                        }
                        callback.onResult(result);
                    } catch (JSONException ignored) {
                        callback.onResult(null);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
