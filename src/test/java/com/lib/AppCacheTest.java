/*
 * Checks the AppCache singleton under Robolectric. The password is kept in preferences in a form
 * that differs from the plain text yet reads back unchanged. Serializable values come back as
 * rebuilt copies, and absent keys give defaults.
 */
package com.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlarex.wifi.bean.AuthorizeBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {
	AppCache cache = AppCache.get();

	@Before
	public void setUp() {
		// The cache is one shared instance, so clearing it before each test keeps one test's
		// values out of the next.
		cache.clear();
	}

	@Test
	public void passwordIsStoredEncryptedAndReadBack() {
		assertEquals("", cache.getUserPwd());
		cache.setUserPwd("secret1");
		// Reads the raw preference under "userPwd", bypassing the getter, to see what is actually
		// stored.
		String stored = cache.sp.getString("userPwd", "");
		assertFalse(stored.isEmpty());
		assertFalse(stored.contains("secret1"));
		assertEquals("secret1", cache.getUserPwd());
	}

	@Test
	public void serializableRoundTripsAndMissingKeysGiveTheDefaults() {
		AuthorizeBean bean = new AuthorizeBean();
		bean.error = 6;
		bean.msg = "账户已到期";
		bean.payphone = "13900139000";
		cache.putSerializable("key_authorize_ser", bean);
		AuthorizeBean back = (AuthorizeBean) cache.getSerializable("key_authorize_ser");
		// A different instance shows the bean was serialized and rebuilt rather than held in
		// memory.
		assertNotSame(bean, back);
		assertEquals(6, back.error);
		assertEquals("账户已到期", back.msg);
		assertEquals("13900139000", back.getPayphone());

		// After clear, an unknown key gives null, and the other getters fall back to an empty
		// string, 0 and true.
		assertNull(cache.getSerializable("none"));
		assertEquals("", cache.getUserId());
		assertEquals(0, cache.getLast());
		assertTrue(cache.getNewTask());
	}
}
