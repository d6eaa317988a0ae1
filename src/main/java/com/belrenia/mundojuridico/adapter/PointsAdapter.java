/*
 * Lists points (Ponto) with name, distance, rating and a circular category icon loaded through
 * Universal Image Loader. addItems replaces the whole list, dropping items equal to one already
 * added, and clear swaps in an empty list and notifies. Binding the last row asks the load-more
 * listener for more. Each row's rating text shares one click listener and carries its point as
 * tag, so the handler can tell which point was tapped. Two helpers return category bitmaps, one
 * from mGerenciador by icon URL and one by scanning ApplicationController.listaGrupos.
 */
package com.belrenia.mundojuridico.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.util.Util;
import com.belrenia.view.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PointsAdapter extends ClearAdapter {

	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Public and also returned by getmItems; callers get the live list, not a copy.
	 */
	public List<Ponto> mItems = new ArrayList<Ponto>();
	private ILoadMoreListener mLoadMoreListener;
	private View.OnClickListener clickListener;

	public PointsAdapter(Activity activity, ILoadMoreListener loader, LayoutInflater infleater, View.OnClickListener clickListener) {
		this.activity = activity;
		this.mLoadMoreListener = loader;
		this.mInflater = infleater;
		this.clickListener = clickListener;

	}

	public List<Ponto> getmItems() {
		return mItems;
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

		// Runs on every bind of the last row, and the loader must be non-null.
		if (position == mItems.size() - 1) {
			mLoadMoreListener.refresh();
		}
		ViewHolder holder;
		// A view without a holder tag is inflated again rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.row_points, parent, false);
			holder = new ViewHolder();
			holder.thumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rb_point_rating);
			holder.name = (TextView) convertView.findViewById(R.id.tv_point_name);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_point_distance);
			holder.pointRating = (TextView) convertView.findViewById(R.id.pointRating);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Ponto point = mItems.get(position);
		holder.rating.setProgress(point.rating);

		holder.name.setText(point.name);
		holder.distance.setText(point.distance);
		// The default icon is set first, so a recycled row never keeps another point's icon when
		// no category is found.
		holder.thumb.setImageResource(R.drawable.default_points);

		// The point's category id is looked up in the shared manager; with no match the default
		// icon stays.
		Categoria categoria = ApplicationController.mGerenciador.getCategoria(point.category);
		if (categoria != null) {

			// Called before display with the icon's full URL and its stored SHA-1 value.
			ImageCacheutil.verifyImage("https://www.api-host.example" + categoria.getIcone_lista_url(), categoria.icone_lista_sha1);

			// Caches in memory and on disk, clears the view before loading, and shows the default
			// icon while loading, on failure or for an empty URI. The options are rebuilt on every
			// bind.
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true).showImageOnFail(R.drawable.default_points).showImageForEmptyUri(R.drawable.default_points).showImageOnLoading(R.drawable.default_points).build();

			ImageLoader.getInstance().displayImage("https://www.api-host.example" + categoria.getIcone_lista_url(), holder.thumb, displayImageOptions);

		}

		holder.pointRating.setOnClickListener(clickListener);
		// The click listener reads this tag to get the tapped point.
		holder.pointRating.setTag(point);

		return convertView;
	}

	@Override
	public void clear() {
		// A new list is assigned instead of clearing, so a list already obtained from getmItems
		// keeps its contents.
		this.mItems = new ArrayList<Ponto>();
		notifyDataSetChanged();

	}

	public void addItems(List<Ponto> items) {
		// Clearing first makes this a replace, not an append. Duplicates by equals are skipped,
		// using a linear contains for each item, and a null argument leaves the list empty.
		this.mItems.clear();
		if (items != null) {
			for (Ponto ponto : items) {
				if (!this.mItems.contains(ponto)) {
					this.mItems.add(ponto);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Verifica se o ponto já foi marcado
	 * 
	 * @param id
	 * @return o ponto com esse id, ou null
	 */
	private Ponto isChequeItemExiste(long id) {
		// Linear search by id that returns the first match.
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).id == id) {
				return mItems.get(i);
			}
		}
		return null;
	}

	/**
	 * qtype 0 picks the main icon and qtype 1 the list icon; a bitmap is loaded only when the
	 * matching bs64 flag equals "s", ignoring case, and otherwise null is returned. The category
	 * must exist, since it is used without a null check.
	 */
	public Bitmap getImgCategoria2(int id, int qtype) {

		Bitmap bpm = null;
		Categoria categoria = ApplicationController.mGerenciador.getCategoria(id);
		if (qtype == 0) {
			if (categoria.getIcone_bs64().equalsIgnoreCase("s")) {
				bpm = Util.loadBitmap(activity, categoria.getIcone_url());
			}
		} else if (qtype == 1) {

			if (categoria.getIcone_lista_bs64().equalsIgnoreCase("s")) {
				bpm = Util.loadBitmap(activity, categoria.getIcone_lista_url());
			}

		}

		return bpm;

	}

	private Bitmap getImgCategoria(int id, int qtype) {

		Bitmap bpm = null;

		// Checks each group's own category and then its subcategories. The loop does not stop at a
		// match, so the last match wins; a qtype other than 0 or 1 yields null.
		for (int i = 0; i < ApplicationController.listaGrupos.size(); i++) {
			if (ApplicationController.listaGrupos.get(i).getCategoria() != null) {

				if (ApplicationController.listaGrupos.get(i).getCategoria().getId() == id) {

					if (qtype == 0) {
						bpm = ApplicationController.listaGrupos.get(i).getCategoria().getIcone_bitmap();
					} else if (qtype == 1) {
						bpm = ApplicationController.listaGrupos.get(i).getCategoria().getIcone_lista_bitmap();
					}

				} else if (ApplicationController.listaGrupos.get(i).getSubcategorias().size() > 0) {
					for (int j = 0; j < ApplicationController.listaGrupos.get(i).getSubcategorias().size(); j++) {
						if (ApplicationController.listaGrupos.get(i).getSubcategorias().get(j).getId() == id) {
							if (qtype == 0) {
								bpm = ApplicationController.listaGrupos.get(i).getSubcategorias().get(j).getIcone_bitmap();
							} else if (qtype == 1) {
								bpm = ApplicationController.listaGrupos.get(i).getSubcategorias().get(j).getIcone_lista_bitmap();
							}
						}
					}
				}
			}
		}
		return bpm;

	}

	/**
	 * ViewHolder de construção
	 */
	private class ViewHolder {
		public CircleImageView thumb;
		public TextView name;
		public TextView distance;
		public RatingBar rating;
		public TextView pointRating;

	}

}
