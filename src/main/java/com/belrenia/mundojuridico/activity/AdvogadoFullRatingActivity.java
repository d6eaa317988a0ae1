/*
 * Shows one review in full next to the lawyer it belongs to; the profile screen passes both as
 * serialized intent extras. onCreate reads the two objects and binds the lawyer's avatar, name and
 * rating along with the reviewer's stars, name, text, date and Facebook profile picture. It then
 * installs a scroll listener that keeps the reviewer's thumbnail frame in view while the page
 * scrolls.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.AdvogadoComment;
import com.belrenia.mundojuridico.model.AdvogadoObject;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.imageview.CircleImageView;
import com.belrenia.view.imageview.CircularImageView;
import com.belrenia.view.scrollview.SODAScrollView;

public class AdvogadoFullRatingActivity extends ActionBarActivity {

    // Tags
    public static final String ADVOGADO = "advogado";
    /**
     * Intent extra keys; the sender must put an AdvogadoObject under ADVOGADO and an
     * AdvogadoComment under AVALIACAO_ADVOGADO, because onCreate casts the extras to those types.
     */
    public static final String AVALIACAO_ADVOGADO = "avaliacao_advogado";

    private AdvogadoObject advogado;
    private FrameLayout mThumbFrame;
    private SODAScrollView.ScrollViewListener mScrollListener;
    private SODAScrollView mScrollView;
    private AdvogadoComment comment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advogado_full_rating);

        // Habilita o titulo e 'up navigation' na barra de ações
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.menu_advogados);

        // Pega o advogado que foi enviado pela activity anterior
        advogado = (AdvogadoObject) getIntent().getSerializableExtra(ADVOGADO);
        comment = (AdvogadoComment) getIntent().getSerializableExtra(AVALIACAO_ADVOGADO);

        final CircleImageView image = (CircleImageView) findViewById(R.id.category_thumb);
        // The avatar is shown only when a lawyer with a thumbnail path was passed; here the image
        // is cached in memory only, not on disk.
        if (advogado != null && advogado.imageThumb != null) {
            image.setVisibility(View.VISIBLE);

            ImageCacheutil.verifyImage("https://www.lawyers-directory.example" + advogado.imageThumb);

            // OS display options de cada imagem são configurado
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .showImageOnFail(R.drawable.default_points)
                    .showImageForEmptyUri(R.drawable.default_points)
                    .showImageOnLoading(R.drawable.default_points)
                    .build();

            // Fazendo o download das imagens
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("https://www.lawyers-directory.example" + advogado.imageThumb, image, displayImageOptions);
        } else {
            image.setVisibility(View.GONE);
        }

        TextView name = (TextView) findViewById(R.id.tv_advogado_name);
        name.setText(advogado.name);

        RatingBar pointRating = (RatingBar) findViewById(R.id.rb_advogado_rating);
        pointRating.setProgress(advogado.rating);

        RatingBar rating = (RatingBar) findViewById(R.id.rb_user_rating);
        rating.setProgress(comment.rating);

        TextView username = (TextView) findViewById(R.id.tv_user_name);
        username.setText(comment.name);

        TextView commentTx = (TextView) findViewById(R.id.tv_comment);
        commentTx.setText(comment.comment);

        TextView date = (TextView) findViewById(R.id.tv_date);
        date.setText(comment.date);

        mScrollView = (SODAScrollView) findViewById(R.id.scroll_view);
        mScrollListener = new SODAScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(SODAScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Once the scroll offset passes the frame's top, the top padding grows by the
                // overshoot so the thumbnail stays 8 px below the visible edge. For example, a
                // frame top of 120 and a scroll of 200 give a padding of 200 - 120 + 8 = 88. At or
                // above the top, the padding returns to 8.
                if (y > mThumbFrame.getTop()) {
                    mThumbFrame.setPadding(8, y- mThumbFrame.getTop()+ 8, 0, 0);
                } else {
                    mThumbFrame.setPadding(8, 8, 0, 0);
                }
            }
        };
        mScrollView.setScrollViewListener(mScrollListener);

        CircularImageView thumb = (CircularImageView) findViewById(R.id.iv_thumb);
        // The reviewer's picture comes from the Facebook Graph picture endpoint, keyed by the
        // review's facebook value.
        thumb.setImageUrl("https://graph.facebook.com/"+comment.facebook+"/picture?type=normal", VolleyHelper.getImageLoader());
        // Assigned after the listener is installed; the listener reads it only when a scroll
        // happens, and by then onCreate has finished.
        mThumbFrame = (FrameLayout) findViewById(R.id.fl_thumb);
        mThumbFrame.setPadding(8, 8, 0, 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
