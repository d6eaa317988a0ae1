/*
 * Shows a lawyer's user comments in a ListView, each row with a rating, a name, the date prefixed
 * by "em", italic comment text and a profile picture loaded through the Volley image loader.
 * addItems replaces the whole content with a copy of the given list. After the comment text first
 * draws, a one-shot listener decides whether to show the underlined "read more" link.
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
import com.belrenia.mundojuridico.model.AdvogadoComment;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.imageview.CircularImageView;
import com.belrenia.view.textview.OpenSansItalic;

import java.util.ArrayList;
import java.util.List;

public class AdvogadoCommentsAdapter extends BaseAdapter {
  private List<AdvogadoComment> mItems;
  private LayoutInflater mInflater;

  private class ViewHolder {
    public CircularImageView thumb;
    public RatingBar rating;
    public TextView name;
    public TextView date;
    public OpenSansItalic comment;
    public TextView readMore;
  }

  public AdvogadoCommentsAdapter(Activity activity) {
    mItems = new ArrayList<AdvogadoComment>();
    mInflater = activity.getLayoutInflater();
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
    // Recycling checks only for a null convertView and then reads the holder from the tag set at
    // inflation.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.row_comments, parent, false);
      holder = new ViewHolder();
      holder.thumb = (CircularImageView) convertView.findViewById(R.id.iv_thumb);
      holder.rating = (RatingBar) convertView.findViewById(R.id.rb_user_rating);
      holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
      holder.date = (TextView) convertView.findViewById(R.id.tv_date);
      holder.comment = (OpenSansItalic) convertView.findViewById(R.id.tv_comment);
      holder.readMore = (TextView) convertView.findViewById(R.id.tv_read_more);
      // Default and error images are set once per inflated row and then apply to every later bind
      // of it.
      holder.thumb.setDefaultImageResId(R.drawable.default_profile);
      holder.thumb.setErrorImageResId(R.drawable.default_profile);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final ViewHolder finalHolder = holder;
    final AdvogadoComment comment = mItems.get(position);

    holder.rating.setProgress(comment.rating);
    holder.name.setText(comment.name);
    holder.date.setText("em " + comment.date);
    holder.comment.setText(comment.comment);
    // The picture address is built from comment.facebook, and default_profile shows until the
    // image loads or if it fails.
    holder.thumb.setImageUrl("https://graph.facebook.com/" + comment.facebook
        + "/picture?type=normal", VolleyHelper.getImageLoader());
    // This runs after the next draw, when getLayout() is available. readMore shows if the last
    // line is ellipsized or there are more than three lines, e.g. a 5-line comment. Removing the
    // listener makes the check one-shot per bind.
    holder.comment.addOnAfterDrawListener(new OpenSansItalic.OnAfterDrawListener() {
      @Override
      public void onAfterDraw() {
        Layout layout = finalHolder.comment.getLayout();
        int ellipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
        if (ellipsisCount > 0 || layout.getLineCount() > 3) {
          finalHolder.readMore.setVisibility(View.VISIBLE);
          finalHolder.readMore.setPaintFlags(finalHolder.readMore.getPaintFlags()
              | Paint.UNDERLINE_TEXT_FLAG);
        } else {
          finalHolder.readMore.setVisibility(View.GONE);
        }
        finalHolder.comment.removeOnAfterDrawListener();
      }
    });
    return convertView;
  }

  /**
   * Replaces rather than appends; list must be non-null, since addAll dereferences it.
   */
  public void addItems(List<AdvogadoComment> list) {
    mItems = new ArrayList<AdvogadoComment>();
    mItems.addAll(list);
    notifyDataSetChanged();
  }
}
