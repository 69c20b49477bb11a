/*
 * Second step of the flow. It asks the server to send an SMS code to the phone number from step
 * one, then checks the code the user types. The params map carries tel, the image code and mac
 * into the send request, and onNext swaps the image code for the SMS code. handler tells replies
 * apart by the ids kept in what (send requests) and checkCode (code check). A daily request count,
 * stored in AppCache as "date;count", limits the send requests, and a 60-second timer blocks
 * resending.
 */
package com.renlarex.wifi.view.regedit;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.Resulst;
import com.renlarex.wifi.utils.Utils;
import com.lib.AppCache;
import com.lib.BaseFragment;
import com.lib.FormatUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

/***
 * 第二步
 * 
 */
@ContentView(R.layout.fra_regedit_secon)
public class RegeditScenFra extends BaseFragment {
	RegeditAct act;
	@ViewInject(R.id.etPhone)
	EditText etPhone;
	@ViewInject(R.id.txGetSms)
	TextView txGetSms;

	// 重新发送短信验证码的倒计时(1分钟)
	private CountDownTimer cdownTimer;
	/**
	 * Keys are tel, code (first the image code, later the SMS code) and mac; onNext also adds
	 * username.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	String username = "";
	String smsCode = "";
	
	/**
	 * what and checkCode are AsyTask request ids; times is today's request count, loaded by isMax.
	 */
	int what, checkCode,times;
	
	@Override
	protected void init(View fragmentView) {
		act = (RegeditAct) getActivity();
		Bundle b=getArguments();//获取用来传递参数的bundle  
		if(b!=null){
			params.put("tel", b.getString("phone"));
			username = b.getString("phone");
			params.put("code", b.getString("imgCode"));
			params.put("mac", Utils.getMacAddres(act));
			
		}
		// In forgot-password mode the first request goes out without checking the count;
		// registration sends only while today's count is below 5.
		if(act.uiOperatType == RegeditAct.type_forgetpwd){
			times = isMax();
			what = AsyTask.create().setUrl("http://203.0.113.1/account/vip/pwdMsg.htm?")
					.putAll(params).setClass(Resulst.class).start();
			startCount();
		}else{
			times = isMax();
			if(times<5){
				what = AsyTask.create().setUrl("http://203.0.113.1/account/vip/code.htm?").putAll(params).setClass(Resulst.class).start();
				startCount();
			}else{
				act.toast("每天获取验证码次数为4次,超过4次数后暂停使用");
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		etPhone.setText("");
	}

	public void startCount() {
		if (cdownTimer == null) {
			// The timer is created once and reused; each start restarts the 60 s countdown with 1
			// s ticks.
			cdownTimer = new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division: with 42 900 ms left, the label shows 42.
					txGetSms.setText((millisUntilFinished / 1000) + "s重新发送");
				}

				@Override
				public void onFinish() {
					txGetSms.setClickable(true);
					txGetSms.setText("获取验证码");
				}
			};
		}
		// The resend label stays unclickable until onFinish runs.
		txGetSms.setClickable(false);
		cdownTimer.start();
	}

	public void cancelCount() {
		if (cdownTimer != null) {
			cdownTimer.cancel();
			// cancel does not call onFinish, so it is called by hand to restore the label and make
			// it clickable again.
			cdownTimer.onFinish();
		}
	}

	@Override
	public void handler(Message msg) {
		if (msg.what == what) {
			if (msg.obj != null && ((Resulst) msg.obj).success) {
				//保存获取验证码次数
				String curDate = FormatUtils.formatDate("yyyyMMdd", new Date(System.currentTimeMillis()));
				// Only successful requests are counted; after the third one today the stored value
				// is today's date followed by ";3".
				AppCache.get().putString("Key_sms_times", curDate+";"+(++times));
			} else {
				// A failed or empty reply ends the countdown, so the user can ask for a new code
				// at once.
				cancelCount();
				if (msg.obj != null) {
					Toast.makeText(act, ((Resulst) msg.obj).msg, Toast.LENGTH_LONG)
							.show();
				}
			}
		}else if(msg.what == checkCode){
			if(msg.obj != null && ((Resulst) msg.obj).success){
				RegeditThreeFra fra = new RegeditThreeFra();
				Bundle b=new Bundle();//实例化bundle  
				//用户注册的信息,注册的手机号码
				HashMap<String, String> p = new HashMap<String, String>();
				// The map for step three is built fresh: username is the phone number, and gwId
				// and mac come from AppCache rather than from params.
				p.put("username", params.get("tel"));
				p.put("code", smsCode);
				p.put("gwId", AppCache.get().getString("key_gwid"));
				p.put("mac", AppCache.get().getString("key_mac"));
				b.putSerializable("params", p);  
				fra.setArguments(b);
				cancelCount();
				act.switchContent(this, fra);
			}else{
				act.toast("短信验证码不正确");
			}
		}
	}
	
	/**
	 * Returns today's count, or 0 when nothing is stored, the value has no ';', or its date part
	 * is not today; a count that isn't a number also gives 0 through toInteger's default.
	 */
	public int isMax(){
		AppCache cache = AppCache.get();
		String curDate = FormatUtils.formatDate("yyyyMMdd", new Date(System.currentTimeMillis()));
		int limitTime = 0;
		String  preDate = cache.getString("Key_sms_times");
		if(!TextUtils.isEmpty(preDate) && preDate.indexOf(';')!=-1){
			String[] st = preDate.split(";");
			if(curDate.equals(st[0])){
				limitTime = FormatUtils.toInteger(st[1], 0);
			}
		}
		return limitTime;
	}

	@OnClick(R.id.txGetSms)
	public void getSms(View v){
		if(times<5){
			what = AsyTask.create().setUrl(act.uiOperatType == RegeditAct.type_forgetpwd
					? "http://203.0.113.1/account/vip/pwdMsg.htm?" : "http://203.0.113.1/account/vip/code.htm?")
					.putAll(params).setClass(Resulst.class).start();
			startCount();
		}else{
			act.toast("每天获取验证码次数为4次,超过4次数后暂停使用");
		}
	}
	
	@OnClick(R.id.btnNext)
	public void onNext(View v) {
		smsCode = etPhone.getText().toString();
		if (TextUtils.isEmpty(smsCode)) {
			act.toast("验证码不能为空！");
		} else {
			//验证短信验证码
			params.put("username", username);
			// The image code is replaced by the SMS code, so the check request carries tel,
			// username, mac and the SMS code.
			params.remove("code");
			//短信验证码
			params.put("code", smsCode);
			if(act.uiOperatType == RegeditAct.type_forgetpwd){
				checkCode = AsyTask.create().setUrl("http://203.0.113.1/account/vip/pwdValiCode.htm?").putAll(params).setClass(Resulst.class).start();
			}else{
				checkCode = AsyTask.create().setUrl("http://203.0.113.1/account/vip/regValiCode.htm?").putAll(params).setClass(Resulst.class).start();
			}
		}
	}
}
