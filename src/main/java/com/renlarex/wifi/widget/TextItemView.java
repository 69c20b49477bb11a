/*
 * Row view that, once inflated from XML, fills itself with the item_preson layout. It exposes text
 * setters and getters for a tag label and a content label, plus the visibility of an arrow icon.
 */
package com.renlarex.wifi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.wifi.R;

public class TextItemView extends LinearLayout {

	private TextView txTag;
	private TextView txContent;
	private ImageView imgArrow;
	@SuppressLint("NewApi")
	public TextItemView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@SuppressLint("NewApi")
	public TextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TextItemView(Context context) {
		super(context);
	}

	public TextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// The child views and fields are set only here. onFinishInflate runs for XML inflation, so
		// a view built with new TextItemView(context) keeps null fields and its setters throw.
		inflate(getContext(), R.layout.item_preson, this);
		bindView();
	}
	private void bindView() {
		txTag= (TextView)findViewById(R.id.txTag);
		txContent =(TextView)findViewById(R.id.txtContent);
		imgArrow =(ImageView)findViewById(R.id.imgArrow);
	}
	public void setTextTag(String tag){
		txTag.setText(tag);
	}
	public String getTextTag(){
		return txTag.getText().toString();
	}
	public String getTextContent(){
		return txContent.getText().toString();
	}
	public void setTextContent(String content){
		txContent.setText(content);
	}
	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setShowArrow(int visilibe){
		imgArrow.setVisibility(visilibe);
	}
}
