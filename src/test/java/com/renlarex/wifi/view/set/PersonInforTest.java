/*
 * Robolectric tests of profile editing from PersonInforAct, whose TextItemView rows open
 * PersonEditAct, a sex dialog, a date picker or PersonLabelAct for tags. Edits show in the rows at
 * once. The tests read the server's stored profile only after PersonInforAct finishes, then expect
 * the changes in MainAct's drawer and in AppCache. In both editor screens, selecting menu item 2
 * is how an edit is confirmed.
 */
package com.renlarex.wifi.view.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lib.AppCache;
import com.renlarex.wifi.R;
import com.renlarex.wifi.view.MainAct;
import com.renlarex.wifi.widget.TextItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PersonInforTest {
	static final String TEL = "13800138000";
	Host host = new Host();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Casts the next started screen, so a screen other than the expected one fails with a
	 * ClassCastException.
	 */
	private <T extends Activity> T next(Class<T> clazz) {
		return clazz.cast(host.nextScreen());
	}

	private static String row(Activity act, int id) {
		return ((TextItemView) act.findViewById(id)).getTextContent();
	}

	/**
	 * Waits until the grid has loaded all 8 tags, so the positions picked afterwards exist.
	 */
	private PersonLabelAct labels(PersonInforAct act) {
		Host.click(act, R.id.layoutTag);
		PersonLabelAct labels = next(PersonLabelAct.class);
		AdapterView<?> grid = (AdapterView<?>) labels.findViewById(R.id.gridView);
		assertTrue(host.waitFor(() -> grid.getCount() == 8));
		return labels;
	}

	private static void pick(PersonLabelAct labels, int... positions) {
		AdapterView<?> grid = (AdapterView<?>) labels.findViewById(R.id.gridView);
		for (int p : positions) {
			// Clicks with a null view, using the position as the id as well.
			grid.performItemClick(null, p, p);
		}
	}

	@Test
	public void memberEditsProfileAndDrawerShowsIt() {
		AppCache.get().setUserId(host.server.addMember(TEL, "secret1"));
		MainAct main = host.start(MainAct.class);
		TextView userName = (TextView) main.findViewById(R.id.userName);
		// With no nickname set yet, the drawer and the nickname row both show the phone number.
		assertTrue(host.waitFor(() -> userName.getText().toString().equals(TEL)));
		ListView menus = (ListView) main.findViewById(R.id.menusLayout);
		shadowOf(menus).populateItems();
		menus.getChildAt(0).findViewById(R.id.menu_name).performClick();
		PersonInforAct act = next(PersonInforAct.class);
		assertTrue(host.waitFor(() -> row(act, R.id.indclueNickName).equals(TEL)));
		assertEquals("男", row(act, R.id.indclueSex));
		assertEquals("一号工厂", row(act, R.id.indcluePlant));

		Host.click(act, R.id.indclueNickName);
		PersonEditAct edit = next(PersonEditAct.class);
		Host.type(edit, R.id.editText, "小明");
		edit.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(edit.isFinishing());
		assertEquals("小明", row(act, R.id.indclueNickName));

		Host.click(act, R.id.indclueSex);
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog)).check(R.id.Female);
		assertEquals("女", row(act, R.id.indclueSex));

		Host.click(act, R.id.indclueBriday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 6 is July: the row shows "1988-7-9" without
		// padding, the server stores "1988-07-09 00:00:00", and the reopened screen shows
		// "1988-07-09".
		date.updateDate(1988, 6, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitFor(() -> row(act, R.id.indclueBriday).equals("1988-7-9")));

		PersonLabelAct labels = labels(act);
		// Positions 0 and 1 come out as "运动" and "音乐"; their stored order is not fixed, hence the
		// regex below.
		pick(labels, 0, 1);
		labels.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(labels.isFinishing());

		act.finish();
		assertTrue(host.waitFor(act::isFinishing));
		Map<String, String> stored = host.server.profile(TEL);
		assertEquals("小明", stored.get("nickname"));
		// Female is stored as "y", the same value that selects girl_icon in the drawer.
		assertEquals("y", stored.get("sex"));
		assertEquals("1988-07-09 00:00:00", stored.get("birthday"));
		assertTrue(stored.get("label").matches("运动,音乐|音乐,运动"));
		assertEquals("一号工厂", stored.get("factoryName"));
		assertTrue(host.waitFor(() -> userName.getText().toString().equals("小明")));
		assertEquals("小明", AppCache.get().getNickname());
		assertEquals("y", AppCache.get().getSex());
		assertEquals(R.drawable.girl_icon,
				shadowOf(((ImageView) main.findViewById(R.id.userSex)).getDrawable()).getCreatedFromResId());

		// Opening the profile again from the drawer header must show the saved values.
		Host.click(main, R.id.userPicLayout);
		PersonInforAct again = next(PersonInforAct.class);
		assertTrue(host.waitFor(() -> row(again, R.id.indclueNickName).equals("小明")));
		assertEquals("女", row(again, R.id.indclueSex));
		assertEquals("1988-07-09", row(again, R.id.indclueBriday));
		// Tags are joined by commas on the server but by two spaces on screen.
		assertTrue(((TextView) again.findViewById(R.id.txlabel)).getText().toString().matches("运动  音乐|音乐  运动"));
	}

	@Test
	public void editRules() {
		AppCache.get().setUserId(host.server.addMember(TEL, "secret1"));
		PersonInforAct act = host.start(PersonInforAct.class);
		assertTrue(host.waitFor(() -> row(act, R.id.indclueNickName).equals(TEL)));
		// The name row refuses an empty value and keeps its editor open, while the nickname row
		// saves unchanged and closes.
		Host.click(act, R.id.indclueName);
		PersonEditAct edit = next(PersonEditAct.class);
		edit.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		Host.click(act, R.id.indclueNickName);
		edit = next(PersonEditAct.class);
		edit.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(edit.isFinishing());

		PersonLabelAct labels = labels(act);
		// Three tags reach the limit; reopening and picking a fourth is refused with a toast, and
		// the shown count stays 3.
		pick(labels, 0, 1, 2);
		labels.onOptionsItemSelected(new RoboMenuItem(2));
		labels = labels(act);
		pick(labels, 3);
		assertEquals("标签最多3个", ShadowToast.getTextOfLatestToast());
		labels.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(3, ((TextView) act.findViewById(R.id.txlabel)).getText().toString().split("  ").length);
	}

	@Test
	public void editsWhileTheProfileHasNotLoaded() {
		// No member is registered on the server in this test, so the profile never loads; local
		// edits must still show, and finishing must still complete.
		AppCache.get().setUserId("m404");
		PersonInforAct act = host.start(PersonInforAct.class);
		Host.click(act, R.id.indclueWorkNo);
		PersonEditAct edit = next(PersonEditAct.class);
		Host.type(edit, R.id.editText, "A01");
		edit.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("A01", row(act, R.id.indclueWorkNo));
		Host.click(act, R.id.indclueSex);
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog)).check(R.id.Male);
		act.finish();
		assertTrue(host.waitFor(act::isFinishing));
	}
}
