/*
 * Shows the point in PointsPresenter.mPoint once its rating has been saved, including the score
 * that RatingActivity just stored in it. Its result tells RatingActivity how far to go back: the
 * up arrow returns RESULT_FINISH_ALL and the back button returns RESULT_FINISH. RatingActivity
 * passes either code on to its own caller and finishes.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;

public class RatingSuccessActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_success);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_points);

        ImageView image = (ImageView) findViewById(R.id.iv_thumb);
        // Unlike RatingActivity, the thumbnail is always loaded here, and the default_points
        // placeholder covers a missing or failed image.
        ImageCacheutil.verifyImage("https://www.service.example" + PointsPresenter.mPoint.image, PointsPresenter.mPoint.image_sha1);
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).
                                                                                    showImageOnFail(R.drawable.default_points).
                                                                                    showImageForEmptyUri(R.drawable.default_points).
                                                                                    showImageOnLoading(R.drawable.default_points).build();
        ImageLoader.getInstance().displayImage( "https://www.service.example" + PointsPresenter.mPoint.image, image, displayImageOptions);

        TextView name = (TextView) findViewById(R.id.tv_point_name);
        name.setText(PointsPresenter.mPoint.name);

        TextView distance = (TextView) findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);

        RatingBar pointRating = (RatingBar) findViewById(R.id.rb_point_rating);
        // mPoint.rating already holds the "pontuacao" value from the server's reply, so the bar
        // shows the updated score.
        pointRating.setProgress(PointsPresenter.mPoint.rating);

        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns RESULT_FINISH_ALL, a separate code from the back button's, which
                // RatingActivity passes on to its own caller.
                setResult(Constants.RESULT_FINISH_ALL);
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                // The back button returns RESULT_FINISH; RatingActivity also finishes on it and
                // forwards it.
                setResult(Constants.RESULT_FINISH);
                finish();
                break;

            default:
                break;
        }
    }
}
