/*
 * Backs a grid of BaseObject cells, inflating cell_base_object once per recycled view and caching
 * its two child views in a ViewHolder tag. Items only accumulate through addItems, which appends
 * and refreshes the grid. Volley fetches the thumbnail asynchronously through VolleyHelper's image
 * loader.
 */
package com.belrenia.mundojuridico.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.util.network.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of BaseObjects (the súmula origins): the icon from thumb, an absolute URL, and the
 * name. A cell without thumb shows only the name.
 */
public class BaseObjectAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty and is only added to; getView indexes it directly by position.
     */
    private List<BaseObject> mItems = new ArrayList<BaseObject>();

    public BaseObjectAdapter(LayoutInflater layoutInflater) {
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
        // A recycled view already carries its ViewHolder, so findViewById runs only when a cell is
        // first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_base_object, parent, false);
            holder = new ViewHolder();
            holder.thumb = (NetworkImageView) convertView.findViewById(R.id.iv_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BaseObject item = mItems.get(position);
        holder.name.setText(item.name);

        // Visibility is set in both branches because a recycled cell keeps whatever state its
        // previous item left.
        if (!TextUtils.isEmpty(item.thumb)) {
            holder.thumb.setVisibility(View.VISIBLE);
            holder.thumb.setImageUrl(item.thumb, VolleyHelper.getImageLoader());
        } else {
            holder.thumb.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Adiciona itens a listagem
     */
    public void addItems(List<BaseObject> items) {
        // Appends; earlier items are kept, so adding the same page twice shows duplicates.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder de construção
     */
    private class ViewHolder {
        public NetworkImageView thumb;
        public TextView name;
    }

}
