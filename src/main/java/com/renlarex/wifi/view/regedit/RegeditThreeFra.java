/*
 * Final step of the flow. It takes the map built in step two, asks for the password twice, and
 * sends either a registration or a password reset. The request id is kept in what, and handler
 * checks replies against it. On success, the account id, username and password go into AppCache,
 * and the user moves on to MainAct after registration or back to LoginAct after a reset.
 */
package com.renlarex.wifi.view.regedit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.Resulst;
import com.renlarex.wifi.view.MainAct;
import com.renlarex.wifi.view.login.LoginAct;
import com.lib.AppCache;
import com.lib.BaseFragment;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

/***
 * 第三步
 * 
 */
@ContentView(R.layout.fra_regedit_three)
public class RegeditThreeFra extends BaseFragment {
	static String TAG = "RegeditThreeFra";
	@ViewInject(R.id.etPwd1)
	EditText etPwd1;
	@ViewInject(R.id.etPwd2)
	EditText etPwd2;
	@ViewInject(R.id.txXieyi)
	TextView txXieyi;
	@ViewInject(R.id.btnNext)
	Button btnNext;

	RegeditAct act;
	HashMap<String, String> param;
	//异步请求ID
	int what;

	@Override
	protected void init(View fragmentView) {
		act = (RegeditAct) getActivity();

		Bundle b=getArguments();//获取用来传递参数的bundle  
		if(b!=null){
			// Holds username, code, gwId and mac, as put in by RegeditScenFra.
			param = (HashMap<String, String>) b.getSerializable("params");
		}

		// The agreement text comes from an HTML string resource.
		txXieyi.setText(Html.fromHtml(getString(R.string.xieyi)));
		if(act.uiOperatType == RegeditAct.type_forgetpwd){
			btnNext.setText("重置密码");
		}
	}

	@OnClick(R.id.txXieyi)
	public void xieYi(View v) {
	}

	@OnClick(R.id.btnNext)
	public void login(View v) {
		String p1 = etPwd1.getText().toString();
		String p2 = etPwd2.getText().toString();
		// The password must be at least six characters before the two fields are compared.
		if( !TextUtils.isEmpty(p1) && p1.length() >= 6 ){
			if(!p1.equals(p2)){
				act.toast("两次输入密码不一样，请重新输入");
			}else{
				if(param != null){
					// The password is sent as typed.
					param.put("password", p1);
				}else{
					Log.e(TAG, "传入参数错误!param is null");
					act.toast(act.uiOperatType == RegeditAct.type_forgetpwd?"找回密码失败":"注册失败");
				}
				act.showProgDialog();
				if (act.uiOperatType == RegeditAct.type_forgetpwd) {
					// A reset sends only username and password; registration keeps code, gwId and
					// mac.
					param.remove("gwId");
					param.remove("code");
					param.remove("mac");
					what = AsyTask.build("http://203.0.113.1/account/vip/resetPwd.htm?")
							.putAll(param).setClass(Resulst.class).start();
				} else {
					what = AsyTask.build("http://203.0.113.1/account/vip/vipreg.htm")
							.putAll(param).setClass(Resulst.class).start();
				}
			}
		}else{
			act.toast("密码长度小于6位");
		}
	}

	public void handler(Message msg) {
		if (msg.what == what) {
			act.disProgDialog();
			if (msg.obj != null) {
				Resulst br = (Resulst) msg.obj;
				if (br.success) {
					AppCache cache = AppCache.get();
					cache.setUserId(br.id);
					cache.setUserName(param.get("username"));
					// The cached password is the plain value put into param in login.
					cache.setUserPwd(param.get("password"));
					if(act.uiOperatType == RegeditAct.type_forgetpwd){
						Intent intent = new Intent(act, LoginAct.class);
						startActivity(intent);
						act.finish();
					}else{
						//注册成功进入首页
						Intent intent = new Intent(act, MainAct.class);
						// After registration this activity is not finished, unlike the reset and
						// failure paths.
						startActivity(intent);
					}
				} else {
					act.toast(br.msg);
					// A rejected request shows the server's message and returns to the login
					// screen.
					Intent intent = new Intent(act, LoginAct.class);
					startActivity(intent);
					act.finish();
				}
			}
		}
	}
}
