package cn.fenbedex.talkmoment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stub.StubServer;
import unnamed.HttpClient;
import unnamed.LoginLauncher;
import unnamed.SessionManager;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server for the tests, waiting for the app's answers, and finding views. */
public class TestEnv {
    private static StubServer server;

    /**
     * A fresh server (fresh store) for each test, with the app's server setting pointed at it.
     * The app's last click time is forgotten too: the test host's clock restarts with each test;
     * and sign-in goes back to the default account.
     */
    public static StubServer startServer() throws Exception {
        settle();
        java.lang.reflect.Field lastClick = unnamed.AppState.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
        LoginLauncher.setAccount("13800000001");
        if (server != null) {
            server.stop();
        }
        server = new StubServer();
        HttpClient.setServer(server.url());
        return server;
    }

    /**
     * Lets the requests of an earlier test finish and their answers run before this test starts:
     * the app's transport and the main looper outlive a test.
     */
    public static void settle() throws Exception {
        java.lang.reflect.Field field = HttpClient.class.getDeclaredField("executor");
        field.setAccessible(true);
        final java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Signs in as the stand-in's account and waits until the session has it. */
    public static void login() throws Exception {
        SessionManager.getInstance().login();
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
