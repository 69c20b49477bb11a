/*
 * Opens the recharge web page with a title from resources, passing the launching intent's int
 * extra type as a query parameter, or 0 when the extra is absent.
 */
package com.renlarex.wifi.view.yifen;

import android.os.Bundle;

import com.renlarex.wifi.R;

import org.apache.cordova.CordovaWebViewAct;

/**
 * 充值页：服务器的充值网页，type 为打开时的错误码（6、8、9，没有时为 0）
 */
public class YiFenTuanAct extends CordovaWebViewAct {

	@Override
	protected void init(Bundle savedInstanceState) {
		show(getString(R.string.home_recharge), "http://203.0.113.10/template/app/yifentuan.html?type="
				+ getIntent().getIntExtra("type", 0));
	}
}
