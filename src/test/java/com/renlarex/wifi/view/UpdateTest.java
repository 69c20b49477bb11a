/*
 * Robolectric tests of the update path that starts from StartAct. The Host's server advertises
 * version "2", and sign fixes the signatures the package manager reports for both the installed
 * app and the archive in the cache. The tests then check one of two outcomes: the archive is
 * downloaded and handed to the system installer, or a failure is toasted and the flow moves on to
 * LoginAct. JUnit builds a new instance for each test, so every test gets its own Host, and
 * tearDown stops that Host's server.
 */
package com.renlarex.wifi.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.renlarex.wifi.view.login.LoginAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	Host host = new Host();
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both tests use this path: the first compares its bytes with what was served, and the second
	 * checks that nothing was left there.
	 */
	File apk = new File(app.getCacheDir(), "wifi2.apk");

	@After
	public void tearDown() {
		host.stop();
	}

	/** The installed app is signed with installed, the downloaded archive with archive. */
	private void sign(String installed, String archive) {
		// Writes the signature into the shadow package manager's mutable record for the running
		// package, so the app's own package info reports it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(installed) };
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.signatures = new Signature[] { new Signature(archive) };
		// Registers archive info for the exact absolute path of apk, with the same package name
		// but the archive's signature; the first failure case differs from the success case only
		// in this value.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		// Only the last of the 5000 bytes is non-zero, so a file of the right size left as zeros
		// would fail the comparison at the end.
		byte[] bytes = new byte[5000];
		bytes[4999] = 42;
		host.server.setDownload(bytes);
		host.server.setVersion("2", null);
		sign("0a0b0c", "0a0b0c");
		StartAct start = host.start(StartAct.class);
		// StartAct finishing marks the end of the flow; waitFor also runs the main looper, so the
		// download's progress updates reach the dialog.
		assertTrue(host.waitFor(start::isFinishing));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("应用更新", shadowOf(dialog).getTitle().toString());
		assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
		// The dialog must show 100% progress and yet be closed by the time StartAct finishes.
		assertEquals("正在下载:100%", ((TextView) shadowOf(dialog).getView().findViewById(R.id.tvUpdateMsg)).getText().toString());
		assertEquals(100, ((ProgressBar) shadowOf(dialog).getView().findViewById(R.id.pbarUpdate)).getProgress());
		assertFalse(dialog.isShowing());

		// The installer is expected as an ACTION_VIEW intent on a file Uri of the cached apk, with
		// the package-archive MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedUpdateIsToldAndGoesOnToLogin() {
		String loopback = "http://127.0.0.1:" + host.server.port();
		// {androidUrl, archive's signature}: a signature mismatch, a scheme other than http(s), a
		// download the server refuses (404)
		for (String[] c : new String[][] { { null, "0d0e0f" }, { "ftp://127.0.0.1/wifi.apk", "0a0b0c" },
				{ loopback + "/missing.apk", "0a0b0c" } }) {
			String url = c[0];
			sign("0a0b0c", c[1]);
			host.server.setVersion("2", url);
			// Resets toasts so the one checked below comes from this round and not from an earlier
			// case.
			ShadowToast.reset();
			StartAct start = host.start(StartAct.class);
			// nextScreen waits for the next requested activity and starts it; url is the failure
			// message, so a failing case can be told apart (null for the signature case).
			assertTrue(url, host.nextScreen() instanceof LoginAct);
			assertTrue(start.isFinishing());
			assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// A failed update must leave no archive behind, which also means the next case starts
			// with no file present.
			assertFalse(apk.exists());
		}
	}
}
