/*
 * Backs a list of events with two row layouts: full event rows showing the title, the formatted
 * start date and an optional slider thumbnail, and header rows showing only a title. Items arrive
 * through addItem or addItems, which notify the list, and clear drops them. Binding the last row
 * asks the load-more listener for the next page, so paging follows scrolling. A non-empty search
 * term makes event titles go through Util.highlight.
 */
package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView3;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView2;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.Evento;
import com.belrenia.mundojuridico.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventsAdapter extends ClearAdapter {

	private LayoutInflater mInflater;
	private List<Evento> mItems = new ArrayList<Evento>();
	private ILoadMoreListener mLoadMoreListener;
	private Context context;
	private String search = "";

	public EventsAdapter(ILoadMoreListener loader, LayoutInflater layoutInflater, Context context, String search) {
		mLoadMoreListener = loader;
		mInflater = layoutInflater;
		this.search = search;
		this.context = context;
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

		// Fires on every bind of the last position, not once per page; the listener is used
		// without a null check, so the constructor must receive a non-null loader.
		if (position == mItems.size() - 1) {
			mLoadMoreListener.refresh();
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// getViewTypeCount reports 2, so the list only hands back a convertView built for the
			// same type, and the holder fields match. Header holders leave thumb, dayMonth and
			// year null, which the check below relies on.
			int type = getItemViewType(position);
			if (type == Evento.TYPE_ROW) {
				convertView = mInflater.inflate(R.layout.row_events, parent, false);
				holder.thumb = (DefaultSliderView2) convertView.findViewById(R.id.iv_thumb);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.dayMonth = (TextView) convertView.findViewById(R.id.tv_day_month);
				holder.year = (TextView) convertView.findViewById(R.id.tv_year);
				holder.thumb.error(R.drawable.default_photo);
			} else {
				convertView = mInflater.inflate(R.layout.row_sumula_header, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Evento events = mItems.get(position);
		holder.title.setText(events.title);
		// Only event rows have the date and thumbnail views, so header rows stop after the title.
		if (holder.dayMonth != null && holder.year != null) {
			if (events.viewType != Evento.TYPE_HEADER) {
				if (search.equalsIgnoreCase("")) {
					holder.title.setText(events.title);
				} else {
					holder.title.setText(Util.highlight(search, events.title, context));
				}

				// Day 5 gives "05"; the 0-based Calendar month goes to Evento.getMoth, and the row
				// reads "05 DE " plus the upper-cased month name, with the year shown on its own
				// as "DE " plus the year.
				String dia = String.format("%02d", events.dateStart.get(Calendar.DAY_OF_MONTH));
				String mes = Evento.getMoth(events.dateStart.get(Calendar.MONTH), this.mInflater.getContext());
				holder.dayMonth.setText(String.format("%s DE %s", dia, mes.toUpperCase()));
				holder.year.setText(String.format("DE %s", events.dateStart.get(Calendar.YEAR)));
				// A null or empty thumb path hides the slider view, so a recycled row does not
				// keep the previous event's picture.
				if ((events.thumb != null) && (!events.thumb.equals(""))) {
					holder.thumb.setVisibility(View.VISIBLE);
					holder.thumb.setScaleType(BaseSliderView3.ScaleType.CenterCrop);
					holder.thumb.image(events.thumb);
				} else {
					holder.thumb.setVisibility(View.GONE);
				}

			}

		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns viewType directly, and the list needs those values to lie
		// between 0 and this count minus one.
		return 2;// number of views your listview have
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).viewType;
	}

	@Override
	public void clear() {
		// clear does not call notifyDataSetChanged; the list redraws only on the next addItem,
		// addItems or an explicit notify.
		if (mItems != null) {
			mItems.clear();
		}
		mItems = new ArrayList<Evento>();
	}

	/**
	 * Adiciona um item a listagem
	 */
	public void addItem(Evento item) {
		if (this.mItems == null) {
			this.mItems = new ArrayList<Evento>();
		}
		mItems.add(item);
		// Each single add notifies the list; addItems notifies once for a whole batch.
		notifyDataSetChanged();
	}

	/**
	 * Adiciona itens a listagem
	 */
	public void addItems(List<Evento> items) {
		if (this.mItems == null) {
			this.mItems = new ArrayList<Evento>();
		}
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * ViewHolder de construção
	 */
	private class ViewHolder {
		public DefaultSliderView2 thumb;
		public TextView title;
		public TextView dayMonth;
		public TextView year;

	}

}
