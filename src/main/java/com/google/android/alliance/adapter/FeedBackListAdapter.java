/*
 * Shows feedback entries in a list, one row per bean, with its content as the title, a colored
 * status label chosen from the bean's status code, and its creation day formatted from a Unix
 * timestamp in seconds. The context and list given to the two-argument constructor are read on
 * every call, and each bind sets all three text views again, so recycled rows carry nothing over.
 */
package com.google.android.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.FeedBackBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {


	private Context context;

	private List<FeedBackBean> feedBackBeans;

	public FeedBackListAdapter() {
		super();
	}

	public FeedBackListAdapter(
			Context context, List<FeedBackBean> feedBackBeans) {
		super();
		this.context = context;
		this.feedBackBeans = feedBackBeans;
	}

	@Override
	public int getCount() {
		return feedBackBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return feedBackBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_feedback, null);
		} else {
			view = convertView;
		}
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(feedBackBeans.get(position).getContent());
		TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
		String status=feedBackBeans.get(position).getStatusinfo();
		// Status "1" shows the unreplied label in red, "2" the replied label in green, and any
		// other non-null value the viewed label in gray; the status must not be null, since equals
		// is called on it.
		if (status.equals("1")) {
			tvStatus.setText("未回复");
			tvStatus.setTextColor(Color.RED);
		} else if (status.equals("2")){
			tvStatus.setText("已回复");
			tvStatus.setTextColor(Color.GREEN);
		}else {
			tvStatus.setText("已查看");
			tvStatus.setTextColor(Color.GRAY);
		}
		
		TextView tvTime=(TextView) view.findViewById(R.id.tv_time);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd");
		// create_time is a decimal string of seconds, so it is parsed and multiplied by 1000 as a
		// long to give milliseconds; for example "86400" becomes 86400000 ms, which is 1970-01-02
		// in UTC and is printed in the device's default time zone. A non-numeric string makes
		// Long.valueOf throw NumberFormatException.
		String startTime = formatTime.format(new Date(Long.valueOf(feedBackBeans.get(position).getCreate_time()) * 1000));
		
		tvTime.setText(startTime);

		return view;
	}

}
