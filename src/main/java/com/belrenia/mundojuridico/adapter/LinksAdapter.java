/*
 * Lists Link rows, title over address, caching the child views of recycled row_link rows in a
 * ViewHolder. Binding the last row triggers paging. clear empties the list so it can start over
 * before pages are appended again with addItems.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Useful links, each row with its title and address. getItem gives the address, which the list
 * opens when tapped. Showing the last row asks the listener for the next page.
 */
public class LinksAdapter extends ClearAdapter {

    private LayoutInflater mInflater;
    private ILoadMoreListener mLoadMoreListener;
    private List<Link> mItems = new ArrayList<Link>();

    public LinksAdapter(LayoutInflater layoutInflater, ILoadMoreListener loader) {
        mInflater = layoutInflater;
        mLoadMoreListener = loader;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the url String, not the Link, so callers cast getItem's result to String.
        return mItems.get(position).url;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With 10 links, binding position 9 calls refresh; it repeats on each rebind of that row.
        if (position == mItems.size() - 1 && mLoadMoreListener != null) {
            mLoadMoreListener.refresh();
        }

        ViewHolder holder;
        // findViewById runs only for freshly inflated rows; reused rows take their holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_link, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.url = (TextView) convertView.findViewById(R.id.tv_url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Link link = mItems.get(position);
        holder.title.setText(link.title);
        holder.url.setText(link.url);

        return convertView;
    }

    @Override
    public void clear() {
        // Empties this adapter's own list, which getCount and getView read, then redraws.
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Adiciona itens a listagem
     */
    public void addItems(List<Link> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder de construção
     */
    private class ViewHolder {
        public TextView title;
        public TextView url;
    }

}
