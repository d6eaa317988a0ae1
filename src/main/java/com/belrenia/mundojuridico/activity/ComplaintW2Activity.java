/*
 * Second wizard step: shows the currently selected point (the static PointsPresenter.mPoint) in a
 * list header, loads the questions for that point's category and the category passed in the
 * intent, and opens ComplaintW3Activity for the tapped question. onResume starts the request only
 * while the adapter is empty. Volley then calls onResponse or onErrorResponse, and ParseTask
 * either fills the adapter or adds a single no-data footer. Finish codes returned by the next
 * screen are passed up to this screen's caller.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.QuestionsAdapter;
import com.belrenia.mundojuridico.model.Questions;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.imageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click and Volley listener, so request() passes this for both
 * the success and the error callback.
 */
public class ComplaintW2Activity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Int extra read in request(); getExtras() is dereferenced directly, so the launching intent
     * must carry extras.
     */
    public static final String EXTRA_CATEGORY = "extra_category";

    /**
     * Its item count decides in onResume whether the questions are fetched again.
     */
    private QuestionsAdapter mAdapter;

    private ListView mList;

    /**
     * mBreadcrumb sits inside the list header and scrolls away with it; mBreadcrumbFixed belongs
     * to the activity layout and is shown in its place once the header has scrolled past it.
     */
    private View mBreadcrumb;
    private View mBreadcrumbFixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_w2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_complaint);

        // Inflated without a parent because addHeaderView attaches it, which makes it list
        // position 0.
        View header = getLayoutInflater().inflate(R.layout.view_wizard_1, null, false);

        // image
        CircularImageView image = (CircularImageView) header.findViewById(R.id.iv_thumb);
        image.setDefaultImageResId(R.drawable.default_points);
        image.setErrorImageResId(R.drawable.default_points);
        // mPoint must be set before this screen starts; the default drawable shows while the image
        // loads and also when loading fails.
        image.setImageUrl(PointsPresenter.mPoint.image, VolleyHelper.getImageLoader());

        // name
        TextView name = (TextView) header.findViewById(R.id.tv_point_name);
        name.setText(PointsPresenter.mPoint.name);

        // distance
        TextView distance = (TextView) header.findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);

        // rating
        RatingBar pointRating = (RatingBar) header.findViewById(R.id.rb_point_rating);
        pointRating.setProgress(PointsPresenter.mPoint.rating);

        // help
        ((TextView) header.findViewById(R.id.tv_help_title)).setText(R.string.help_wizard_2_header);
        ((TextView) header.findViewById(R.id.tv_help_text)).setText(R.string.help_wizard_2_text);

        // breadcrumb
        mBreadcrumb = header.findViewById(R.id.breadcrumb);
        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
        // Needs both breadcrumb views, so it runs after they are looked up.
        updateBreadcrumb();

        // list view
        if (mAdapter == null) {
            mAdapter = new QuestionsAdapter(getLayoutInflater());
        }

        mList = (ListView) findViewById(R.id.list_view);
        // The header is added before setAdapter, an order that older ListView versions require.
        mList.addHeaderView(header);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only while the header is the first visible row can its offset be read from child
                // 0. Its top goes negative as it scrolls. Example: breadcrumb top 300 inside the
                // header, header top -320, so 320 > 300 and the fixed copy shows. Once the header
                // has left the screen, the last visibility is kept.
                if (firstVisibleItem == 0) {
                    // se o topo do header for maior que o ponto de quebra, mostra o breadcrumb fixo
                    if(view.getChildAt(0) != null && Math.abs(view.getChildAt(0).getTop()) > mBreadcrumb.getTop()) {
                        mBreadcrumbFixed.setVisibility(View.VISIBLE);
                    } else {
                        mBreadcrumbFixed.setVisibility(View.GONE);
                    }
                }
            }
        });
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

    @Override
    public void onResume() {
        super.onResume();
        // The list is not loaded again when the user comes back from step 3 with items already
        // present.
        if (mAdapter.getCount() == 0) {
            request();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The no-connection view hides itself and retries the request.
        case R.id.no_connection:
            v.setVisibility(View.GONE);
            request();
            break;
        // Going back to step 1 just closes this screen.
        case R.id.tv_step_1:
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Position 0 is the header, which has no question behind it.
        if (position > 0) {
            Questions question = (Questions) adapter.getItemAtPosition(position);
            if (question != null) {
                Intent intent = new Intent(this, ComplaintW3Activity.class);
                intent.putExtra(ComplaintW3Activity.EXTRA_QUESTION, question.getName());
                intent.putExtra(ComplaintW3Activity.EXTRA_QUESTION_ID, question.getId());
                // onActivityResult acts on the result code alone, whatever the request code.
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 110 (step 1) and 111 (done) come back from the next step: this screen closes too and
        // passes the code on to its own caller.
        if (resultCode == Constants.RESULT_FINISH || resultCode == Constants.RESULT_FINISH_ALL) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Both step 1 labels get this activity as click listener, so onClick's tv_step_1 case can go
     * back; the step 2 labels get only a background.
     */
    private void updateBreadcrumb() {
        TextView label = (TextView) mBreadcrumb.findViewById(R.id.tv_step_1);
        label.setBackgroundResource(R.drawable.step1);
        label.setOnClickListener(this);

        // Fixed
        label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        label.setBackgroundResource(R.drawable.step1);
        label.setOnClickListener(this);

        label = (TextView) mBreadcrumb.findViewById(R.id.tv_step_2);
        label.setBackgroundResource(R.drawable.step);

        // Fixed
        label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
        label.setBackgroundResource(R.drawable.step);

    }

	private void request() {
		// The query combines two values: the point's own category and this int extra, both
		// formatted with %s.
		int category = getIntent().getExtras().getInt(EXTRA_CATEGORY);

        // Hidden again in onErrorResponse or in ParseTask.onPostExecute.
        AlertUtil.showProgressDialog(R.string.loading_data, this);

		JsonObjectRequest req = new JsonObjectRequest(
				String.format("https://www.legal-app.example/api/v2/questao/?categoria=%s&tipos=%s",
						PointsPresenter.mPoint.category, category), null, this,
				this);

		// Volley delivers the result to onResponse or onErrorResponse on the main thread.
		ApplicationController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AlertUtil.hideProgressDialog();
		// Inflated on every failure, even when it is not attached.
		View footer = getLayoutInflater().inflate(R.layout.view_no_data, null, false);
		// Only one footer is added, however many requests fail.
		if (mList.getFooterViewsCount() == 0)
			mList.addFooterView(footer);
	}

	@Override
	public void onResponse(JSONObject response) {
		// Parsing runs off the main thread; the dialog stays up until onPostExecute.
		new ParseTask().execute(response);
	}

	private class ParseTask extends AsyncTask<JSONObject, Void, List<Questions>> {

		@Override
		protected List<Questions> doInBackground(JSONObject... params) {
			// Any exception, such as a missing "results" key or one bad element, discards the
			// whole list and returns null.
			List<Questions> list = null;
			try {
				JSONArray jArray = params[0].getJSONArray("results");
				int len = jArray.length();

				// An empty array gives an empty list, so the adapter stays at zero and the next
				// onResume requests again.
				list = new ArrayList<Questions>();
				for (int i = 0; i < len; i++) {
					list.add(new Questions(jArray.getJSONObject(i)));
				}
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Questions> result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();

			// A null result means parsing failed, and the footer shows as for a failed request. The
			// progress dialog is hidden in either case.
			if (result != null) {
				// Runs on the main thread, so the adapter can be changed here.
				mAdapter.addItems(result);
			} else if (mList.getFooterViewsCount() == 0) {
				mList.addFooterView(getLayoutInflater().inflate(R.layout.view_no_data, null, false));
			}
		}

	}

}
