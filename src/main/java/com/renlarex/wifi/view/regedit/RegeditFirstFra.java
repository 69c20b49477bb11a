/*
 * First step of the flow. It collects a phone number and the text of an image code, then hands
 * both to RegeditScenFra. The image is fetched in a background AsyncTask whenever the fragment
 * resumes or the refresh icon is tapped, and the icon spins until the load ends. On Next, the
 * inputs are checked in the order phone empty, phone format, code empty, and only the first check
 * that fails is reported.
 */
package com.renlarex.wifi.view.regedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renlarex.wifi.R;
import com.renlarex.wifi.utils.Utils;
import com.lib.BaseFragment;
import com.lib.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 注册+第一步界面
 * 
 */
@ContentView(R.layout.fra_regedit_first)
public class RegeditFirstFra extends BaseFragment {

	RegeditAct act;
	@ViewInject(R.id.btnNext)
	Button btnNext;
	@ViewInject(R.id.etPhone)
	EditText etPhone;
	@ViewInject(R.id.etCode)
	EditText etCode;
	@ViewInject(R.id.imbtnRefresh)
	ImageView imbtnRefresh;
	@ViewInject(R.id.imageVerfiy)
	ImageView imageVerfiy;
	
	/**
	 * Last values read from the form when Next was pressed.
	 */
	String num ="",vcode="";

	int what_imgVerfy;
	private Animation mRotateAnimation;
	//刷新图标旋转一个周期的时长(毫秒)
	static final int ROTATION_ANIMATION_DURATION = 1* 1200;
	static final Interpolator ANIMATION_INTERPOLATOR = new  LinearInterpolator();
	private void anim() {
		// The pivot is at half the icon's width and height, so it spins about its centre; INFINITE
		// with RESTART keeps repeating from 0 degrees until clearAnimation.
		mRotateAnimation =
	    new RotateAnimation(0f, 720f,
	        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
	    mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
	    mRotateAnimation.setRepeatCount(Animation.INFINITE);
	    mRotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	protected void init(View fragmentView) {
		act = (RegeditAct) getActivity();

		anim();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the field and loading a new image on each resume means that coming back from
		// step two with Back shows a fresh image and an empty code field.
		etCode.setText("");

		getImgCode();
	}

	@OnClick({ R.id.imbtnRefresh, R.id.btnNext })
	public void click(View v) {
		if (v.getId() == R.id.imbtnRefresh) {
			getImgCode();
		} else if (v.getId() == R.id.btnNext) {
			num = etPhone.getText().toString();
			if (TextUtils.isEmpty(num)) {
				etPhone.setError("手机号不能空!");
			}else{
				if(!Utils.isPhoneNo(num)){
					etPhone.setError("手机号格式不正确!");
				}else{
					vcode = etCode.getText().toString();
					if( TextUtils.isEmpty(vcode) ){
						act.toast("请输入验证码");
					}else{
						// The "phone" and "imgCode" keys must match the ones RegeditScenFra.init
						// reads.
						Bundle b=new Bundle();
						b.putString("phone", num);
						b.putString("imgCode", vcode);
						RegeditScenFra scendFra = new RegeditScenFra();
						scendFra.setArguments(b);
						act.switchContent(this,scendFra);
					}
				}
			}
			
		}
	}

	private void getImgCode(){
		imbtnRefresh.startAnimation(mRotateAnimation);
		// executeParallel uses the thread-pool executor instead of the serial one, so this fetch
		// is not queued behind other AsyncTasks.
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the main thread; a failed load (null) only stops the spin and leaves the
				// previous image in place.
				imbtnRefresh.clearAnimation();
				if (result != null)
					imageVerfiy.setImageBitmap(result);
			}

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				String url = "http://203.0.113.1/verifycode.htm";
				String mac = Utils.getMacAddres(act);
				// The query parameter is added only when Utils.getMacAddres returns a value.
				if (mac != null)
					url += "?mac=" + mac;
				Log.d("图片验证码:" + url);
				HttpURLConnection conn = null;
				InputStream is = null;
				Bitmap result = null;
				// --i >= 0 gives i = 2, 1, 0, so there are at most three attempts.
				int i = 3;
				while (--i >= 0) {
					try {
						result = null;
						URL uRL = new URL(url);
						conn = (HttpURLConnection) uRL.openConnection();
						conn.setRequestMethod("GET");
						is = conn.getInputStream();
						result = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						// continue still runs the finally block first, so the stream and
						// connection are closed before the next attempt.
						continue;
					} finally {
						if (is != null)
							try {
								is.close();
							} catch (IOException e) {
							}
						if (conn != null)
							try {
								conn.disconnect();
							} catch (Exception e2) {
							}
					}
					// Returns the first decoded bitmap; if decodeStream yields null, another
					// attempt follows.
					if (result != null)
						return result;
				}
				// Reached only after all three attempts fail.
				return null;
			}
		});
	}
	
	public void handler(Message msg) {
		
	}
}
