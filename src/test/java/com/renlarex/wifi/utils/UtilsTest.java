/*
 * Covers small helpers in Utils and IndexUtils: phone number checks, MD5 hex digests, the network
 * status code taken from the active connection, and picking index items and areas by type.
 */
package com.renlarex.wifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renlarex.wifi.bean.IndexAreaBean;
import com.renlarex.wifi.bean.IndexDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void phoneNumbersAndMd5() {
		// Accepted numbers have eleven digits starting with 1, and the second digit is checked
		// too, since 12… is refused while 13… and 19… pass. Ten or twelve digits, or null, are
		// refused.
		assertTrue(Utils.isPhoneNo("13800138000"));
		assertTrue(Utils.isPhoneNo("19912345678"));
		assertFalse(Utils.isPhoneNo("12800138000"));
		assertFalse(Utils.isPhoneNo("1380013800"));
		assertFalse(Utils.isPhoneNo("138001380001"));
		assertFalse(Utils.isPhoneNo(null));
		// Digests come back as 32 lowercase hex characters, the empty input included.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.getMD5Str(""));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getMD5Str("123456"));
	}

	@Test
	public void networkStatusForNoneWifiAndMobile() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The codes seen are: -1 for no network or a Wi-Fi that is not connected, 1 for connected
		// Wi-Fi, 2 for mobile on EDGE, and 3 for mobile on LTE.
		assertEquals(-1, status(ctx, null));
		assertEquals(-1, status(ctx, network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED)));
		assertEquals(1, status(ctx, network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED)));
		assertEquals(2, status(ctx, network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE,
				NetworkInfo.State.CONNECTED)));
		assertEquals(3, status(ctx, network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
				NetworkInfo.State.CONNECTED)));
	}

	private static NetworkInfo network(int type, int subType, NetworkInfo.State state) {
		// Robolectric builds a NetworkInfo marked available, with the given type, subtype and
		// state.
		return ShadowNetworkInfo.newInstance(null, type, subType, true, state);
	}

	private static int status(Context ctx, NetworkInfo info) {
		// Installs the info as the shadow ConnectivityManager's active network, then asks Utils; a
		// null info means there is no active network.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		return Utils.getNetWorkStatus(ctx);
	}

	@Test
	public void indexFiltersKeepOrderAndTakeTheFirstArea() {
		ArrayList<IndexDetailBean> details = new ArrayList<>();
		for (String[] d : new String[][] { { "2", "充值" }, { "3", "商品" }, { "2", "公告" } }) {
			IndexDetailBean bean = new IndexDetailBean();
			bean.type = d[0];
			bean.title = d[1];
			details.add(bean);
		}
		// Type "2" keeps the two matching items in input order and drops the type "3" one.
		List<IndexDetailBean> icons = IndexUtils.fitlerDetailsForIcon(details, "2");
		assertEquals(2, icons.size());
		assertEquals("充值", icons.get(0).title);
		assertEquals("公告", icons.get(1).title);
		// A null list gives an empty list, not null.
		assertTrue(IndexUtils.fitlerDetailsForIcon(null, "2").isEmpty());

		ArrayList<IndexAreaBean> areas = new ArrayList<>();
		for (String[] a : new String[][] { { "5", "游戏" }, { "3", "商品" }, { "3", "更多商品" } }) {
			IndexAreaBean bean = new IndexAreaBean();
			bean.type = a[0];
			bean.name = a[1];
			areas.add(bean);
		}
		// Two areas have type "3", and the first in list order is returned. The result is null
		// when none matches or the list is null.
		assertEquals("商品", IndexUtils.fitlerAreasForMore(areas, "3").name);
		assertNull(IndexUtils.fitlerAreasForMore(areas, "4"));
		assertNull(IndexUtils.fitlerAreasForMore(null, "4"));
	}
}
