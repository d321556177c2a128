/*
 * Shows a ranking list, one row per bean, where the list position decides the rank badge and the
 * bean supplies the WeChat name, the downline count, the task amount and today's and this month's
 * commission. The badge comes from the position alone, so the list must already be in rank order.
 * The context and list from the two-argument constructor are read on every call.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.PaiHangBean;

import java.util.List;

public class PaiHangListAdapter extends BaseAdapter {

    private Context context;

    private List<PaiHangBean> beans;

    public PaiHangListAdapter() {
        super();
    }

    public PaiHangListAdapter(Context context,List<PaiHangBean> beans){
        super();
        this.context=context;
        this.beans=beans;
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
        if(convertView==null){
            view=View.inflate(context, R.layout.item_paihang,null);
        }else {
            view=convertView;
        }
        // The rank badge is drawn as the ImageView's background, not as its image source, so the
        // background resource is what each case sets.
        ImageView imagePaihang= (ImageView) view.findViewById(R.id.img_paihang);

        // Positions 0 to 9 map to the badges sort_one through sort_ten. Positions from 10 on show
        // no badge, also in a recycled row.
        switch (position){
            case 0:
                imagePaihang.setBackgroundResource(R.drawable.sort_one);
                break;
            case 1:
                imagePaihang.setBackgroundResource(R.drawable.sort_two);
                break;
            case 2:
                imagePaihang.setBackgroundResource(R.drawable.sort_three);
                break;
            case 3:
                imagePaihang.setBackgroundResource(R.drawable.sort_four);
                break;
            case 4:
                imagePaihang.setBackgroundResource(R.drawable.sort_five);
                break;
            case 5:
                imagePaihang.setBackgroundResource(R.drawable.sort_six);
                break;
            case 6:
                imagePaihang.setBackgroundResource(R.drawable.sort_seven);
                break;
            case 7:
                imagePaihang.setBackgroundResource(R.drawable.sort_eight);
                break;
            case 8:
                imagePaihang.setBackgroundResource(R.drawable.sort_nine);
                break;
            case 9:
                imagePaihang.setBackgroundResource(R.drawable.sort_ten);
                break;
            default:
                // A resource id of 0 removes the current background drawable; this is what clears
                // a badge left on a row recycled from the first ten positions.
                imagePaihang.setBackgroundResource(0);
                break;

        }
        TextView tvName= (TextView) view.findViewById(R.id.tv_name);
        // Each text is the bean value joined to its label by string concatenation, so a null value
        // shows as "null" instead of throwing.
        tvName.setText(beans.get(position).getWeixinname());

        TextView tv_off_count= (TextView) view.findViewById(R.id.tv_off_count);
        // The labels read downline count, task amount, today's commission and this month's
        // commission, in that order.
        tv_off_count.setText("下线人数:"+beans.get(position).getMember_num());

        TextView tv_money= (TextView) view.findViewById(R.id.tv_money);
        tv_money.setText("任务金额:"+beans.get(position).getMoney());

        TextView tv_day= (TextView) view.findViewById(R.id.tv_day);
        tv_day.setText("今日提成:"+beans.get(position).getCommission_day());

        TextView tv_month= (TextView) view.findViewById(R.id.tv_month);
        tv_month.setText("本月提成:"+beans.get(position).getCommission_month());


        return view;
    }
}
