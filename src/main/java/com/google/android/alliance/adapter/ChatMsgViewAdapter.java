/*
 * Adapter for feedback conversation rows over a FeedBackBean list. It picks a right or left layout
 * per row and fills in the send time and text. Because getViewTypeCount reports two types, the
 * list recycles each layout only into rows of the same type.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.FeedBackBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

	private Context context;

	private List<FeedBackBean> beans;

	/**
	 * The list is kept by reference, so appending to it and calling notifyDataSetChanged shows new
	 * messages.
	 */
	public ChatMsgViewAdapter(Context context, List<FeedBackBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// isuseroradmin "1" is the member's message (right), anything else the service's (left)
	@Override
	public int getItemViewType(int position) {
		return "1".equals(beans.get(position).getIsuseroradmin()) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// Inflates only when nothing is recycled. A recycled view already has this row's
			// layout because the two view types keep them apart.
			view = View.inflate(context, getItemViewType(position) == 1 ? R.layout.chatting_item_msg_text_right
					: R.layout.chatting_item_msg_text_left, null);
		} else {
			view = convertView;
		}
		TextView tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
		// A new formatter is built for every row; the pattern puts two spaces between date and
		// time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// create_time is epoch seconds in a string; Date takes milliseconds
		tvSendTime.setText(format.format(new Date(Long.valueOf(beans.get(position).getCreate_time()) * 1000)));
		TextView tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
		tvContent.setText(beans.get(position).getContent());
		return view;
	}
}
