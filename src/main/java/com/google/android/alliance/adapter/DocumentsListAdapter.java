/*
 * Backs a list view with plain strings, one row per entry, each row showing its text and a button
 * that copies that text to the system clipboard and then shows a short toast. The context and list
 * handed to the two-argument constructor are kept as they are and read on every call, so the list
 * must not be null before the view asks for its count.
 */
package com.google.android.alliance.adapter;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.alliance.R;

import java.util.List;

/**
 * The android.content ClipboardManager used for copying is only available from API level 11, which
 * this annotation declares for lint.
 */
@TargetApi(11)
public class DocumentsListAdapter extends BaseAdapter {

    private Context context;
    private List<String> strs;

    public DocumentsListAdapter() {
        super();
    }

    public DocumentsListAdapter(Context context, List<String> strs) {
        super();
        this.context = context;
        this.strs = strs;

    }

    @Override
    public int getCount() {
        return strs.size();
    }

    @Override
    public Object getItem(int position) {
        return strs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if(convertView==null){
            // Only a row with no recycled view is inflated; a recycled row is reused and has all
            // its contents set again below.
            v=View.inflate(context, R.layout.item_documents, null);
        }else {
            v=convertView;
        }

        final TextView tvContent= (TextView) v.findViewById(R.id.tv_content);
        Button btnCopy= (Button) v.findViewById(R.id.btn_copy);
        tvContent.setText(strs.get(position));
        // A new listener is set on every bind, replacing the one left on a recycled row, and it
        // holds this row's tvContent, so a tap copies whatever text the row shows at that moment.
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager copy = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);//复制
                copy.setText(tvContent.getText().toString());
                // The toast text says the content was copied to the clipboard.
                Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }
}
