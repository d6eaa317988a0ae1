/*
 * Binds News items into rows with title, content, date and an optional network thumbnail. A
 * non-empty search term makes each field go through Util.highlight. Binding the last row asks the
 * load-more listener, if one was given, for the next page. addItems appends and notifies, and
 * clear empties the list without notifying.
 */
package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.News;
import com.belrenia.mundojuridico.util.Util;
import com.belrenia.mundojuridico.util.network.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends ClearAdapter {

	private LayoutInflater mInflater;
	private List<News> mItems = new ArrayList<News>();
	private ILoadMoreListener mLoadMoreListener;
	private Context context;
	private String search = "";

	public NewsAdapter(LayoutInflater layoutInflater, Context context, String search, ILoadMoreListener loader) {
		mInflater = layoutInflater;
		this.search = search;
		this.context = context;
		this.mLoadMoreListener = loader;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Here the listener may be null, and then no further pages are requested.
		if (position == mItems.size() - 1 && mLoadMoreListener != null) {
			mLoadMoreListener.refresh();
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_news, parent, false);
			holder = new ViewHolder();
			holder.thumb = (NetworkImageView) convertView.findViewById(R.id.iv_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.thumb.setDefaultImageResId(R.drawable.default_photo);
			holder.thumb.setErrorImageResId(R.drawable.default_photo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News news = mItems.get(position);

		// An empty term sets plain text. Otherwise title and content are highlighted only when not
		// null, while the date goes to highlight as it is.
		if (search.equalsIgnoreCase("")) {
			holder.title.setText(news.title);
			holder.content.setText(news.content);
			holder.date.setText(news.date);
		} else {

			String titulo = news.title;
			String conteudo = news.content;

			if (titulo != null)
				holder.title.setText(Util.highlight(search, titulo, context));

			if (conteudo != null)
				holder.content.setText(Util.highlight(search, news.content, context));

			holder.date.setText(Util.highlight(search, news.date, context));

		}

		// A null or empty thumb path hides the image. Otherwise the URL is the fixed host followed
		// by the path.
		if ((news.thumb != null) && (!news.thumb.equals(""))) {
			holder.thumb.setVisibility(View.VISIBLE);
			holder.thumb.setImageUrl("https://www.api-host.example" + news.thumb, VolleyHelper.getImageLoader());
		} else {
			holder.thumb.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void clear() {
		// No notify happens here; the list redraws on the next addItems or an explicit notify.
		if (this.mItems != null) {
			this.mItems.clear();
		}
		this.mItems = new ArrayList<News>();
	}

	/**
	 * Adiciona itens a listagem
	 */
	public void addItems(List<News> items) {
		if (this.mItems == null) {
			this.mItems = new ArrayList<News>();
		}
		this.mItems.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * ViewHolder de construção
	 */
	private class ViewHolder {
		public NetworkImageView thumb;
		public TextView title;
		public TextView content;
		public TextView date;

	}

}
