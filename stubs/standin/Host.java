package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.AppCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device the app runs on: Robolectric is the host, the stand-in server is the
 * device's network (reached through the proxy setting), and this class starts screens the way the
 * system does, lets the main thread run, and reads what a screen shows.
 */
public class Host {
	public final StandInServer server = new StandInServer();
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	public Host() {
		server.start();
		server.useAsProxy();
		AppCache.get().clear();
	}

	public void stop() {
		server.stop();
	}

	/** Wi-Fi is the active network, its DHCP gateway being the given IPv4 address. */
	public void wifi(String gateway) {
		network(ConnectivityManager.TYPE_WIFI, 0);
		String[] p = gateway.split("\\.");
		DhcpInfo info = new DhcpInfo();
		info.gateway = Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
				| Integer.parseInt(p[3]) << 24;
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		shadowOf(wm).setDhcpInfo(info);
	}

	/** A 4G mobile network is the active one. */
	public void mobile() {
		network(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
	}

	public void offline() {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private void network(int type, int subType) {
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	}

	public <T extends Activity> T start(Class<T> clazz) {
		return start(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz));
	}

	public <T extends Activity> T start(Class<T> clazz, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The screen comes back to the front, as when the one started over it has finished. */
	public void resume(Activity act) {
		controllers.get(act).pause().resume();
	}

	/** The next screen the app asked for, started as the system would; null when there is none. */
	public Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> clazz = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return start(clazz, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the next screen the app asks for and starts it; fails when none comes. */
	public Activity nextScreen() {
		final Activity[] next = new Activity[1];
		if (!waitFor(() -> (next[0] = next()) != null)) {
			throw new AssertionError("no next screen");
		}
		return next[0];
	}

	/**
	 * Lets the app's network threads and its main thread run, the main thread's clock going on
	 * with the real one, until the condition holds (10 s at most).
	 */
	public boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			advance(10);
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Where the gateway sends a browser that asks for the internet while the client is not authorized. */
	public static String portalRedirect() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.163.com/").openConnection();
		conn.setInstanceFollowRedirects(false);
		return conn.getHeaderField("Location");
	}

	/** Moves the main thread's clock on, running what falls due. */
	public void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	public static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	/** Every text the screen shows, one per line. */
	public static String screen(Activity act) {
		StringBuilder sb = new StringBuilder("[" + act.getClass().getSimpleName() + "]");
		texts(act.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				sb.append('\n').append(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
