/*
 * Shows an example image chosen by the intent extra ONE_OR_TWO. A value of 0 picks the lianxiren
 * drawable; any other value, including a missing extra read as -1, picks pengyouquan. Tapping
 * tv_finish closes the screen.
 */
package com.google.android.alliance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.R;

/**
 * 查看说明示例界面
 * */
public class LookExampleActivity extends AllianceActivity {

	private ImageView imgLook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_example);

		imgLook = (ImageView) findViewById(R.id.img_look);

		if (getIntent().getIntExtra("ONE_OR_TWO", -1) == 0) {
			imgLook.setBackgroundResource(R.drawable.lianxiren);
		} else {
			imgLook.setBackgroundResource(R.drawable.pengyouquan);
		}

		findViewById(R.id.tv_finish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
