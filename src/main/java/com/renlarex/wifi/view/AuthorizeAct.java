/*
 * Branches on the connection type. Mobile data goes straight to authorize(). On WiFi it first
 * checks connectivity off the main thread and, when offline, fetches gw_id through AuthorizeWifi.
 * authorize() starts a single countdown and sends the login through AsyTask; handler() later
 * matches the reply by what_authoize. The activity closes only when both isForward (countdown
 * done) and isAuthorize (login accepted) are set and a second online check passes. Otherwise
 * restAuthorize clears the flags and repeats from the connectivity check, while the retry counters
 * keep counting.
 */
package com.renlarex.wifi.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.AuthorizeBean;
import com.renlarex.wifi.bean.LoginResult;
import com.renlarex.wifi.utils.AuthorizeWifi;
import com.renlarex.wifi.utils.Utils;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;
import com.lib.AppCache;
import com.lib.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 认证页：检查网络，WiFi 内网时先获取 gw_id，再登录认证，倒计时结束后确认是否可上网。
 */
@ContentView(R.layout.act_authorize)
public class AuthorizeAct extends BaseActivity {
	@ViewInject(R.id.imgBg)
	ImageView imgBg;
	@ViewInject(R.id.txtAuthorize)
	TextView txtAuthorize;

	Bitmap bitmap;
	/**
	 * Request id returned by AsyTask; handler ignores messages whose what differs.
	 */
	int what_authoize;
	String gwid;
	AuthorizeWifi authorizeUtil;
	/**
	 * Starts at 1 so the first getGwid passes false and may use the cached gw_id. Every later call
	 * passes true and reloads.
	 */
	int gwid_times = 1;
	/**
	 * Never reset, so it counts attempts across every restAuthorize round; the fourth call shows
	 * the dialog.
	 */
	int authozie_times = 1;
	int from = 0;

	/**
	 * Set when the countdown finishes. forward needs this and isAuthorize together, so whichever
	 * of the two arrives last triggers it.
	 */
	private volatile boolean isForward = false;
	private volatile boolean isAuthorize = false;
	/**
	 * Keeps repeated authorize calls from restarting the countdown within one round.
	 */
	private volatile boolean isStartCount = false;
	private CountDownTimer cdownTimer;
	String errorMsg;

	@Override
	protected void init(Bundle savedInstanceState) {
		getSupportActionBar().hide();
		from = getIntent().getIntExtra("from", 0);
		bitmap = Utils.readBitmap(this, R.raw.def_adv);
		imgBg.setImageBitmap(bitmap);
		txtAuthorize.setVisibility(View.GONE);
		Utils.show(this, "检查网络状态");
		int type = Utils.getNetWorkStatus(this);
		// Any value other than -1, 2, 3 or TYPE_WIFI matches no branch, and nothing starts.
		if (type == -1) {
			Utils.show(this, "网络未连接");
			toast("请检查网络是否连接");
			finish();
		} else if (type == 3 || type == 2) {
			Utils.show(this, "网络是2G/3G/4G，直接登录认证");
			authorize();
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			authorizeGwid();
		}

	}

	private void authorizeGwid() {
		Utils.show(this, "开始判断 网络是wifi判断网络是否连接 ，判断是内网还是外网");
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				return Utils.isNetworkOnline(AuthorizeAct.this);
			};

			protected void onPostExecute(Boolean result) {
				// Being online already means the gw_id step is skipped.
				if (result) {
					Utils.show(AuthorizeAct.this, "网络是wifi判断网络连接非内网,进入认证");
					authorize();
				} else {
					Utils.show(AuthorizeAct.this, "网络是wifi判断网络未连接是内网,获取Gw_ID");
					authorizeUtil = new AuthorizeWifi(AuthorizeAct.this, new AuthorizeWifi.IWifiAutorize() {
						@Override
						public void onSuccess(String method, String msg) {
							Utils.show(AuthorizeAct.this, "method:" + method + " " + "获取Gw_ID 成功：" + msg);
							AuthorizeAct.this.gwid = msg;
							// Stopping before authorize makes parseUrl drop later callbacks for
							// the same redirect, so success is not reported twice.
							authorizeUtil.stopGetGwid();
							authorize();
						}

						@Override
						public void onFailure(String method, String msg) {
							Utils.show(AuthorizeAct.this, "method:" + method + " " + "重试获取Gw_ID 次:" + gwid_times);
							// onPageFinished 的失败回调不触发重试
							if (!"onPageFinished".equals(method)) {
								if (gwid_times > 3) {
									toast("认证失败");
									showContactDialog(0, "网络连接失败，请联系系统管理员 \n王明 13800000000");
								} else {
									gwid_times++;
									// gwid_times is at least 3 here, so the argument is true and
									// the page is reloaded instead of reusing the cache.
									authorizeUtil.getGwid(gwid_times == 1 ? false : true);
								}
							}

						}
					});
					// The increment comes after the call, so a synchronous cache hit in getGwid
					// still sees gwid_times as 1.
					authorizeUtil.getGwid(gwid_times == 1 ? false : true);
					gwid_times++;
				}
			};
		});

	}

	/**
	 * The timer is built once and reused after cancelCount. Five seconds with one-second ticks
	 * shows 5, 4, 3, 2, 1.
	 */
	public synchronized void startCount() {
		if (cdownTimer == null) {
			cdownTimer = new CountDownTimer(5 * 1000, 1000) {

				public void onTick(long millisUntilFinished) {
					txtAuthorize.setText("正在认证" + (millisUntilFinished / 1000) + "秒...");
				}

				public void onFinish() {
					txtAuthorize.setText("正在认证...");
					isForward = true;
					// Has no effect unless the login reply already set isAuthorize.
					forward(true);
				}
			};
		}
		isStartCount = true;
		txtAuthorize.setVisibility(View.VISIBLE);
		cdownTimer.start();
		Utils.show(this, "认证开始，播放广告，进行读秒...");

	}

	public void cancelCount() {
		if (cdownTimer != null) {
			cdownTimer.cancel();
		}
	}

	@SuppressLint("InlinedApi")
	public void showContactDialog(final int type, final String errorMsg) {
		txtAuthorize.setText("认证失败");
		Utils.show(this, "认证失败，弹出提示错误信息，等待处理");

		final Dialog builder = new Dialog(this, R.style.PromptDialogStyle);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.dialog_contact_tip);
		// Outside touches are ignored, so only the back key or the button can leave the dialog.
		builder.setCanceledOnTouchOutside(false);
		builder.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isConsume = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					Utils.show(AuthorizeAct.this, "认证失败，并关闭提示框 ");
					AuthorizeAct.this.finish();
					isConsume = true;
				}
				return isConsume;
			}
		});
		TextView text = (TextView) builder.findViewById(R.id.txtError);
		text.setText(errorMsg);
		Button payBtn = (Button) builder.findViewById(R.id.chongzhiBtn);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AuthorizeAct.this, YiFenTuanAct.class);
				it.putExtra("type", type);
				startActivity(it);
				AuthorizeAct.this.finish();
			}
		});
		if (type == 6 || type == 9) {
			payBtn.setVisibility(View.VISIBLE);
		} else {
			payBtn.setVisibility(View.GONE);
		}
		builder.show();
	}

	/**
	 * oldurl comes from key_oldUrl, written by AuthorizeWifi.parseUrl. On mobile data it is
	 * whatever an earlier WiFi lookup stored.
	 */
	private void authorize() {
		synchronized (this) {
			Utils.show(this, "认证，且可以重试次:" + authozie_times);
			if (authozie_times > 3) {
				showContactDialog(0, "网络连接失败，请联系系统管理员 \n王明 13800000000");
			} else {
				authozie_times++;
				if (!isStartCount) {
					startCount();
				}
				AppCache cache = AppCache.get();
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("username", cache.getUserName());
				param.put("password", cache.getUserPwd());
				param.put("oldurl", cache.getString("key_oldUrl"));
				Utils.show(this, "认证，username：" + param.get("username") + " " + "oldurl:" + param.get("oldurl"));
				// The reply arrives in handler, which recognises it by this id.
				this.what_authoize = AsyTask.build("http://121.43.232.251/account/vip/login2.htm").putAll(param)
						.setClass(LoginResult.class).start();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized void forward(final boolean isFlag) {
		if (isFlag && isForward && isAuthorize) {
			AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
				protected Boolean doInBackground(Void... params) {
					return Utils.isNetworkOnline(AuthorizeAct.this);
				};

				protected void onPostExecute(Boolean result) {
					if (result) {
						Utils.show(AuthorizeAct.this, "认证成功，广告也播放完毕，网络连接成功且可上网，直接到首页");
						toast("认证成功！");
						AuthorizeAct.this.finish();
					} else {
						Utils.show(AuthorizeAct.this, "认证成功，广告也播放完毕,不能上网,再次认证");
						restAuthorize();
					}
				};
			});
		}

	}

	/**
	 * Clearing all three flags lets the next authorize restart the countdown and wait again for
	 * both events.
	 */
	public void restAuthorize() {
		Utils.show(this, "认证成功，广告也播放完毕，网络连失败，不能上网再次认证");
		toast("认证失败，重新认证!");
		cancelCount();
		txtAuthorize.setText("认证失败，尝试重新认证");
		isAuthorize = false;
		isStartCount = false;
		isForward = false;
		authorizeGwid();
	}

	@Override
	protected void onDestroy() {
		// The bitmap is recycled and the WebView destroyed so they are not held after the activity
		// ends.
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
		cancelCount();
		if (authorizeUtil != null) {
			authorizeUtil.stopGetGwid();
		}
	}

	@Override
	public void handler(Message msg) {
		if ((msg.what == what_authoize) && (msg.obj != null)) {
			LoginResult br = (LoginResult) msg.obj;
			// Only a successful, error-free reply reaches the gateway status check; the rest is
			// handled in the else branch.
			if (br.success && br.error == 0) {
				AppCache cache = AppCache.get();
				cache.setUserName(br.obj.username);
				cache.setUserPwd(br.obj.password);
				cache.SetFullName(br.obj.fullName);
				cache.SetTel(br.obj.tel);
				cache.SetSex(br.obj.sex);
				cache.SetNickname(br.obj.nickname);
				cache.SetMarrage(br.obj.marrage);
				cache.SetSignature(br.obj.signature);
				cache.SetNewTask(br.newTask);

				AuthorizeBean bean = br.gateway;

				// 没有 gateway 时记为 -100
				int type = null == bean ? -100 : bean.error;
				Utils.show(this, "认证状态:" + type);
				// Codes 0 and 5 both count as authorized, but only 0 also requests bean.token_url.
				if (type == 0 || 5 == type) {
					AppCache.get().putInt("errorCode", 0);
					if (type == 0) {
						AsyTask.build(bean.token_url).start();
					}
					Utils.show(this, "认证成功：userId:" + br.obj.memberId);
					cache.putSerializable("key_authorize_ser", bean);
					cache.setUserId(br.obj.memberId);
					isAuthorize = true;
					forward(true);
				} else if (6 == type) {
					cache.putSerializable("key_authorize_ser", bean);
					cache.setUserId(br.obj.memberId);
					cache.putInt("errorCode", 6);
					cache.putString("errorMsg", "您的会员使用天数已到，请前往购买套餐");
					finish();
				} else if (8 == type) {
					cache.putSerializable("key_authorize_ser", bean);
					cache.setUserId(br.obj.memberId);
					cache.putInt("errorCode", 8);
					cache.putString("errorMsg", "您的网络使用权限不足，请联系【" + bean.getPayman() + "】【"
							+ bean.getPayphone() + "】");
					finish();
				} else if (9 == type) {
					cache.putSerializable("key_authorize_ser", bean);
					cache.setUserId(br.obj.memberId);
					cache.putInt("errorCode", 9);
					cache.putString("errorMsg", "您的网络使用权限不足，请联系【" + bean.getPayman() + "】【"
							+ bean.getPayphone() + "】");
					finish();
				} else {
					Utils.show(this, "认证失败：进行重试,errorMsg:" + br.msg);
					// Covers -100 and any other code, taking the message from the gateway bean
					// when present.
					errorMsg = (null == bean ? br.msg : bean.msg);
					toast(errorMsg);
					isAuthorize = false;
					restAuthorize();
				}
			} else {
				Utils.show(this, "认证失败：进行重试,errorMsg:" + br.msg);
				errorMsg = br.msg;
				toast(errorMsg);
				// Errors 1 and 2 close the activity; any other error starts another round.
				if (1 == br.error || 2 == br.error) {
					finish();
				} else {
					isAuthorize = false;
					restAuthorize();
				}
			}
		}
	}
}
