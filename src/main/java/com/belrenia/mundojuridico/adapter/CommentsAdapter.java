/*
 * Shows a flat list of comments, one row each, with the commenter's rating, name, date, text and
 * Facebook profile picture. addItems swaps in a new list holding the given items, and getView
 * binds a row by position using a holder cached in the row's tag. A check that runs once after the
 * first draw shows an underlined "read more" link when the text overflows. Rows set no tap
 * listeners here.
 */
package com.belrenia.mundojuridico.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Comment;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.imageview.CircularImageView;
import com.belrenia.view.textview.OpenSansItalic;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter{

    /**
     * Replaced wholesale by addItems; getView reads it by position.
     */
    private List<Comment> mItems = new ArrayList<Comment>();
    private LayoutInflater mInflater;

    /**
     * Only the Activity's inflater is kept, not the Activity.
     */
    public CommentsAdapter(Activity activity){
        this.mInflater = activity.getLayoutInflater();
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
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.row_comments, parent, false);

            holder = new ViewHolder();

            // Lookup view for data population
            holder.thumb = (CircularImageView) convertView.findViewById(R.id.iv_thumb);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rb_user_rating);
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.comment = (OpenSansItalic) convertView.findViewById(R.id.tv_comment);
            holder.readMore = (TextView) convertView.findViewById(R.id.tv_read_more);

            // Set once when the row is inflated, since these placeholders apply to every later
            // image load on this view.
            holder.thumb.setDefaultImageResId(R.drawable.default_profile);
            holder.thumb.setErrorImageResId(R.drawable.default_profile);

            // Store the holder with the view.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final Comment comment = mItems.get(position);

        // Rating goes in as raw progress units.
        holder.rating.setProgress(comment.rating);
        holder.name.setText(comment.name);
        holder.date.setText("em " + comment.date);
        holder.comment.setText(comment.comment);

        // The picture is requested from the Facebook Graph API by the commenter's facebook id,
        // through the shared Volley image loader.
        holder.thumb.setImageUrl("https://graph.facebook.com/" + comment.facebook + "/picture?type=normal", VolleyHelper.getImageLoader());

        // A final copy so the anonymous listener can reach this holder.
        final ViewHolder holder1 = holder;
        // The text's layout exists only after drawing, so the overflow check runs on the first
        // draw and then unregisters itself.
        holder.comment.addOnAfterDrawListener(new OpenSansItalic.OnAfterDrawListener() {
            @Override
            public void onAfterDraw() {
                Layout layout = holder1.comment.getLayout();

                // Overflow means the last line was ellipsized or the text runs past three lines; a
                // 4-line layout shows the link.
                boolean ellipsized = layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
                if (ellipsized || layout.getLineCount() > 3) {
                    holder1.readMore.setVisibility(View.VISIBLE);
                    holder1.readMore.setPaintFlags(holder1.readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    holder1.readMore.setVisibility(View.GONE);
                }
                // Removed so later redraws do not repeat the check.
                holder1.comment.removeOnAfterDrawListener();
            }
        });

        return convertView;
    }

    private class ViewHolder{
        public CircularImageView thumb;
        public RatingBar rating;
        public TextView name;
        public TextView date;
        public OpenSansItalic comment;
        public TextView readMore;
    }

    /**
     * Replaces rather than appends: a fresh list holds the given items, so calling twice with 5
     * and then 3 items leaves 3 rows.
     */
    public void addItems(List<Comment> items){
        this.mItems = new ArrayList<>();
        this.mItems.addAll(items);
        notifyDataSetChanged();
    }
}
