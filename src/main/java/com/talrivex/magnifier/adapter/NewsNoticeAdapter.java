/*
 * Shows a list of news notices, each with a title and an optional banner image. getView inflates
 * and caches a row holder only when no recycled view is passed in, then bindView fills the title
 * and either loads the banner URL with Picasso or hides the image.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.NewsNoticeModel.New;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsNoticeAdapter extends BaseAdapter {

	private Context context;
	
	private List<New> items;
	
	public NewsNoticeAdapter(Context context, List<New> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * The body is empty, so the callbacks passed in are not stored.
	 */
	public void setListener(RefreshIconCallbacks iconCallbacks) {

	}
	
	private void bindView(NewsNoticeHolder holder, int position) {
		
		// A null entry leaves the recycled row showing whatever it was last bound to.
		New newsModel = (New) getItem(position);
		if (newsModel != null) {
			holder.titleView.setText(newsModel.getTitle());
			// Visibility is set in both branches because a recycled row may have had the image
			// hidden or shown for an earlier item.
			if (!TextUtils.isEmpty(newsModel.getMiddleBanner())) {
				holder.imageView.setVisibility(View.VISIBLE);
				// Picasso fetches the image from the banner string and puts it into the row's
				// ImageView.
				Picasso.with(context).load(newsModel.getMiddleBanner()).into(holder.imageView);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the list reference and asks the attached list to redraw.
	 */
	public void setItems(List<New> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsNoticeHolder holder;
		if (convertView == null) {
			holder = new NewsNoticeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hall_news_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (NewsNoticeHolder) convertView.getTag();
		}
		
		bindView(holder, position);
		
		return convertView;
	}
	
	/**
	 * Caches the title and image views of one inflated row.
	 */
	private class NewsNoticeHolder {
		TextView titleView;
		ImageView imageView;
	}
}
