/*
 * Login form. It checks the phone number and password, sends them through AsyTask, and handles the
 * reply in handler, which matches replies by the request id kept in what. On success, handler
 * copies the returned profile into AppCache and picks the next screen from the reply's error code.
 * The register and forgot-password buttons open RegeditAct in the matching mode.
 */
package com.renlarex.wifi.view.login;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.LoginResult;
import com.renlarex.wifi.utils.Utils;
import com.renlarex.wifi.view.MainAct;
import com.renlarex.wifi.view.regedit.RegeditAct;
import com.lib.AppCache;
import com.lib.BaseFragment;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

@ContentView(R.layout.fra_login)
public class LoginFra extends BaseFragment{

	static String TAG = "LoginActFra";
	@ViewInject(R.id.etUser)
	EditText etUser;
	@ViewInject(R.id.etPwd)
	EditText etPwd;

	LoginAct act;
	HashMap<String, String> param;
	//异步请求的id
	int what;

	@Override
	protected void init(View fragmentView) {
		act = (LoginAct) getActivity();
	}

	@OnClick(R.id.btnNext)
	public void login(View v){
		String p1 = etUser.getText().toString();
		String p2 = etPwd.getText().toString();
		// The phone number is checked first; an empty or badly formed number stops here with a
		// toast, before the password is looked at.
		if(TextUtils.isEmpty(p1) || !Utils.isPhoneNo(p1)){
			act.toast("用户名不正确");
		}else{
			if(TextUtils.isEmpty(p2)){
				act.toast("密码不正确");
			}else{
				act.showProgDialog();
				param = new HashMap<String, String>();
				//用户登录的手机号
				param.put("username", p1);
				// The password goes out as the value Utils.getMD5Str gives for it, not as typed.
				param.put("password", Utils.getMD5Str(p2));
				
				// The id returned by start is kept so that handler ignores replies to other
				// requests.
				what = AsyTask.build("http://203.0.113.1/account/vip/login2.htm").putAll(param)
				.setClass(LoginResult.class)
				.start();
			}
		}
	}

	@OnClick({R.id.btnRegedit,R.id.btnForgetPwd})
	public void btnClick(View v){
		// Both buttons open RegeditAct; only the mode put in the intent differs.
		if(v.getId() == R.id.btnRegedit){
			startActivity(RegeditAct.newIntent(act, RegeditAct.type_regedit));
		}else if(v.getId() == R.id.btnForgetPwd){
			startActivity(RegeditAct.newIntent(act, RegeditAct.type_forgetpwd));
		}
	}

	public void handler(Message msg) {
		if(msg.what == what){
			// The progress dialog closes for any reply with this id; a null result closes it and
			// shows nothing else.
			act.disProgDialog();
			if(msg.obj != null){
				LoginResult br = (LoginResult) msg.obj;
				if(br.success){
					AppCache cache = AppCache.get();
					cache.setUserName(br.obj.username);
					cache.setUserPwd(br.obj.password);
					cache.setUserId(br.obj.memberId);

					cache.SetFullName(br.obj.fullName);
					cache.SetTel(br.obj.tel);
					cache.SetSex(br.obj.sex);
					cache.SetNickname(br.obj.nickname);
					cache.SetMarrage(br.obj.marrage);
					cache.SetSignature(br.obj.signature);
					cache.SetNewTask(br.newTask);

					// error 0 opens MainAct; 1 and 2 show a toast and open a new LoginAct; any
					// other value opens no screen.
					if(br.error == 0){
						//跳入到首页去
						startActivity(new Intent(act, MainAct.class));
					}else if(br.error == 1){
						//用户密码错误
						act.toast("密码不正确");
						startActivity(new Intent(act, LoginAct.class));
					}else if(br.error == 2){
						//用户名不存在
						act.toast("账户不存在");
						startActivity(new Intent(act, LoginAct.class));
					}
					// Runs for every successful reply, whatever the error code, so this activity
					// always closes after success.
					act.finish();
				}else{
					// A reply with success false leaves the user on this form with the server's
					// message.
					act.toast(br.msg);
				} 
			}
		}
	}
}
