/*
 * Shows a fixed-layout summary of downline levels followed by an income row, where the row
 * position picks the title and the wording of the three fields. Positions 0 to 2 are the first-,
 * second- and third-level downlines, and position 3 reuses the same three bean getters as today's,
 * this month's and total income. The context and list from the two-argument constructor are read
 * on every call.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.MyOffLineIndexBean;

import java.util.List;

public class MyOffLineAdapter extends BaseAdapter {

	private Context context;

	private List<MyOffLineIndexBean> beans;

	public MyOffLineAdapter() {
		super();
	}

	public MyOffLineAdapter(Context context,
			List<MyOffLineIndexBean> beans) {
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

		// The bean is fetched before the view is prepared, so a position outside the list throws
		// here whether or not a recycled view is passed.
		final MyOffLineIndexBean indexBean=beans.get(position);
		View view;

		if (convertView == null) {
			view = View.inflate(context, R.layout.item_my_offline, null);

		} else {
			view = convertView;

		}

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

		TextView tv_pcount = (TextView) view.findViewById(R.id.tv_pcount);
		TextView tv_commission = (TextView) view
				.findViewById(R.id.tv_commission);
		TextView tv_reward = (TextView) view.findViewById(R.id.tv_reward);

		// Positions above 3 match no case and leave all four text views as they were inflated or
		// recycled.
		switch (position) {
		case 0:

			// Html.fromHtml turns the font tag into a styled span, so the title shows in the color
			// #ff7d01; the income row at position 3 uses #458b00 instead.
			tv_title.setText(Html.fromHtml("<font color = #ff7d01>一级下线</font>"));
			// The three fields are built by string concatenation; with number 5, commission 10 and
			// bonus 2 they read "5人", "广告佣金10%" and "奖励2元/人".
			tv_pcount.setText(indexBean.getNumber()+"人");
			tv_commission.setText("广告佣金"+indexBean.getCommission()+"%");
			tv_reward.setText("奖励"+indexBean.getBonus()+"元/人");
			break;
		case 1:
			tv_title.setText(Html.fromHtml("<font color = #ff7d01>二级下线</font>"));
			tv_pcount.setText(indexBean.getNumber()+"人");
			tv_commission.setText("广告佣金"+indexBean.getCommission()+"%");
			tv_reward.setText("奖励"+indexBean.getBonus()+"元/人");
			break;
		case 2:
			tv_title.setText(Html.fromHtml("<font color = #ff7d01>三级下线</font>"));
			tv_pcount.setText(indexBean.getNumber()+"人");
			tv_commission.setText("广告佣金"+indexBean.getCommission()+"%");
			tv_reward.setText("奖励"+indexBean.getBonus()+"元/人");
			break;
		case 3:
			tv_title.setText(Html.fromHtml("<font color = #458b00>收入明细</font>"));
			// On this row the same getters carry amounts in yuan instead of a head count, a
			// commission percentage and a bonus per person.
			tv_pcount.setText("今日收入："+indexBean.getNumber()+"元");
			tv_commission.setText("本月收入："+indexBean.getCommission()+"元");
			tv_reward.setText("总收入"+indexBean.getBonus()+"元");
			break;
		}

		return view;
	}

}
