/*
 * Feeds the news list from a list of NewsEntity held by reference, so changes to that list show
 * after notifyDataSetChanged. Each row is inflated once and reused. Every call rewrites the row's
 * subject, date and unread mark.
 */
package com.pingan.fcs.guquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.guquan.entity.NewsEntity;

import java.util.List;

/**
 * Rows of 重要资讯: the subject, its date and a mark while the item is unread (isRead "N").
 */
public class NewsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewsEntity> news;

	public NewsAdapter(Context context, List<NewsEntity> news) {
		this.inflater = LayoutInflater.from(context);
		this.news = news;
	}

	public int getCount() {
		return news.size();
	}

	public Object getItem(int position) {
		return news.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_item, parent, false);
		}
		NewsEntity ne = news.get(position);
		((TextView) convertView.findViewById(R.id.news_subject)).setText(ne.getSubject());
		((TextView) convertView.findViewById(R.id.news_date)).setText(ne.getDateVindicate());
		// INVISIBLE keeps the mark's space so the text stays aligned. "Y", null, or any value
		// other than "N" hides the mark.
		convertView.findViewById(R.id.news_unread).setVisibility(
				"N".equals(ne.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
