/*
 * Confirmation screen for a complaint, showing the image, name, distance and rating of the point
 * stored in PointsPresenter.mPoint. Both the up button and the back button return
 * RESULT_FINISH_ALL. ComplaintW1Activity passes that code on and finishes, so the wizard steps
 * close in turn.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.VolleyHelper;

public class ComplaintSuccessActivity extends ActionBarActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint_success);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_complaint);

        // ImageUrl Point
        NetworkImageView pointImage = (NetworkImageView)findViewById(R.id.iv_thumb);
        // The same drawable is shown while the image loads and if loading fails.
        pointImage.setDefaultImageResId(R.drawable.default_points);
        pointImage.setErrorImageResId(R.drawable.default_points);
        pointImage.setImageUrl(PointsPresenter.mPoint.image, VolleyHelper.getImageLoader());

        // Point Name
        TextView pointName = (TextView)findViewById(R.id.tv_point_name);
        pointName.setText(PointsPresenter.mPoint.name);

        // Point Distance
        TextView distance = (TextView)findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);

        // Point Rating
        RatingBar rating = (RatingBar)findViewById(R.id.rb_point_rating);
        // Sets the bar's progress directly from the point's rating rather than calling setRating.
        rating.setProgress(PointsPresenter.mPoint.rating);

        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Same result as bt_back. The system back key is not overridden, so it finishes
                // without this code.
                setResult(Constants.RESULT_FINISH_ALL);
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                setResult(Constants.RESULT_FINISH_ALL);
                finish();
                break;
        }
    }
}
