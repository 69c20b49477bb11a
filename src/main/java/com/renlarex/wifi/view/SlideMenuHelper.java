/*
 * Builds the left drawer menu for the main screen. init fills five labels from string resources
 * and attaches an adapter whose row holder sets each row's icon and click action by position. The
 * label order and the position cases must stay in step. The rows open the profile screen, the
 * speaker screen and two web pages, and the last row switches account, which casts the context to
 * MainAct and so needs that activity as its context.
 */
package com.renlarex.wifi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.renlarex.wifi.view.login.LoginAct;
import com.renlarex.wifi.view.set.PersonInforAct;
import com.renlarex.wifi.view.speaker.SpeakerAct;
import com.lib.AppCache;
import com.lib.XBaseAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.apache.cordova.CordovaWebViewAct;

public class SlideMenuHelper {
	private Context ctx;
	private Resources res;

	ListView menusLayout;

	/**
	 * The index of each label is the position its row's switch case handles.
	 */
	ArrayList<String> menus = new ArrayList<String>();
	XBaseAdapter<String> menuAdapter;
	
	public SlideMenuHelper(Context ctx, ListView menuLayout) {
		this.ctx = ctx;
		this.menusLayout = menuLayout;
		res=ctx.getResources();
	}
	
	
	
	/**
	 * Meant to be called once; a second call would append the five labels again.
	 */
	public void init() {
		menus.add(res.getString(R.string.my_information));
		menus.add(res.getString(R.string.small_horn));		
		menus.add(res.getString(R.string.common_problem));
		menus.add(res.getString(R.string.contact_us));
		menus.add(res.getString(R.string.switch_account));
		
		menuAdapter = new XBaseAdapter<String>(ctx,
				R.layout.item_left_menu_list,
				new XBaseAdapter.XFactory<String>() {
					@Override
					public XBaseAdapter.XHolder<String> getTag(View v) {
						// The annotated fields bind the row's name and icon views by id.
						return new XBaseAdapter.XHolder<String>() {
							@ViewInject(R.id.menu_name)
							TextView menu_name;
							@ViewInject(R.id.menu_pic)
							ImageView imageView;
							@Override
							public void init(String t, int position) {
								menu_name.setText(t);
								
								// Listeners go on the label text view, so only a tap on the text
								// starts the action, not a tap anywhere on the row.
								switch (position) {
								case 0:
									imageView.setImageResource(R.drawable.my_icon);
									menu_name .setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ctx.startActivity (PersonInforAct.createIntent(ctx,AppCache.get().getUserId(),"个人资料"));
											
										}
									});
									break;								
								case 1:
									imageView.setImageResource(R.drawable.trumpet_icon);
									menu_name.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ctx.startActivity(new Intent(ctx,SpeakerAct.class));
										}
									});
									break;
								case 2:
									imageView.setImageResource(R.drawable.question_icon);
									menu_name.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The web screen uses the row's label text as its
											// title.
											ctx.startActivity(CordovaWebViewAct.createIntent(ctx,menu_name.getText().toString(),"http://203.0.113.10/template/app/help.html"));
										}
									});
									break;
								case 3:
									imageView.setImageResource(R.drawable.relation_icon);
									menu_name.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ctx.startActivity(CordovaWebViewAct.createIntent(ctx,menu_name.getText().toString(),"http://203.0.113.10/template/app/contact.html"));
										}
									});	
									break;
								case 4:
									imageView.setImageResource(R.drawable.switch_icon);
									menu_name.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Asks for confirmation first. Confirming clears
											// AppCache, opens LoginAct and finishes the main
											// activity, which throws if ctx is not a MainAct.
											// Cancel has no listener and just closes the dialog.
											new AlertDialog.Builder(ctx)
											.setTitle("提示框")
											.setMessage("确认切换账户？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													AppCache.get().clear();
													Intent switchAccountIntent = new Intent();
													switchAccountIntent.setClass(ctx, LoginAct.class);
													ctx.startActivity(switchAccountIntent);
													((MainAct)ctx).finish();
												}
											}).setNegativeButton("取消", null).show();
											
										}
									});	
									break;
								default:
									break;
								}
								
							}
						};
					}
				});
		// The list gets its adapter first; the labels are added to the adapter afterwards.
		menusLayout.setAdapter(menuAdapter);
		menuAdapter.addAll(menus);
	}

		
	
}
