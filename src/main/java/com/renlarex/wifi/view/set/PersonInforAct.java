/*
 * Shows and edits the signed-in user's profile. init loads the profile through AsyTask, and the
 * reply reaches handler under the what_init request number, where it fills personBean and
 * factoryBean. Text rows open PersonEditAct and the tag row opens PersonLabelAct; those screens
 * write into the beans here, as do the sex, love and birthday dialogs, and each one sets isSave.
 * When isSave is set, finish uploads every field in one request and delays the real close until
 * handler receives the what_save reply, which updates AppCache and sends a refresh broadcast.
 */
package com.renlarex.wifi.view.set;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.FactoryBean;
import com.renlarex.wifi.bean.PersonBean;
import com.renlarex.wifi.bean.PersonResult;
import com.renlarex.wifi.bean.Resulst;
import com.renlarex.wifi.widget.TextItemView;
import com.lib.AppCache;
import com.lib.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

@ContentView(R.layout.act_personinfor)
public class PersonInforAct extends BaseActivity {
	/**
	 * Set in init so PersonEditAct and PersonLabelAct can write into this instance, since they
	 * reach the screen only through this field.
	 */
	public static PersonInforAct personAct = null;

	public static Intent createIntent(Context ctx, String id, String title) {
		Intent it = new Intent(ctx, PersonInforAct.class);
		it.putExtra("id", id);
		it.putExtra("title", title);
		return it;
	}

	@ViewInject(R.id.imgAvator)
	ImageView imgAvator;
	@ViewInject(R.id.indclueNickName)
	TextItemView indclueNickName;
	@ViewInject(R.id.indclueName)
	TextItemView indclueName;
	@ViewInject(R.id.indclueSex)
	TextItemView indclueSex;
	@ViewInject(R.id.indclueLove)
	TextItemView indclueLove;
	@ViewInject(R.id.indclueBriday)
	TextItemView indclueBriday;
	@ViewInject(R.id.layoutTag)
	RelativeLayout layoutTag;
	@ViewInject(R.id.indclueSign)
	TextItemView indclueSign;
	@ViewInject(R.id.indclueArea)
	TextItemView indclueArea;
	@ViewInject(R.id.indcluePlant)
	TextItemView indcluePlant;
	@ViewInject(R.id.indclueDepartment)
	TextItemView indclueDepartment;
	@ViewInject(R.id.indcluePost)
	TextItemView indcluePost;
	@ViewInject(R.id.indclueWorkNo)
	TextItemView indclueWorkNo;
	@ViewInject(R.id.txlabel)
	TextView txlabel;
	/**
	 * Stays null until the load succeeds or an edit creates an empty bean. finish reads its fields
	 * directly, so each path that sets isSave also leaves it non-null, either itself or through
	 * refreshUI.
	 */
	protected PersonBean personBean;
	/**
	 * Starts as an empty bean and is replaced by the server's factory object when the load
	 * succeeds.
	 */
	protected FactoryBean factoryBean = new FactoryBean();
	String id;
	/**
	 * Request numbers returned by AsyTask.start; handler compares them with msg.what to tell the
	 * load reply from the save reply.
	 */
	int what_save;
	int what_init;
	/**
	 * Set by any edit, and it decides whether finish uploads or simply closes.
	 */
	protected boolean isSave = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent it = getIntent();
		String title = it.getStringExtra("title");
		setTitle(title);
		id = it.getStringExtra("id");
		// The id extra read above is replaced by the cached user id, so the load, the tag request
		// and the save all use the signed-in user.
		id = AppCache.get().getUserId();
		personAct = this;
		// Each tag is a row label; onclick also uses it as the edit screen's title and, prefixed
		// with 请输入, as its hint.
		indclueNickName.setTextTag("昵称");
		indclueName.setTextTag("姓名");
		indclueSex.setTextTag("性别");
		indclueLove.setTextTag("恋爱状态");
		indclueBriday.setTextTag("生日");
		indclueSign.setTextTag("签名");
		indcluePlant.setTextTag("所在工厂");
		indclueArea.setTextTag("所在地区");
		indclueDepartment.setTextTag("所在部门");
		indcluePost.setTextTag("所在职务");
		indclueWorkNo.setTextTag("工号");
		// The progress dialog is dismissed in handler when the what_init reply arrives.
		showProgDialog();
		what_init = AsyTask
				.build("http://203.0.113.10/account/garden/index!info.htm")
				.put("id", id).setClass(PersonResult.class).start();
	}

	@OnClick(R.id.imgAvator)
	public void onAvator(View v) {
	}

	@OnClick({ R.id.indclueNickName, R.id.indclueName, R.id.indclueArea,
			R.id.indclueDepartment, R.id.indcluePlant, R.id.indclueWorkNo,
			R.id.indclueSign, R.id.indcluePost })
	public void onclick(TextItemView v) {
		// For example, the nickname row gives the title 昵称 and the hint 请输入昵称, and v.getId() tells
		// PersonEditAct which field to fill.
		String hint = "请输入" + v.getTextTag();
		String title = v.getTextTag();
		startActivity(PersonEditAct.newIntent(PersonInforAct.this, hint, title,
				v.getTextContent(), v.getId()));
	}

	@OnClick(R.id.indclueSex)
	public void selectSex(View v) {
		final Dialog builder = new Dialog(PersonInforAct.this,
				R.style.PromptDialogStyle);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.dialog_sex);

		RadioGroup rgLayout = (RadioGroup) builder
				.findViewById(R.id.dialog);

		rgLayout.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (personBean == null)
					personBean = new PersonBean();
				// Sex is stored as "x" for 男 and "y" for 女, and refreshUI shows any value other
				// than "x" as 女. The dialog closes after any check change.
				if (checkedId == R.id.Male) {
					indclueSex.setTextContent("男");
					personBean.sex = "x";
					isSave = true;
				} else if (checkedId == R.id.Female) {
					personBean.sex = "y";
					indclueSex.setTextContent("女");
					isSave = true;
				}
				builder.dismiss();
			}
		});

		builder.show();

	}

	@OnClick(R.id.indclueLove)
	public void selectLove(View v) {
		final Dialog builder = new Dialog(PersonInforAct.this,
				R.style.PromptDialogStyle);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.dialog_love);

		RadioGroup rgLayout = (RadioGroup) builder
				.findViewById(R.id.dialog);

		rgLayout.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (personBean == null)
					personBean = new PersonBean();
				// Marital state is stored as the strings "true" and "false", and refreshUI shows
				// 已婚 only for "true".
				if (checkedId == R.id.unmarried) {
					indclueLove.setTextContent("未婚");
					personBean.marrage = "false";
					isSave = true;
				} else if (checkedId == R.id.married) {
					personBean.marrage = "true";
					indclueLove.setTextContent("已婚");
					isSave = true;
				}
				builder.dismiss();
			}
		});

		builder.show();

	}

	DatePickerDialog dateDialog;

	@OnClick(R.id.indclueBriday)
	public void selectBriday(View v) {
		// The picker opens on today's year, month and day.
		Calendar calendar = Calendar.getInstance();
		dateDialog = new DatePickerDialog(PersonInforAct.this,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, hence the +1. monthOfYear 2 with
						// dayOfMonth 5 in year Y gives "Y-3-5", with no zero padding, for both the
						// row and the bean.
						indclueBriday.setTextContent(new StringBuilder()
								.append(year).append("-")
								.append((monthOfYear + 1))
								.append("-").append(dayOfMonth).toString());
						if (personBean == null)
							personBean = new PersonBean();
						personBean.birthday = new StringBuilder().append(year)
								.append("-").append((monthOfYear + 1))
								.append("-").append(dayOfMonth).toString();
						isSave = true;
						dateDialog.dismiss();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dateDialog.show();

	}

	@OnClick(R.id.layoutTag)
	public void onSign(View v) {
		String label = "";
		// Passes the current comma-separated tags and the user id; PersonLabelAct writes its
		// result back into factoryBean.label.
		if (factoryBean != null)
			label = factoryBean.label;
		startActivity(PersonLabelAct.createIntent(PersonInforAct.this, label, id));
	}

	/**
	 * With no personBean, this only creates an empty one and leaves the rows untouched. Otherwise
	 * it copies both beans into the rows.
	 */
	public void refreshUI() {
		if (personBean == null)
			personBean = new PersonBean();
		else {
			indclueNickName.setTextContent(personBean.nickname);
			indclueName.setTextContent(personBean.fullName);
			indclueSex.setTextContent("x".equals(personBean.sex) ? "男" : "女");
			indclueLove
					.setTextContent("true".equals(personBean.marrage) ? "已婚"
							: "未婚");
			// Only a birthday that contains a space is shown, cut to the part before the first
			// space. A value without a space, such as one built by selectBriday, leaves the row
			// text as it is.
			if (!TextUtils.isEmpty(personBean.birthday)
					&& personBean.birthday.indexOf(' ') != -1)
				indclueBriday.setTextContent(personBean.birthday.split(" ")[0]);
			if (TextUtils.isEmpty(factoryBean.label)) {
				txlabel.setVisibility(View.GONE);
			} else {
				txlabel.setVisibility(View.VISIBLE);
				// Comma-separated tags are shown with two spaces between them, so "a,b" is
				// displayed as "a  b".
				if (factoryBean.label.indexOf(',') != -1) {
					txlabel.setText(factoryBean.label.replace(",", "  "));
				} else {
					txlabel.setText(factoryBean.label);
				}
			}
			indclueSign.setTextContent(personBean.signature);
			indclueArea.setTextContent(personBean.address);
			indcluePlant.setTextContent(factoryBean.factoryName);
			indclueDepartment.setTextContent(factoryBean.department);
			indcluePost.setTextContent(factoryBean.duty);
			indclueWorkNo.setTextContent(factoryBean.workNo);
		}
	}

	@Override
	public void finish() {
		// The close is delayed here: the upload starts now, and super.finish runs only from
		// handler once the what_save reply arrives.
		if (isSave) {
			// 保存数据
			showProgDialog();
			HashMap<String, String> param = new HashMap<String, String>();
			// id is the cached user id that init assigned.
			param.put("memberId", id);
			param.put("fullName", personBean.fullName);
			param.put("nickname", personBean.nickname);
			param.put("marrage", personBean.marrage);
			param.put("tel", personBean.tel);
			param.put("address", personBean.address);
			param.put("img", personBean.img);
			param.put("sex", personBean.sex);
			param.put("birthday", personBean.birthday);
			param.put("factoryName", factoryBean.factoryName);
			param.put("signature", personBean.signature);
			param.put("department", factoryBean.department);
			param.put("duty", factoryBean.duty);
			param.put("workNo", factoryBean.workNo);
			param.put("label", factoryBean.label);
			what_save = AsyTask
					.build("http://203.0.113.10/account/garden/index!update.htm")
					.putAll(param).setClass(Resulst.class).start();
		} else {
			super.finish();
		}
	}

	@Override
	public void handler(Message msg) {
		if (msg.what == what_init) {
			disProgDialog();
			// If the reply is missing or reports failure, the beans and rows keep whatever state
			// they already had.
			if (msg.obj != null && msg.obj instanceof PersonResult) {
				PersonResult res = (PersonResult) msg.obj;
				if (res.success) {
					personBean = res.info;
					factoryBean = res.factory;
					refreshUI();
				}
			}
		} else if (msg.what == what_save) {
			// The dialog is dismissed and the activity closes whether or not the save succeeded.
			// Only a successful reply updates the cached fields and sends the refresh broadcast.
			Resulst result = msg.obj instanceof Resulst ? (Resulst) msg.obj : null;
			if (result != null && result.success) {
				AppCache cache=AppCache.get();
				cache.SetFullName(personBean.fullName);
				cache.SetSex(personBean.sex);
				cache.SetMarrage(personBean.marrage);
				cache.SetSignature(personBean.signature);
				sendBroadcast(new Intent("android.action.renlarex.refeshUserInfo"));
			}
			disProgDialog();
			super.finish();
		}
	}
}
