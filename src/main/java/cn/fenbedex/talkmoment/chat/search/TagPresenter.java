package cn.fenbedex.talkmoment.chat.search;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.chat.list.WaTagListModel;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;

import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * Loads the tags that a tag list starts with and hands them to its listener in one page: the
 * tags, or null when the server did not answer. When a newer request is made before an answer
 * arrives, that answer is dropped.
 */
public class TagPresenter {

    private static final String LIST_URL = "https://chatbot.api.example/group/tags/list";

    private ListDataSource.ProviderListener<WaTagListModel> listener;
    private int requestCount;

    public void setListener(ListDataSource.ProviderListener<WaTagListModel> listener) {
        this.listener = listener;
    }

    public void load() {
        request(LIST_URL);
    }

    protected void request(String url) {
        final int count = ++requestCount;
        HttpClient.get(url, new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                JSONArray result = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONArray("result");
                if (result == null) {
                    onFail();
                    return;
                }
                ArrayList<WaTagListModel> tags = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    tags.add(new WaTagListModel(result.optJSONObject(i)));
                }
                deliver(count, tags);
            }

            @Override
            protected void onFail() {
                deliver(count, null);
            }
        });
    }

    private void deliver(int count, ArrayList<WaTagListModel> tags) {
        if (count != requestCount) {
            return;
        }
        listener.onDataLoaded(tags);
        listener.onLoadStateChanged(true, tags == null);
    }
}
