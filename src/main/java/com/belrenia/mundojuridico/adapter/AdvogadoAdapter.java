/*
 * Feeds a ListView with lawyer rows, each showing a rating, a name, a round thumbnail and a
 * description that collapses to three lines behind a "Ver mais"/"Ver menos" toggle. Items arrive
 * through addItems, which skips any entry whose id is already held, and clear swaps in an empty
 * list; both notify the view. getView asks the load-more listener for the next page when the last
 * row is bound. It stores each item's line count and expanded flag on the item itself, so a
 * recycled row restores the right collapse state. The rating text's shared click listener gets the
 * bound item from the view's tag.
 */
package com.belrenia.mundojuridico.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.AdvogadoObject;
import com.belrenia.view.imageview.CircleImageView;
import com.belrenia.view.textview.LayoutedTextView;

import java.util.ArrayList;
import java.util.List;

public class AdvogadoAdapter extends ClearAdapter {
  /**
   * Backing list in display order. It is public and is also returned by getmItems, so callers
   * reach the same list the adapter reads.
   */
  public List<AdvogadoObject> mItems;
  private List<ViewHolder> mLists;
  private LayoutInflater mInflater;
  private ILoadMoreListener mLoadMoreListener;

  /**
   * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
   * tag.
   */
  private class ViewHolder {
    public CircleImageView thumb;
    public RatingBar rating;
    public TextView name;
    public LayoutedTextView description;
    public TextView advogadoRating;
    public TextView advogadoShowMore;
  }

  private View.OnClickListener clickListener;

  public AdvogadoAdapter(LayoutInflater inflater, ILoadMoreListener loadMoreListener,
      View.OnClickListener clickListener) {
    mItems = new ArrayList<AdvogadoObject>();
    mInflater = inflater;
    mLoadMoreListener = loadMoreListener;
    this.clickListener = clickListener;
    mLists = new ArrayList<AdvogadoAdapter.ViewHolder>();
  }

  public List<AdvogadoObject> getmItems() {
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

    // loading more
    if (position == mItems.size() - 1 && mLoadMoreListener != null) {
      // This fires on every bind of the last position, e.g. with 20 items, binding position 19
      // requests more, including when the user scrolls back to it.
      mLoadMoreListener.refresh();
    }

    ViewHolder holder;
    // A row is reused only if it carries a holder tag; otherwise a fresh layout is inflated and
    // its views are looked up once.
    if (convertView == null || convertView.getTag() == null) {
      convertView = mInflater.inflate(R.layout.row_advogado, parent, false);
      holder = new ViewHolder();
      holder.thumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
      holder.rating = (RatingBar) convertView.findViewById(R.id.rb_advogado_rating);
      holder.name = (TextView) convertView.findViewById(R.id.tv_advogado_name);
      holder.description =
          (LayoutedTextView) convertView.findViewById(R.id.tv_advogado_description);
      holder.advogadoRating = (TextView) convertView.findViewById(R.id.advogadoRating);
      holder.advogadoShowMore = (TextView) convertView.findViewById(R.id.advogadoShowMore);
      // OR-ing the underline flag into the existing flags keeps the other paint flags intact.
      holder.advogadoShowMore.setPaintFlags(holder.advogadoShowMore.getPaintFlags()
          | Paint.UNDERLINE_TEXT_FLAG);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final ViewHolder finalHolder = holder;
    final AdvogadoObject advogado = mItems.get(position);
    holder.rating.setProgress(advogado.rating);
    holder.name.setText(advogado.name);
    // The cap goes back to 400 because a recycled row may still hold the three-line cap from
    // another item.
    holder.description.setMaxLines(400);
    holder.description.setText(advogado.description);

    holder.description.setOnLayoutListener(new LayoutedTextView.OnLayoutListener() {

      @Override
      public void onLayouted(TextView view) {
        // The listener removes itself on first layout, so it runs once per bind. It records
        // linesCount on the item and picks the collapsed or expanded look from advogado.expanded.
        finalHolder.description.removeListener(this);
        advogado.linesCount = view.getLineCount();

        // Over three lines and not expanded: the toggle shows and the text is clamped to 3 lines,
        // e.g. 7 lines with expanded false leaves 3 visible. The zero-duration animator applies
        // the clamp at once.
        if (advogado.linesCount > 3 && !advogado.expanded) {
          finalHolder.advogadoShowMore.setVisibility(View.VISIBLE);
          finalHolder.description.setMaxLines(3);
          finalHolder.advogadoShowMore.setText("Ver mais");
          finalHolder.advogadoShowMore.setCompoundDrawablesWithIntrinsicBounds(0, 0,
              R.drawable.seta_seemore_up, 0);
          ObjectAnimator animation =
              ObjectAnimator.ofInt(finalHolder.description, "maxLines", 3);
          animation.setDuration(0).start();

        } else if (advogado.linesCount > 3 && advogado.expanded) {
          // An item already expanded keeps all its lines and offers "Ver menos"; items of three
          // lines or fewer keep the toggle hidden.
          finalHolder.advogadoShowMore.setVisibility(View.VISIBLE);
          finalHolder.advogadoShowMore.setText("Ver menos");
          finalHolder.advogadoShowMore.setCompoundDrawablesWithIntrinsicBounds(0, 0,
              R.drawable.seta_seemore_down, 0);
          ObjectAnimator animation =
              ObjectAnimator.ofInt(finalHolder.description, "maxLines", 400);
          animation.setDuration(0).start();

        } else if (advogado.linesCount <= 3) {
        }

      }
    });


    // The direction comes from the toggle's current label, not from advogado.expanded. Flipping
    // the item's flag lets later rebinds restore the state, and maxLines animates over 300 ms.
    holder.advogadoShowMore.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        TextView seeMore = (TextView) v;
        finalHolder.description.getLineCount();
        if (seeMore.getText().toString().equals("Ver mais")) {
          advogado.expanded = true;
          seeMore.setText("Ver menos");
          seeMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.seta_seemore_down, 0);

          finalHolder.description.setMaxLines(400);
          ObjectAnimator animation =
              ObjectAnimator.ofInt(finalHolder.description, "maxLines", 400);
          animation.setDuration(300).start();

        } else {
          advogado.expanded = false;
          seeMore.setText("Ver mais");
          seeMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.seta_seemore_up, 0);

          finalHolder.description.setMaxLines(3);
          ObjectAnimator animation =
              ObjectAnimator.ofInt(finalHolder.description, "maxLines", 3);
          animation.setDuration(300).start();
        }
      }
    });

    // The placeholder is set first, so a recycled row does not keep another item's picture; it
    // stays when imageThumb is null.
    holder.thumb.setImageResource(R.drawable.default_points);
    if (advogado.imageThumb != null) {
      ImageCacheutil.verifyImage("https://www.app-server.example" + advogado.imageThumb);
      // Caches in memory and on disk, and shows the placeholder while loading, on failure and for
      // an empty address.
      DisplayImageOptions displayImageOptions =
          new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
              .resetViewBeforeLoading(true).showImageOnFail(R.drawable.default_points)
              .showImageForEmptyUri(R.drawable.default_points)
              .showImageOnLoading(R.drawable.default_points).build();
      ImageLoader.getInstance().displayImage("https://www.app-server.example" + advogado.imageThumb,
          holder.thumb, displayImageOptions);
    }

    holder.advogadoRating.setOnClickListener(clickListener);
    // The tag is overwritten on every bind, so the shared listener always receives the item
    // currently in this row.
    holder.advogadoRating.setTag(advogado);
    // Hidden on each bind; the layout listener reveals it only for descriptions longer than three
    // lines.
    holder.advogadoShowMore.setVisibility(View.GONE);

    return convertView;
  }

  @Override
  public void clear() {
    // Replaces the list instead of emptying it, so a list obtained earlier from getmItems keeps
    // its old items.
    mItems = new ArrayList<AdvogadoObject>();
    notifyDataSetChanged();
  }

  /**
   * removeItems empties the list first. Each incoming item is then appended unless one with the
   * same id is present, which also drops repeats within the list itself. A null list only
   * notifies.
   */
  public void addItems(List<AdvogadoObject> list, boolean removeItems) {
    if (removeItems) {
      mItems.clear();
    }
    if (list != null) {
      for (AdvogadoObject advogado : list) {
        boolean contains = containsADV(advogado);
        if (!contains) mItems.add(advogado);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Linear id scan: adding m items to n existing ones costs about n×m comparisons.
   */
  private boolean containsADV(AdvogadoObject adv) {
    for (AdvogadoObject advogado : mItems) {
      if (advogado.id == adv.id) {
        return true;
      }
    }
    return false;
  }
}
