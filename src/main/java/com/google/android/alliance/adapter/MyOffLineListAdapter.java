/*
 * Lists downline members, one row per bean, each showing four labeled fields: WeChat name, total
 * orders taken, unit price and commission earned. The context and list from the two-argument
 * constructor are read on every call, and each bind rewrites all four views, so nothing is left
 * over from a recycled row.
 */
package com.google.android.alliance.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.OffLineBean;

import java.util.List;

@TargetApi(11)
public class MyOffLineListAdapter extends BaseAdapter {

	private Context context;

	private List<OffLineBean> beans;

	public MyOffLineListAdapter() {
		super();
	}

	public MyOffLineListAdapter(Context context,
			List<OffLineBean> beans) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = View.inflate(context, R.layout.item_offline, null);

		} else {
			view = convertView;

		}
		// Every field is joined to its Chinese label by string concatenation, so a getter that
		// returns null shows the word "null" after the label instead of throwing.
		OffLineBean ob=beans.get(position);
		
		TextView name=(TextView) view.findViewById(R.id.tv_name);
		name.setText("微信名字："+ob.getWeixinname());
		
		TextView total_count = (TextView) view.findViewById(R.id.tv_total_count);
		total_count.setText("接单总数："+ob.getAd_num());
		
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		price.setText("接单单价："+ob.getPrice());
		
		TextView money = (TextView) view.findViewById(R.id.tv_money);
		money.setText("提成收益："+ob.getCommission());
		
		
		return view;
	}

}
