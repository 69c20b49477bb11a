/*
 * Runs the main screen: three fragment pages in a ViewPager, switched by swiping or by the bottom
 * radio buttons, plus a left drawer menu and a header that shows the user's profile. The header is
 * always drawn from AppCache. Profile requests are started in init and refeshUserInfo, each
 * keeping the id returned by AsyTask. handler matches replies by that id, copies the profile into
 * AppCache and redraws the header. A broadcast receiver is registered in init and unregistered in
 * onDestroy. onResume shows a contact dialog once for certain cached error codes.
 */
package com.renlarex.wifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.FactoryBean;
import com.renlarex.wifi.bean.PersonBean;
import com.renlarex.wifi.bean.PersonResult;
import com.renlarex.wifi.utils.Utils;
import com.renlarex.wifi.view.set.PersonInforAct;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;
import com.lib.AppCache;
import com.lib.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

@ContentView(R.layout.act_main)
public class MainAct extends BaseActivity {

	/**
	 * These view fields are bound from the act_main layout by xUtils field injection rather than
	 * by findViewById calls.
	 */
	@ViewInject(R.id.drawerlayout)
	DrawerLayout drawerlayout;
	@ViewInject(R.id.menusLayout)
	ListView menusLayout;
	@ViewInject(R.id.userSex)
	ImageView userSex;
	@ViewInject(R.id.userType)
	TextView userType;
	@ViewInject(R.id.userName)
	TextView userName;
	@ViewInject(R.id.userWords)
	TextView userWords;// 个性签名
	@ViewInject(R.id.userWordsLayout)
	RelativeLayout userWordsLayout;
	@ViewInject(R.id.userPicLayout)
	RelativeLayout userPicLayout;
	@ViewInject(R.id.versionText)
	TextView versionText;

	@ViewInject(R.id.pager)
	ViewPager viewPager;

	/**
	 * The tab button names do not follow page order: rb1 selects page 0, rb0 selects page 1 and
	 * rb5 selects page 2.
	 */
	@ViewInject(R.id.rb0)
	RadioButton rb0;
	@ViewInject(R.id.rb1)
	RadioButton rb1;
	@ViewInject(R.id.rb5)
	RadioButton rb5;

	@ViewInject(R.id.rbBtmLayout)
	RadioGroup rbBtmLayout;

	/**
	 * Each tab has a normal icon and a red icon; the red one marks the selected tab. All six get
	 * their bounds set in init because setCompoundDrawables draws using the existing bounds.
	 */
	Drawable btn_hall;
	Drawable btn_hall_red;
	Drawable btn_play;
	Drawable btn_play_red;
	Drawable btn_wifi;
	Drawable btn_wifi_red;
	
	/**
	 * Holds the profile and factory data from the latest successful reply; assigned only in
	 * handler.
	 */
	protected PersonBean personBean;
	protected FactoryBean factoryBean;
	
	/**
	 * Stores one class and argument bundle per page and builds a new fragment from them whenever
	 * the pager asks for a page, so the pager can drop a page's fragment and recreate it later.
	 */
	static class TabsAdapter extends FragmentStatePagerAdapter {
		private final Context mContext;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		public TabsAdapter( Context ctx, FragmentManager fm) {
			super(fm);
			mContext = ctx;
		}

		/**
		 * The order of calls sets the page index. All pages are added before the adapter is handed
		 * to the pager in init.
		 */
		public void add(Class<?> _class, Bundle _args) {
			mTabs.add(new TabInfo(_class, _args));
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions below getCount are valid; any other index makes the list lookup
			// throw.
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}
	}

	TabsAdapter adapter;
	/**
	 * Obtained once when the activity object is created and reused by onResume for the error code
	 * and message.
	 */
	AppCache cache = AppCache.get();

	@Override
	protected void init(Bundle savedInstanceState) {
		setHomeAsUpIndicator(R.drawable.leftbar_btn);
		setTitle(getString(R.string.index));
		
		// 获取图片
		Resources res = getResources();
		btn_hall = res.getDrawable(R.drawable.btn_hall);
		btn_hall_red = res.getDrawable(R.drawable.btn_hall_red);
		btn_play = res.getDrawable(R.drawable.btn_play);
		btn_play_red = res.getDrawable(R.drawable.btn_play_red);
		btn_wifi = res.getDrawable(R.drawable.btn_wifi);
		btn_wifi_red = res.getDrawable(R.drawable.btn_wifi_red);
		// 调用setCompoundDrawables时，必须要进行原始边界的设置，不然不显示图片
		btn_hall.setBounds(0, 0, btn_hall.getMinimumWidth(), btn_hall.getMinimumHeight());
		btn_hall_red.setBounds(0, 0, btn_hall_red.getMinimumWidth(), btn_hall_red.getMinimumHeight());
		btn_play.setBounds(0, 0, btn_play.getMinimumWidth(), btn_play.getMinimumHeight());
		btn_play_red.setBounds(0, 0, btn_play_red.getMinimumWidth(), btn_play_red.getMinimumHeight());
		btn_wifi.setBounds(0, 0, btn_wifi.getMinimumWidth(), btn_wifi.getMinimumHeight());
		btn_wifi_red.setBounds(0, 0, btn_wifi_red.getMinimumWidth(), btn_wifi_red.getMinimumHeight());
		
		// The receiver listens for a custom action string; onDestroy unregisters it, so the two
		// calls stay paired.
		mNotificationReceiver = new NotificationReceiver();
		this.registerReceiver(mNotificationReceiver, new IntentFilter("android.action.renlarex.refeshUserInfo"));
		

		// Fills the drawer list; SlideMenuHelper expects its context to be this activity.
		new SlideMenuHelper(this, menusLayout).init();

		// Page order: WifiFra is 0, IndexFra is 1, HomeFra is 2.
		adapter = new TabsAdapter(this, getSupportFragmentManager());
		adapter.add(WifiFra.class, null);
		adapter.add(IndexFra.class, null);
		adapter.add(HomeFra.class, null);
		viewPager.setAdapter(adapter);
		// Restyles the tabs when the user swipes. For example, position 1 turns rb0 red with
		// btn_play_red and sets rb1 and rb5 to black with their normal icons.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0){
					setTitle(getString(R.string.connect));
					rb1.setTextColor(getResources().getColor(R.color.red));
					rb0.setTextColor(getResources().getColor(R.color.black));
					rb5.setTextColor(getResources().getColor(R.color.black));
					rb1.setCompoundDrawables(null,btn_wifi_red,null, null);
					rb0.setCompoundDrawables(null,btn_play,null, null);
					rb5.setCompoundDrawables(null,btn_hall,null, null);
				} else if (position == 1){
					setTitle(getString(R.string.index));
					rb0.setTextColor(getResources().getColor(R.color.red));
					rb1.setTextColor(getResources().getColor(R.color.black));
					rb5.setTextColor(getResources().getColor(R.color.black));
					rb1.setCompoundDrawables(null,btn_wifi,null, null);
					rb0.setCompoundDrawables(null,btn_play_red,null, null);
					rb5.setCompoundDrawables(null,btn_hall,null, null);
				} else {
					setTitle(getString(R.string.home));
					rb5.setTextColor(getResources().getColor(R.color.red));
					rb1.setTextColor(getResources().getColor(R.color.black));
					rb0.setTextColor(getResources().getColor(R.color.black));
					rb1.setCompoundDrawables(null,btn_wifi,null, null);
					rb0.setCompoundDrawables(null,btn_play,null, null);
					rb5.setCompoundDrawables(null,btn_hall_red,null, null);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The styling for page 0 is applied directly below, so the first screen looks right
		// whether or not the listener fires for this call.
		viewPager.setCurrentItem(0);
		setTitle(getString(R.string.connect));
		rb1.setTextColor(getResources().getColor(R.color.red));
		rb0.setTextColor(getResources().getColor(R.color.black));
		rb5.setTextColor(getResources().getColor(R.color.black));
		rb1.setCompoundDrawables(null,btn_wifi_red,null, null);
		rb0.setCompoundDrawables(null,btn_play,null, null);
		rb5.setCompoundDrawables(null,btn_hall,null, null);
		
		// An int extra "from" equal to 1 opens AuthorizeAct on top and passes the same value on to
		// it.
		if (getIntent().getIntExtra("from", 0) == 1)
			startActivity(new Intent(this, AuthorizeAct.class).putExtra("from", 1));
		// The returned request id is kept in get_userinfo so handler can tell this reply apart
		// from a refresh reply.
		get_userinfo = AsyTask.build("http://203.0.113.10/account/garden/index!info.htm").put("id", AppCache.get().getUserId()).setClass(PersonResult.class).start();
		
	}

	/**
	 * Reads only from AppCache, not from personBean, so it can show cached values before any reply
	 * arrives.
	 */
	private void updateUserInfo(){
		userName.setText(AppCache.get().getNickname());

		// A sex value of "x" shows the boy icon and any other non-empty value shows the girl icon.
		// A null or empty value leaves the icon as it was.
		if(!TextUtils.isEmpty(AppCache.get().getSex()))
		if(AppCache.get().getSex().equals("x")){
			userSex.setImageResource(R.drawable.boy_icon);
		} else {
			userSex.setImageResource(R.drawable.girl_icon);
		}
		// The marriage label follows the same pattern: "true" shows married, any other non-empty
		// value shows unmarried, and empty leaves the text unchanged.
		if(!TextUtils.isEmpty(AppCache.get().getMarrage())){
		if(AppCache.get().getMarrage().equals("true")){
			userType.setText("已婚");
		} else {
			userType.setText("未婚");
		}
		}
		userWords.setText(AppCache.get().getSignature());
		
		versionText.setText(Utils.getVersion(this));
	}
	
	
	/**
	 * Request ids; both are 0 until their requests start. The refresh id is checked first, and
	 * both branches do the same update.
	 */
	int get_userinfo, refash_info;
	@Override
	public void handler(Message msg) {
		
		if(refash_info == msg.what){
			
			// The instanceof test also rejects null, and it skips messages that carry other
			// payloads.
			if(msg.obj !=null && msg.obj instanceof PersonResult){				
				PersonResult res = (PersonResult)msg.obj;	             
				if(res.success){
					personBean = res.info;
					factoryBean = res.factory;

					// The cache must be written before updateUserInfo is called, because that
					// method reads the cache.
					AppCache.get().SetFullName(personBean.fullName);
					AppCache.get().SetTel(personBean.tel);
					AppCache.get().SetSex(personBean.sex);
					AppCache.get().SetNickname(personBean.nickname);
					AppCache.get().SetMarrage(personBean.marrage);
					AppCache.get().SetSignature(personBean.signature);
					
					updateUserInfo();
				}
			}
		} else if(get_userinfo == msg.what){
			
			if(msg.obj !=null && msg.obj instanceof PersonResult){			
				PersonResult res = (PersonResult)msg.obj;	             
				if(res.success){
					personBean = res.info;
					factoryBean = res.factory;

					AppCache.get().SetFullName(personBean.fullName);
					AppCache.get().SetTel(personBean.tel);
					AppCache.get().SetSex(personBean.sex);
					AppCache.get().SetNickname(personBean.nickname);
					AppCache.get().SetMarrage(personBean.marrage);
					AppCache.get().SetSignature(personBean.signature);
					
					updateUserInfo();
				}
			}
		}
	}

	/**
	 * All three tab buttons share this handler, which dispatches on the clicked view's id.
	 */
	@OnClick({R.id.rb0, R.id.rb1, R.id.rb5})
	public void onCheckChange(View buttonView){
		onChanged(buttonView.getId());
	}
	
	/**
	 * Jumps to the page without smooth scrolling and restyles the tabs to match. Any id other than
	 * the three tab ids does nothing.
	 */
	public void onChanged(int checkedId){
		if (checkedId == R.id.rb0) {
        	setTitle(getString(R.string.index));
        	viewPager.setCurrentItem(1, false);
        	rb5.setTextColor(getResources().getColor(R.color.black));
			rb1.setTextColor(getResources().getColor(R.color.black));
			rb0.setTextColor(getResources().getColor(R.color.red));
			rb1.setCompoundDrawables(null,btn_wifi,null, null);
			rb0.setCompoundDrawables(null,btn_play_red,null, null);
			rb5.setCompoundDrawables(null,btn_hall,null, null);
        } else if (checkedId == R.id.rb1) {
        	setTitle(getString(R.string.connect));
        	viewPager.setCurrentItem(0, false);
        	rb5.setTextColor(getResources().getColor(R.color.black));
			rb1.setTextColor(getResources().getColor(R.color.red));
			rb0.setTextColor(getResources().getColor(R.color.black));
			rb1.setCompoundDrawables(null,btn_wifi_red,null, null);
			rb0.setCompoundDrawables(null,btn_play,null, null);
			rb5.setCompoundDrawables(null,btn_hall,null, null);
        } else if(checkedId == R.id.rb5) {
        	setTitle(getString(R.string.home));
        	viewPager.setCurrentItem(2, false);
        	rb5.setTextColor(getResources().getColor(R.color.red));
			rb1.setTextColor(getResources().getColor(R.color.black));
			rb0.setTextColor(getResources().getColor(R.color.black));
			rb1.setCompoundDrawables(null,btn_wifi,null, null);
			rb0.setCompoundDrawables(null,btn_play,null, null);
			rb5.setCompoundDrawables(null,btn_hall_red,null, null);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current page index under the key "index" in the saved state.
		outState.putInt("index", viewPager.getCurrentItem());
	}
	
	/**
	 * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 2000 ms. For example, a press at t=10000 is more than
		// 2000 after 0, so it shows the toast and is consumed. A press at 11500 differs by 1500
		// and goes to the default handling. A press at 13000 differs by 3000, so the hint shows
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& System.currentTimeMillis() - mExitTime > 2000) {
			mExitTime = System.currentTimeMillis();
			toast("再按一次退出程序");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is the indicator set in init.
		if (item.getItemId() == android.R.id.home) {
			// Toggles the left drawer from the home/up icon set in init.
			if (drawerlayout.isDrawerOpen(Gravity.LEFT))
				drawerlayout.closeDrawer(Gravity.LEFT);
			else
				drawerlayout.openDrawer(Gravity.LEFT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where init never ran to the point of creating the
		// receiver.
		if(mNotificationReceiver!=null){
			unregisterReceiver(mNotificationReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Codes 6, 8 and 9 each show the dialog once; the cached code is then set to 0 so later
		// resumes don't show it again.
		int errorCode = cache.getInt("errorCode");
		System.out.println("---->"+errorCode);
		String errorMsg = cache.getString("errorMsg");
		// 对错误码 6、8、9 弹出一次联系提示框，然后清除错误码
		if(errorCode == 6 || errorCode == 8 || errorCode == 9){
			showContactDialog(errorCode, errorMsg);
			cache.putInt("errorCode", 0);
		} 
	}

	/**
	 * Redraws right away from the cached values, then starts a new request. Its id goes into
	 * refash_info, whose reply handler matches first.
	 */
	@Override
	public void refeshUserInfo() {
		updateUserInfo();

		refash_info = AsyTask.build("http://203.0.113.10/account/garden/index!info.htm").put("id", AppCache.get().getUserId()).setClass(PersonResult.class).start();
	}
	
	NotificationReceiver mNotificationReceiver;
	
	@OnClick({R.id.userPicLayout, R.id.userWordsLayout})
	public void click(View v){
		// Both the picture area and the signature area open the current user's profile screen.
		if (v.getId() == R.id.userPicLayout || v.getId() == R.id.userWordsLayout ){
			startActivity (PersonInforAct.createIntent(MainAct.this,AppCache.get().getUserId(),"个人资料"));
		}
	}
	
	/**
	 * Builds a titleless dialog that an outside touch can't dismiss. Back closes it and shows a
	 * notice. The action button opens YiFenTuanAct with the error type and is shown only for types
	 * 6 and 9, so type 8 shows only the message.
	 */
	public void showContactDialog(final int type, String errorMsg) {
		final Dialog builder = new Dialog(this, R.style.PromptDialogStyle);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.dialog_contact_tip);

		builder.setCanceledOnTouchOutside(false);	
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							Utils.show(MainAct.this,"认证失败，并关闭提示框 ");
							return true;
						} else {
							return false; // 默认返回 false
						}
					}
				});
		// Lookups must come after setContentView, because the views only exist once the layout is
		// inflated into the dialog.
		TextView text = (TextView) builder.findViewById(R.id.txtError);
		
		text.setText(errorMsg);
		
		final Button payBtn = (Button) builder.findViewById(R.id.chongzhiBtn);
		
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				
		    	Intent it = new Intent(MainAct.this, YiFenTuanAct.class);
		    	it.putExtra("type", type);
		    	startActivity(it);
			}
		});
		
		if(type == 6 || type == 9){
			payBtn.setVisibility(View.VISIBLE);
		} else {
			payBtn.setVisibility(View.GONE);
		}
		
		builder.show();
	}

}
