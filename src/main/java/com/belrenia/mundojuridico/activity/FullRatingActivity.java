/*
 * Shows one point and one user's comment on it, read from the static PointsPresenter.mPoint and
 * PointsPresenter.mComment, which must be set before this screen opens. The category icon and the
 * commenter's Facebook profile picture load through VolleyHelper's image loader. A scroll listener
 * moves the commenter's avatar frame down with the scroll so it stays in view.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.imageview.CircularImageView;
import com.belrenia.view.scrollview.SODAScrollView;

public class FullRatingActivity extends ActionBarActivity {

    private SODAScrollView mScrollView;
    private SODAScrollView.ScrollViewListener mScrollListener;
    private FrameLayout mThumbFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_rating);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_points);

        NetworkImageView category = (NetworkImageView) findViewById(R.id.category_thumb);
        category.setDefaultImageResId(R.drawable.default_points);
        category.setErrorImageResId(R.drawable.default_points);
        // The point's icon path is appended to the site host; the default image shows while
        // loading and when loading fails.
        category.setImageUrl("https://www.app-host.example" + PointsPresenter.mPoint.categoriaIcone_url,
                VolleyHelper.getImageLoader());
        TextView name = (TextView) findViewById(R.id.tv_point_name);
        name.setText(PointsPresenter.mPoint.name);
        TextView distance = (TextView) findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);
        RatingBar pointRating = (RatingBar) findViewById(R.id.rb_point_rating);
        pointRating.setProgress(PointsPresenter.mPoint.rating);

        RatingBar rating = (RatingBar) findViewById(R.id.rb_user_rating);
        rating.setProgress(PointsPresenter.mComment.rating);
        TextView username = (TextView) findViewById(R.id.tv_user_name);
        username.setText(PointsPresenter.mComment.name);
        TextView comment = (TextView) findViewById(R.id.tv_comment);
        comment.setText(PointsPresenter.mComment.comment);
        TextView date = (TextView) findViewById(R.id.tv_date);
        date.setText(PointsPresenter.mComment.date);

        mScrollView = (SODAScrollView) findViewById(R.id.scroll_view);
        mScrollListener = new SODAScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(SODAScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Once the scroll passes the frame's top, the top padding grows with the overflow:
                // a frame top of 100 and y of 150 give 150 - 100 + 8 = 58 px, which keeps the
                // avatar 8 px below the visible edge; otherwise the resting 8 px is used.
                if (y > mThumbFrame.getTop()) {
                    mThumbFrame.setPadding(8, y - mThumbFrame.getTop() + 8, 0, 0);
                } else {
                    mThumbFrame.setPadding(8, 8, 0, 0);
                }
            }
        };
        mScrollView.setScrollViewListener(mScrollListener);
        CircularImageView thumb = (CircularImageView) findViewById(R.id.iv_thumb);
        // The commenter's Facebook id is used to build a Graph API profile picture address.
        thumb.setImageUrl("https://graph.facebook.com/"+PointsPresenter.mComment.facebook+"/picture?type=normal",
                VolleyHelper.getImageLoader());
        mThumbFrame = (FrameLayout) findViewById(R.id.fl_thumb);
        // Padding here and in the listener is in raw pixels, not dp.
        mThumbFrame.setPadding(8, 8, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled, and it closes the screen.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
