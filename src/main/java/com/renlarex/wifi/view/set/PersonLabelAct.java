/*
 * Lets the user choose up to three tags from a list the server returns. init splits the incoming
 * comma-separated label into the vList set and starts the list request, and handler fills the
 * adapter from the reply. getTag builds a holder for each cell that colours the cell by whether
 * vList holds its title. Saving joins the set back into a comma-separated string in
 * PersonInforAct's factoryBean.label, marks that screen for saving, refreshes it and closes.
 */
package com.renlarex.wifi.view.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.LabelResult;
import com.renlarex.wifi.bean.LabelResult.LabelBean;
import com.renlarex.wifi.widget.MyGridView;
import com.lib.BaseActivity;
import com.lib.XBaseAdapter;
import com.lib.XBaseAdapter.XFactory;
import com.lib.XBaseAdapter.XHolder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import org.apache.http.util.TextUtils;

@ContentView(R.layout.act_preson_label)
public class PersonLabelAct extends BaseActivity implements
		XFactory<LabelResult.LabelBean> {
	@ViewInject(R.id.gridView)
	MyGridView gridView;
	/**
	 * Cell views come from tv_item through getTag, because this activity acts as the adapter's
	 * XFactory.
	 */
	XBaseAdapter<LabelResult.LabelBean> adapter;
	String label = "";
	String id;

	public static Intent createIntent(Context ctx, String label, String id) {
		Intent it = new Intent(ctx, PersonLabelAct.class);
		it.putExtra("label", label);
		it.putExtra("id", id);
		return it;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitle("标签修改");
		Intent it = getIntent();
		label = it.getStringExtra("label");
		id = it.getStringExtra("id");
		// Chosen titles are kept in a set, so each tag counts once toward the limit of three; the
		// set's iteration order decides the order of the saved string.
		vList = new HashSet<String>();
		if (!TextUtils.isEmpty(label)) {
			// For example, "a,b" gives {a, b}, and a label without a comma becomes a single entry.
			if (label.indexOf(',') != -1) {
				String[] labels = label.split(",");
				for (String str : labels)
					vList.add(str);
			} else
				vList.add(label);
		}
		adapter = new XBaseAdapter<LabelResult.LabelBean>(this,
				R.layout.tv_item, this);
		gridView.setAdapter(adapter);
		what = AsyTask
				.build("http://203.0.113.10/account/garden/index!lables.htm")
				.put("sid", id).setClass(LabelResult.class).start();
	}

	@OnItemClick(R.id.gridView)
	public void onItem(AdapterView<?> parent, View view, int position, long id) {
		LabelBean bean = (LabelBean) parent.getAdapter().getItem(position);
		if (bean != null) {
			// Tapping a chosen tag removes it. A new tag is added only while fewer than three are
			// chosen; otherwise a toast appears. notifyDataSetChanged then redraws the cell
			// colours.
			if (vList.contains(bean.title)) {
				vList.remove(bean.title);
			} else {
				if (vList.size() < 3)
					vList.add(bean.title);
				else
					toast("标签最多3个");
			}
			adapter.notifyDataSetChanged();
		}
	}

	private HashSet<String> vList;
	private int what;

	@SuppressWarnings("unused")
	public int randrom() {
		int icon = R.drawable.orange_icon;
		int res = new Random().nextInt(4);
		switch (res) {
		case 0:
			icon = R.drawable.yellow_icon;
			break;
		case 1:
			icon = R.drawable.green_icon;
			break;
		case 2:
		case 3:
			break;
		case 4:
			icon= R.drawable.pink_icon;
			break;
		default:
			icon = R.drawable.blue_icon;
			break;
		}
		return icon;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(Menu.NONE, 2,
				Menu.NONE, "保存\n\n").setVisible(true);
		MenuCompat.setShowAsAction(menuItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			// The tags are joined with a trailing comma that is then cut off, so {a, b} becomes
			// "a,b," and then "a,b". An empty set stays "", and the isEmpty check keeps substring
			// from running on it.
			label = "";
			for (String str : vList) {
				label += str + ",";
			}
			if (!TextUtils.isEmpty(label)) {
				label = label.substring(0, label.length() - 1);
			}
			// Written straight into PersonInforAct's static instance; refreshUI there creates
			// personBean if it is null and shows the new tags.
			PersonInforAct.personAct.factoryBean.label=label;
			PersonInforAct.personAct.isSave = true;
			PersonInforAct.personAct.refreshUI();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handler(Message msg) {
		if (msg.what == what) {
			if (msg.obj != null && msg.obj instanceof LabelResult) {
				LabelResult res = (LabelResult) msg.obj;
				ArrayList<LabelBean> list = res.rows;
				// The whole grid is replaced by the rows of the reply.
				adapter.clear();
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public XHolder<LabelResult.LabelBean> getTag(View v) {
		return new XHolder<LabelResult.LabelBean>() {
			@ViewInject(R.id.text1)
			TextView item;

			@Override
			public void init(LabelBean t, int position) {
				// Chosen tags get the red background and all others the green one.
				if (vList.contains(t.title)) {
					item.setBackgroundResource(R.drawable.red);
				} else
					item.setBackgroundResource(R.drawable.green);
				item.setText(t.title);
			}
		};
	}
}
