/*
 * Shows advertising orders, one row per order, with its name, a status label worked out from three
 * status codes, the ad type, the price in yuan and the start and end times taken from Unix
 * timestamps in seconds. The context and list from the two-argument constructor are read on every
 * call. All the status codes and timestamps of an order must be non-null, since they are compared
 * or parsed directly.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.AdOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {


    private Context context;

    private List<AdOrder> orders;

    public OrderListAdapter() {
        super();
    }

    public OrderListAdapter(Context context, List<AdOrder> orders) {
        super();
        this.context = context;
        this.orders=orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdOrder order=orders.get(position);
        View view;
        if (convertView == null) {
            view = View.inflate(context,
                    R.layout.item_order, null);
        } else {
            view = convertView;
        }
        TextView orderName= (TextView) view.findViewById(R.id.order_name);
        orderName.setText(order.getName());

        TextView orderStatus= (TextView) view.findViewById(R.id.order_status);
        // The status color is first reset to the color of the order_type view, so a recycled row
        // that was turned green by the last two branches does not stay green for an order with
        // another status.
        orderStatus.setTextColor(((TextView) view.findViewById(R.id.order_type)).getTextColors());

        // The checks run in a fixed order and the first match wins: status "4", then status "3"
        // split on take_status "2", then pay_status "1", then pay_status "0" with status "2", then
        // take_status "1" and "0". For example, an order with status "2" and pay_status "1" shows
        // the paid label, because the pay check comes before the review check.
        if(order.getStatus().equals("4")){//已超时
            orderStatus.setText("已过期");
        }else if(order.getStatus().equals("3")){//已完成/已拒绝
            if(order.getTake_status().equals("2")){//拒绝
                orderStatus.setText("已拒绝");
            }else {
                orderStatus.setText("已完成");
            }
        }else if(order.getPay_status().equals("1")){//已付款
            orderStatus.setText("已付款");
        }else if(order.getPay_status().equals("0")&&order.getStatus().equals("2")){//待处理
            orderStatus.setText("审核中");
        }else if(order.getTake_status().equals("1")){
            orderStatus.setText("已接单");
            orderStatus.setTextColor(context.getResources().getColor(R.color.green));
        }else if(order.getTake_status().equals("0")){//新订单
            orderStatus.setText("新订单");
            orderStatus.setTextColor(context.getResources().getColor(R.color.green));
        }

        TextView orderType= (TextView) view.findViewById(R.id.order_type);
        // Only ad_type "1" shows the article-content label; any other value, including an unknown
        // one, shows the image-ad label.
        if (order.getAd_type().equals("1")){//文章内容广告
            orderType.setText("广告类型：文章内容广告");
        }else {//图片广告
            orderType.setText("广告类型：图片广告");
        }

        TextView orderPrice= (TextView) view.findViewById(R.id.order_price);
        orderPrice.setText(order.getPrice()+"元");

        TextView orderTime= (TextView) view.findViewById(R.id.order_time);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

        // Both times are seconds multiplied by 1000 as a long to get milliseconds, and both are
        // printed in the device's default time zone with two spaces between date and time; "\r\n"
        // puts the end time on a second line.
        String startTime = format.format(new Date(Long.valueOf(order.getStart_time())*1000));
        String endTime = format.format(new Date(Long.valueOf(order.getEnd_time())*1000));


        orderTime.setText("开始时间："+startTime+"\r\n结束时间："+endTime);
        return view;
    }
}
