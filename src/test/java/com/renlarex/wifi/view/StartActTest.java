/*
 * Checks StartAct's routing. After a splash that shows the network status image, it finishes and
 * opens LoginAct when no member id is cached, or MainAct with from=1 when one is.
 */
package com.renlarex.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.view.login.LoginAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class StartActTest {
	Host host = new Host();

	@After
	public void tearDown() {
		host.stop();
	}

	private Activity startAndFollow() {
		StartAct start = host.start(StartAct.class);
		assertEquals(View.VISIBLE, start.findViewById(R.id.imv_net_status).getVisibility());
		Activity next = host.nextScreen();
		// StartAct finishes itself once it has opened the next screen.
		assertTrue(start.isFinishing());
		return next;
	}

	@Test
	public void freshInstallShowsSplashThenLogin() {
		Activity next = startAndFollow();
		assertTrue(next instanceof LoginAct);
		assertTrue(Host.screen(next).contains("登录"));
	}

	@Test
	public void cachedMemberOpensMain() {
		String id = host.server.addMember("13800138000", "secret1");
		AppCache.get().setUserId(id);
		Activity next = startAndFollow();
		assertTrue(next instanceof MainAct);
		assertEquals(1, next.getIntent().getIntExtra("from", 0));
	}
}
