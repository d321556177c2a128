/*
 * Invite page that shows a fixed promotional text followed by the link stored under OFF_LINE_URL.
 * The copy button puts that whole text on the clipboard.
 */
package com.google.android.alliance.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 拉人页
 */
public class LaRenActivity extends AllianceActivity {

	private TextView tvShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laren);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_copy_share).setOnClickListener(this);
		tvShare = (TextView) findViewById(R.id.tv_share);
		// When OFF_LINE_URL is absent, getString falls back to its default, so the text ends
		// without a link.
		tvShare.setText("我在这里转发广告到朋友圈赚零花钱，接单简单，收入可提现到支付宝。快用我的邀请链接注册，和我一起赚钱吧！"
				+ sp.getString("OFF_LINE_URL", ""));
	}

	/**
	 * android.content.ClipboardManager, used below, was added in API 11, which the NewApi lint
	 * check flags. The copied text is whatever tvShare shows, not rebuilt from preferences.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_copy_share:
			ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(tvShare.getText().toString());
			Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reports the page session to MobclickAgent; this call must stay paired with the one in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
