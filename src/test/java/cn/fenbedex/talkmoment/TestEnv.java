package cn.fenbedex.talkmoment;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.StubServer;
import unnamed.HttpClient;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server for the tests, and waiting for the app's answers. */
public class TestEnv
{
	private static StubServer server;

	/**
	 * A fresh server (fresh store) for each test, with the app's server setting pointed at it.
	 * The app's last click time is forgotten too: the test host's clock restarts with each test.
	 */
	public static StubServer startServer() throws Exception
	{
		settle();
		java.lang.reflect.Field lastClick = unnamed.AppState.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, -1000);
		if (server != null)
		{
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
	public static void settle() throws Exception
	{
		java.lang.reflect.Field field = HttpClient.class.getDeclaredField("executor");
		field.setAccessible(true);
		final java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
		await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
