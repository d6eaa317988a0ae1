/*
 * First step of the complaint wizard for the point held in PointsPresenter.mPoint. Each start
 * sends an analytics event. onCreate builds a list header with the point's details, help text and
 * a breadcrumb. The question types for the point's category are then fetched with Volley, parsed
 * in ParseTask and listed. Tapping a type opens ComplaintW2Activity. A fixed copy of the
 * breadcrumb appears once the header's own breadcrumb scrolls away. Failed loads show a no-data
 * footer.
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
import com.google.android.gms.analytics.HitBuilders;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.QuestionTypeAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.imageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintW1Activity extends ActionBarActivity implements View.OnClickListener,
                                                                      AdapterView.OnItemClickListener,
                                                                      Response.Listener<JSONObject>,
                                                                      Response.ErrorListener {

    private QuestionTypeAdapter	mAdapter; // Topic Adapter
    private ListView mList; // Listview
    /**
     * Breadcrumb inside the list header, which scrolls with the list. Its top offset is the
     * threshold used by the scroll listener.
     */
    private View mBreadcrumb;
    /**
     * Copy of the breadcrumb in the activity layout, made visible only while the header one is
     * scrolled past.
     */
    private View mBreadcrumbFixed;

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible, so returning from step 2 sends
        // another event. The label is the point's name and the value is its id.
        HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
        gaEventBuilder.setCategory("Screen");
        gaEventBuilder.setAction("Reclamar");
        gaEventBuilder.setLabel(PointsPresenter.mPoint.name);
        gaEventBuilder.setValue(PointsPresenter.mPoint.id);

        ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_w1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_complaint);

        // List Header
        View header = getLayoutInflater().inflate(R.layout.view_wizard_1, null, false);
        CircularImageView image = (CircularImageView) header.findViewById(R.id.iv_thumb);
        image.setDefaultImageResId(R.drawable.default_points);
        image.setErrorImageResId(R.drawable.default_points);
        image.setImageUrl(PointsPresenter.mPoint.image, VolleyHelper.getImageLoader());

        // Title
        TextView title = (TextView) header.findViewById(R.id.tv_point_name);
        title.setText(PointsPresenter.mPoint.name);

        // Distance
        TextView distance = (TextView) header.findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);

        // Rating
        RatingBar rating = (RatingBar) header.findViewById(R.id.rb_point_rating);
        // Uses setProgress with the point's rating, as the success screen does.
        rating.setProgress(PointsPresenter.mPoint.rating);

        // Set help text
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_help_title);
        tvTitle.setText(R.string.help_wizard_2_header);
        TextView tvText = (TextView) header.findViewById(R.id.tv_help_text);
        tvText.setText(R.string.help_wizard_2_text);

        // Initialize Breadcrumb
        mBreadcrumb = header.findViewById(R.id.breadcrumb);
        // Initialize Breadcrumb Fixed
        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
        // Update Breadcrumb
        updateBreadcrumb();

        if(mAdapter == null)
            mAdapter = new QuestionTypeAdapter(getLayoutInflater());

        mList = (ListView) findViewById(R.id.list_view);
        // The header is added before setAdapter, which older Android versions require. It takes
        // position 0, so adapter items start at position 1.
        mList.addHeaderView(header);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Checked only while the header is the first visible row. With a header top of
                // -120 and a breadcrumb top of 100, 120 > 100 shows the fixed bar, and scrolling
                // back so the top is -50 hides it. Once the header has scrolled out, the last
                // state stays.
                if(firstVisibleItem == 0){
                    if(view.getChildAt(0) != null && Math.abs((view.getChildAt(0).getTop())) > mBreadcrumb.getTop()){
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
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while the list is empty, so returning from step 2 keeps the loaded types.
        if(mAdapter.getCount() == 0)
            request();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_connection:
                // Hides the clicked view and sends the same category request again.
                view.setVisibility(View.GONE);
                request();
                break;
            case R.id.tv_step_1:
                // Handed to MainController with this screen's "w1" tag.
                MainController.clearBackStack(this, "w1");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so only rows from position 1 on are types.
        if(position > 0) {
            BaseObject category = (BaseObject)parent.getItemAtPosition(position);
            if(category != null) {
                //Call Wizard 2 Activity
                Intent intent = new Intent(this, ComplaintW2Activity.class);
                // Passes only the type's id to step 2. Its result comes back under request code
                // 100.
                intent.putExtra("extra_category", category.id);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111 (the success screen's) is forwarded, so each wizard step closes in turn back to the
        // caller. 110 (the breadcrumb's step 1) stops here, on step 1.
        if(resultCode == Constants.RESULT_FINISH_ALL){
            setResult(resultCode);
            finish();
        }
    }

    private void request(){
        // The dialog is hidden again in onErrorResponse or in ParseTask.onPostExecute.
        AlertUtil.showProgressDialog(R.string.loading_data, ComplaintW1Activity.this);
        // The question types are selected by the point's category, so a different point can yield
        // a different list.
        JsonObjectRequest req = new JsonObjectRequest(String.format("https://www.legalapp.example/api/v2/tipoquestao/?categoria=%s", PointsPresenter.mPoint.category), null, this, this);
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AlertUtil.hideProgressDialog();
        // The footer view is inflated on every error, even when one is already attached and this
        // one is discarded.
        View footer = getLayoutInflater().inflate(R.layout.view_no_data, null, false);
        // Only one footer is added, however many requests fail.
        if(mList.getFooterViewsCount() == 0)
            mList.addFooterView(footer);
    }

    @Override
    public void onResponse(JSONObject response) {
        // The JSON is parsed in the background. The adapter is only updated on the main thread.
        new ParseTask().execute(response);
    }

    /**
     * Both copies of the breadcrumb get the same step-1 background, so they look alike when the
     * fixed one replaces the scrolled one.
     */
    private void updateBreadcrumb(){
        // Step 1
        TextView tvStep = (TextView)mBreadcrumb.findViewById(R.id.tv_step_1);
        tvStep.setBackgroundResource(R.drawable.step);
        //** Step 1 Fixed ;
        tvStep = (TextView)mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        tvStep.setBackgroundResource(R.drawable.step);
    }

    /** Async Task Parse Result **/
    /* Start */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {
        @Override
        protected List<BaseObject> doInBackground(JSONObject... params) {
            List<BaseObject> list = null;
            try {
                JSONArray jArray = params[0].getJSONArray("results");
                int len = jArray.length();
                int i = 0;
                list = new ArrayList<BaseObject>();
                while(i < len) {
                    list.add(new BaseObject(jArray.getJSONObject(i)));
                    i++;
                }
            } catch(Exception e) {
                // Any exception, including a missing "results" key, drops the whole batch and
                // returns null.
                Log.e("JusticaNaLinha", e.getMessage(), e);
                list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<BaseObject> result) {
            super.onPostExecute(result);
            // The dialog is hidden unconditionally. On a parse failure (null) nothing is added and
            // the footer shows, as for a failed request.
            AlertUtil.hideProgressDialog();
            if(result != null){
                // An empty "results" array still gives a non-null list, so nothing is added and no
                // footer is shown.
                mAdapter.addItems(result);
            } else if(mList.getFooterViewsCount() == 0) {
                mList.addFooterView(getLayoutInflater().inflate(R.layout.view_no_data, null, false));
            }
        }
    }
    /* End */
}
