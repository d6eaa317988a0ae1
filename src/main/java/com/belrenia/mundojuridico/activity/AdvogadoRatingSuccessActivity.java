/*
 * Confirms a posted rating by showing the lawyer's photo, name and the score taken from the
 * intent. It then closes with a result that tells AdvogadoRatingActivity how far to unwind. Up
 * returns RESULT_FINISH_ALL and the back button returns RESULT_FINISH; the caller passes either
 * one on to its own caller and finishes.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.imageview.CircleImageView;

public class AdvogadoRatingSuccessActivity extends ActionBarActivity
    implements View.OnClickListener {

  public static final String	EXTRA_ADVOGADO_NAME		  = "extra_advogado_nome";

  /**
   * Key of the score to show; the caller puts the server's pontuacao here, and an absent value
   * shows 0.
   */
  public static final String	EXTRA_RATING		        = "extra_rating";

  /**
   * Key of the photo path relative to the API host. The host is prefixed when loading, and the
   * default drawable covers loading, failure and an empty URI.
   */
  public static final String	EXTRA_ADVOGADO_FOTO_URL  = "extra_advogado_foto_url";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rating_success);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(R.string.menu_points);

    CircleImageView image = (CircleImageView) findViewById(R.id.iv_thumb);

    ImageCacheutil.verifyImage(getIntent().getExtras().getString(EXTRA_ADVOGADO_FOTO_URL));

    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true).resetViewBeforeLoading(true)
    .showImageOnFail(R.drawable.default_points)
    .showImageForEmptyUri(R.drawable.default_points)
    .showImageOnLoading(R.drawable.default_points).build();

    ImageLoader.getInstance().displayImage("https://www.api-host.example" +
        getIntent().getExtras().getString(EXTRA_ADVOGADO_FOTO_URL),
        image, displayImageOptions);

    TextView name = (TextView) findViewById(R.id.tv_point_name);
    name.setText(getIntent().getExtras().getString(EXTRA_ADVOGADO_NAME));

    RatingBar pointRating = (RatingBar) findViewById(R.id.rb_point_rating);
    pointRating.setProgress(getIntent().getExtras().getInt(EXTRA_RATING, 0));

    findViewById(R.id.bt_back).setOnClickListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        // Up returns RESULT_FINISH_ALL, a result distinct from the back button's, for callers that
        // tell the two apart.
        setResult(Constants.RESULT_FINISH_ALL);
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_back:
        // The back button returns RESULT_FINISH, which AdvogadoRatingActivity also passes on
        // before finishing.
        setResult(Constants.RESULT_FINISH);
        finish();
        break;

      default:
        break;
    }
  }

}
