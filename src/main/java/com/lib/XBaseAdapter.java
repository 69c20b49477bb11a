/*
 * List adapter over an internal ArrayList. For each new row it inflates layoutId, gets a holder
 * from the factory, injects the holder's annotated fields from the row view and stores the holder
 * as the row's tag. Recycled rows reuse that tag, and every getView call passes the current item
 * and position to the holder's init.
 */
package com.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用适配器：XFactory为每个新建的item创建XHolder，注入控件后保存为tag
 */
public class XBaseAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int layoutId;
	private final XFactory<T> factory;
	private final List<T> list = new ArrayList<T>();

	public XBaseAdapter(Context ctx, int layoutId, XFactory<T> factory) {
		this.inflater = LayoutInflater.from(ctx);
		this.layoutId = layoutId;
		this.factory = factory;
	}

	public void addAll(Collection<T> data) {
		if (data != null) {
			// Null input adds nothing but still notifies the list.
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id is not stable across clear and addAll.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XHolder<T> holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = factory.getTag(convertView);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			// The unchecked cast holds only while every row view comes from this adapter's own
			// inflate branch.
			holder = (XHolder<T>) convertView.getTag();
		}
		// 每次绑定都刷新数据
		holder.init(getItem(position), position);
		return convertView;
	}

	public interface XFactory<T> {
		XHolder<T> getTag(View v);
	}

	public interface XHolder<T> {
		void init(T t, int position);
	}
}
