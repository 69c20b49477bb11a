/*
 * Fragment that shows whether the device has passed the Wi-Fi gateway authorization and lets the
 * user start it. onResume creates an AuthorizeGateway bound to autBack and checks isAuthoise on a
 * background task, then sets the button label and icon frame from the result. A button tap starts
 * the frame animation and startAutorize. autBack maps each reported state and code to labels,
 * toasts and, for some codes, a contact dialog. onPause and onDestroy stop the gateway and drop
 * it, so the next onResume builds a fresh one.
 */
package com.renlarex.wifi.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.AuthorizeBean;
import com.renlarex.wifi.utils.AuthorizeGateway;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;
import com.lib.BaseFragment;
import com.lib.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.fra_wifi)
public class WifiFra extends BaseFragment {

	/**
	 * Re-read from pic_wifi each time the image is reset to animation_wifistate; stopAnimation
	 * does nothing while it is null.
	 */
	private AnimationDrawable animationDrawable;
	@ViewInject(R.id.btn_yjsw_on)
	Button btn_yjsw_on;
	@ViewInject(R.id.textSu)
	TextView textSu;
	@ViewInject(R.id.pic_wifi)
	ImageView pic_wifi;

	@Override
	protected void init(View view) {
		textSu.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (autGetway == null)
			autGetway = new AuthorizeGateway(getActivity(), autBack);

		// Runs in parallel so the authorization check does not queue behind other AsyncTasks on
		// the serial executor. It keeps the gateway it was started for, as onPause may drop the
		// field before it runs.
		final AuthorizeGateway gateway = autGetway;
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return gateway.isAuthoise();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The animation resource is reloaded so that stopAnimation can select a frame on
				// it; it is not started here, because the check has already finished.
				pic_wifi.setImageResource(R.drawable.animation_wifistate);
				animationDrawable = (AnimationDrawable) pic_wifi.getDrawable();

				if (result != null && result) {
					btn_yjsw_on.setText("认证成功");
					stopAnimation(4);
				} else {
					btn_yjsw_on.setText("未认证");
					stopAnimation(0);
				}
			}
		});
	}

	@Override
	public void handler(Message msg) {

	}

	@OnClick(R.id.btn_yjsw_on)
	public void click(View v) {
		if (v.getId() == R.id.btn_yjsw_on) {
			pic_wifi.setImageResource(R.drawable.animation_wifistate);
			animationDrawable = (AnimationDrawable) pic_wifi.getDrawable();
			animationDrawable.start();
			btn_yjsw_on.setText("认证中...");
			if (autGetway == null)
				autGetway = new AuthorizeGateway(getActivity(), autBack);
			autGetway.startAutorize();
		}
	}

	/**
	 * Null between onPause or onDestroy and the next onResume or button tap, which recreate it
	 * with autBack.
	 */
	AuthorizeGateway autGetway;
	// 根据网关返回的状态码更新界面
	private AuthorizeGateway.AuthCallBack autBack = new AuthorizeGateway.AuthCallBack() {
		@Override
		public void callback(int state, int code, Object message) {

			Log.d("callBack state:" + state);
			Log.d("callBack code:" + code);
			Log.d(message != null ? message.toString() : "");

			// Every failure branch below leaves the icon on frame 0. Only the final else of the
			// AUTH_OK branch shows frame 4.
			if ((state == AuthorizeGateway.AuthCallBack.NET_ERR)
					|| (state == AuthorizeGateway.AuthCallBack.NO_WIFI)) {
				toast(message != null ? message.toString() : "");
				btn_yjsw_on.setText("认证上网");
				stopAnimation(0);
			} else if (state == AuthorizeGateway.AuthCallBack.GetGW_ID_ERR) {
				// Type 0 makes showContactDialog hide the pay button, so this dialog only shows
				// the message.
				showContactDialog(0, "网络连接失败，请联系系统管理员 \n王明 13000000000");
				btn_yjsw_on.setText("认证上网");
				stopAnimation(0);
				textSu.setText("未认证");
			} else if (state == AuthorizeGateway.AuthCallBack.GetGW_ID_ERR_NOTNET) {
				toast("认证失败，可能未连接到指定WIFI网络");
				btn_yjsw_on.setText("未认证");
				stopAnimation(0);
			} else if (state == AuthorizeGateway.AuthCallBack.AUTH_ERR) {
				toast("认证失败，可能未连接到指定WIFI网络");
				btn_yjsw_on.setText("未认证");
				stopAnimation(0);
				textSu.setText("未认证");
			} else if (state == AuthorizeGateway.AuthCallBack.AUTH_OK) {
				// For AUTH_OK, message is cast to AuthorizeBean. Codes 6, 9 and 8 are refusals
				// that open a dialog, and any other code counts as success.
				AuthorizeBean auth = (AuthorizeBean) message;
				if (code == 6) {
					showContactDialog(code, "您的会员使用天数已到，请前往购买套餐");
					btn_yjsw_on.setText("认证上网");
					stopAnimation(0);
					textSu.setText("未认证");
				} else if (code == 9) {
					showContactDialog(code,
							"您的网络使用权限不足，请联系【" + auth.getPayman() + "】【"
									+ auth.getPayphone() + "】");
					btn_yjsw_on.setText("认证上网");
					stopAnimation(0);
					textSu.setText("未认证");
				} else if (code == 8) {
					showContactDialog(code,
							"您的网络使用权限不足，请联系【" + auth.getPayman() + "】【"
									+ auth.getPayphone() + "】");
					btn_yjsw_on.setText("认证上网");
					stopAnimation(0);
					textSu.setText("未认证");
				} else {
					btn_yjsw_on.setText("认证成功");
					stopAnimation(4);
					toast("认证成功");
					textSu.setText("认证成功");
				}
			}
		}
	};

	/**
	 * type controls the pay button, which is visible only for 6 or 9, and it is forwarded to
	 * YiFenTuanAct as the "type" extra. Outside touches do not close the dialog.
	 */
	public void showContactDialog(final int type, String errorMsg) {

		final Dialog builder = new Dialog(getActivity(),
				R.style.PromptDialogStyle);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.dialog_contact_tip);
		builder.setCanceledOnTouchOutside(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed after dismissing; other keys return false and keep their
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();

					Log.d("认证失败，并关闭提示框 ");
					return true;
				}
				return false;
			}
		});
		TextView text = (TextView) builder.findViewById(R.id.txtError);
		text.setText(errorMsg);
		final Button payBtn = (Button) builder.findViewById(R.id.chongzhiBtn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), YiFenTuanAct.class);
				it.putExtra("type", type);
				startActivity(it);
			}
		});
		if (type == 6 || type == 9) {
			payBtn.setVisibility(View.VISIBLE);
		} else {
			payBtn.setVisibility(View.GONE);
		}
		builder.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping and dropping the gateway here makes onResume build a new one; a check already
		// running keeps its own reference, taken in onResume.
		if (autGetway != null) {
			stopAnimation(0);
			autGetway.stopAutorize();
			autGetway = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (autGetway != null) {
			stopAnimation(0);
			autGetway.stopAutorize();
			autGetway = null;
		}
		System.gc();
	}

	/**
	 * Stops the animation, selects frame posion, then replaces the image with a static drawable:
	 * wifi_state4 for 4 and wifi_state0 for any other value.
	 */
	private void stopAnimation(int posion) {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(posion);
			if (posion == 4)
				pic_wifi.setImageResource(R.drawable.wifi_state4);
			else
				pic_wifi.setImageResource(R.drawable.wifi_state0);
		}
	}
}
