/*
 * Hosts the three-step flow for registration and password recovery. newIntent records the mode in
 * the "type" extra. init reads that extra into uiOperatType, which each step fragment checks to
 * choose labels and endpoints, then places RegeditFirstFra. switchContent moves from one step to
 * the next and pushes each move onto the back stack.
 */
package com.renlarex.wifi.view.regedit;

import android.content.Context;
import android.content.Intent;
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

@ContentView(R.layout.act_regedit)
public class RegeditAct extends BaseActivity{

	@ViewInject(R.id.txtTip)
	TextView txtTip;
	
	/**
	 * Mode values passed in the "type" extra; the code only ever tests for equality with these
	 * two.
	 */
	public static final int type_regedit = 0x0a1;
	public static final int type_forgetpwd = 0x0a2;
	
	protected int uiOperatType;
	BaseFragment mContent;
	FragmentManager fm;

	public static Intent newIntent(Context ctx,int uiType){
		Intent it = new Intent(ctx, RegeditAct.class);
		it.putExtra("type", uiType);
		return it;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// A missing extra falls back to registration mode.
		uiOperatType = getIntent().getIntExtra("type", type_regedit);
		setTitle(uiOperatType == type_forgetpwd?"找回密码":"注册");
		// The tip line shows only in registration mode.
		txtTip.setVisibility(uiOperatType==type_regedit?View.VISIBLE:View.GONE);
		
		//放置第一个fragment
		fm = this.getSupportFragmentManager();
		RegeditFirstFra firstFra = new RegeditFirstFra();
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
		// mContent starts null, so the first call always switches; asking again for the current
		// target is ignored.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.addToBackStack(null);
			// A new step fragment is added under its simple class name, while one already added is
			// only shown again. commitAllowingStateLoss lets the commit go through even after the
			// activity state has been saved.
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
