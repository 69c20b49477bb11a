/*
 * Shows the notice list. init builds an adapter whose holder fills a title view, shows a progress
 * dialog, and starts an AsyTask whose id is kept in what. handler ignores messages with any other
 * id; for its own reply it replaces the adapter contents with the returned rows or shows an error
 * toast. Tapping a row opens SpeakerInforAct with that notice.
 */
package com.renlarex.wifi.view.speaker;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.SpeakerBean;
import com.renlarex.wifi.bean.SpeakerResult;
import com.lib.AppCache;
import com.lib.BaseActivity;
import com.lib.XBaseAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/**
 * 小喇叭：公告列表
 */
@ContentView(R.layout.act_speaker)
public class SpeakerAct extends BaseActivity {
	@ViewInject(R.id.listView)
	ListView listView;

	XBaseAdapter<SpeakerBean> adapter;
	int what;

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitle(R.string.small_horn);
		adapter = new XBaseAdapter<SpeakerBean>(this, R.layout.item_speaker, new XBaseAdapter.XFactory<SpeakerBean>() {
			@Override
			public XBaseAdapter.XHolder<SpeakerBean> getTag(View v) {
				// txtTitle is filled by XBaseAdapter injecting this anonymous holder against the
				// row view before init is called.
				return new XBaseAdapter.XHolder<SpeakerBean>() {
					@ViewInject(R.id.txtTitle)
					TextView txtTitle;

					@Override
					public void init(SpeakerBean t, int position) {
						txtTitle.setText(t.title);
					}
				};
			}
		});
		listView.setAdapter(adapter);
		showProgDialog();
		what = AsyTask.build("http://203.0.113.10/account/ybr/notice!history.htm")
				.put("gwId", AppCache.get().getString("key_gwid"))
				.setClass(SpeakerResult.class).start();
	}

	@OnItemClick(R.id.listView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(SpeakerInforAct.createIntent(this, adapter.getItem(position)));
	}

	@Override
	public void handler(Message msg) {
		if (msg.what == what) {
			disProgDialog();
			SpeakerResult result = (SpeakerResult) msg.obj;
			if (result != null && result.rows != null) {
				// Clearing first means a repeated load replaces the rows rather than appending to
				// them.
				adapter.clear();
				adapter.addAll(result.rows);
			} else {
				toast("服务接口异常");
			}
		}
	}
}
