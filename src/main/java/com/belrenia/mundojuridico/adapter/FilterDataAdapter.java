/*
 * Shows selectable filter categories, each with a name, a network thumbnail and a checkbox.
 * Selection is tracked twice: mCheckedItens, keyed by row position, redraws the checkboxes, and
 * listFilters holds the selected category ids. A checkbox tap runs setChecked, which updates both,
 * flips the box and sends listFilters to ApplicationController.filterMapCallBack. addItems also
 * publishes the item list to ApplicationController.listFilters.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.util.network.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FilterDataAdapter extends BaseAdapter {

	private List<BaseObject> mItems = new ArrayList<BaseObject>();
	private List<Integer> listFilters = new ArrayList<Integer>();
	/**
	 * A key present means that row is checked; the value is always true. Keys are positions in
	 * mItems, so they only line up while the list keeps its order.
	 */
	private HashMap<Integer, Boolean> mCheckedItens = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;

	public FilterDataAdapter(LayoutInflater layoutInflater) {
		mInflater = layoutInflater;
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

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_filter_categoria, parent, false);
			holder = new ViewHolder();
			holder.thumb = (NetworkImageView) convertView.findViewById(R.id.iv_thumb);
			holder.name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.thumb.setDefaultImageResId(R.drawable.default_points);
			holder.thumb.setErrorImageResId(R.drawable.default_points);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			// The checkbox carries its holder as tag so setChecked can read the row's position,
			// which is refreshed on every bind.
			holder.check.setTag(holder);
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap has already toggled the box; undone so setChecked reads the state before
					// the tap, as it does for a row tap.
					((CheckBox) v).toggle();
					setChecked((CheckBox) v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BaseObject category = mItems.get(position);
		holder.position = position;
		holder.name.setText(category.name);
		// The URL is the fixed host followed by the category's thumb path, loaded and cached
		// through Volley's image loader.
		holder.thumb.setImageUrl("https://www.api-host.example" + category.thumb, VolleyHelper.getImageLoader());

		// Recycled views keep the old checkbox state, so it is set from the map on every bind.
		if (mCheckedItens.get(position) != null) {
			holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Retorn as categorias selecionadas
	 */
	public List<Integer> getChecked() {
		ArrayList<Integer> items = new ArrayList<Integer>();
		// Each checked position is mapped to its item's id; the order follows HashMap iteration,
		// not list order.
		for (Iterator<Integer> i = this.mCheckedItens.keySet().iterator(); i.hasNext();) {
			BaseObject base = mItems.get(i.next());
			items.add(base.id);
		}
		return items;
	}

	public void setChecked(CheckBox view) {
		ViewHolder vh = (ViewHolder) view.getTag();
		// isChecked here is the state before the tap. A checked box is being unchecked, so its
		// position and id are removed; otherwise both are added.
		if (view.isChecked()) {
			mCheckedItens.remove(vh.position);
			existeFiltroSelecionado(mItems.get(vh.position).id, false);
		} else {
			mCheckedItens.put(vh.position, true);
			addFiltrosSelecionado(mItems.get(vh.position).id);
		}
		// Only now does the box show the new state, since the click handler undid the tap's own
		// toggle.
		view.setChecked(!view.isChecked());

		ApplicationController.getInstance();
		// filterMapCallBack must be set before any tap. The callback receives the adapter's own
		// listFilters object.
		ApplicationController.filterMapCallBack.listFilterMapSelecionado(this.listFilters);
	}

	public interface FilterMapCallBack {
		public void listFilterMapSelecionado(List<Integer> ids);
	}

	/**
	 * Adiciona itens a listagem
	 */
	public void addItems(List<BaseObject> items) {
		if (mItems == null) {
			mItems = new ArrayList<BaseObject>();
		}
		mItems.addAll(items);
		ApplicationController.listFilters = mItems;
		notifyDataSetChanged();
	}

	/**
	 * Verifica se o filtro já foi selecionado; com exclui falso, remove-o da lista
	 */
	private boolean existeFiltroSelecionado(int id, boolean exclui) {
		// With exclui true it only reports whether id is present; with exclui false it also
		// removes it. For listFilters [3, 7] and id 7 with exclui false, index 1 is removed and
		// true is returned.
		boolean isExiste = false;
		for (int i = 0; i < listFilters.size(); i++) {
			if (id == listFilters.get(i) && exclui) {
				isExiste = true;
			}
			if (id == listFilters.get(i) && !exclui) {
				listFilters.remove(i);
				isExiste = true;
			}
		}
		return isExiste;
	}

	/**
	 * Adiona o filtro na lista
	 */
	public void addFiltrosSelecionado(int id) {
		// Adds the id only if it is absent, so listFilters holds no duplicate ids.
		if (!existeFiltroSelecionado(id, true)) {
			this.listFilters.add(id);
		}
	}

	/**
	 * ViewHolder de construção
	 */
	private class ViewHolder {

		public int position;
		public NetworkImageView thumb;
		public TextView name;
		public CheckBox check;
	}

}
