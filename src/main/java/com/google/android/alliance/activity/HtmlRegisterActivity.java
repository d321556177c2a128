/*
 * A profile-completion screen that gathers a friend count, up to three industry and three
 * occupation tags, two spinner choices and two uploaded screenshots, then posts them to the server
 * as one form. Each screenshot goes through a pick, scale, edit and upload chain: a click records
 * the active slot in UOLOAD_WIDGET, the gallery result is resolved to a file path, scaled by
 * matrixBitmap, saved to a fixed uploadimg.jpg, handed to ImageFactoryActivity, and the file it
 * returns is Base64-encoded and posted by UploadImgTask. A successful upload stores the returned
 * URL as that slot's ImageView tag, which judgementParams later requires and commitProfile sends.
 * Checkbox listeners, spinners and upload callbacks all write shared fields that the commit path
 * reads, and the back key is swallowed, so in this class the screen closes only through finish()
 * after a successful commit.
 */
package com.google.android.alliance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.response.UploadResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlRegisterActivity extends AllianceActivity{
	private TextView tvPhonenumber;
	private TextView tvWxname;
	private TextView tvAge;
	private TextView tvSex;
	private TextView tvFriendsCount;
	private CheckBox hyOne,hyTwo,hyThree,hyFour,hyFive,hySix,hySeven;
	private CheckBox hyEight,hyNine,hyTen,hyEleven,hyTwelve,hyThirteen,hyFourteen;
	private CheckBox hyFifteen,hySixteen,hySeventeen,hyEighteen,hyNineteen,hyTwenty;
	private CheckBox zyOne,zyTwo,zyThree,zyFour,zyFive,zySix,zySeven;
	private CheckBox zyEight,zyNine,zyTen,zyEleven,zyTwelve;
	private ImageView uploadOne;
	private ImageView uploadTwo;
	private TextView tvLookOne;
	private TextView tvLookTwo;
	/**
	 * Path of the scaled copy saved while handling request 1, or null when saving failed; the
	 * upload success handlers decode this same path for the thumbnail, so the file must still
	 * exist when the server answers.
	 */
	private String uploadFilePath = null;
	/**
	 * Slot for the next upload result: 1 is the ImageView sent as friend_pic, 2 the one sent as
	 * message_pic. It is set in onClick before the picker opens and read only when the upload
	 * reply arrives, so the URL goes to whichever slot was clicked last.
	 */
	private int UOLOAD_WIDGET = 1;
	/**
	 * One progress dialog shared by the commit and every upload path; each request replaces it
	 * with a new non-cancelable dialog, and the callbacks dismiss whatever the field holds at that
	 * moment.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Selection count that the industry checkbox listeners compare against the limit of three;
	 * hyTags holds the checked boxes' tag strings in the order they were checked.
	 */
	private int HY_TOTAL_COUNT = 0;
	private ArrayList<String> hyTags = new ArrayList<String>();
	/**
	 * Same pair for the occupation group, kept apart so each group has its own limit of three.
	 */
	private int ZY_TOTAL_COUNT = 0;
	private ArrayList<String> zyTags = new ArrayList<String>();
	private ArrayAdapter<CharSequence> sendAdapter;
	private Spinner sendSpinner;
	private ArrayAdapter<CharSequence> reciverAdapter;
	private Spinner reciverSpinner;
	/**
	 * Spinner choices stored as 1-based strings, so position 0 becomes "1"; they stay null until a
	 * selection listener runs, and judgementParams rejects null or empty values.
	 */
	private String message_num = null;
	private String message_count = null;
	/**
	 * Comma-joined forms of hyTags and zyTags, rebuilt by judgementParams on each commit and read
	 * by commitProfile's getParams.
	 */
	private String hyTag = null;
	private String zyTag = null;
	/**
	 * Writes NEW_OR_WEB as false with a synchronous commit before building the UI, then wires the
	 * views. initView needs the layout from setContentView, and initUploadView and initCommit
	 * register this activity as the click listener so their clicks reach onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_register);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("NEW_OR_WEB", false);
		editor.commit();
		initView();
		initHangYeTags();
		initZhiYeTags();
		initSpinner();
		initUploadView();
		initCommit();
	}

	
	/**
	 * Fills the phone label from the stored USER_PHONE preference (empty string when absent) and
	 * the name, age and sex labels from the WX_NAME, AGE and SEX intent extras. A missing extra
	 * gives null, which TextView shows as empty text. tvFriendsCount is only looked up here; its
	 * text is read at commit time.
	 */
	private void initView(){
		tvPhonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		tvPhonenumber.setText(sp.getString("USER_PHONE", ""));
		tvWxname = (TextView) findViewById(R.id.tv_wxname);
		tvWxname.setText(getIntent().getStringExtra("WX_NAME"));
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvAge.setText(getIntent().getStringExtra("AGE"));
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvSex.setText(getIntent().getStringExtra("SEX"));
		tvFriendsCount = (TextView) findViewById(R.id.tv_friends_count);
	}
	
	
	/**
	 * Dispatches clicks from the views registered in initUploadView and initCommit. An upload
	 * click records its slot before chosePic because the slot is only consulted when the upload
	 * reply arrives. An example click opens LookExampleActivity with ONE_OR_TWO set to 0 or 1. The
	 * commit button runs the validation chain.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.upload_one:
			UOLOAD_WIDGET = 1;
			chosePic();
			break;
		case R.id.tv_look_one:
			Intent oneIntent = new Intent(HtmlRegisterActivity.this,LookExampleActivity.class);
			oneIntent.putExtra("ONE_OR_TWO", 0);
			startActivity(oneIntent);
			break;
		case R.id.upload_two:
			UOLOAD_WIDGET = 2;
			chosePic();
			break;
		case R.id.tv_look_two:
			Intent twoIntent = new Intent(HtmlRegisterActivity.this,LookExampleActivity.class);
			twoIntent.putExtra("ONE_OR_TWO", 1);
			startActivity(twoIntent);
			break;
		case R.id.btn_commit:
			judgementParams();
			break;
		}
	}
	
	
	private void initCommit(){
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}
	
	
	/**
	 * Checks the fields in form order and returns at the first missing one with a toast, so only
	 * one problem is reported per tap. Each tag list is joined with commas as it passes, e.g.
	 * hyTags ["a","b","c"] gives hyTag "a,b,c". commitProfile is reached only when all seven
	 * checks pass.
	 */
	private void judgementParams(){
		if(tvFriendsCount.getText().toString() == null || "".equals(tvFriendsCount.getText().toString())){
			Toast.makeText(HtmlRegisterActivity.this, "好友数量不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(hyTags.size() == 0){
			Toast.makeText(HtmlRegisterActivity.this, "行业标签还未选择", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Index 0 assigns rather than appends, which drops the string left by an earlier tap;
			// every later index adds a comma and the next tag, so three tags give two commas.
			for (int i = 0; i < hyTags.size(); i++) {
				if(i == 0){
					hyTag = hyTags.get(i);
				}else{
					hyTag = hyTag + "," + hyTags.get(i);
				}
			}
		}
		if(zyTags.size() == 0){
			Toast.makeText(HtmlRegisterActivity.this, "职业标签还未选择", Toast.LENGTH_SHORT).show();
			return;
		}else{
			for (int i = 0; i < zyTags.size(); i++) {
				if(i == 0){
					zyTag = zyTags.get(i);
				}else{
					zyTag = zyTag + "," + zyTags.get(i);
				}
			}
		}
		// Both spinner values must be set before the screenshots are checked; an empty string is
		// treated the same as null.
		if(message_num == null || "".equals(message_num)){
			Toast.makeText(HtmlRegisterActivity.this, "24小时你发朋友圈的次数还未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(message_count == null || "".equals(message_count)){
			Toast.makeText(HtmlRegisterActivity.this, "一天内朋友圈数量还未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		// A slot's tag is set only by an upload success handler and holds the server URL, so a
		// null or empty tag means that screenshot was never uploaded.
		if(uploadOne.getTag() == null || "".equals(uploadOne.getTag().toString())){
			Toast.makeText(HtmlRegisterActivity.this, "朋友圈数量截图还未上传", Toast.LENGTH_SHORT).show();
			return;
		}
		if(uploadTwo.getTag() == null || "".equals(uploadTwo.getTag().toString())){
			Toast.makeText(HtmlRegisterActivity.this, "你自己发的朋友圈截图还未上传", Toast.LENGTH_SHORT).show();
			return;
		}
		commitProfile();
	}
	
	
	/**
	 * Binds twenty industry checkboxes, each given the same listener body. The value recorded is
	 * the checkbox's own tag from the layout, so every box must carry a non-null tag or
	 * getTag().toString() throws a NullPointerException.
	 */
	private void initHangYeTags(){
		hyOne = (CheckBox) findViewById(R.id.hy_one);
		hyOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking a box while three are already recorded unchecks it again and shows the
				// three-item limit toast instead of recording it; otherwise the count rises and
				// the tag is appended. Unchecking lowers the count and removes the first equal
				// string from hyTags.
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyTwo = (CheckBox) findViewById(R.id.hy_two);
		hyTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyThree = (CheckBox) findViewById(R.id.hy_three);
		hyThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyFour = (CheckBox) findViewById(R.id.hy_four);
		hyFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyFive = (CheckBox) findViewById(R.id.hy_five);
		hyFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hySix = (CheckBox) findViewById(R.id.hy_six);
		hySix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hySeven = (CheckBox) findViewById(R.id.hy_seven);
		hySeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyEight = (CheckBox) findViewById(R.id.hy_eight);
		hyEight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyNine = (CheckBox) findViewById(R.id.hy_nine);
		hyNine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyTen = (CheckBox) findViewById(R.id.hy_ten);
		hyTen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyEleven = (CheckBox) findViewById(R.id.hy_eleven);
		hyEleven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyTwelve = (CheckBox) findViewById(R.id.hy_twelve);
		hyTwelve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyThirteen = (CheckBox) findViewById(R.id.hy_thirteen);
		hyThirteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyFourteen = (CheckBox) findViewById(R.id.hy_fourteen);
		hyFourteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyFifteen = (CheckBox) findViewById(R.id.hy_fifteen);
		hyFifteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hySixteen = (CheckBox) findViewById(R.id.hy_sixteen);
		hySixteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hySeventeen = (CheckBox) findViewById(R.id.hy_seventeen);
		hySeventeen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyEighteen = (CheckBox) findViewById(R.id.hy_eighteen);
		hyEighteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyNineteen = (CheckBox) findViewById(R.id.hy_nineteen);
		hyNineteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		hyTwenty = (CheckBox) findViewById(R.id.hy_twenty);
		hyTwenty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(HY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						HY_TOTAL_COUNT = HY_TOTAL_COUNT + 1;
						hyTags.add(buttonView.getTag().toString());
					}
				}else{
					HY_TOTAL_COUNT = HY_TOTAL_COUNT - 1;
					hyTags.remove(buttonView.getTag().toString());
				}
			}
		});
	}
	
	
	/**
	 * Binds twelve occupation checkboxes with the same cap-at-three listener as the industry
	 * group, counting in ZY_TOTAL_COUNT and collecting tags in zyTags.
	 */
	private void initZhiYeTags(){
		zyOne = (CheckBox) findViewById(R.id.zy_one);
		zyOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same branch logic as the industry listeners: a fourth check is reverted with a
				// toast, an uncheck removes the tag by string equality.
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyTwo = (CheckBox) findViewById(R.id.zy_two);
		zyTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyThree = (CheckBox) findViewById(R.id.zy_three);
		zyThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyFour = (CheckBox) findViewById(R.id.zy_four);
		zyFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyFive = (CheckBox) findViewById(R.id.zy_five);
		zyFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zySix = (CheckBox) findViewById(R.id.zy_six);
		zySix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zySeven = (CheckBox) findViewById(R.id.zy_seven);
		zySeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyEight = (CheckBox) findViewById(R.id.zy_eight);
		zyEight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyNine = (CheckBox) findViewById(R.id.zy_nine);
		zyNine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyTen = (CheckBox) findViewById(R.id.zy_ten);
		zyTen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyEleven = (CheckBox) findViewById(R.id.zy_eleven);
		zyEleven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
		zyTwelve = (CheckBox) findViewById(R.id.zy_twelve);
		zyTwelve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(ZY_TOTAL_COUNT == 3){
						buttonView.setChecked(false);
						Toast.makeText(HtmlRegisterActivity.this, "您已选择3项，最多选择3项！", Toast.LENGTH_SHORT).show();
					}else{
						ZY_TOTAL_COUNT = ZY_TOTAL_COUNT + 1;
						zyTags.add(buttonView.getTag().toString());
					}
				}else{
					ZY_TOTAL_COUNT = ZY_TOTAL_COUNT - 1;
					zyTags.remove(buttonView.getTag().toString());
				}
			}
		});
	}
	
	
	/**
	 * Both spinners load their entries from array resources and keep only the chosen position plus
	 * one as a string. The server therefore receives numbers, not the displayed text: picking the
	 * third entry of send_item stores "3" in message_num.
	 */
	private void initSpinner(){
		sendSpinner = (Spinner)findViewById(R.id.send_spinner);
		sendSpinner.setPrompt("请选择");
		sendAdapter = ArrayAdapter.createFromResource(this, R.array.send_item,
			android.R.layout.simple_spinner_item);
		sendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sendSpinner.setAdapter(sendAdapter);
		sendSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
	        @Override  
	        public void onItemSelected(AdapterView<?> parent, View view, int position,  
	                long id) {  
	        	// Position is 0-based, hence the +1 so the first entry is sent as "1".
	        	message_num = String.valueOf(position + 1);
	        }
			// With nothing selected, the earlier value is kept.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
		
		reciverSpinner = (Spinner)findViewById(R.id.reciver_spiner);
		reciverSpinner.setPrompt("请选择");
		reciverAdapter = ArrayAdapter.createFromResource(
				this, R.array.reciver_item,
				android.R.layout.simple_spinner_item);
		reciverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reciverSpinner.setAdapter(reciverAdapter);
		reciverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
	        @Override  
	        public void onItemSelected(AdapterView<?> parent, View view, int position,  
	                long id) {  
	        	// Same 1-based mapping for message_count.
	        	message_count = String.valueOf(position + 1);
	        }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
	}
	
	
	/**
	 * Registers this activity as the click listener for both upload slots and both example links,
	 * so all four are dispatched in onClick by view id.
	 */
	private void initUploadView(){
		uploadOne = (ImageView) findViewById(R.id.upload_one);
		uploadOne.setOnClickListener(this);
		uploadTwo = (ImageView) findViewById(R.id.upload_two);
		uploadTwo.setOnClickListener(this);
		tvLookOne = (TextView) findViewById(R.id.tv_look_one);
		tvLookOne.setOnClickListener(this);
		tvLookTwo = (TextView) findViewById(R.id.tv_look_two);
		tvLookTwo.setOnClickListener(this);
	}
	
	
	/**
	 * 提交资料
	 */
	private void commitProfile(){
		// Shows a blocking progress dialog, then queues a form POST on the application's shared
		// Volley queue. A body whose status is 0 counts as success: it writes IS_FINISH to
		// preferences and closes the screen. Any other status shows the server's msg text, and a
		// network error shows a timeout toast.
		dialog = new ProgressDialog(this);
		dialog.setMessage("提交资料...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue = AllianceApplication.getInstance().requestQueue;
		String JSONDateUrl = "https://app-server.example/Api/Member/profile.html";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, JSONDateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response="+response);
						// The dialog is dismissed before the body is parsed, so it closes on every
						// reply, successful or not.
						if (dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						BaseResponse baseResponse = AllianceTools.getJsonDataToBean(response, BaseResponse.class);
						if (baseResponse.getStatus() == 0) {
							Toast.makeText(HtmlRegisterActivity.this, "资料提交成功！",
									Toast.LENGTH_SHORT).show();
							// IS_FINISH is written synchronously with commit before finish()
							// closes the screen.
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("IS_FINISH", true);
							editor.commit();
							finish();
						} else{
							Toast.makeText(HtmlRegisterActivity.this, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						Toast.makeText(HtmlRegisterActivity.this, "连接服务器超时", Toast.LENGTH_SHORT)
							.show();
					}
				}) {
            // Volley calls getParams when it builds the request body, so the field and view values
            // are read at that time rather than when the request is created.
            @Override
            protected Map<String,String> getParams(){ 
            	Map<String,String> params = new HashMap<String,String>();
				params.put("token", token);
				params.put("member_id", member_id);
				params.put("friend_num", tvFriendsCount.getText().toString());
				params.put("imei", imei);
				params.put("hangye", hyTag);
				params.put("zhiye", zyTag);
				params.put("message_num", message_num);
				params.put("message_count", message_count);
				// judgementParams has already required both tags to be non-null and non-empty
				// before this request could be queued.
				params.put("friend_pic", uploadOne.getTag().toString());
				params.put("message_pic", uploadTwo.getTag().toString());
               return params; 
            } 
		};
		// Turns off Volley's response cache for this submission.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	
	
	/**
	 * 选择图片
	 */
	private void chosePic(){
		// Opens the system picker over external image media with request code 1, which
		// onActivityResult handles by scaling and saving the chosen file.
		Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(innerIntent,1);
	}
	
	
	/**
	 * 图片矩阵化
	 * @param bitmap
	 * @return
	 */
	public Bitmap matrixBitmap(Bitmap bitmap){
		// Picks a target box from the orientation (480x270 landscape, 480x854 portrait, 480x480
		// square), then applies one factor to both axes so the image fits without distortion. For
		// 1080x1920, 1080/480=2.25 is at least 1920/854≈2.248, so both scales become
		// 480/1080≈0.444 and the result is about 480x853. Smaller images are enlarged: 240x240
		// becomes 480x480. A null bitmap has no size bundle and is returned unchanged.
		float MAX_WIDTH = 0.0f;
		float MAX_HEIGHT = 0.0f;
		Bundle bundle = getBitmapWidthAndHeight(bitmap);
		if(bundle != null){
			int width = bundle.getInt("width");
			int height = bundle.getInt("height");
			if(width > height){
				MAX_WIDTH = 480;
				MAX_HEIGHT = 270;
			}else if(width < height){
				MAX_WIDTH = 480;
				MAX_HEIGHT = 854;
			}else if(width == height){
				MAX_WIDTH = 480;
				MAX_HEIGHT = 480;
			}
			
			float scaleWidth=MAX_WIDTH/width;
			float scaleHeight=MAX_HEIGHT/height;
			// The axis with the larger ratio to its box limit decides the factor, so that side
			// fills its limit and the other stays inside; for 1920x1080 both ratios are 4, giving
			// scale 0.25 and exactly 480x270.
			if(width/MAX_WIDTH>=height/MAX_HEIGHT){
				scaleWidth=MAX_WIDTH/width;
				scaleHeight=scaleWidth;
			}else{
				scaleHeight=MAX_HEIGHT/height;
				scaleWidth=scaleHeight;
			}
			if(scaleWidth != 0){
				Matrix matrix=new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
		}
		return bitmap;
	}
	
	
	/**
	 * 获取图片的宽高
	 * @param bitmap
	 * @return
	 */
	public static Bundle getBitmapWidthAndHeight(Bitmap bitmap){
	    // Packs width and height into a Bundle under "width" and "height", or returns null for a
	    // null bitmap, which matrixBitmap takes as the signal to skip scaling.
	    if(bitmap != null){
	        Bundle bundle = new Bundle();
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        bundle.putInt("width",width);
	        bundle.putInt("height",height);
	        return bundle;
	    }
	    return null;
	}
	
	
	/**
	 * Runs two steps of the upload chain and acts only on RESULT_OK; cancelled results fall
	 * through to super with no state change. Request 1 turns the picked image into a scaled JPEG,
	 * on external storage when mounted and otherwise in the cache directory, then passes its path
	 * to ImageFactoryActivity as UPLOAD_FILEPATH under request 2. Request 2 reads the path that
	 * activity returns, re-encodes it as JPEG at quality 100 and hands the Base64 text to
	 * UploadImgTask.
	 */
	@Override
	protected  void onActivityResult(int  requestCode,  int  resultCode,  Intent  intent)  {
		if (resultCode == RESULT_OK) {   
            switch (requestCode) {   
            case 1:
            	String filePath = afterChosePic(intent);
            	// afterChosePic returns null when the resolver gives no cursor, which this toast
            	// reports as an unsupported, non-local image.
            	if(filePath == null){
            		Toast.makeText(HtmlRegisterActivity.this, "对不起，只支持本地图片上传！", Toast.LENGTH_SHORT).show();
            		break;
            	}
            	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            		// If decoding fails, matrixBitmap passes null through, the save method fails
            		// on it and returns null, and the branch below shows the upload error toast.
            		uploadFilePath = savePhotoToSDCard(matrixBitmap(BitmapFactory.decodeFile(filePath)));
            	}else{
            		uploadFilePath = savePhotoToSystem(matrixBitmap(BitmapFactory.decodeFile(filePath)));
            	}
            	// Only a saved file goes on to the editor; the stored path is what the upload
            	// handlers later decode for the thumbnail.
            	if(uploadFilePath != null){
					Intent imageFactoryIntent = new Intent(HtmlRegisterActivity.this,ImageFactoryActivity.class);
					imageFactoryIntent.putExtra("UPLOAD_FILEPATH", uploadFilePath);
					startActivityForResult(imageFactoryIntent, 2);  
				}else{
            		Toast.makeText(HtmlRegisterActivity.this, "非常抱歉，上传异常！", Toast.LENGTH_SHORT).show();;
            	}
				break;
            case 2:
            	ByteArrayOutputStream bos=new  ByteArrayOutputStream();
				// The path read here is the one returned by ImageFactoryActivity, which may differ
				// from uploadFilePath.
				Bitmap  photo = BitmapFactory.decodeFile(intent.getStringExtra("UPLOAD_FILEPATH"));  
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				// The connectivity check comes before the dialog is created, so an offline device
				// gets a toast and no dialog left open.
				if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() == NetWorkUtils.NetWorkState.NONE){
					Toast.makeText(HtmlRegisterActivity.this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
					break;
				}
				dialog = new ProgressDialog(this);
    			dialog.setMessage("正在上传图片...");
    			dialog.setCancelable(false);
    			dialog.setCanceledOnTouchOutside(false);
    			dialog.show();
            	// The dialog stays up until UploadImgTask.onPostExecute dismisses it.
            	new UploadImgTask().execute(Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
				break;
			default:
				break;
            }
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

    
	/**
	 * Maps the content URI returned by the picker to a file path by querying the MediaStore DATA
	 * column and reading the first row. managedQuery ties the cursor to this activity's lifecycle.
	 * With no cursor the result is null.
	 */
	private String afterChosePic(Intent data){
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		String chose_path = null;
		if(cursor != null){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			chose_path = cursor.getString(column_index);
		}
		return chose_path;
	}
	
	
	/**
	 * 保存图片到sdcard中
	 * @param bitmap
	 * @return
	 */
	public String savePhotoToSDCard(Bitmap bitmap) {
		// Writes the bitmap as a quality-100 JPEG to a fixed uploadimg.jpg under .vfan/alliance on
		// external storage, so each pick overwrites the last. Any exception, including one from a
		// null bitmap, makes it return null. The finally block recycles the bitmap on both paths,
		// so callers must not use it afterwards.
		String fileName = "uploadimg.jpg";
		String path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + ".vfan" + File.separator + "alliance"
				+ File.separator;
		String newFilePath = path + fileName;

		try {
			// The folders and an empty file are created only when the folder is missing; the
			// FileOutputStream below creates or truncates the file in either case.
			File pFile = new File(path);
			if (!pFile.exists()) {
				pFile.mkdirs();// 创建一个多层级的文件夹

				File pathFile1 = new File(newFilePath);
				pathFile1.createNewFile();// 创建一个文件
			}
			try (FileOutputStream fos = new FileOutputStream(newFilePath)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			return null;
		}finally{
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		return newFilePath;
	}
	
	
	/**
	 * 保存图片到手机内存卡中
	 * @param bitmap
	 * @return
	 */
	private String savePhotoToSystem(Bitmap bitmap) {
		// Fallback used when external storage isn't mounted: the same JPEG encoding,
		// null-on-failure and recycle rules, written to uploadimg.jpg in the app cache directory
		// and overwritten on each pick.
		File pathFile = new File(getCacheDir(), "uploadimg.jpg");

		try {
			if (!pathFile.exists()) {
				pathFile.createNewFile();// 创建一个文件
			}
			try (FileOutputStream fos = new FileOutputStream(pathFile.getPath())) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			return null;
		}finally{
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		return pathFile.getPath();
	}
	
	
	/**
	 * 上传图片
	 */
	private void uploadImg641(final byte[] bytes){
		// A Volley version of the image upload that posts token, member_id, imei and the Base64
		// image as form fields and parses the string reply as JSON itself. On status "0" it stores
		// the returned url as the active slot's tag and shows the saved file as its thumbnail.
		// Other statuses show the server msg, and a reply that fails to parse shows the JSON error
		// toast.
		dialog = new ProgressDialog(this);
		dialog.setMessage("图片上传中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String JSONDateUrl = "https://app-server.example/Api/Public/upload.html";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, JSONDateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						System.out.println("上传:"+response);
						try{
							JSONObject json = new JSONObject(response);
							// Comparing through toString matches both a numeric 0 and a string "0"
							// in the reply.
							if (json.get("status").toString().equals("0")) {
								Bitmap bitmap = BitmapFactory.decodeFile(uploadFilePath);
								// The slot chosen at click time decides which ImageView gets the
								// URL and thumbnail.
								switch (UOLOAD_WIDGET) {
								case 1:
									uploadOne.setTag(json.getString("url"));
									uploadOne.setImageBitmap(bitmap);
									break;
								case 2:
									uploadTwo.setTag(json.getString("url"));
									uploadTwo.setImageBitmap(bitmap);
									break;
								}
							} else {
								Toast.makeText(HtmlRegisterActivity.this,
								"服务器返回status不等于0导致上传失败!"+json.get("msg"),
								Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(HtmlRegisterActivity.this,
									"JSON数据解析错误导致上传失败!", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("上传异常信息:"+error.getMessage());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(HtmlRegisterActivity.this, "异常导致上传失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
            @Override
            protected Map<String,String> getParams(){ 
            	// The image is encoded inside getParams, when Volley builds the body, rather than
            	// when this method runs.
            	String img64=Base64.encodeToString(bytes, Base64.DEFAULT);
				Map<String,String> params = new HashMap<String,String>();
				try {
					params.put("token", token);
					params.put("member_id", member_id);
					params.put("imei", imei);
					params.put("data", img64);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(HtmlRegisterActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				}
               return params; 
            } 
		};
		stringRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(stringRequest);
	}
	
	
	/**
	 * 上传图片
	 */
	private void uploadImg64(final byte[] bytes){
		// Does the same upload as uploadImg641 but builds the form map up front, adds device "2",
		// and uses NormalPostRequest so the reply arrives already parsed as a JSONObject. A reply
		// that isn't JSON goes to the error listener; a JSON reply missing its url field still
		// ends in the catch toast.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在上传图片...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    	Map<String,String> params = new HashMap<String,String>();
		params.put("data",Base64.encodeToString(bytes, Base64.DEFAULT));
		params.put("token", token);
		params.put("imei", imei);
		params.put("member_id", member_id);
		params.put("device", "2");
		Request<JSONObject> request = new NormalPostRequest("https://app-server.example/Api/Public/upload.html", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				System.out.println("上传:"+response);
				try{
					// Same status rule as the other upload handlers: only "0" after toString
					// counts as success.
					if (response.get("status").toString().equals("0")) {
						Bitmap bitmap = BitmapFactory.decodeFile(uploadFilePath);
						switch (UOLOAD_WIDGET) {
						case 1:
							uploadOne.setTag(response.getString("url"));
							uploadOne.setImageBitmap(bitmap);
							break;
						case 2:
							uploadTwo.setTag(response.getString("url"));
							uploadTwo.setImageBitmap(bitmap);
							break;
						}
					} else {
						Toast.makeText(HtmlRegisterActivity.this,
						"服务器返回status不等于0导致上传失败!"+response.get("msg"),
						Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(HtmlRegisterActivity.this,
						"JSON数据解析错误导致上传失败!",
						Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				System.out.println("上传失败： " + error.getMessage());
				Toast.makeText(HtmlRegisterActivity.this, "异常导致上传失败",Toast.LENGTH_SHORT).show();
			}
		}, params);
		request.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(request);
	}
	
	
	/**
	 * Volley request that posts a fixed form map and turns the reply body into a JSONObject.
	 * parseNetworkResponse runs on a Volley dispatcher thread; deliverResponse hands the parsed
	 * object to the listener supplied by the caller.
	 */
	private class NormalPostRequest extends Request<JSONObject> {
	    private Response.Listener<JSONObject> mListener;
	    private Map<String, String> mMap;

	    public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
	            Map<String, String> map) {
	        super(Method.POST, url, errorListener);
	        mListener = listener;
	        mMap = map;
	    }

	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
	        // Returns the map given to the constructor, so changes made to that map before the
	        // body is built are sent.
	        return mMap;
	    }

	    @Override
	    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
	        try {
	            // The charset comes from the Content-Type header; HttpHeaderParser.parseCharset
	            // falls back to ISO-8859-1 when none is given.
	            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	            return Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));
	        } catch (UnsupportedEncodingException e) {
	            // Both decoding and JSON failures become ParseError, which Volley routes to the
	            // error listener instead of deliverResponse.
	            return Response.error(new ParseError(e));
	        } catch (JSONException je) {
	            return Response.error(new ParseError(je));
	        }
	    }

	    @Override
	    protected void deliverResponse(JSONObject response) {
	        mListener.onResponse(response);
	    }
	}
	
	
	/**
	 * 异步上传图片
	 */
	class UploadImgTask extends AsyncTask<String, Void, UploadResponse>{

		/**
		 * Uploads the Base64 image passed as params[0] with Apache HttpClient off the main thread,
		 * then applies the outcome on the main thread in onPostExecute. doInBackground catches
		 * every exception and stores its stack trace as text in the UploadResponse. The body is
		 * read only for HTTP 200, so any other status leaves serverContent unset.
		 */
		@Override
		protected UploadResponse doInBackground(String... params) {
			UploadResponse upload = new UploadResponse();
			try {  
	            // Each task builds its own client, so its settings and connections don't carry
	            // over between uploads.
	            HttpClient client = new DefaultHttpClient();  
	            // Connect timeout of 30 s and socket read timeout of 20 s, both in milliseconds.
	            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
	            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
	            HttpPost post = new HttpPost("https://app-server.example/Api/Public/upload.html");
	            post.setHeader("Range", "bytes=");
	            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	            parameters.add(new BasicNameValuePair("token",token));
	        	parameters.add(new BasicNameValuePair("imei", imei));
	        	parameters.add(new BasicNameValuePair("member_id", member_id));
	        	parameters.add(new BasicNameValuePair("device", "2"));
	        	// Same form fields as uploadImg64, with the image already encoded by the caller.
	        	parameters.add(new BasicNameValuePair("data",params[0]));
	        	UrlEncodedFormEntity formEntiry = new UrlEncodedFormEntity(parameters);  
	  			post.setEntity(formEntiry);
	            HttpResponse response = client.execute(post);  
	            int statusCode = response.getStatusLine().getStatusCode();
	            upload.setStatusCode(statusCode);
	            // The status is recorded whatever its value, so onPostExecute can show it when no
	            // body was read.
	            if(statusCode == 200){  
	                upload.setServerContent(EntityUtils.toString(response.getEntity()));  
	            }
	            client.getConnectionManager().shutdown();
	        } catch (Exception e) {  
	        	StringWriter sw=new StringWriter();  
	    		PrintWriter pw=new PrintWriter(sw);  
	    		e.printStackTrace(pw);  
	            upload.setErrorMsg(sw.toString()); 
	        } 
			return upload;
		}

		/**
		 * Runs on the main thread and dismisses the dialog first in every case, then branches on
		 * whether a body came back. With a body, status "0" routes the url to the slot in
		 * UOLOAD_WIDGET like the other upload handlers. Without one, a status other than -1 is
		 * shown, e.g. a 500 reply ends in a toast with 500 appended, and any captured stack trace
		 * is passed to the inherited writetLog labelled with the endpoint path.
		 */
		@Override
		protected void onPostExecute(UploadResponse result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Null and empty bodies both take the error branch.
			if(result.getServerContent() != null && !"".equals(result.getServerContent())){
				try{
					JSONObject response = new JSONObject(result.getServerContent());
					if (response.get("status").toString().equals("0")) {
						Bitmap bitmap = BitmapFactory.decodeFile(uploadFilePath);
						switch (UOLOAD_WIDGET) {
						case 1:
							uploadOne.setTag(response.getString("url"));
							uploadOne.setImageBitmap(bitmap);
							break;
						case 2:
							uploadTwo.setTag(response.getString("url"));
							uploadTwo.setImageBitmap(bitmap);
							break;
						}
					} else {
						Toast.makeText(HtmlRegisterActivity.this,
						"服务器返回status不等于0导致上传失败!"+response.get("msg"),
						Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Logs the raw body together with the exception message through the inherited
					// writetLog before telling the user.
					writetLog("服务器返回数据："+result.getServerContent()+"错误信息："+e.getMessage()+e.getStackTrace().toString(), "JSON解析错误");
					Toast.makeText(HtmlRegisterActivity.this,
						"JSON数据解析错误导致上传失败!", Toast.LENGTH_LONG).show();
				}
			}else{
				// A status of -1 shows no toast; only the logged stack trace describes that case.
				if(result.getStatusCode() != -1){
					Toast.makeText(
							HtmlRegisterActivity.this,
							"服务器异常" + result.getStatusCode(),
							Toast.LENGTH_LONG).show();
				}
				if(result.getErrorMsg() != null){
					writetLog(result.getErrorMsg(),"/Api/Public/upload.html");
				}
			}
		}
	}
	
	
	/**
	 * Consumes the back key by returning true, so back never leaves this screen and only shows a
	 * reminder toast; every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Toast.makeText(HtmlRegisterActivity.this, "亲，请耐心完善资料哦，否则不会有订单！", Toast.LENGTH_LONG).show();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Reports resume to the analytics agent; it is paired with the onPause call below so each
	 * visit to the screen is opened and closed in the analytics session.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Closes the analytics session opened in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
