/*
 * Robolectric tests of WifiFra's one-button authorization on MainAct. Before each test, a member
 * is added on the Host's server and logged in through AppCache, and Wi-Fi is made the active
 * network with gateway 127.0.0.1. The tests press the button and then read its label, toasts,
 * AppCache keys and the server's authorization record. The portal case reads AuthorizeGateway's
 * private WebView by reflection so it can hand the gateway's redirect to the page's client.
 */
package com.renlarex.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.utils.AuthorizeGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class WifiFraTest {
	static final String TEL = "13800138000";
	Host host = new Host();
	MainAct main;

	@Before
	public void member() {
		AppCache.get().setUserId(host.server.addMember(TEL, "secret1"));
		AppCache.get().setUserName(TEL);
		// The portal test later expects this same gateway address stored under key_gwAddress and
		// authorized on the server.
		host.wifi("127.0.0.1");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private String button() {
		return ((Button) main.findViewById(R.id.btn_yjsw_on)).getText().toString();
	}

	/** The WebView the gateway helper loads the internet page in, once it has made one. */
	private WebView gatewayWebView() throws Exception {
		// Takes the first WifiFra's autGetway; get() throws when no such fragment is attached,
		// which is why the polling caller catches exceptions.
		AuthorizeGateway gateway = main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof WifiFra).map(f -> ((WifiFra) f).autGetway).findFirst().get();
		// webView is private and may still be null, so it is read by reflection and polled until
		// it appears.
		Field field = AuthorizeGateway.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (WebView) field.get(gateway);
	}

	@Test
	public void paidMemberIsAuthorizedThroughThePortal() throws Exception {
		host.server.setPaid(TEL, 30);
		main = host.start(MainAct.class);
		// "未认证" on the button means the first check has finished and found the client not
		// authorized.
		assertTrue(host.waitFor(() -> "未认证".equals(button())));

		Host.click(main, R.id.btn_yjsw_on);
		assertTrue(host.waitFor(() -> {
			try {
				return gatewayWebView() != null;
			} catch (Exception e) {
				return false;
			}
		}));
		WebView webView = gatewayWebView();
		String portal = Host.portalRedirect();
		// the browser engine follows the redirect and asks the client first
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, portal);
		assertEquals("gw001", AppCache.get().getString("key_gwid"));
		assertEquals("001122334455", AppCache.get().getString("key_mac"));
		assertEquals("127.0.0.1", AppCache.get().getString("key_gwAddress"));
		assertEquals(portal, AppCache.get().getString("key_oldUrl"));

		assertTrue(host.waitFor(() -> "认证成功".equals(button())));
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.isAuthorized("127.0.0.1"));
		// A freshly built AuthorizeGateway, not only the fragment's own instance, must report the
		// client authorized.
		assertTrue(new AuthorizeGateway(main, null).isAuthoise());
	}

	@Test
	public void failuresAreShown() throws Exception {
		main = host.start(MainAct.class);
		// The order matters: offline, then mobile, then Wi-Fi again, with each click expected to
		// stop at a different check and leave the label at "认证上网".
		host.offline();
		Host.click(main, R.id.btn_yjsw_on);
		assertTrue(host.waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("认证上网", button());

		host.mobile();
		Host.click(main, R.id.btn_yjsw_on);
		assertTrue(host.waitFor(() -> "当前网络不是Wi-fi".equals(ShadowToast.getTextOfLatestToast())));

		// an unpaid member, the portal already known
		host.wifi("127.0.0.1");
		// Pre-setting the gateway id and old URL puts the flow in the state where the portal is
		// already known, so the refusal of an unpaid member is what gets tested.
		AppCache.get().putString("key_gwid", "gw001");
		AppCache.get().putString("key_oldUrl", Host.portalRedirect());
		Host.click(main, R.id.btn_yjsw_on);
		assertTrue(host.waitFor(() -> {
			try {
				// Exceptions of this kind are treated as "dialog not shown yet", so polling
				// continues.
				return MainActTest.contactDialog() != null;
			} catch (java.util.NoSuchElementException e) {
				return false;
			}
		}));
		assertNotNull(MainActTest.contactDialog().findViewById(R.id.txtError));
		assertEquals(View.VISIBLE, MainActTest.contactDialog().findViewById(R.id.chongzhiBtn).getVisibility());
		assertEquals("认证上网", button());
		assertTrue(!host.server.isAuthorized("127.0.0.1"));
	}

	@Test
	public void leavingRightAfterTheCheckStartsEndsItQuietly() {
		// Background AsyncTasks are queued on a paused executor, so the check can be held back
		// until after pause().
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
		main = controller.get();
		// the tab's authorization check has not run yet when the member leaves
		controller.pause();
		// Running the queued check only now delivers its result to a paused activity; the label
		// must still settle on "未认证".
		background.runAll();
		assertTrue(host.waitFor(() -> "未认证".equals(button())));
	}
}
