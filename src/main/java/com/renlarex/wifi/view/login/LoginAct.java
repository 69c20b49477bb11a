/*
 * Hosts the phone-number login screen. init places a LoginFra in the container, and switchContent
 * swaps fragments, adding each swap to the back stack. It reuses the registration layout, with the
 * tip text hidden and the back view turned off.
 */
package com.renlarex.wifi.view.login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.lib.BaseActivity;
import com.lib.BaseFragment;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/***
* 帐号登录界面
*/
@ContentView(R.layout.act_regedit)
public class LoginAct extends BaseActivity{

	@ViewInject(R.id.txtTip)
	TextView txtTip;

	BaseFragment mContent;
	FragmentManager fm;
	@Override
	protected void init(Bundle savedInstanceState) {
		txtTip.setVisibility(View.GONE);
		setDisplayBackView(false);
		setTitle("登录");

		//放置第一个fragment
		fm = this.getSupportFragmentManager();
		// replace rather than add, so any fragment already in the container is removed before the
		// login form goes in.
		LoginFra firstFra = new LoginFra();
		FragmentTransaction t = fm.beginTransaction();
		t.replace(R.id.containerLayout, firstFra,"firstFra");
		t.show(firstFra);
		t.commitAllowingStateLoss();
	}
	
	/***
	* 切画面
	* @param from
	* @param to
	*/
	protected void switchContent(BaseFragment from,BaseFragment to) {
		// mContent starts null, so the first switch always runs; asking for the fragment already
		// shown does nothing.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = fm.beginTransaction();
			// Each switch joins the back stack, so Back undoes the hide and add and shows the
			// previous fragment again.
			transaction.addToBackStack(null);
			if (!to.isAdded()) {
				transaction.hide(from)
				.add(R.id.containerLayout, to,to.getClass().getSimpleName())
				.commitAllowingStateLoss();
			} else {
				transaction.hide(from).show(to).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void handler(Message msg) {
		
	}
}
