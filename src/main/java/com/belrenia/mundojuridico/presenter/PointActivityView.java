/*
 * Builds and changes the widgets of the point detail screen. The constructor sets the activity
 * layout, configures the action bar and inflates a header filled from PointsPresenter.mPoint, so
 * that point must already be set; configurarListView then attaches the header to the list before
 * the adapter. The remaining methods toggle header buttons and sections, keep at most one no-data
 * footer, and build the sub-point list grouped by type.
 */
package com.belrenia.mundojuridico.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.SubpointActivity;
import com.belrenia.mundojuridico.adapter.CommentsAdapter;
import com.belrenia.mundojuridico.model.SubPonto;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PointActivityView {

    private ActionBarActivity activity;

    private RelativeLayout mHeader;

    private RatingBar mUserRating;

    private ListView mList;

    private View mFooter;

    private ImageView imagePreview;

    private Button btnPontosEspecial;

    public PointActivityView(ActionBarActivity activity) {
        this.activity = activity;
        this.activity.setContentView(R.layout.activity_point);
        this.configurarActionBar();
        this.configurarView();
        // The thumbnail shows the default photo until the presenter supplies a downloaded bitmap.
        this.imagePreview = (ImageView) this.mHeader.findViewById(R.id.iv_thumb);
        this.imagePreview.setImageResource(R.drawable.default_photo);
    }

    public void configurarListView(CommentsAdapter commentsAdapter) {
        // The header goes in before setAdapter, which ListView required before API 19; it also
        // shifts every row position by one for click handling.
        mList.addHeaderView(mHeader);
        mList.setAdapter(commentsAdapter);
    }

    private void configurarActionBar() {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.menu_points);
    }

    private void configurarView() {
        mList = (ListView) activity.findViewById(R.id.list);

        // Inflated with no parent and attached later as the list header, so all header lookups go
        // through mHeader rather than the activity.
        mHeader = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.view_point, null, false);
        btnPontosEspecial = (Button) mHeader.findViewById(R.id.bt_pontos_especiais);

        TextView name = (TextView) mHeader.findViewById(R.id.tv_point_name);
        name.setText(PointsPresenter.mPoint.name);

        TextView distance = (TextView) mHeader.findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);

        TextView address = (TextView) mHeader.findViewById(R.id.tv_address);
        address.setText(PointsPresenter.mPoint.address);

        TextView address2 = (TextView) mHeader.findViewById(R.id.tv_address_2);
        address2.setText(PointsPresenter.mPoint.address2);

        TextView phone = (TextView) mHeader.findViewById(R.id.tv_phone);
        phone.setText(PointsPresenter.mPoint.phone);

        RatingBar pointRating = (RatingBar) mHeader.findViewById(R.id.rb_point_rating);
        // The rating is applied as raw progress, so its scale depends on the bar's max in the
        // layout.
        pointRating.setProgress(PointsPresenter.mPoint.rating);

        TextView email = (TextView) mHeader.findViewById(R.id.tv_email);
        email.setText(PointsPresenter.mPoint.email);

        mUserRating = (RatingBar) mHeader.findViewById(R.id.rb_user_rating);
    }

    public void setBarClickListener(RatingBar.OnRatingBarChangeListener barClickListener) {
        mUserRating.setOnRatingBarChangeListener(barClickListener);
    }

    public void configurarSemAvaliacao() {
        // Checking the footer count keeps repeated calls from stacking several no-data footers.
        if (mList.getFooterViewsCount() == 0) {
            mFooter = activity.getLayoutInflater().inflate(R.layout.view_no_data, null, false);
            mList.addFooterView(mFooter);
        }
    }

    public void removerFooter() {
        // Does nothing when no footer is held; clearing mFooter lets configurarSemAvaliacao add a
        // fresh one later.
        if (mFooter != null) {
            mList.removeFooterView(mFooter);
            mFooter = null;
        }
    }

    public boolean isOuvidoriaVisivel() {
        return mHeader.findViewById(R.id.bt_ouvidoria).getVisibility() == View.VISIBLE;
    }

    public void setImagePreview(Bitmap bitmap) {
        imagePreview.setImageBitmap(bitmap);
    }

    public boolean isThumbVisivel() {
        return mHeader.findViewById(R.id.iv_expanded_thumb).getVisibility() == View.VISIBLE;
    }

    public void clickTumb() {
        // Simulates a tap on the expanded thumbnail so its own click listener runs.
        mHeader.findViewById(R.id.iv_expanded_thumb).performClick();
    }

    public boolean isCorregedoriaVisivel() {
        return mHeader.findViewById(R.id.bt_corregedoria).getVisibility() == View.VISIBLE;
    }

    public void mostrarPontosEspeciais() {
        btnPontosEspecial.setVisibility(View.VISIBLE);
    }

    public void esconderPontosEspeciais() {
        btnPontosEspecial.setVisibility(View.GONE);
    }

    public void mostrarBtnOuvidoria() {
        mHeader.findViewById(R.id.bt_ouvidoria).setVisibility(View.VISIBLE);
    }

    public void esconderBtnOuvidoria() {
        mHeader.findViewById(R.id.bt_ouvidoria).setVisibility(View.GONE);
    }

    public void mostrarBtnCorregedoria() {
        mHeader.findViewById(R.id.bt_corregedoria).setVisibility(View.VISIBLE);
    }

    public void esconderBtnCorregedoria() {
        mHeader.findViewById(R.id.bt_corregedoria).setVisibility(View.GONE);
    }

    public void esconderBtnComplaint() {
        mHeader.findViewById(R.id.bt_complaint).setVisibility(View.GONE);
    }

    public void esconderItens() {
        mHeader.findViewById(R.id.ll_itens).setVisibility(View.GONE);
    }

    public void configurarItens() {
        LinearLayout itens = (LinearLayout) mHeader.findViewById(R.id.ll_itens);
        itens.setVisibility(View.VISIBLE);
        TextView temp;
        TextView tempHeader = null;

        // Sorts mPoint.subPoints in place by id_ordem, so every other reader of the point, and the
        // index passed to SubpointActivity, sees the sorted order.
        Collections.sort(PointsPresenter.mPoint.subPoints, new Comparator<SubPonto>() {
            @Override
            public int compare(SubPonto subPonto1, SubPonto subPonto2) {
                return subPonto1.id_ordem.compareTo(subPonto2.id_ordem);
            }
        });

        for (int j = 0; j < PointsPresenter.mPoint.subPoints.size(); j++) {
            final SubPonto subPoint = PointsPresenter.mPoint.subPoints.get(j);

            // same type as the previous header: add a divider instead of a new header
            if (tempHeader != null && tempHeader.getText().toString().toLowerCase(Locale.getDefault()).charAt(0) == subPoint.type.charAt(0)) {
                itens.addView(activity.getLayoutInflater().inflate(R.layout.divider, itens, false));
            } else {
                tempHeader = (TextView) activity.getLayoutInflater().inflate(R.layout.row_header, itens, false);
                tempHeader.setText(PointsPresenter.getType(subPoint.type.charAt(0)));
                itens.addView(tempHeader);
            }

            // The tag and the extra are index j in the sorted list, so SubpointActivity receives
            // the sub-point's position after sorting.
            temp = (TextView) activity.getLayoutInflater().inflate(R.layout.row_subitem, null);
            temp.setText(subPoint.name);
            temp.setTag(j);
            final int tag = j;

            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, SubpointActivity.class);
                    i.putExtra("extra_subpoint", Integer.valueOf(tag));
                    activity.startActivity(i);
                }
            });
            itens.addView(temp);
        }
    }
}
