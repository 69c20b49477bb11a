/*
 * Edits one text field of the profile shown by PersonInforAct. The caller passes a hint, a title,
 * the current text and the view id of the row being edited. On save, the new text goes into the
 * bean field that this id selects on PersonInforAct's static instance. That screen is then marked
 * for saving and redrawn, and this one closes. Nothing is sent to a server here, because the
 * upload happens when PersonInforAct finishes.
 */
package com.renlarex.wifi.view.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.PersonBean;
import com.lib.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.util.TextUtils;

@ContentView(R.layout.act_edit_person)
public class PersonEditAct extends BaseActivity {
	@ViewInject(R.id.editText)
	EditText editText;
	/**
	 * The text the screen opened with, kept so a save can tell whether anything changed.
	 */
	String content;
	/**
	 * The hint is also the toast message when the user tries to save an empty field.
	 */
	String hint;
	/**
	 * View id of the PersonInforAct row being edited, which picks the target field on save; it
	 * defaults to 0 when the extra is absent.
	 */
	int id;

	/**
	 * If id is not one of the row ids handled in onOptionsItemSelected, a save changes no field
	 * but still marks the profile as changed.
	 */
	public static Intent newIntent(Context ctx, String hint, String title,
			String content, int id) {
		Intent it = new Intent();
		it.putExtra("hint", hint);
		it.putExtra("title", title);
		it.putExtra("content", content);
		it.putExtra("id", id);
		it.setClass(ctx, PersonEditAct.class);
		return it;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent it = getIntent();
		String title = it.getStringExtra("title");
		setTitle(title);
		content = it.getStringExtra("content");
		hint = it.getStringExtra("hint");
		editText.setHint(hint);
		editText.setText(content);
		id = it.getIntExtra("id", 0);
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the only id that onOptionsItemSelected handles, and SHOW_AS_ACTION_ALWAYS
		// keeps the item visible in the action bar.
		MenuItem menuItem = menu.add(Menu.NONE, 2,
				Menu.NONE, "保存\n\n").setVisible(true);
		MenuCompat.setShowAsAction(menuItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			String text = editText.getText().toString();
			if (TextUtils.isEmpty(text)) {
				// 非空判断
				toast(hint);
			} else {
				// For example, if content was "Tom" and the user saves "Tom" again, the screen
				// just closes and isSave is left as it was.
				if (text.equals(content)) {
					// 内容没有修改
					finish();
				} else {
					// Writes straight into the live PersonInforAct through its static reference,
					// so that screen must still exist.
					if (PersonInforAct.personAct.personBean == null) {
						// Created so the person fields assigned below have a bean to land in.
						PersonInforAct.personAct.personBean = new PersonBean();
					}
					switch (id) {
					// Plant, department, post and work number go into factoryBean, and the other
					// rows go into personBean.
					case R.id.indclueNickName:
						PersonInforAct.personAct.personBean.nickname = text;
						break;
					case R.id.indclueName:
						PersonInforAct.personAct.personBean.fullName = text;
						break;
					case R.id.indclueSign:
						PersonInforAct.personAct.personBean.signature = text;
						break;
					case R.id.indcluePlant:
						PersonInforAct.personAct.factoryBean.factoryName = text;
						break;
					case R.id.indclueArea:
						PersonInforAct.personAct.personBean.address = text;
						break;
					case R.id.indclueDepartment:
						PersonInforAct.personAct.factoryBean.department = text;
						break;
					case R.id.indcluePost:
						PersonInforAct.personAct.factoryBean.duty = text;
						break;
					case R.id.indclueWorkNo:
						PersonInforAct.personAct.factoryBean.workNo = text;
						break;
					}
					// isSave makes PersonInforAct.finish upload the profile instead of closing at
					// once, and refreshUI copies the updated beans back into its rows.
					PersonInforAct.personAct.isSave = true;
					PersonInforAct.personAct.refreshUI();
					finish();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This screen starts no AsyTask request, so incoming messages are ignored.
	 */
	@Override
	public void handler(Message msg) {

	}
}
