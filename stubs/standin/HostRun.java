package standin;

import android.app.Activity;

import com.renlarex.wifi.view.StartAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: StartAct under Robolectric, with the stand-in server as the network,
 * and prints what each screen it reaches shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

	@Test
	public void run() {
		Host host = new Host();
		try {
			Activity act = host.start(StartAct.class);
			while (act != null) {
				System.out.println(Host.screen(act));
				final Activity[] next = new Activity[1];
				host.waitFor(() -> (next[0] = host.next()) != null);
				act = next[0];
			}
		} finally {
			host.stop();
		}
	}
}
