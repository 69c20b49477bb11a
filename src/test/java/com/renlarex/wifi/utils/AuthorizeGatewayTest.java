/*
 * Drives AuthorizeGateway through a stop and a restart. Starting creates a WebView and a thread
 * that waits for the portal redirect. Stopping ends that thread without any callback. A second
 * start creates a new WebView whose redirect leads to AUTH_OK, with the address then authorized on
 * the server.
 */
package com.renlarex.wifi.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lib.AppCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeGatewayTest {
	static final String TEL = "13800138000";
	Host host = new Host();
	List<Integer> states = new ArrayList<>();
	/**
	 * The callback records only the state of each report, in arrival order.
	 */
	AuthorizeGateway gateway = new AuthorizeGateway(RuntimeEnvironment.getApplication(),
			(state, code, obj) -> states.add(state));

	@After
	public void tearDown() {
		host.stop();
	}

	private WebView webView() {
		// webView is a private field read by reflection; the test polls it to know when the
		// gateway has made its view.
		return ReflectionHelpers.getField(gateway, "webView");
	}

	private static boolean authThreadAlive() {
		// Finds the waiting thread by scanning all live threads for an AuthThread instance.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof AuthorizeGateway.AuthThread);
	}

	@Test
	public void stoppedWhileWaitingForThePortalThenStartedAgain() throws Exception {
		// A member with 30 paid days, cached as the user, on a Wi-Fi address the server can
		// authorize.
		host.server.addMember(TEL, "secret1");
		host.server.setPaid(TEL, 30);
		AppCache.get().setUserName(TEL);
		host.wifi("127.0.0.1");
		gateway.startAutorize();
		assertTrue(host.waitFor(() -> webView() != null));
		WebView stopped = webView();
		// the page never answers; stopping ends the waiting thread, which reports nothing
		gateway.stopAutorize();
		assertTrue(host.waitFor(() -> !authThreadAlive()));
		assertTrue(states.isEmpty());

		gateway.startAutorize();
		assertTrue(host.waitFor(() -> webView() != null));
		assertNotSame(stopped, webView());
		// a portal address with url before the gateway id
		String portal = Host.portalRedirect().replaceFirst("\\?(.*)&(url=.*)", "?$2&$1");
		// The redirect is fed straight to the view's client, as the engine would do when following
		// it.
		shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), portal);
		assertTrue(host.waitFor(() -> states.contains(AuthorizeGateway.AuthCallBack.AUTH_OK)));
		assertTrue(host.server.isAuthorized("127.0.0.1"));
	}
}
