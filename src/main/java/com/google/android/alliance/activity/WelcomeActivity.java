/*
 * Pre-login start screen whose only control opens LoginActivity and then finishes this screen, so
 * back from login does not return here.
 */
package com.google.android.alliance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 未登录时的欢迎页
 */
public class WelcomeActivity extends AllianceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Session reporting to MobclickAgent, kept paired between onResume and onPause.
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
