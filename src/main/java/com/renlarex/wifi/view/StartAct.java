/*
 * Splash screen that plays a status animation, asks a version endpoint whether a newer build
 * exists, and then either downloads and installs it or moves on to the main or login screen. init
 * starts the request through AsyTask and keeps the returned message id in checkAppWhat, and
 * handler reacts only to that id. A higher server versionCode opens a progress dialog and starts
 * AsyncDownLoad, which reports progress and completion back through the inner Handler. Most
 * failures along the way fall back to forward(), which waits SPLASH_DELAY_MILLIS and then opens
 * MainAct when AppCache holds a user id, or LoginAct otherwise.
 */
package com.renlarex.wifi.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.AppInfoBean;
import com.renlarex.wifi.bean.AppInfoResult;
import com.renlarex.wifi.utils.Utils;
import com.renlarex.wifi.view.login.LoginAct;
import com.lib.AppCache;
import com.lib.BaseActivity;
import com.lib.FormatUtils;
import com.lib.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@ContentView(R.layout.act_start)
public class StartAct extends BaseActivity {
	static final String TAG = "StartAct";
	private final int SPLASH_DELAY_MILLIS = 1000;// 延迟停留的毫秒数
	/**
	 * What-codes for the inner handler: percentage updates from the download thread, and the
	 * signal that the verified APK is ready to install.
	 */
	private static final int UPDATE_NOTIFICATION_PROGRESS = 1;
	private static final int COMPLETE_DOWNLOAD_APK = 2;
	private AlertDialog updateDialog;
	private ProgressBar pbar;
	private TextView proTxt;
	/**
	 * Message code that forward() posts to its own one-off Handler and checks again before
	 * navigating.
	 */
	private static final int what_home = 1000;
	/**
	 * Assigned by AsyncDownLoad once the server answers 200, and read by the inner handler to
	 * build the install intent.
	 */
	private File apkFile;
	@ViewInject(R.id.layout)
	FrameLayout layout;
	@ViewInject(R.id.imv_net_status)
	ImageView imv_net_status;
	AnimationDrawable drawable;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String contentText;
			switch (msg.what) {
			case UPDATE_NOTIFICATION_PROGRESS:
				// 更新状态栏上的下载进度信息
				contentText = new StringBuffer().append("正在下载:")
						.append(msg.arg1).append("%").toString();

				proTxt.setText(contentText);
				pbar.setProgress(msg.arg1);
				break;
			case COMPLETE_DOWNLOAD_APK:
				// 下载完成后点击安装
				if (updateDialog != null && updateDialog.isShowing()) {
					updateDialog.dismiss();
				}
				if (apkFile != null && apkFile.exists()) {
					Uri data = Uri.fromFile(apkFile);
					// The installer is opened with a file Uri and the package-archive MIME type,
					// and the splash then finishes so that back does not return to it.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setDataAndType(data,
							"application/vnd.android.package-archive");
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					StartAct.this.startActivity(viewIntent);
					StartAct.this.finish();
				}
				break;
			}
		};
	};

	/**
	 * Id returned by AsyTask.start(); messages with any other what value are ignored by handler.
	 */
	int checkAppWhat;

	@Override
	public void handler(Message msg) {
		if (msg.what == checkAppWhat) {
			AppInfoResult result = (AppInfoResult) msg.obj;

			if (result != null && result.success) {

				AppInfoBean bean = (AppInfoBean) result.obj;

				PackageInfo pinfo;
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(),
							0);
					// Example: installed versionCode 3 and server "5" gives 3 < 5, so the dialog
					// opens and forward is skipped; an equal or lower server value falls through
					// to forward.
					if (pinfo.versionCode < FormatUtils
							.toInteger(bean.versionCode, 1)) {// 弹出更新
						Utils.show(this, "3:应用有更新,先更新应用");
						showDownloadAlertDialog(bean, 0);
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A missing package info skips the update check and still continues to
					// forward.
					e.printStackTrace();
				}

				forward();

			} else {
				// A null or unsuccessful result does not block startup; it only logs and proceeds.
				Log.d("检查更新失败!");
				forward();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != drawable) {
			drawable.stop();
		}
		if (null != layout) {
			layout.getBackground();
			layout.destroyDrawingCache();
		}
		System.gc();
	}

	@SuppressLint("NewApi")
	@Override
	protected void init(Bundle savedInstanceState) {
		getSupportActionBar().hide();
		// 动画
		layout.setBackground(new BitmapDrawable(Utils.readBitmap(this,
				R.raw.start)));
		imv_net_status.setBackgroundResource(R.drawable.index_verify_bg);
		imv_net_status.setVisibility(View.VISIBLE);
		// The cast works because setBackgroundResource has just installed index_verify_bg as the
		// background; a non-animation drawable here would throw ClassCastException.
		drawable = (AnimationDrawable) imv_net_status.getBackground();
		drawable.start();

		// 数据加载前的准备工作
		checkAppWhat = AsyTask.build("http://203.0.113.10/vshop/version.htm")
				.put("type", "vip")
				.setClass(AppInfoResult.class).start();
	}

	@SuppressLint("HandlerLeak")
	void forward() {
		Utils.show(this, "4:应用无更新,判断用户是否存在");
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == what_home && !isFinishing()) {
					String userId = AppCache.get().getUserId();
					Log.d("userId=" + userId);
					if (!TextUtils.isEmpty(userId)) {
						Utils.show(StartAct.this, "5:有用户登录，进行上网认证");
						Intent intent = new Intent(StartAct.this, MainAct.class);
						intent.putExtra("from", 1);// 启动时候直接上网认证
						startActivity(intent);
						finish();
					} else {
						Utils.show(StartAct.this, "6:无用户登录，中转到登录界面");
						Intent intent = new Intent(StartAct.this,
								LoginAct.class);
						startActivity(intent);
						finish();
					}
				}
			};
		}.sendEmptyMessageDelayed(what_home, SPLASH_DELAY_MILLIS);
	}

	/**
	 * 更新应用对话框
	 * 
	 * @param appinfo
	 * @param progress
	 */
	public void showDownloadAlertDialog(AppInfoBean appinfo, int progress) {
		// When the dialog is already visible, only the percentage and bar are refreshed; the first
		// call builds the dialog and starts the single download task.
		if (updateDialog != null && updateDialog.isShowing()) {
			// 更新状态栏上的下载进度信息
			String contentText = new StringBuffer("").append(progress)
					.append("%").toString();
			proTxt.setText(contentText);
			pbar.setProgress(progress);
		} else {
			AlertDialog.Builder upDialogBuilder = new AlertDialog.Builder(this);
			upDialogBuilder.setTitle("应用更新");
			upDialogBuilder.setMessage(appinfo.softBugInfo);
			View pView = LayoutInflater.from(this).inflate(
					R.layout.dialog_progressbar_update_app, null); // 加载自定义布局
			pbar = (ProgressBar) pView.findViewById(R.id.pbarUpdate);
			pbar.setPressed(false); // 取消按下的效果
			pbar.setProgress(progress); // 设置进度值
			pbar.setMax(100); // 设置最大值(满进度)为100
			proTxt = (TextView) pView.findViewById(R.id.tvUpdateMsg);
			String contentText = new StringBuffer().append("正在下载:")
					.append(progress).append("%").toString();
			proTxt.setText(contentText);
			upDialogBuilder.setView(pView); // 显示自定义布局

			updateDialog = upDialogBuilder.create();
			// Outside touches and back do not close the dialog, so it stays until the completion
			// or failure path dismisses it.
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.setCancelable(false);
			updateDialog.show();
			new AsyncDownLoad().execute(appinfo);

		}
	}

	/**
	 * 获得补丁包
	 * 
	 * @param fileName
	 * @return
	 */
	public File getPatch(String fileName) {
		// Uses the app's external cache when storage is mounted and the internal cache otherwise;
		// the File is only named here, and the download creates it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return new File(getExternalCacheDir(), fileName);
		}
		// 没有内存卡放在内置文件中
		return new File(getCacheDir(), fileName);
	}

	/**
	 * 安装包与当前应用的包名和签名是否一致
	 * 
	 * @param file
	 * @return
	 */
	private boolean hasSameSignature(File file) {
		// Returns false when the archive cannot be parsed or has no signatures; otherwise it
		// requires this app's package name and signature arrays that are equal element by element,
		// in the same order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 异步下载任务
	 * 
	 */
	class AsyncDownLoad extends
			AsyncTask<AppInfoBean, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(AppInfoBean... params) {
			// Runs off the main thread; the Boolean result reaches onPostExecute, which decides
			// between installing and falling back to forward.
			AppInfoBean apkInfor = params[0];
			String url = apkInfor.androidUrl;
			// Only http and https URLs are accepted; an empty URL or any other scheme ends as a
			// failed download.
			if (TextUtils.isEmpty(url)
					|| (!url.startsWith("http://") && !url
							.startsWith("https://"))) {
				Log.e(TAG, "下载URL错误:" + url);
				return false;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();
					long total = entity.getContentLength();
					// Example: versionCode "5" gives wifi5.apk in the cache directory chosen by
					// getPatch.
					String apkName = "wifi" + apkInfor.versionCode + ".apk";
					apkFile = getPatch(apkName);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					fos = new FileOutputStream(apkFile);

					byte[] buf = new byte[1024];
					int count = 0;
					int progress = 0;
					int length = -1;
					while ((length = inputStream.read(buf)) != -1) {
						fos.write(buf, 0, length);
						count += length;
						// Example: total 204800 and count 10240 gives 5, which is a multiple of 5
						// and is posted. Updates are sent only when the length is known, and every
						// read that lands on such a percent posts again.
						progress = (int) (((float) count / total) * 100);
						if (total > 0 && progress % 5 == 0) {
							handler.obtainMessage(UPDATE_NOTIFICATION_PROGRESS,
									progress, -1, apkInfor).sendToTarget();
						}
					}
					// Both streams are closed before the signature check so that the archive
					// parser reads the complete file.
					inputStream.close();
					fos.close();
					// A package that fails the check is deleted and reported as a failure, so the
					// installer is never opened for it.
					if (!hasSameSignature(apkFile)) {
						Log.e(TAG, "安装包签名与当前应用不一致");
						apkFile.delete();
						return false;
					}
					return true;
				} else {
					// Any status other than 200 is treated as a failure without touching the cache
					// file.
					android.util.Log.e(TAG, "IllegalArgumentException:APK路径出错，请检查服务端配置接口.");
					return false;
				}
			} catch (Exception e) {
				// Network and I/O exceptions also end as false, which leads to the failure toast
				// and forward.
				Log.e(e.getMessage());
				return false;

			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread. On success, installation goes through the inner handler; on
			// failure, the dialog is closed, a centred toast is shown, and startup continues as if
			// there were no update.
			if (result) {
				handler.obtainMessage(COMPLETE_DOWNLOAD_APK).sendToTarget();
			} else {
				if (updateDialog != null && updateDialog.isShowing()) {
					updateDialog.dismiss();
				}
				Toast toast = Toast.makeText(StartAct.this, "下载失败!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				forward();
			}
		}
	}
}
