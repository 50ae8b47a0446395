package cn.fenbedex.talkmoment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import cn.fenbedex.talkmoment.card_feature.chatbean.ChatBeanManager;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import stub.StubServer;
import unnamed.EventHub;
import unnamed.HttpClient;
import unnamed.ImageCompressor;
import unnamed.LoginLauncher;
import unnamed.SessionManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server for the tests, waiting for the app's answers, and finding views. Each test
 * class that starts the server holds one as a rule, {@code @Rule public final TestEnv env = new TestEnv();},
 * so that nothing of one test runs in the next (see finish).
 */
public class TestEnv extends ExternalResource {
    private static StubServer server;

    /** After each test, whether it passed or not. */
    @Override
    protected void after() {
        try {
            finish();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets all that the test started run inside it (see settle), then stops its server.
     * Robolectric drops what is left on the main looper when a test ends, and runs what arrives
     * after that in the next test's setup. The app's managers that keep listeners (views of this
     * test) and data start anew in the next test, as in a new process: their listeners live as long
     * as the app.
     */
    public static void finish() throws Exception {
        settle();
        if (server != null) {
            server.stop();
            server = null;
        }
        for (Class<?> type : new Class<?>[]{AppManager.class, SessionManager.class, FansGroupManager.class, ChatBeanManager.class, ChatRoomManager.class}) {
            staticField(type, "instance").set(null, null);
        }
        ((Map<?, ?>) field(EventHub.getInstance(), "listeners")).clear();
    }

    /**
     * A fresh server (fresh store) for each test, with the app's server setting pointed at it.
     * The app's last click time is forgotten too: the test host's clock restarts with each test;
     * and sign-in goes back to the default account.
     */
    public static StubServer startServer() throws Exception {
        settle();
        staticField(unnamed.AppState.class, "lastClickTime").setLong(null, -1000);
        LoginLauncher.setAccount("13800000001");
        if (server != null) {
            server.stop();
        }
        server = new StubServer();
        HttpClient.setServer(server.url());
        return server;
    }

    /**
     * Waits until the app's requests, Glide's picture loads and picture compressions have finished
     * and their answers have run on the main looper, with what those start in turn: quiet at two
     * looks in a row, as a task just taken from a queue (or handed to a new thread) is for a moment
     * neither queued nor counted active.
     */
    public static void settle() throws Exception {
        final ExecutorService compressor = (ExecutorService) staticField(ImageCompressor.class, "executor").get(null);
        final boolean[] quiet = {false};
        await(() -> {
            boolean now = compressor.submit(() -> null).get() == null && shadowOf(Looper.getMainLooper()).isIdle();
            for (ThreadPoolExecutor pool : pools()) {
                pool.prestartAllCoreThreads();
                now &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
            boolean twice = quiet[0] && now;
            quiet[0] = now;
            return twice;
        });
    }

    /** The app's transport threads, and Glide's once it has started. */
    private static List<ThreadPoolExecutor> pools() throws Exception {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        pools.add((ThreadPoolExecutor) staticField(HttpClient.class, "executor").get(null));
        Object glide = staticField(Glide.class, "glide").get(null);
        if (glide != null) {
            Object jobs = field(field(glide, "engine"), "engineJobFactory");
            for (String name : new String[]{"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor", "animationExecutor"}) {
                pools.add((ThreadPoolExecutor) field(field(jobs, name), "delegate"));
            }
        }
        return pools;
    }

    private static java.lang.reflect.Field staticField(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds. The condition is
     * looked at while no request changes the server's store.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server != null ? server.store : TestEnv.class) {
                if (condition.call()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Signs in as the stand-in's account and waits until the session has it. */
    public static void login() throws Exception {
        SessionManager.getInstance().showLogin();
        await(SessionManager.getInstance()::isLoggedIn);
    }

    /** Runs the main looper, its clock moving on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap after the last one has been let pass. */
    public static void click(View view) {
        idle(600);
        view.performClick();
    }

    public static View top() {
        return AppManager.getInstance().getTopView();
    }

    /** The texts of the visible views, each followed by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            out.append(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The first view (the view itself or one under it) that passes the test; null if none. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type, showing the text unless that is null. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        return type.cast(find(view, v -> type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))));
    }

    /** The first text view on screen showing (or hinting) the text. */
    public static TextView find(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && v.isShown()
                && (text.contentEquals(((TextView) v).getText()) || text.contentEquals(String.valueOf(((TextView) v).getHint()))));
    }

    /** The value of the object's field, declared in its class or one above. */
    public static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }
}
