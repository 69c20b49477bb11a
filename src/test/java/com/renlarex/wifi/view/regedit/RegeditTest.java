/*
 * Robolectric tests of RegeditAct, the three-step flow shared by registration and password reset:
 * phone number with an image code, then an SMS code, then the password twice. Each step is a
 * fragment found by tag and waited for until it is visible. The codes are read back from the
 * Host's server; the image code is keyed by the device MAC from Utils.getMacAddres. AppCache's
 * Key_sms_times is expected to end in ";1" after the first send and ";2" after the second, and
 * Host.advance moves the main clock past the 60-second resend countdown without real waiting.
 */
package com.renlarex.wifi.view.regedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.utils.Utils;
import com.renlarex.wifi.view.MainAct;
import com.renlarex.wifi.view.login.LoginAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class RegeditTest {
	Host host = new Host();

	@After
	public void tearDown() {
		host.stop();
	}

	/** The view of the step the screen shows. */
	private View step(Activity act, String tag) {
		// A one-element array lets the lambda hand out the fragment it found; the assertion makes
		// a missing or hidden step fail right here.
		final Fragment[] f = new Fragment[1];
		assertTrue(host.waitFor(() -> (f[0] = ((RegeditAct) act).getSupportFragmentManager()
				.findFragmentByTag(tag)) != null && f[0].isVisible()));
		return f[0].getView();
	}

	private static String title(Activity act) {
		// The title is read from the action bar's custom view, a TextView, not from the standard
		// title.
		return ((TextView) ((RegeditAct) act).getSupportActionBar().getCustomView()).getText().toString();
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/** Step 1 with the image code shown, then the SMS code sent in step 2. */
	private View toSms(Activity act, String tel) {
		View first = step(act, "firstFra");
		ImageView image = (ImageView) first.findViewById(R.id.imageVerfiy);
		// Waits for the image before typing its code, so the code read from the server belongs to
		// the image that was shown.
		assertTrue(host.waitFor(() -> image.getDrawable() != null));
		type(first, R.id.etPhone, tel);
		type(first, R.id.etCode, host.server.imageCode(Utils.getMacAddres(act)));
		first.findViewById(R.id.btnNext).performClick();
		View second = step(act, "RegeditScenFra");
		// The step-2 view is taken first, and this wait makes sure the first SMS went out before
		// the caller reads its code.
		assertTrue(host.waitFor(() -> AppCache.get().getString("Key_sms_times").endsWith(";1")));
		return second;
	}

	/** After the 60 s countdown "获取验证码" sends a new SMS code, the day's count growing. */
	private void resend(View second, String tel) {
		String code = host.server.smsCode(tel);
		TextView getSms = (TextView) second.findViewById(R.id.txGetSms);
		// Just after a send, the resend text is not clickable; advancing 60000 ms of main-thread
		// time runs the whole countdown at once.
		assertFalse(getSms.isClickable());
		host.advance(60000);
		assertEquals("获取验证码", getSms.getText().toString());
		assertTrue(getSms.isClickable());
		getSms.performClick();
		assertTrue(host.waitFor(() -> AppCache.get().getString("Key_sms_times").endsWith(";2")));
		// The server must have issued a new code, so when callers later type smsCode they prove
		// that the newest code is accepted.
		assertNotEquals(code, host.server.smsCode(tel));
	}

	@Test
	public void newMemberRegistersBySms() {
		Activity login = host.start(LoginAct.class);
		Host.click(login, R.id.btnRegedit);
		Activity act = host.nextScreen();
		assertEquals("注册", title(act));
		assertTrue(Host.screen(act).contains("请使用本人手机号注册"));
		View first = step(act, "firstFra");
		ImageView image = (ImageView) first.findViewById(R.id.imageVerfiy);
		assertTrue(host.waitFor(() -> image.getDrawable() != null));
		Object shown = image.getDrawable();
		Host.click(act, R.id.imbtnRefresh);
		// Compares by identity: a refresh must replace the drawable object.
		assertTrue(host.waitFor(() -> image.getDrawable() != shown));

		View second = toSms(act, "13700137000");
		resend(second, "13700137000");
		// Step 2 takes its SMS code in the field with id etPhone.
		type(second, R.id.etPhone, host.server.smsCode("13700137000"));
		second.findViewById(R.id.btnNext).performClick();
		View third = step(act, "RegeditThreeFra");
		type(third, R.id.etPwd1, "secret1");
		type(third, R.id.etPwd2, "secret1");
		third.findViewById(R.id.btnNext).performClick();
		assertTrue(host.nextScreen() instanceof MainAct);
		assertEquals("13700137000", AppCache.get().getUserName());
		assertTrue(AppCache.get().getUserId().length() > 0);
	}

	@Test
	public void memberResetsPasswordBySmsAndLogsIn() {
		host.server.addMember("13800138000", "oldpwd1");
		Activity login = host.start(LoginAct.class);
		Host.click(login, R.id.btnForgetPwd);
		Activity act = host.nextScreen();
		assertEquals("找回密码", title(act));
		View second = toSms(act, "13800138000");
		resend(second, "13800138000");
		type(second, R.id.etPhone, host.server.smsCode("13800138000"));
		second.findViewById(R.id.btnNext).performClick();
		View third = step(act, "RegeditThreeFra");
		// Reset mode reuses step 3, and here only the button text "重置密码" tells it apart from
		// registration.
		assertEquals("重置密码", ((TextView) third.findViewById(R.id.btnNext)).getText().toString());
		type(third, R.id.etPwd1, "newpwd1");
		type(third, R.id.etPwd2, "newpwd1");
		third.findViewById(R.id.btnNext).performClick();
		// After a reset the app goes back to a new LoginAct rather than to MainAct, and the new
		// password then logs in.
		Activity again = host.nextScreen();
		assertTrue(again instanceof LoginAct);

		Host.type(again, R.id.etUser, "13800138000");
		Host.type(again, R.id.etPwd, "newpwd1");
		Host.click(again, R.id.btnNext);
		assertTrue(host.nextScreen() instanceof MainAct);
	}

	@Test
	public void wrongInputIsTold() {
		// Started directly in registration mode through RegeditAct.newIntent, without going
		// through LoginAct.
		Activity act = host.start(RegeditAct.class,
				RegeditAct.newIntent(RuntimeEnvironment.getApplication(), RegeditAct.type_regedit));
		View first = step(act, "firstFra");
		EditText phone = (EditText) first.findViewById(R.id.etPhone);
		first.findViewById(R.id.btnNext).performClick();
		// Empty and malformed numbers are reported as errors on the EditText, not as toasts, and
		// are set right after the click.
		assertEquals("手机号不能空!", phone.getError().toString());
		phone.setText("12345");
		first.findViewById(R.id.btnNext).performClick();
		assertEquals("手机号格式不正确!", phone.getError().toString());

		View second = toSms(act, "13700137000");
		// Appending a digit makes the code wrong; the same step then accepts the right code
		// without starting over.
		type(second, R.id.etPhone, host.server.smsCode("13700137000") + "9");
		second.findViewById(R.id.btnNext).performClick();
		assertTrue(host.waitFor(() -> "短信验证码不正确".equals(ShadowToast.getTextOfLatestToast())));

		type(second, R.id.etPhone, host.server.smsCode("13700137000"));
		second.findViewById(R.id.btnNext).performClick();
		View third = step(act, "RegeditThreeFra");
		// Five characters fall below the minimum of six; the next case uses lengths of 6 and 7
		// that pass the length check but differ, so only the mismatch message appears.
		type(third, R.id.etPwd1, "12345");
		type(third, R.id.etPwd2, "12345");
		third.findViewById(R.id.btnNext).performClick();
		assertEquals("密码长度小于6位", ShadowToast.getTextOfLatestToast());
		type(third, R.id.etPwd2, "123456");
		type(third, R.id.etPwd1, "1234567");
		third.findViewById(R.id.btnNext).performClick();
		assertEquals("两次输入密码不一样，请重新输入", ShadowToast.getTextOfLatestToast());
	}
}
