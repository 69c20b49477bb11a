/*
 * Opens MainAct for a member, switches to the index or home tab, and checks what the tab's
 * fragment shows and where its taps lead. Taps are read back from the next started activity
 * intent, mostly CordovaWebViewAct with a title and a page under SITE. The server's adverts fill
 * four grids and a banner. A failed advert load leaves them without adapters and toasts the
 * server's message.
 */
package com.renlarex.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.SpeakerBean;
import com.renlarex.wifi.view.speaker.SpeakerInforAct;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;

import org.apache.cordova.CordovaWebViewAct;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	static final String SITE = "http://203.0.113.10/template/app/";
	Host host = new Host();
	/**
	 * The member is added when the test instance is built, before each test sets its paid days or
	 * profile.
	 */
	String id = host.server.addMember("13800138000", "secret1");

	@After
	public void tearDown() {
		host.stop();
	}

	/** MainAct for the member, switched to a tab; the tab's fragment. */
	private <T extends Fragment> T tab(int rb, Class<T> clazz) {
		// The id is cached before start, so MainAct opens for a logged-in member.
		AppCache.get().setUserId(id);
		MainAct main = host.start(MainAct.class);
		Host.click(main, rb);
		host.waitFor(() -> true);
		// Returns the first attached fragment of the requested class, and fails the test when the
		// tab has none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (clazz.isInstance(f)) {
				return clazz.cast(f);
			}
		}
		throw new AssertionError("no " + clazz.getSimpleName());
	}

	private IndexFra loadedIndex() {
		IndexFra fra = tab(R.id.rb0, IndexFra.class);
		// The index counts as loaded once the video grid has an adapter.
		assertTrue(host.waitFor(() -> grid(fra, R.id.videoGridView).getAdapter() != null));
		return fra;
	}

	private static GridView grid(Fragment f, int id) {
		return (GridView) f.getView().findViewById(id);
	}

	/**
	 * Joins each row's texts, with line breaks turned into spaces, into one string. Rows are built
	 * fresh through getView without a convertView.
	 */
	private static String rows(GridView g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			sb.append(Host.texts(g.getAdapter().getView(i, null, g)).replace('\n', ' '));
		}
		return sb.toString().trim();
	}

	private static void clickItem(GridView g, int position) {
		// A real row view is built and passed, so the item listener gets a view; the position
		// doubles as the id.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	private static Intent opened(Class<?> clazz) {
		// Robolectric hands back and removes the next recorded activity intent, so each call
		// consumes one started activity.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(clazz.getName(), it.getComponent().getClassName());
		return it;
	}

	private static void assertOpens(String title, String url) {
		Intent it = opened(CordovaWebViewAct.class);
		assertEquals(title, it.getStringExtra("title"));
		assertEquals(url, it.getStringExtra("url"));
	}

	private static ViewPager banner(Fragment f) {
		// The banner ViewPager is the first child of the icv_topView container.
		return (ViewPager) ((ViewGroup) f.getView().findViewById(R.id.icv_topView)).getChildAt(0);
	}

	@Test
	public void indexTabShowsTimeLeftAndOpensContent() {
		host.server.addNotice("停电通知", "周日停电");
		host.server.setPaid("13800138000", 12);
		IndexFra fra = loadedIndex();
		TextView text2 = (TextView) fra.getView().findViewById(R.id.text2);
		// The 12 paid days appear in text2 and are cached for getLast; the factory name is cached
		// as well.
		assertTrue(host.waitFor(() -> "12".equals(text2.getText().toString())));
		assertEquals(12, AppCache.get().getLast());
		assertEquals("一号工厂", AppCache.get().getFactoryName());

		// Clicking position 1 of each grid opens the page of its second advert, titled with the
		// kind plus 2 and addressed as type_number. For the goods grid that is 商品2 with
		// item.html?id=3_2.
		int[] grids = { R.id.iconLayout, R.id.goodLayout, R.id.gameGridView, R.id.videoGridView };
		String[][] kinds = { { "快捷", "2" }, { "商品", "3" }, { "游戏", "5" }, { "视频", "4" } };
		for (int i = 0; i < grids.length; i++) {
			clickItem(grid(fra, grids[i]), 1);
			assertOpens(kinds[i][0] + "2", SITE + "item.html?id=" + kinds[i][1] + "_2");
		}
		// The three "more" links open the goods, games and videos pages, titled with the area
		// name.
		int[] more = { R.id.moreTxt, R.id.gameMoreTxt, R.id.videoMoreTxt };
		String[][] areas = { { "商品", "goods" }, { "游戏", "games" }, { "视频", "videos" } };
		for (int i = 0; i < more.length; i++) {
			Host.click(fra.getActivity(), more[i]);
			assertOpens(areas[i][0], SITE + areas[i][1] + ".html");
		}
		// The promotion image opens the first advert of type 6.
		Host.click(fra.getActivity(), R.id.tuiguangImg);
		assertOpens("推广1", SITE + "item.html?id=6_1");

		ViewPager banner = banner(fra);
		// After 3000 ms of clock time the banner has moved to page 1, and clicking that page's
		// image opens the second banner advert, of type 1.
		host.advance(3000);
		assertEquals(1, banner.getCurrentItem());
		((ImageView) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		assertOpens("轮播2", SITE + "item.html?id=1_2");

		TextView messager = (TextView) fra.getView().findViewById(R.id.messager);
		// The ticker shows the notice title after a full-width colon, and tapping it passes the
		// whole SpeakerBean to SpeakerInforAct.
		assertEquals("：停电通知", messager.getText().toString());
		messager.performClick();
		assertEquals("周日停电", ((SpeakerBean) opened(SpeakerInforAct.class).getSerializableExtra("bean")).content);
	}

	@Test
	public void homeTabShowsCachedMember() {
		// Profile and paid days sit on the server, while nickname, sex and phone sit in the cache
		// for the home tab to show.
		host.server.profile("13800138000").putAll(Map.of("nickname", "小明", "sex", "y"));
		host.server.setPaid("13800138000", 7);
		AppCache.get().SetNickname("小明");
		AppCache.get().SetSex("y");
		AppCache.get().SetTel("13800138000");
		HomeFra fra = tab(R.id.rb5, HomeFra.class);
		// the index tab's time-left reply reaches this tab through the refeshNetworkTime broadcast
		assertTrue(host.waitFor(() -> Host.texts(fra.getView()).startsWith("\n小明\n13800138000\n剩余上网时间：\n7\n天\n")));
		// Sex "y" shows the girl icon.
		assertEquals(R.drawable.girl_icon,
				shadowOf(((ImageView) fra.getView().findViewById(R.id.userSex)).getDrawable()).getCreatedFromResId());
		GridView icons = grid(fra, R.id.iconLayout);
		// Six fixed icons, the last of which is drawn with icon_link.
		assertEquals("充值 记录 签到 卡券 余额 链接", rows(icons));
		ImageView link = (ImageView) icons.getAdapter().getView(5, null, icons).findViewById(R.id.icon_pic);
		assertEquals(R.drawable.icon_link, shadowOf(link.getDrawable()).getCreatedFromResId());
		// Icon 0 opens the top-up page. Icon 3 opens nothing and only shows the under-construction
		// toast.
		clickItem(icons, 0);
		opened(YiFenTuanAct.class);
		clickItem(icons, 3);
		assertEquals("建设中...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advertsAreSortedByTypeAndAFailedLoadIsTold() {
		IndexFra fra = loadedIndex();
		// Each grid holds only the adverts of its own type, in order; goods rows add the price
		// after a ¥ sign, with two decimals.
		assertEquals("快捷1 快捷2 快捷3 快捷4", rows(grid(fra, R.id.iconLayout)));
		assertEquals("商品1 ￥9.90 商品2 ￥19.90 商品3 ￥29.90 商品4 ￥39.90", rows(grid(fra, R.id.goodLayout)));
		assertEquals("游戏1 游戏2 游戏3", rows(grid(fra, R.id.gameGridView)));
		assertEquals("视频1 视频2 视频3", rows(grid(fra, R.id.videoGridView)));
		assertEquals(3, banner(fra).getAdapter().getCount());

		// With the server set to fail adverts, a fresh index tab toasts the failure message and
		// leaves the goods grid and the banner without adapters.
		host.server.failAdverts("广告维护中");
		IndexFra failed = tab(R.id.rb0, IndexFra.class);
		assertTrue(host.waitFor(() -> "广告维护中".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(grid(failed, R.id.goodLayout).getAdapter());
		assertNull(banner(failed).getAdapter());
	}
}
