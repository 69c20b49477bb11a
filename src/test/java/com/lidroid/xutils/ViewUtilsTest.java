/*
 * Exercises annotation injection. ViewUtils.inject fills @ViewInject fields, inherited ones
 * included, from a view tree, leaves a field null when its id is absent from that tree, and wires
 * @OnClick and @OnItemClick methods. The second test checks that XBaseAdapter builds a holder only
 * for a new row and rebinds it when the row is reused.
 */
package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.XBaseAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.renlarex.wifi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
	/**
	 * init writes "position:text", so the test can tell which item a row is showing.
	 */
	static class TitleHolder implements XBaseAdapter.XHolder<String> {
		@ViewInject(R.id.txtTitle)
		TextView txtTitle;

		@Override
		public void init(String t, int position) {
			txtTitle.setText(position + ":" + t);
		}
	}

	/**
	 * Adds fields whose ids come from two different layouts, plus the event methods, so one
	 * instance can be injected twice against different trees.
	 */
	static class ClickHolder extends TitleHolder {
		/**
		 * This id is not in the item layout, so injection has to skip the field rather than fail.
		 */
		@ViewInject(R.id.webView)
		View notInLayout;
		@ViewInject(R.id.listView)
		ListView listView;
		View clicked;
		int itemClicked = -1;

		@OnClick(R.id.txtTitle)
		void onTitle(View v) {
			clicked = v;
		}

		@OnItemClick(R.id.listView)
		void onItem(AdapterView<?> parent, View view, int position, long id) {
			itemClicked = position;
		}
	}

	@Test
	public void superclassFieldsInjectedMissingIdsSkippedAndEventsReachTheirMethods() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		View row = inflater.inflate(R.layout.item_speaker, null);
		ClickHolder holder = new ClickHolder();
		// txtTitle is declared in the superclass; finding it set proves inherited fields are
		// scanned.
		ViewUtils.inject(holder, row);
		assertSame(row.findViewById(R.id.txtTitle), holder.txtTitle);
		assertNull(holder.notInLayout);
		holder.txtTitle.performClick();
		assertSame(holder.txtTitle, holder.clicked);

		View list = inflater.inflate(R.layout.act_speaker, null);
		// Reinjecting against the list layout sets listView and hooks its item clicks, so
		// performItemClick reaches onItem with position 2.
		ViewUtils.inject(holder, list);
		holder.listView.performItemClick(null, 2, 2);
		assertEquals(2, holder.itemClicked);
	}

	@Test
	public void rowHolderIsMadeOnceAndRebound() {
		List<TitleHolder> made = new ArrayList<>();
		// The factory records each holder it makes, which lets the test count how often the
		// adapter calls it.
		XBaseAdapter<String> adapter = new XBaseAdapter<>(RuntimeEnvironment.getApplication(), R.layout.item_speaker,
				v -> {
					TitleHolder holder = new TitleHolder();
					made.add(holder);
					return holder;
				});
		adapter.addAll(List.of("网络维护通知", "欢迎使用"));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		assertEquals("0:网络维护通知", made.get(0).txtTitle.getText().toString());
		// Passing the row back as convertView must return the same row and reuse its holder. The
		// holder count stays 1, and the text becomes "1:" plus the second item.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals(1, made.size());
		assertEquals("1:欢迎使用", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
	}
}
