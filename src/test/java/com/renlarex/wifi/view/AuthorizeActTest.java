/*
 * Follows the start-up authorization: StartAct opens MainAct, which opens AuthorizeAct with
 * from=1. The portal redirect is then fed to the gateway's WebView client, and the member's state
 * on the server decides the outcome. A paid member is authorized and the activity finishes with a
 * success toast. An unpaid member leaves error code 6 for MainAct's contact dialog. Later runs
 * show the wrong-password and offline messages.
 */
package com.renlarex.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActTest {
	static final String TEL = "13800138000";
	Host host = new Host();

	@Before
	public void cachedMember() {
		// Every test starts with a cached member whose stored password is the MD5 hex of the real
		// one, on a Wi-Fi address.
		AppCache.get().setUserId(host.server.addMember(TEL, "secret1"));
		AppCache.get().setUserName(TEL);
		AppCache.get().setUserPwd(Utils.getMD5Str("secret1"));
		host.wifi("127.0.0.1");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** StartAct, then MainAct, then the start-up authorization over it. */
	private AuthorizeAct startUp(MainAct[] main) {
		host.start(StartAct.class);
		main[0] = (MainAct) host.nextScreen();
		AuthorizeAct auth = (AuthorizeAct) host.nextScreen();
		assertEquals(1, auth.getIntent().getIntExtra("from", 0));
		return auth;
	}

	/**
	 * The browser engine is redirected to the portal and tells AuthorizeWifi's client of it as it
	 * is asked to load it, starts it and finishes it.
	 */
	private void portalRedirects(AuthorizeAct auth, String portal) throws Exception {
		// authorizeUtil may not exist yet when the activity is returned, so the test waits before
		// reading its private webView field.
		assertTrue(host.waitFor(() -> auth.authorizeUtil != null));
		WebView webView = ReflectionHelpers.getField(auth.authorizeUtil, "webView");
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The three calls follow the engine's order: the load request, then page start, then page
		// finish.
		client.shouldOverrideUrlLoading(webView, portal);
		client.onPageStarted(webView, portal, null);
		client.onPageFinished(webView, portal);
	}

	@Test
	public void paidMemberIsLoggedOnToTheNetworkAtStart() throws Exception {
		host.server.setPaid(TEL, 30);
		AuthorizeAct auth = startUp(new MainAct[1]);
		// a portal address with an empty value and no url at its end
		portalRedirects(auth, Host.portalRedirect().replaceFirst("&url=.*", "").replaceFirst("ip=[^&]*", "ip="));
		// The gateway id is taken from the portal address and cached under key_gwid, even with the
		// url part removed and ip left empty.
		assertEquals("gw001", AppCache.get().getString("key_gwid"));
		assertEquals(2, auth.authozie_times);
		assertTrue(host.waitFor(() -> auth.isFinishing()));
		assertEquals("认证成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.isAuthorized("127.0.0.1"));
		// Utils.isNetworkOnline now reports the network as online, since the server authorizes the
		// address.
		assertTrue(Utils.isNetworkOnline(auth));
	}

	@Test
	public void unpaidWrongPasswordAndNoNetwork() throws Exception {
		MainAct[] main = new MainAct[1];
		AuthorizeAct auth = startUp(main);
		portalRedirects(auth, Host.portalRedirect());
		assertTrue(host.waitFor(() -> auth.isFinishing()));
		// Code 6 is left in the cache for MainAct. Resuming it shows the contact dialog, with the
		// server's message as the first line and the top-up button visible.
		assertEquals(6, AppCache.get().getInt("errorCode"));
		host.resume(main[0]);
		assertEquals("您的会员使用天数已到，请前往购买套餐",
				Host.texts(MainActTest.contactDialog().getWindow().getDecorView()).trim().split("\n")[0]);
		assertEquals(View.VISIBLE, MainActTest.contactDialog().findViewById(R.id.chongzhiBtn).getVisibility());

		// The cached password no longer matches the member's, so the server's login refuses it.
		AppCache.get().setUserPwd("wrong");
		// gw_id is cached now, so no page is loaded
		AuthorizeAct wrong = host.start(AuthorizeAct.class);
		assertTrue(host.waitFor(() -> wrong.isFinishing()));
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());

		// With no network, the activity is already finishing when start returns, and it shows the
		// connection toast.
		host.offline();
		assertTrue(host.start(AuthorizeAct.class).isFinishing());
		assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
	}
}
