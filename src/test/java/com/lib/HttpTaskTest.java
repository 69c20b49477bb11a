/*
 * Runs HttpTask against the Host server. A GET sends its parameters form-encoded, even when the
 * URL already carries a query. Each kind of failure yields a fixed error JSON string. For typed
 * results, that string becomes a Resulst with success false, and a body that is not the class's
 * JSON gives null.
 */
package com.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlarex.wifi.bean.LoginResult;
import com.renlarex.wifi.bean.Resulst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	static final String LOGIN = "http://203.0.113.10/account/vip/login2.htm";
	Host host = new Host();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void getCarriesItsParametersFormEncodedAfterTheQuery() {
		// The password holds a space, & and =, which survive the round trip only if each value is
		// form-encoded. The returned member id is checked against the second request.
		String id = host.server.addMember("13800138000", "a b&c=d");
		LoginResult result = HttpTask.create(LOGIN).setTypeGet().put("username", "13800138000")
				.put("password", "a b&c=d").getResult(LoginResult.class);
		assertEquals(0, result.error);
		assertEquals("13800138000", result.obj.tel);
		// a URL that carries a query already
		result = HttpTask.create(LOGIN + "?username=13800138000").setTypeGet().put("password", "a b&c=d")
				.getResult(LoginResult.class);
		assertEquals(id, result.obj.memberId);
	}

	@Test
	public void failuresAnswerTheErrorJson() {
		// An empty URL fails with errorMsg, while a path the server lacks fails with errorMsg2.
		assertEquals(HttpTask.errorMsg, HttpTask.create("").getResult());
		assertEquals(HttpTask.errorMsg2, HttpTask.create("http://203.0.113.10/none.htm").getResult());
		// Parsed into Resulst, the failure text gives success false and the retry message.
		Resulst error = HttpTask.create("http://203.0.113.10/none.htm").setTypeGet().getResult(Resulst.class);
		assertFalse(error.success);
		assertEquals("网络请求错误,请重试!", error.msg);
		// a web page is not JSON of the class
		assertNull(HttpTask.create("http://203.0.113.10/template/app/yifentuan.html").getResult(LoginResult.class));
		// Once the server is stopped the request cannot connect, and the answer is errorMsg, whose
		// text carries the timeout message.
		host.stop();
		String unreachable = HttpTask.create(LOGIN).put("username", "13800138000").getResult();
		assertEquals(HttpTask.errorMsg, unreachable);
		assertTrue(unreachable.contains("网络请求超时"));
	}
}
