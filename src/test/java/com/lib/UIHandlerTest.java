/*
 * Checks UIHandler's dispatch order: each registered callback receives each sent message, the most
 * recently registered one first. A callback unregistered before a message is sent does not get it.
 */
package com.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIHandlerTest {

	@Test
	public void newestCallbackFirstEveryCallbackEveryMessageUntilUnregistered() {
		List<String> calls = new ArrayList<>();
		UIHandler.ICallback first = msg -> calls.add("first " + msg.what + " " + msg.obj);
		UIHandler.ICallback second = msg -> calls.add("second " + msg.what + " " + msg.obj);
		// generateViewId gives two distinct what codes, so the two messages can be told apart in
		// the log.
		int one = UIHandler.generateViewId(), two = UIHandler.generateViewId();
		UIHandler.register(first);
		UIHandler.register(second);
		UIHandler.create(one).obj("a").send();
		UIHandler.create(two).obj("b").send();
		// send only posts the messages; idling the main looper runs them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("second " + one + " a", "first " + one + " a", "second " + two + " b",
				"first " + two + " b"), calls);

		calls.clear();
		// Message c is sent while first is still registered and reaches it even though first is
		// unregistered before the looper runs. Message d is sent after that and reaches no one.
		UIHandler.unregister(second);
		UIHandler.create(one).obj("c").send();
		UIHandler.unregister(first);
		UIHandler.create(two).obj("d").send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("first " + one + " c"), calls);
	}
}
