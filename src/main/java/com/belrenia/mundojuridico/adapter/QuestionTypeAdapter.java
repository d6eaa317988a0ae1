/*
 * Binds BaseObject names into bare row_title TextViews, reusing recycled views without a holder.
 * Items are appended with addItems. When a listener was given, binding the last row calls its
 * refresh so the caller can append the next page.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per BaseObject showing its name: complaint question types, súmula and OJ themes, link
 * categories. With a listener, showing the last row asks it for the next page.
 */
public class QuestionTypeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ILoadMoreListener mLoadMoreListener;
    private List<BaseObject> mItems = new ArrayList<BaseObject>();

    public QuestionTypeAdapter(LayoutInflater layoutInflater) {
        // Without a listener the last-row check below never fires, so the list does not page.
        this(layoutInflater, null);
    }

    public QuestionTypeAdapter(LayoutInflater layoutInflater, ILoadMoreListener loader) {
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

        // Runs on every bind of the last position, for example position 14 of 15 items, so
        // scrolling back to the end calls refresh again.
        if (position == mItems.size() - 1 && mLoadMoreListener != null) {
            mLoadMoreListener.refresh();
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_title, parent, false);
        }

        ((TextView) convertView).setText(mItems.get(position).name);

        return convertView;
    }

    /**
     * Adiciona itens a listagem
     */
    public void addItems(List<BaseObject> items) {
        // Appends to the existing items; nothing here clears the list.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

}
