/*
 * Binds a flat list that mixes header and sub point items, choosing the row layout by each item's
 * type so ListView recycles headers only into headers. Headers map the first character of their
 * name through PointsPresenter.getType, while sub points show their name as is. Items are shown in
 * the order they are appended, so the caller must add them already grouped as a header followed by
 * its sub points.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.presenter.PointsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub points of a point, grouped under headers. A type 0 item is a header whose name is the raw
 * type code ("var", "sec", ...), shown by PointsPresenter.getType; a type 1 item is a sub point.
 */
public class SubItensAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BaseObject> mItems = new ArrayList<BaseObject>();

    public SubItensAdapter(LayoutInflater layoutInflater) {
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
    public int getViewTypeCount() {
        // Two view types, and getItemViewType passes the item's type field straight through, so
        // every type value must stay in 0..1 for ListView's recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseObject item = mItems.get(position);

        // Only the first character of a header's name reaches getType, so "var" becomes 'v'; an
        // empty header name would throw on charAt.
        if (getItemViewType(position) == BaseObject.TYPE_HEADER) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_header, parent, false);
            }
            ((TextView) convertView).setText(PointsPresenter.getType(item.name.charAt(0)));
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_subitem, parent, false);
            }
            ((TextView) convertView).setText(item.name);
        }

        return convertView;
    }

    /**
     * Adiciona itens a listagem
     */
    public void addItems(List<BaseObject> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

}
