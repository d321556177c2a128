/*
 * Grid adapter that shows one network image per URL. It inflates item_grid only when no cell is
 * recycled and loads images through the ImageLoader the caller passes in, so the caller chooses
 * the cache.
 */
package com.google.android.alliance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.alliance.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private Context context;

	private List<String> urls;

	private ImageLoader imageLoader;

	public GridViewAdapter(Context context, List<String> urls, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.urls = urls;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Cell count equals the URL list size, so the list must not be null.
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_grid, null);
		} else {
			view = convertView;
		}
		NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image);
		// Setting the URL on a recycled cell replaces its earlier one, so the cell shows the image
		// for its new position.
		image.setImageUrl(urls.get(position), imageLoader);
		return view;
	}
}
