package cn.fenbedex.talkmoment.topic;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * The hot topics: the first page of the topic ranking, and topics found by a keyword. Listeners
 * are told on the main thread, with null when the server did not answer.
 */
public class HotTopicManager {

    private static final String HOT_URL = "https://chatbot.api.example/group/topics/list/topn?limit=20&skip=0";
    private static final String SEARCH_URL = "https://chatbot.api.example/group/topics/search?keyword=";
    private static final String TOPIC_URL = "https://chatbot.api.example/group/topics/get?topic=";

    private static HotTopicManager instance;

    public interface HotTopicListener {
        void onTopicsLoaded(ArrayList<WaHotTopicModel> models);
    }

    public static HotTopicManager getInstance() {
        if (instance == null) {
            instance = new HotTopicManager();
        }
        return instance;
    }

    /** The hottest topics first. */
    public void requestHotTopics(HotTopicListener listener) {
        request(HOT_URL, listener);
    }

    /** The topics whose name holds the keyword, hottest first. */
    public void searchTopics(String keyword, HotTopicListener listener) {
        request(SEARCH_URL + Uri.encode(keyword), listener);
    }

    /**
     * A topic by its id or its name, with the groups that talk about it (as the signed-in user
     * sees them): the callback gets the topic's name and the groups, or two nulls when there is no
     * such topic or no answer came.
     */
    public void loadTopic(String topic, final PairCallback<String, ArrayList<FansGroupModel>> callback) {
        HttpClient.get(TOPIC_URL + Uri.encode(topic) + "&client_uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONObject result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                if (result == null) {
                    callback.onResult(null, null);
                    return;
                }
                ArrayList<FansGroupModel> groups = new ArrayList<>();
                JSONArray array = result.optJSONArray("groups");
                for (int i = 0; array != null && i < array.length(); i++) {
                    groups.add(FansGroupManager.parseModel(array.optJSONObject(i)));
                }
                callback.onResult(result.optString("display"), groups);
            }

            @Override
            protected void onFail() {
                callback.onResult(null, null);
            }
        });
    }

    private void request(String url, final HotTopicListener listener) {
        HttpClient.get(url, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONArray result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result");
                if (result == null) {
                    listener.onTopicsLoaded(null);
                    return;
                }
                ArrayList<WaHotTopicModel> models = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    models.add(new WaHotTopicModel(result.optJSONObject(i)));
                }
                listener.onTopicsLoaded(models);
            }

            @Override
            protected void onFail() {
                listener.onTopicsLoaded(null);
            }
        });
    }
}
