/*
 * Shows a user's withdrawal records, one row per bean, each with the amount, a progress label
 * chosen from the pay status and the request time formatted from a Unix timestamp in seconds. The
 * context and list from the two-argument constructor are read on every call.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.TiXianBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TixianLogListAdapter extends BaseAdapter {

    private Context context;

    private List<TiXianBean> tixian;

    public TixianLogListAdapter() {
        super();
    }

    public TixianLogListAdapter(Context context, List<TiXianBean> tixian) {
        super();
        this.context = context;
        this.tixian = tixian;
    }

    @Override
    public int getCount() {
        return tixian.size();
    }

    @Override
    public Object getItem(int position) {
        return tixian.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = View.inflate(context, R.layout.item_tixian, null);
        } else {
            v = convertView;
        }
        TextView tv_money= (TextView) v.findViewById(R.id.tv_money);
        tv_money.setText("提现金额："+tixian.get(position).getMoney());
        TextView tv_status= (TextView) v.findViewById(R.id.tv_status);
        // pay_status "0" shows under review, "1" success and "2" failure; any other value sets no
        // text, so the view keeps whatever it was inflated or recycled with. A null pay_status
        // throws, because equals is called on it.
        if(tixian.get(position).getPay_status().equals("0")){
            tv_status.setText("进度：审核中");
        }else if(tixian.get(position).getPay_status().equals("1")){
            tv_status.setText("进度：成功");
        }else if(tixian.get(position).getPay_status().equals("2")){
            tv_status.setText("进度：失败");
        }
        TextView tv_time= (TextView) v.findViewById(R.id.tv_time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        // create_time is a decimal string of seconds, so it is parsed and multiplied by 1000 as a
        // long to give milliseconds; "3600" gives 1970-01-01 01:00 in UTC, printed in the device's
        // default time zone with two spaces before the hour.
        String startTime = format.format(new Date(Long.valueOf(tixian.get(position).getCreate_time()) * 1000));
        tv_time.setText("申请时间："+startTime);

        return v;
    }
}
