/*
 * Shows one notice's title and content from the Serializable bean that createIntent stores under
 * the key bean; the activity handles no messages.
 */
package com.renlarex.wifi.view.speaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.SpeakerBean;
import com.lib.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 公告详情
 */
@ContentView(R.layout.act_speaker_infor)
public class SpeakerInforAct extends BaseActivity {
	@ViewInject(R.id.txtTitle)
	TextView txtTitle;
	@ViewInject(R.id.txtContent)
	TextView txtContent;

	/**
	 * Starting the screen through this method keeps the extra key the same as the one read in
	 * init.
	 */
	public static Intent createIntent(Context ctx, SpeakerBean bean) {
		Intent it = new Intent(ctx, SpeakerInforAct.class);
		it.putExtra("bean", bean);
		return it;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitle(R.string.small_horn);
		// A missing extra leaves both text views as inflated rather than failing.
		SpeakerBean bean = (SpeakerBean) getIntent().getSerializableExtra("bean");
		if (bean != null) {
			txtTitle.setText(bean.title);
			txtContent.setText(bean.content);
		}
	}

	@Override
	public void handler(Message msg) {

	}
}
