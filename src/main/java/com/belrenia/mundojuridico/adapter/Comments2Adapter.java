/*
 * Shows comments grouped under a string key, one list row per group: a header for the "ponto" or
 * "advogado" the group is about, followed by one inflated inner view per comment. Groups live in
 * an insertion-ordered map, so a row position maps to the key at that index of its key set.
 * setmItems merges groups in, removeItem drops a single comment, and clear empties the map, each
 * followed by notifyDataSetChanged. Binding the last row asks the load-more listener for more
 * data, and taps open full-rating or detail screens, with data passed through PointsPresenter
 * static fields or intent extras.
 */
package com.belrenia.mundojuridico.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.AdvogadoActivity;
import com.belrenia.mundojuridico.activity.AdvogadoFullRatingActivity;
import com.belrenia.mundojuridico.activity.FullRatingActivity;
import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.AdvogadoComment;
import com.belrenia.mundojuridico.model.Comment;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.view.imageview.CircleImageView;
import com.belrenia.view.textview.OpenSansItalic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Comments2Adapter extends BaseAdapter{

    /**
     * Interface for click events
     *
     */
    public interface OnCloseClickListener{

        /**
         * Called when a close button is clicked
         *
         * @param item The comment item
         */
        public void onClick(final Comment item);

    }

    /**
     * Called with the comment whose close icon was tapped; when null, close taps do nothing.
     */
    private OnCloseClickListener mListener;
    /**
     * Supplies the Activity used to start screens and load drawables, and is the target of
     * startActivityFromFragment, so results from screens started with request code 1001 come back
     * to this fragment.
     */
    Fragment fragment;
    /**
     * Insertion-ordered, so position i is always the i-th key added; the first comment of each
     * value list supplies that group's header.
     */
    private LinkedHashMap<String, List<Comment>> mItems = new LinkedHashMap<String, List<Comment>>();
    private LayoutInflater mInflater;

    /**
     * Optional; when set, its refresh() is called whenever the last row is bound.
     */
    private ILoadMoreListener mLoadMoreListener;

    public Comments2Adapter(Fragment fragment, OnCloseClickListener listener, LayoutInflater inflater, ILoadMoreListener listenerLoadMore){
        this.fragment = fragment;
        mListener = listener;
        this.mInflater = inflater;
        this.mLoadMoreListener = listenerLoadMore;
    }

    /**
     * Returns the adapter's own map, so changes made through it appear only after
     * notifyDataSetChanged is called.
     */
    public LinkedHashMap<String, List<Comment>> getmItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        // Counts groups, not comments: three keys holding eight comments give three rows.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Builds an array of all keys on each call to find the key at this position, then returns
        // that key's List of comments.
        return mItems.get(mItems.keySet().toArray()[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With 10 groups, binding position 9 calls refresh(); this happens each time that row is
        // bound, not only the first time.
        if(position == mItems.size()-1 && mLoadMoreListener != null) {
            mLoadMoreListener.refresh();
        }

        ViewHolder holder;
        // Only a freshly inflated row looks up its views; a recycled row reuses the holder stored
        // in its tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.row_comments_2, parent, false);

            holder = new ViewHolder();

            // Lookup view for data population
            holder.thumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.pointRating = (RatingBar) convertView.findViewById(R.id.rb_point_rating);
            holder.comentarios_container = (LinearLayout)convertView.findViewById(R.id.comentarios_container);
            // Store the holder with the view.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }


        // A recycled row still holds the inner views of the group it showed before, so they are
        // removed before this group's comments are added.
        holder.comentarios_container.removeAllViews();

        //Pega o item corrente pela chave
        final List<Comment> comments = mItems.get(mItems.keySet().toArray()[position]);

        //Percorre todos os comentários
        for(final Comment comment : comments) {

            //Adiciona comentario
            final View commentView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.comentario_inner, holder.comentarios_container, false);
            RatingBar userRating = (RatingBar) commentView.findViewById(R.id.rb_user_rating);
            TextView date = (TextView) commentView.findViewById(R.id.tv_date);
            final OpenSansItalic tv_comment = (OpenSansItalic)commentView.findViewById(R.id.tv_comment);
            ImageView close = (ImageView) commentView.findViewById(R.id.iv_close);
            final TextView readMore = (TextView) commentView.findViewById(R.id.tv_read_more);

            // The comment's rating is applied as raw progress units, not as a star count.
            userRating.setProgress(comment.rating);
            // Shown as "em " followed by the comment's date string.
            date.setText("em " + comment.date);
            tv_comment.setText(comment.comment);

            //Botão de Close
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(mListener != null){
                        mListener.onClick(comment);
                    }
                }

            });

            // The text's layout exists only after it is drawn, so the overflow check runs on the
            // first draw and then unregisters itself.
            tv_comment.addOnAfterDrawListener(new OpenSansItalic.OnAfterDrawListener() {
                @Override
                public void onAfterDraw() {
                    Layout layout = tv_comment.getLayout();

                    // Overflow means the last laid-out line was ellipsized or the text takes more
                    // than three lines; a 5-line layout shows the link even with no ellipsis.
                    boolean ellipsized = layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
                    if (ellipsized || layout.getLineCount() > 3) {
                        readMore.setVisibility(View.VISIBLE);
                        readMore.setPaintFlags(readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    } else {
                        readMore.setVisibility(View.GONE);
                    }

                    // Unregistered so later redraws do not repeat the check and the background
                    // swap.
                    tv_comment.removeOnAfterDrawListener();
                    // The link's visibility, just decided above, picks the inner view's
                    // background.
                    if (readMore.getVisibility() == View.VISIBLE) {
                        commentView.setBackground(fragment.getActivity().getDrawable(R.drawable.bg_back_button));
                    } else {
                        commentView.setBackground(fragment.getActivity().getDrawable(R.drawable.list2));
                    }
                }
            });

            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only comments flagged as overflowing react to a tap; short comments are
                    // already shown in full.
                    if(readMore.getVisibility() == View.VISIBLE){

                        // For "ponto" comments, the comment and the group's point go through
                        // PointsPresenter static fields, which must be set before
                        // FullRatingActivity starts.
                        if(comment.tipoComentario.equals("ponto")){
                            PointsPresenter.mComment = comment;
                            // The group's point is read from its first comment, the same one that
                            // fills the header.
                            PointsPresenter.mPoint = comments.get(0).ponto;
                            Intent intent = new Intent(fragment.getActivity(), FullRatingActivity.class);
                            fragment.getActivity().startActivityFromFragment(fragment, intent, 1001);
                        }else if(comment.tipoComentario.equals("advogado")){
                            // The timestamp is turned from milliseconds into whole seconds by
                            // integer division, e.g. 1234567 ms becomes 1234.
                            try {
                                // The tapped review, in the flat form this constructor reads.
                                AdvogadoComment commentAdv = new AdvogadoComment(new JSONObject().put("facebook_id", comment.facebook).put("nome", comment.name).put("pontuacao", comment.rating).put("comentario", comment.comment).put("id", comment.id).put("date_modification_timestamp", comment.dateStamp.getTime() / 1000), true);
                                Intent intent = new Intent(fragment.getActivity(), AdvogadoFullRatingActivity.class);
                                intent.putExtra("advogado",  comments.get(0).advogado);
                                intent.putExtra("avaliacao_advogado", commentAdv);
                                fragment.getActivity().startActivityFromFragment(fragment, intent, 1001);
                            } catch (JSONException e) {
                                // If building the JSON fails, no screen is started and the tap has
                                // no effect.
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });

            // Appended in list order, so comments appear in the order their group's list holds
            // them.
            holder.comentarios_container.addView(commentView);

        }

        //Pega o comentário pai
        Comment comment = comments.get(0);

        //Seta os dados do ponto ou advogado
        if (comment != null) {
            // The header reads the group's first comment, so every group must stay non-empty;
            // removeItem drops a group once it loses its last comment, which keeps that lookup
            // valid. Groups of another type, or with a null ponto or advogado, keep the previous
            // text and image of a recycled row.
            if (comment.tipoComentario.equals("ponto") && comment.ponto != null) {
                holder.name.setText(comment.ponto.name);
                holder.pointRating.setProgress(comment.ponto.rating);

                //Cache image
                ImageCacheutil.verifyImage("https://www.legal-app.example" + comment.ponto.image, comment.ponto.image_sha1);

                // resetViewBeforeLoading clears the recycled row's old image, and the default
                // profile drawable shows while loading, on failure and for an empty URI.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .resetViewBeforeLoading(true)
                        .showImageOnFail(R.drawable.default_profile)
                        .showImageForEmptyUri(R.drawable.default_profile)
                        .showImageOnLoading(R.drawable.default_profile)
                        .build();
                // The point's image path is relative and is prefixed with the server base before
                // loading.
                ImageLoader.getInstance().displayImage("https://www.legal-app.example" + comment.ponto.image, holder.thumb, options);

            } else if (comment.tipoComentario.equals("advogado") && comment.advogado != null) {
                holder.name.setText(comment.advogado.name);
                holder.pointRating.setProgress(comment.advogado.rating);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .resetViewBeforeLoading(true)
                        .showImageOnFail(R.drawable.default_profile)
                        .showImageForEmptyUri(R.drawable.default_profile)
                        .showImageOnLoading(R.drawable.default_profile)
                        .build();
                // The advogado header uses imageThumb and skips the verifyImage call made for
                // points.
                ImageLoader.getInstance().displayImage("https://www.legal-app.example" + comment.advogado.imageThumb, holder.thumb, options);
            }
        }

        // Set again on every bind so the listener reads this group's list, not the list of an
        // earlier group shown in this recycled row.
        convertView.findViewById(R.id.pontoContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-reads the first comment when tapped, using the list captured at bind time.
                Comment comment = comments.get(0);
                //Vai para tela de detalhes do ponto ou advogado
                if (comment.tipoComentario.equals("ponto") && comment.ponto != null) {
                    // PointActivity reads the point from this static field, so it is set before
                    // the start.
                    PointsPresenter.mPoint = comments.get(0).ponto;
                    Intent intent = new Intent(fragment.getActivity(), PointActivity.class);
                    fragment.getActivity().startActivityFromFragment(fragment, intent, 1001);
                } else if (comment.tipoComentario.equals("advogado") && comment.advogado != null) {
                    Intent intent = new Intent(fragment.getActivity(), AdvogadoActivity.class);
                    // AdvogadoActivity gets only the id and not the object.
                    intent.putExtra("id_advogado", comment.advogado.id);
                    fragment.getActivity().startActivityFromFragment(fragment, intent, 1001);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder{
        public CircleImageView thumb;
        public TextView name;
        public RatingBar pointRating;

        public RatingBar userRating;
        public TextView date;
        public OpenSansItalic comment;
        public ImageView close;
        public TextView readMore;

        /**
         * Parent of the per-comment views, emptied and refilled on each bind.
         */
        LinearLayout comentarios_container;
    }

    /**
     * Merges rather than replaces: new keys are appended in order, and an existing key gets the
     * new list but keeps its position. Current {a, b} merged with {b, c} gives {a, b, c}, with b
     * holding its new list.
     */
    public void setmItems(LinkedHashMap<String, List<Comment>> items){

        if(mItems != null) {
            for (Map.Entry<String, List<Comment>> entry : items.entrySet()) {
                String key = entry.getKey();
                List<Comment> value = entry.getValue();
                mItems.put(key, value);
            }
        }

        notifyDataSetChanged();
    }

    public void removeItem(Comment comment){
        // Drops only this comment, and its group once that group is left empty.
        for (Map.Entry<String, List<Comment>> entry : mItems.entrySet()) {
            // Matches with Comment.equals. The break must follow the map removal, since advancing
            // the entry iterator after mItems.remove would throw ConcurrentModificationException.
            if (entry.getValue().remove(comment)) {
                if (entry.getValue().isEmpty()) {
                    mItems.remove(entry.getKey());
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Also used before reloading from scratch, since setmItems only merges.
     */
    public void clear(){
        if(this.mItems != null) {
            this.mItems.clear();
        }
        notifyDataSetChanged();
    }

}
