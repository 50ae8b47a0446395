package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.TestEnv;
import cn.fenbedex.talkmoment.WaMainActivity;
import cn.fenbedex.talkmoment.banner.BannerView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaRecyclePager;
import stub.StubServer;
import unnamed.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class WaFansGroupPageTest
{
	private StubServer server;
	private WaMainActivity activity;
	private WaFansGroupPage page;

	/** The page as HomeLayout makes it, signed in as 10001 or not. */
	private void open(boolean signedIn) throws Exception
	{
		server = TestEnv.startServer();
		if (signedIn)
		{
			SessionManager.getInstance().login();
			TestEnv.await(SessionManager.getInstance()::isLoggedIn);
		}
		activity = Robolectric.setupActivity(WaMainActivity.class);
		page = all(activity.getMainView(), WaFansGroupPage.class, new ArrayList<WaFansGroupPage>()).get(0);
		until(() -> rows().getAdapter().size() == 4);
	}

	/** Idles the main looper, its clock running, until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception
	{
		TestEnv.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	private static <T extends View> ArrayList<T> all(View view, Class<T> type, ArrayList<T> found)
	{
		if (type.isInstance(view))
		{
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			all(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	private TextView text(String text)
	{
		return text(activity.getRootView(), text);
	}

	private TextView text(View root, String text)
	{
		for (TextView view : all(root, TextView.class, new ArrayList<TextView>()))
		{
			if (text.contentEquals(view.getText()))
			{
				return view;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private WaRecycleView<WaFansGroupPage.ClassifyGroups> rows()
	{
		return all(page, WaRecycleView.class, new ArrayList<WaRecycleView>()).get(0);
	}

	private WaMyGroupsHorizantalRecyclerView strip()
	{
		return all(page, WaMyGroupsHorizantalRecyclerView.class, new ArrayList<WaMyGroupsHorizantalRecyclerView>()).get(0);
	}

	private String stripIds()
	{
		StringBuilder ids = new StringBuilder();
		for (Object group : strip().mRecycleView.getAdapter())
		{
			ids.append(((cn.fenbedex.talkmoment.common.base_model.FansGroupModel) group).id).append(' ');
		}
		return ids.toString().trim();
	}

	private WaFansGroupPage.MyJoinedGroupItem tile(String id) throws Exception
	{
		until(() -> {
			if (find(id) != null)
			{
				return true;
			}
			strip().mRecycleView.scrollToPosition(strip().mRecycleView.getAdapter().getItemCount() - 1);
			return false;
		});
		return find(id);
	}

	private WaFansGroupPage.MyJoinedGroupItem find(String id)
	{
		for (WaFansGroupPage.MyJoinedGroupItem item : all(page, WaFansGroupPage.MyJoinedGroupItem.class, new ArrayList<WaFansGroupPage.MyJoinedGroupItem>()))
		{
			if (item.getModel() != null && item.getModel().id.equals(id))
			{
				return item;
			}
		}
		return null;
	}

	private boolean starred(String id) throws Exception
	{
		return tile(id).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	@Test
	public void signedInShowsTheJoinedGroupsBannerTagsAndCategories() throws Exception
	{
		open(true);
		until(() -> "g2001 0bf19ef1401f6ba80ffe94365d49df33 g2003 g2004 u10001".equals(stripIds()) && text("查看全部（5）") != null);
		assertTrue(text("我加入的圈子") != null && text("王者荣耀开黑团") != null);
		until(() -> text("追星") != null && text("综合") != null);
		assertTrue(text("游戏") != null && text("查看更多") != null);
		assertTrue(starred("g2001"));
		assertFalse(starred("g2003"));
		until(() -> starred("u10001"));
		until(() -> ((WaRecyclePager) all(page, BannerView.class, new ArrayList<BannerView>()).get(0).getChildAt(0)).getAdapter().size() > 0);
	}

	@Test
	public void signedOutTheStripHides() throws Exception
	{
		open(false);
		assertEquals(View.GONE, strip().getVisibility());
		assertEquals("游戏", rows().getAdapter().get(1).name);
	}

	@Test
	public void refreshReloadsSeeAllOpensTheListAndATileOpensItsGroup() throws Exception
	{
		open(true);
		until(() -> strip().mRecycleView.getAdapter().size() == 5);
		synchronized (server.store)
		{
			server.store.getJSONArray("groups").getJSONObject(2).getJSONArray("members").put(10001);
		}
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(all(page, SwipeRefreshLayout.class, new ArrayList<SwipeRefreshLayout>()).get(0))).onRefresh();
		until(() -> text("查看全部（6）") != null && strip().mRecycleView.getAdapter().size() == 6);

		text("查看全部（6）").performClick();
		until(() -> AppManager.getInstance().getTopView() instanceof AllMyJoinedGroupsView
				&& text(AppManager.getInstance().getTopView(), "刺激战场吃鸡小队") != null);
		AppManager.getInstance().goBack();

		tile("g2001").performClick();
		until(() -> AppManager.getInstance().getTopView() instanceof FansGroupView);
	}

	@Test
	public void theLongPressMenuFollowsAndQuitsAndSeeMoreOpensTheCategory() throws Exception
	{
		open(true);
		tile("g2001").performLongClick();
		until(() -> text("取消特别关注") != null);
		text("取消特别关注").performClick();
		until(() -> "取消特别关注成功".equals(ShadowToast.getTextOfLatestToast()) && !starred("g2001"));
		JSONObject user = server.store.getJSONArray("users").getJSONObject(0);
		assertEquals(0, user.getJSONArray("special_followed").length());

		tile("g2004").performLongClick();
		until(() -> text("退出圈子") != null);
		text("退出圈子").performClick();
		until(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()) && strip().mRecycleView.getAdapter().size() == 4);
		assertFalse(server.store.getJSONArray("groups").getJSONObject(4).getJSONArray("members").toString().contains("10001"));

		// the own group gets no menu
		tile("u10001").performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(text("退出圈子") == null);

		text(page, "查看更多").performClick();
		until(() -> AppManager.getInstance().getTopView() instanceof ClassifiedFansGroupPage
				&& text(AppManager.getInstance().getTopView(), "新人报到") != null);
	}
}
