/*
 * Binds each Questions item's getName text into a bare row_title TextView, reusing recycled rows.
 * The list only grows, through addItems, and has no paging hook.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Questions;

import java.util.ArrayList;
import java.util.List;

/**
 * The complaint questions of one question type, one row per question text.
 */
public class QuestionsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Questions> mItems = new ArrayList<Questions>();

    public QuestionsAdapter(LayoutInflater layoutInflater) {
        mInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Questions object itself, not its text.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflated root is the TextView itself, so no holder is needed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_title, parent, false);
        }

        ((TextView) convertView).setText(mItems.get(position).getName());

        return convertView;
    }

    /**
     * Adiciona itens a listagem
     */
    public void addItems(List<Questions> items) {
        // Appends and refreshes; an empty list only triggers a redraw with the same rows.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

}
