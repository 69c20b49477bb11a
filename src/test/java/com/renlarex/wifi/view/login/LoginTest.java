/*
 * Robolectric tests of logging in from LoginAct. One test follows StartAct to login, into
 * MainAct's drawer showing the member's profile, and out again through the switch-account menu;
 * the other checks input and credential errors. Screens are chained with Host.next and nextScreen,
 * which take the next requested activity intent and start it. Each step can therefore assert both
 * which screen came up and that the previous one finished.
 */
package com.renlarex.wifi.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.utils.Utils;
import com.renlarex.wifi.view.MainAct;
import com.renlarex.wifi.view.StartAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	Host host = new Host();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Typing and clicking run synchronously, so the first two error toasts in the second test are
	 * checked immediately with no wait.
	 */
	private void login(Activity act, String user, String pwd) {
		Host.type(act, R.id.etUser, user);
		Host.type(act, R.id.etPwd, pwd);
		Host.click(act, R.id.btnNext);
	}

	@Test
	public void memberLogsInAndSwitchesAccount() {
		host.server.addMember("13800138000", "secret1");
		Map<String, String> profile = host.server.profile("13800138000");
		// These profile values are expected to show in the drawer: sex "y" as girl_icon, and
		// marrage "true" as "已婚".
		profile.put("nickname", "小明");
		profile.put("sex", "y");
		profile.put("marrage", "true");
		profile.put("signature", "天天向上");
		host.start(StartAct.class);
		Activity login = host.nextScreen();
		assertTrue(login instanceof LoginAct);

		login(login, "13800138000", "secret1");
		Activity main = host.nextScreen();
		assertTrue(main instanceof MainAct);
		assertTrue(login.isFinishing());
		assertEquals("13800138000", AppCache.get().getUserName());
		// AppCache returns the MD5 of the password, while the raw userPwd preference is non-empty
		// and differs from that MD5 value.
		assertEquals(Utils.getMD5Str("secret1"), AppCache.get().getUserPwd());
		assertTrue(AppCache.get().sp.getString("userPwd", "").length() > 0);
		assertTrue(!AppCache.get().sp.getString("userPwd", "").equals(AppCache.get().getUserPwd()));
		assertTrue(host.waitFor(() -> "小明".equals(((TextView) main.findViewById(R.id.userName)).getText().toString())));
		assertEquals(R.drawable.girl_icon, shadowOf(((ImageView) main.findViewById(R.id.userSex)).getDrawable()).getCreatedFromResId());
		assertEquals("已婚", ((TextView) main.findViewById(R.id.userType)).getText().toString());
		assertEquals("天天向上", ((TextView) main.findViewById(R.id.userWords)).getText().toString());

		ListView menus = (ListView) main.findViewById(R.id.menusLayout);
		shadowOf(menus).populateItems();
		// Row 4 of the populated menu list must be the switch-account entry; a change in menu
		// order breaks this index.
		TextView switchRow = (TextView) menus.getChildAt(4).findViewById(R.id.menu_name);
		assertEquals("切换账户", switchRow.getText().toString());
		switchRow.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认切换账户？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so this only runs the looper once for 10 ms, which lets
		// the confirmation's work finish.
		host.waitFor(() -> true);
		// Switching leaves the user id as the empty string and finishes MainAct, and LoginAct is
		// then requested.
		assertEquals("", AppCache.get().getUserId());
		assertTrue(main.isFinishing());
		assertTrue(host.next() instanceof LoginAct);
	}

	@Test
	public void loginErrorsAreToldAndStayOnLogin() {
		host.server.addMember("13800138000", "secret1");
		LoginAct act = host.start(LoginAct.class);
		// Ten digits instead of eleven is rejected, and so is the empty password that follows;
		// host.next() returning null confirms that no screen was started.
		login(act, "1380013800", "secret1");
		assertEquals("用户名不正确", ShadowToast.getTextOfLatestToast());
		login(act, "13800138000", "");
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(host.next());

		// A wrong password for an existing member restarts LoginAct with the old one finishing; an
		// unknown number afterwards does the same with its own toast.
		login(act, "13800138000", "wrong");
		Activity again = host.nextScreen();
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(again instanceof LoginAct);
		assertTrue(act.isFinishing());

		login(again, "13900139000", "secret1");
		assertTrue(host.nextScreen() instanceof LoginAct);
		assertEquals("账户不存在", ShadowToast.getTextOfLatestToast());
	}
}
