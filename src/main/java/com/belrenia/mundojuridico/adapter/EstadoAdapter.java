/*
 * Lists EstadoObject names in plain row_title views, with no holder because the row itself is the
 * TextView. Paging is driven from getView: each time the last row is bound, the
 * ILoadMoreListener's refresh is called, and further items are appended with addItems.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.EstadoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * States, or the cities of a state, by name. Showing the last row asks the listener for the next
 * page.
 */
public class EstadoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ILoadMoreListener mLoadMoreListener;
    private List<EstadoObject> mItems = new ArrayList<EstadoObject>();

    public EstadoAdapter(LayoutInflater layoutInflater, ILoadMoreListener loader) {
        mInflater = layoutInflater;
        mLoadMoreListener = loader;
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

        // With 20 items, binding position 19 calls refresh. This happens each time that row is
        // bound, not once per page, and never when the listener is null.
        if (position == mItems.size() - 1 && mLoadMoreListener != null) {
            mLoadMoreListener.refresh();
        }

        if (convertView == null) {
            // The inflated root is cast to TextView below, so row_title must be a bare TextView.
            convertView = mInflater.inflate(R.layout.row_title, parent, false);
        }

        ((TextView) convertView).setText(mItems.get(position).name);

        return convertView;
    }

    /**
     * Adiciona itens a listagem
     */
    public void addItems(List<EstadoObject> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

}
