/*
 * Fills a list of income summaries, where the row position alone decides the title: position 0 is
 * today's income, 1 this month's and 2 the total. Each row shows three amounts from the bean at
 * that position, each with a yuan suffix. A missing or empty amount is shown as zero. The context
 * and list from the two-argument constructor are read on every call, and the list order must match
 * these three titles.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.alliance.R;
import com.google.android.alliance.bean.IncomeBean;

import java.util.List;

public class IncomeListAdapter extends BaseAdapter {


    private Context context;
    private List<IncomeBean> beans;

    public IncomeListAdapter() {
        super();
    }

    public IncomeListAdapter(Context context, List<IncomeBean> beans) {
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
        // The row views are looked up on every bind, with no holder cached, so a recycled row
        // costs four findViewById calls.
        View layout;
        if (convertView == null) {
            layout = View.inflate(context,
                    R.layout.item_income, null);
        } else {
            layout = convertView;
        }
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_one = (TextView) layout
                .findViewById(R.id.tv_one);
        TextView tv_two = (TextView) layout
                .findViewById(R.id.tv_two);
        TextView tv_three = (TextView) layout
                .findViewById(R.id.tv_three);

        // Only positions 0 to 2 match a case; a row at any higher position has none of its four
        // text views set here, so it keeps the text it was inflated or recycled with.
        switch (position) {
            case 0:
                tv_title.setText("今日收入");
                // A null or empty getY() shows "0元" instead of "null元" or "元"; any other value is
                // shown as it is with the suffix, so "12.5" becomes "12.5元". The same rule is
                // repeated for getE() and getS() in every case.
                if (beans.get(position).getY()==null||"".equals(beans.get(position).getY())){
                    tv_one.setText("0元");
                }else {
                    tv_one.setText(beans.get(position).getY()+"元");
                }

                if (beans.get(position).getE()==null||"".equals(beans.get(position).getE())){
                    tv_two.setText("0元");
                }else {
                    tv_two.setText(beans.get(position).getE()+"元");
                }

                if (beans.get(position).getS()==null||"".equals(beans.get(position).getS())){
                    tv_three.setText("0元");
                }else {
                    tv_three.setText(beans.get(position).getS()+"元");
                }
                break;
            case 1:
                // Apart from this title, the three amount rules here are the same as in case 0,
                // applied to the bean at position 1.
                tv_title.setText("本月收入");
                if (beans.get(position).getY()==null||"".equals(beans.get(position).getY())){
                    tv_one.setText("0元");
                }else {
                    tv_one.setText(beans.get(position).getY()+"元");
                }

                if (beans.get(position).getE()==null||"".equals(beans.get(position).getE())){
                    tv_two.setText("0元");
                }else {
                    tv_two.setText(beans.get(position).getE()+"元");
                }

                if (beans.get(position).getS()==null||"".equals(beans.get(position).getS())){
                    tv_three.setText("0元");
                }else {
                    tv_three.setText(beans.get(position).getS()+"元");
                }
                break;
            case 2:
                // Apart from this title, the three amount rules here are the same as in case 0,
                // applied to the bean at position 2.
                tv_title.setText("总收入");
                if (beans.get(position).getY()==null||"".equals(beans.get(position).getY())){
                    tv_one.setText("0元");
                }else {
                    tv_one.setText(beans.get(position).getY()+"元");
                }

                if (beans.get(position).getE()==null||"".equals(beans.get(position).getE())){
                    tv_two.setText("0元");
                }else {
                    tv_two.setText(beans.get(position).getE()+"元");
                }

                if (beans.get(position).getS()==null||"".equals(beans.get(position).getS())){
                    tv_three.setText("0元");
                }else {
                    tv_three.setText(beans.get(position).getS()+"元");
                }

                break;
        }
        return layout;
    }
}
