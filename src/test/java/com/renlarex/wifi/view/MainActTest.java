/*
 * Checks MainAct's screen-level behaviour. A cached error code opens a contact dialog once; its
 * top-up button leads to the payment page and is hidden for other codes. The three tabs switch the
 * pager and the title, the home item opens the drawer, the first back press only warns, and each
 * drawer row opens its screen. AuthorizeActTest also uses contactDialog to find the dialog.
 */
package com.renlarex.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.view.set.PersonInforAct;
import com.renlarex.wifi.view.speaker.SpeakerAct;
import com.renlarex.wifi.view.speaker.SpeakerInforAct;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;

import org.apache.cordova.CordovaWebViewAct;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
	Host host = new Host();

	@Before
	public void member() {
		AppCache.get().setUserId(host.server.addMember("13800138000", "secret1"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static String title(Activity act) {
		// The title lives in a custom TextView set on the support action bar, not in the activity
		// title.
		return ((TextView) ((MainAct) act).getSupportActionBar().getCustomView()).getText().toString();
	}

	/** The newest contact dialog (the index tab's progress dialog may have shown after it). */
	static Dialog contactDialog() {
		// Keeps the shown dialogs that hold txtError and returns the last of them; get throws if
		// none was shown.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.txtError) != null)
				.reduce((a, b) -> b).get();
	}

	@Test
	public void tabsDrawerBackAndErrorDialog() {
		AppCache.get().putInt("errorCode", 6);
		AppCache.get().putString("errorMsg", "您的会员使用天数已到，请前往购买套餐");
		MainAct main = host.start(MainAct.class);
		Dialog dialog = contactDialog();
		assertEquals("您的会员使用天数已到，请前往购买套餐", ((TextView) dialog.findViewById(R.id.txtError)).getText().toString());
		// Showing the dialog resets the cached code to 0, so the same error does not come back on
		// the next start.
		assertEquals(0, AppCache.get().getInt("errorCode"));
		dialog.findViewById(R.id.chongzhiBtn).performClick();
		Activity pay = host.next();
		assertTrue(pay instanceof YiFenTuanAct);
		// The payment page gets the error code as its type parameter, here type=6.
		assertTrue(shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("yifentuan.html?type=6"));

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("连接", title(main));
		// Each pair is a radio button and the pager page it selects. rb1 goes back to page 0,
		// whose title 连接 is the one shown at start.
		int[][] tabs = { { R.id.rb0, 1 }, { R.id.rb5, 2 }, { R.id.rb1, 0 } };
		for (int[] tab : tabs) {
			Host.click(main, tab[0]);
			assertEquals(tab[1], pager.getCurrentItem());
			assertEquals(((RadioButton) main.findViewById(tab[0])).getText().toString(), title(main));
			// The selected tab's text is drawn in red.
			assertEquals(main.getResources().getColor(R.color.red), ((RadioButton) main.findViewById(tab[0])).getCurrentTextColor());
		}
		assertEquals("1.0", ((TextView) main.findViewById(R.id.versionText)).getText().toString());

		// Selecting android.R.id.home opens the left drawer; computeScroll moves its slide along
		// until isDrawerOpen turns true.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
		// the drawer slides open as frames are drawn
		assertTrue(host.waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT);
		}));

		// The first back press is consumed: it returns true, shows the press-again toast and
		// leaves the activity running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// With code 8 the dialog still shows, but the top-up button is gone.
		AppCache.get().putInt("errorCode", 8);
		host.start(MainAct.class);
		assertEquals(View.GONE, contactDialog().findViewById(R.id.chongzhiBtn).getVisibility());
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		// The notice on the server fills the SpeakerAct list that the second drawer row opens.
		host.server.addNotice("停网通知", "今晚十点检修");
		MainAct main = host.start(MainAct.class);
		ListView menus = (ListView) main.findViewById(R.id.menusLayout);
		// populateItems lays out the list's rows so that getChildAt can reach them.
		shadowOf(menus).populateItems();

		// Rows are clicked through their menu_name view; row 0 opens the profile screen.
		menus.getChildAt(0).findViewById(R.id.menu_name).performClick();
		assertTrue(host.next() instanceof PersonInforAct);

		menus.getChildAt(1).findViewById(R.id.menu_name).performClick();
		Activity speaker = host.next();
		assertTrue(speaker instanceof SpeakerAct);
		ListView notices = (ListView) speaker.findViewById(R.id.listView);
		assertTrue(host.waitFor(() -> notices.getAdapter().getCount() > 0));
		shadowOf(notices).performItemClick(0);
		Activity notice = host.nextScreen();
		assertTrue(notice instanceof SpeakerInforAct);
		assertEquals("停网通知", ((TextView) notice.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("今晚十点检修", ((TextView) notice.findViewById(R.id.txtContent)).getText().toString());

		// Rows 2 and 3 open CordovaWebViewAct, titled with the row's name and loading a page under
		// the site's template path.
		String[][] pages = { { "常见问题", "help.html" }, { "联系我们", "contact.html" } };
		for (int i = 0; i < pages.length; i++) {
			menus.getChildAt(2 + i).findViewById(R.id.menu_name).performClick();
			Activity web = host.next();
			assertTrue(web instanceof CordovaWebViewAct);
			assertTrue(Host.screen(web).contains(pages[i][0]));
			assertEquals("http://203.0.113.10/template/app/" + pages[i][1],
					shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}
}
