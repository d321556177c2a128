/*
 * Loads one order by the ORDER_ID extra and renders its ad, status and already uploaded
 * screenshots. From here the member can accept or refuse, save the ad images to the gallery, or
 * submit a screenshot for the current step. A submission runs as a chain: gallery pick (request
 * 1), shrink into a cache file, rotate in ImageFactoryActivity (request 2), upload as Base64, then
 * post the returned URL to the endpoint held in stepApi. Each successful server change sets
 * RESULT_OK and reloads the order, so the visible buttons follow the new state.
 */
package com.google.android.alliance.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.AllianceConstant;
import com.google.android.alliance.R;
import com.google.android.alliance.adapter.DocumentsListAdapter;
import com.google.android.alliance.adapter.GridViewAdapter;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.response.OrderInfoResponse;
import com.google.android.alliance.tools.AllianceCache;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.google.android.alliance.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 当前订单详情页面: 接单/拒绝, 下载广告图片, 上传发布截图和验证截图
 */
public class OrderInfoActivity extends AllianceActivity {

	private TextView tvLoading;

	private LinearLayout layoutLoading;

	/**
	 * Replaced in onCreate by the intent extra, then sent as id with the info, take and step
	 * requests.
	 */
	private String orderId = "-1";

	private TextView orderName, startTime, endTime, orderPrice, orderStatus, orderForm, targetUrl, tvBeizhu, lable;

	/**
	 * 反馈图片, 验证图片
	 */
	private NetworkImageView[] imgFirst, imgSecond;

	private MyGridView gridImage;

	/**
	 * 分享文字列表
	 */
	private MyGridView listShare;

	/**
	 * Visibility of these five views is set only by showOrder, from the order's take status, step
	 * and ad type.
	 */
	private View layoutTakeOrder, layoutUpload, btnDown, btnFirst, btnSecond;

	/**
	 * One loader shared by the image grid adapter and the six screenshot views, so they all use
	 * the same cache.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Last successful order response, set only in getOrderInfoByID's success branch; the download
	 * button reads its image list from here.
	 */
	private OrderInfoResponse info;

	/**
	 * 截图提交的接口 (发布截图或验证截图)
	 */
	private String stepApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);

		// The cache is initialised with this context before the ImageLoader is built on it.
		AllianceCache.getInstance().initilize(this);
		imageLoader = new ImageLoader(
				AllianceApplication.getInstance().requestQueue,
				AllianceCache.getInstance());

		initView();
		orderId = getIntent().getStringExtra("ORDER_ID");
		// Without a connection no request is sent, and isNetOk has already shown the toast.
		if (isNetOk()) {
			getOrderInfoByID();
		}
	}

	private void initView() {
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		orderName = (TextView) findViewById(R.id.order_name);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);
		orderPrice = (TextView) findViewById(R.id.order_price);
		orderStatus = (TextView) findViewById(R.id.order_status);
		orderForm = (TextView) findViewById(R.id.order_form);
		targetUrl = (TextView) findViewById(R.id.target_url);
		tvBeizhu = (TextView) findViewById(R.id.tv_beizhu);
		lable = (TextView) findViewById(R.id.lable);
		gridImage = (MyGridView) findViewById(R.id.grid_image);
		listShare = (MyGridView) findViewById(android.R.id.list);
		imgFirst = new NetworkImageView[] { (NetworkImageView) findViewById(R.id.img_first_one),
				(NetworkImageView) findViewById(R.id.img_first_two), (NetworkImageView) findViewById(R.id.img_first_three) };
		imgSecond = new NetworkImageView[] { (NetworkImageView) findViewById(R.id.img_second_one),
				(NetworkImageView) findViewById(R.id.img_second_two), (NetworkImageView) findViewById(R.id.img_second_three) };
		layoutTakeOrder = findViewById(R.id.layout_take_order);
		layoutUpload = findViewById(R.id.layout_upload);
		btnDown = findViewById(R.id.btn_down);
		btnFirst = findViewById(R.id.first_time);
		btnSecond = findViewById(R.id.second_time);

		// tv_loading gets a listener here, but onClick reloads from it only once loadFailed has
		// written its retry text.
		int[] ids = { R.id.tv_back, R.id.tv_loading, R.id.btn_receive, R.id.btn_refuse, R.id.btn_down,
				R.id.first_time, R.id.second_time };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Reads the connection state held by the application. On NONE it shows a toast and returns
	 * false, so the caller skips the network action rather than queueing it.
	 */
	private boolean isNetOk() {
		if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() == NetWorkUtils.NetWorkState.NONE) {
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			// The prefix test ties retry to the text written by loadFailed; changing that message
			// without changing this check stops retry from working.
			if (tvLoading.getText().toString().startsWith("加载失败") && isNetOk()) {
				getOrderInfoByID();
			}
			break;
		case R.id.btn_receive:
			if (isNetOk()) {
				takeOrder("1");
			}
			break;
		case R.id.btn_refuse:
			if (isNetOk()) {
				takeOrder("2");
			}
			break;
		case R.id.btn_down:
			if (isNetOk()) {
				downAllPicture(info.getAd().getContent().getImage());
			}
			break;
		case R.id.first_time:
			// stepApi must be set before the picker opens, because commitStep reads it only after
			// the whole pick, rotate and upload chain has come back.
			stepApi = AllianceConstant.API_FIRST_UPLOAD;
			chosePic();
			break;
		case R.id.second_time:
			stepApi = AllianceConstant.API_SECOND_UPLOAD;
			chosePic();
			break;
		}
	}

	/**
	 * 查看订单信息
	 */
	private void getOrderInfoByID() {
		// GET with id, member_id, token and imei in the query. A parsed status of 0 counts as
		// success; any other status or a network error shows the retry text.
		String JSONDateUrl = AllianceConstant.API_INFO_ORDER + "?id=" + orderId
				+ "&member_id=" + member_id + "&token=" + token + "&imei=" + imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				JSONDateUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						OrderInfoResponse r = AllianceTools.getJsonObjectToBean(response, OrderInfoResponse.class);
						if (r.getStatus() == 0) {
							layoutLoading.setVisibility(View.GONE);
							info = r;
							showOrder(r);
						} else {
							loadFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadFailed();
					}
				});
		// Caching is off so a reload after accepting or submitting a step fetches the new state
		// instead of a stored reply.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	private void loadFailed() {
		// setClickable makes the loading text tappable again for the retry path in onClick.
		tvLoading.setText("加载失败.点击重试");
		tvLoading.setClickable(true);
		layoutLoading.setVisibility(View.VISIBLE);
	}

	private void showOrder(OrderInfoResponse r) {
		orderName.setText(r.getAd().getName());
		// 时间转换 (秒转毫秒)
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// Times arrive as epoch seconds in a string, so 1400000000 becomes 1400000000000 ms before
		// formatting.
		startTime.setText("起始时间：" + format.format(new Date(Long.parseLong(r.getAd().getStart_time()) * 1000L)));
		endTime.setText("结束时间：" + format.format(new Date(Long.parseLong(r.getAd().getEnd_time()) * 1000L)));
		orderPrice.setText(Html.fromHtml("<font color = #808080>订单价格：</font><font color=#FF0000>"
				+ r.getMember().getPrice() + "</font>"));

		// take_status "0" means not yet taken. The upload panel opens only for a taken order whose
		// step is "1" or "2". For example, take_status "1" with step "3" hides both the take
		// buttons and the upload panel.
		boolean isNew = "0".equals(r.getMember().getTake_status());
		String step = r.getStep().getStep();
		boolean open = !isNew && ("1".equals(step) || "2".equals(step));
		// A new order gets the new-order label. Otherwise member status "2" gives the review label
		// and any other value the taken label.
		String status = isNew ? "新订单" : "2".equals(r.getMember().getStatus()) ? "审核中" : "已接单";
		orderStatus.setText(Html.fromHtml("<font color = #808080>订单状态：</font><font color=#008000>"
				+ status + "</font>"));

		// Feedback images fill the first row and verify images the second, each capped at three by
		// showImages.
		showImages(imgFirst, r.getMember().getFeedback_image());
		showImages(imgSecond, r.getMember().getVerify_image());
		orderForm.setText("广告类型：" + r.getStep().getForm());

		// 判断是图片类型还是文字类型
		boolean isText = "1".equals(r.getAd().getAd_type());
		// ad_type "1" is a text ad, showing the share URL; any other value shows the image grid
		// and the download button.
		if (isText) {
			targetUrl.setText("分享网址：" + r.getAd().getContent().getUrl());
		} else {
			gridImage.setAdapter(new GridViewAdapter(this, r.getAd().getContent().getImage(), imageLoader));
		}
		targetUrl.setVisibility(isText ? View.VISIBLE : View.GONE);
		lable.setVisibility(isText ? View.GONE : View.VISIBLE);
		gridImage.setVisibility(isText ? View.GONE : View.VISIBLE);

		// 分享文字
		if (r.getAd().getShare() != null) {
			listShare.setAdapter(new DocumentsListAdapter(this, r.getAd().getShare()));
		}
		if (r.getAd().getAttention() != null) {
			tvBeizhu.setText("备注：" + r.getAd().getAttention());
		}

		layoutTakeOrder.setVisibility(isNew ? View.VISIBLE : View.GONE);
		layoutUpload.setVisibility(open ? View.VISIBLE : View.GONE);
		btnDown.setVisibility(isText ? View.GONE : View.VISIBLE);
		// Only the button for the server's current step is shown, so the stepApi chosen on tap
		// matches that step.
		btnFirst.setVisibility("1".equals(step) ? View.VISIBLE : View.GONE);
		btnSecond.setVisibility("2".equals(step) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the views in order up to views.length. Extra URLs are ignored, and views past the list
	 * are hidden, as are all of them when urls is null. For example, two URLs show the first two
	 * views and hide the third.
	 */
	private void showImages(NetworkImageView[] views, List<String> urls) {
		for (int i = 0; i < views.length; i++) {
			if (urls != null && i < urls.size()) {
				views[i].setImageUrl(urls.get(i), imageLoader);
				views[i].setVisibility(View.VISIBLE);
			} else {
				views[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 接单或拒绝
	 * @param takeStatus "1" 接单, "2" 拒绝
	 */
	private void takeOrder(final String takeStatus) {
		// POSTs take_status with the member credentials, and shows the server message whatever the
		// status. On status 0, refusing closes the screen, while accepting reloads the order so
		// the upload panel can appear.
		StringRequest request = new StringRequest(Request.Method.POST,
				AllianceConstant.API_TAKE_REFUSE_ORDER, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						BaseResponse base = AllianceTools.getJsonDataToBean(s, BaseResponse.class);
						Toast.makeText(OrderInfoActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
						if (base.getStatus() == 0) {
							setResult(RESULT_OK);
							if ("2".equals(takeStatus)) {
								finish();
							} else {
								getOrderInfoByID();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(OrderInfoActivity.this, "连接服务器超时", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", orderId);
				map.put("member_id", member_id);
				map.put("token", token);
				map.put("imei", imei);
				map.put("take_status", takeStatus);
				return map;
			}
		};
		request.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(request);
	}

	/**
	 * 下载广告图片到图库
	 */
	private void downAllPicture(List<String> urls) {
		// Queues one ImageRequest per URL, decoded to fit within 480x800. Each result is inserted
		// into the gallery as it arrives and errors are ignored. The toast appears right away,
		// before any download finishes.
		for (String url : urls) {
			ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					saveAdPicture(bitmap);
				}
			}, 480, 800, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}
			});
			AllianceApplication.getInstance().requestQueue.add(imgRequest);
		}
		Toast.makeText(this, "下载中,稍后在图库中可查看", Toast.LENGTH_LONG).show();
	}

	private void saveAdPicture(Bitmap bitmap) {
		// The current time in milliseconds is the title, so images saved in different milliseconds
		// get distinct titles.
		MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
				String.valueOf(System.currentTimeMillis()), "广告图片");
	}

	/**
	 * 选择图片
	 */
	private void chosePic() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 marks the gallery pick in onActivityResult.
		startActivityForResult(innerIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so a cancelled pick or rotation ends the chain with nothing
		// uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String filePath = afterChosePic(intent);
				// A null path comes from afterChosePic and is treated as a non-local image.
				if (filePath == null) {
					Toast.makeText(this, "对不起，只支持本地图片上传！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The picked file is decoded, shrunk and copied into the app cache, so the rotate
				// screen overwrites that copy and not the gallery original.
				String uploadFilePath = savePhoto(BitmapFactory.decodeFile(filePath));
				if (uploadFilePath != null) {
					Intent imageFactoryIntent = new Intent(this, ImageFactoryActivity.class);
					imageFactoryIntent.putExtra("UPLOAD_FILEPATH", uploadFilePath);
					startActivityForResult(imageFactoryIntent, 2);
				} else {
					Toast.makeText(this, "非常抱歉，上传异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Reads the rotated file back, recompresses it as JPEG at quality 100 and
				// Base64-encodes the bytes for the data field.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				BitmapFactory.decodeFile(intent.getStringExtra("UPLOAD_FILEPATH"))
						.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				if (isNetOk()) {
					uploadImg64(Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Resolves the content URI to a file path through the DATA column of the first row. Returns
	 * null when the query gives no cursor.
	 */
	private String afterChosePic(Intent data) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		String chose_path = null;
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			chose_path = cursor.getString(column_index);
		}
		return chose_path;
	}

	/**
	 * 缩小到480宽, 存为待上传的图片
	 */
	private String savePhoto(Bitmap bitmap) {
		// A fixed file name in the cache directory means each new pick overwrites the previous
		// upload image.
		File file = new File(getCacheDir(), "uploadimg.jpg");
		try {
			if (bitmap.getWidth() > 480) {
				// Height scales with width in integer math to keep the aspect ratio, so 1080x1920
				// becomes 480x853 (1920*480/1080 = 853). Images 480 wide or narrower are saved at
				// their own size.
				bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			// Any failure while scaling or writing returns null, which onActivityResult reports as
			// an upload error.
			return null;
		}
		return file.getPath();
	}

	/**
	 * 上传图片, 成功后提交截图
	 */
	private void uploadImg64(final String img64) {
		StringRequest request = new StringRequest(Request.Method.POST,
				AllianceConstant.API_IMAGE_UPLOAD, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject json = new JSONObject(s);
							// Status is compared as text, so a numeric 0 or the string "0" both
							// pass. On success the returned url goes to commitStep, which links
							// the image to the order.
							if (json.get("status").toString().equals("0")) {
								commitStep(json.getString("url"));
							} else {
								Toast.makeText(OrderInfoActivity.this, "上传失败!" + json.get("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(OrderInfoActivity.this, "JSON数据解析错误导致上传失败!", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(OrderInfoActivity.this, "异常导致上传失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("member_id", member_id);
				map.put("imei", imei);
				map.put("data", img64);
				return map;
			}
		};
		request.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(request);
	}

	/**
	 * 提交发布截图或验证截图
	 */
	private void commitStep(final String url) {
		// Posts the uploaded image URL to whichever endpoint stepApi holds. On status 0 it reloads
		// the order, so the buttons follow the step the server now reports.
		StringRequest request = new StringRequest(Request.Method.POST, stepApi,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						BaseResponse base = AllianceTools.getJsonDataToBean(s, BaseResponse.class);
						Toast.makeText(OrderInfoActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
						if (base.getStatus() == 0) {
							setResult(RESULT_OK);
							getOrderInfoByID();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(OrderInfoActivity.this, "连接服务器超时", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", orderId);
				map.put("member_id", member_id);
				map.put("token", token);
				map.put("imei", imei);
				map.put("image", url);
				return map;
			}
		};
		request.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(request);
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
