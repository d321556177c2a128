/*
 * Shows the image stored at the path in the UPLOAD_FILEPATH extra and rotates it 90 degrees on
 * each tap. On upload it writes the current bitmap back over that same file as JPEG and returns
 * the path with RESULT_OK. The bitmap field always holds the latest rotated version, so each
 * rotation builds on the last one and the upload saves whatever orientation is showing. Back
 * returns RESULT_CANCELED and leaves the file untouched.
 */
package com.google.android.alliance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.R;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;

/**
 * 上传前旋转图片
 */
public class ImageFactoryActivity extends AllianceActivity {

	private ImageView imgRotate;

	private Bitmap bitmap;

	private String uploadFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		uploadFilePath = getIntent().getStringExtra("UPLOAD_FILEPATH");
		bitmap = BitmapFactory.decodeFile(uploadFilePath);
		imgRotate = (ImageView) findViewById(R.id.img_rotate);
		imgRotate.setImageBitmap(bitmap);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_roate).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_roate:
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// createBitmap with the rotation matrix returns a new bitmap with width and height
			// swapped, so a 480x800 image becomes 800x480. Four taps bring it back to the starting
			// orientation.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			imgRotate.setImageBitmap(bitmap);
			break;
		case R.id.btn_upload:
			// The file is overwritten in place, so the caller reads the rotated image back from
			// the path it passed in. If writing fails, the break in the catch leaves the activity
			// open and sets no result.
			try (FileOutputStream fos = new FileOutputStream(uploadFilePath)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
				Toast.makeText(this, "非常抱歉，图片保存失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("UPLOAD_FILEPATH", uploadFilePath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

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
