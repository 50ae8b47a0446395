/*
 * Keeps one shared manager of chat-bean listeners and fetches the signed-in user's bean balance
 * for them. Each addListener call registers the listener if it is new and starts a GET by uid; on
 * success it hands the balance to every listener registered at that moment. A failed request or a
 * nonzero err_no tells no one.
 */
package cn.fenbedex.talkmoment.card_feature.chatbean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.talkmoment.UserSession;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;

/**
 * The signed-in user's chat beans (聊豆). Adding a listener asks the server for the balance and
 * tells it to every listener; a listener is kept once, so adding it again only asks again.
 */
public class ChatBeanManager {

    public interface ChatBeanListener {
        void onBeansChanged(ArrayList<ChatBean> beans);

        void onBalanceChanged(int count);

        void onCountAdded(int count);
    }

    private static final String BALANCE_URL = "https://chatbot.api.app.example/points_center/user/app/beans";

    private static ChatBeanManager instance;

    private final List<ChatBeanListener> listeners = new ArrayList<>();

    /**
     * Created on the first call; every later call returns that same manager.
     */
    public static ChatBeanManager getInstance() {
        if (instance == null) {
            instance = new ChatBeanManager();
        }
        return instance;
    }

    public void addListener(ChatBeanListener listener) {
        // contains uses equals, so a listener already present is not added twice, but the balance
        // request below still runs.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        HttpClient.get(BALANCE_URL + "?uid=" + UserSession.getUid(), new JsonResponseCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = AppState.parseJson(body);
                // A missing err_no reads as -1, so only an explicit 0 counts as success.
                if (json == null || json.optInt("err_no", -1) != 0) {
                    return;
                }
                int balance = json.optJSONObject("result").optInt("balance");
                // Iterates a copy, so a listener that adds another listener from onBalanceChanged
                // does not change the list being looped over.
                for (ChatBeanListener listener : new ArrayList<>(listeners)) {
                    listener.onBalanceChanged(balance);
                }
            }

            @Override
            protected void onFail() {
            }
        });
    }
}
