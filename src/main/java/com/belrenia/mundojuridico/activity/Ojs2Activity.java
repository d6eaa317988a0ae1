/*
 * Lists the themes for the origin id passed as EXTRA_ID and opens the next wizard step for the
 * theme the user taps. requestData queues a Volley request whose answer reaches onResponse, which
 * keeps the "next" page link in mMoreURL and hands the JSON to ParseTask to build items off the
 * main thread and append them to the adapter. mCarregando is set when a request is queued and
 * cleared on parse completion or error. onResume checks it together with the adapter count to
 * avoid loading twice.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.QuestionTypeAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ojs2Activity extends ActionBarActivity implements Response.Listener<JSONObject>, Response.ErrorListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener {

    /**
     * Read in onItemClick only, as the first part of the Analytics label; getIntent().getExtras()
     * is dereferenced, so the starting intent must carry extras.
     */
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * Origin id read as a long: it fills the first-page query and is forwarded to Ojs3Activity as
     * EXTRA_CATEGORY.
     */
    public static final String EXTRA_ID = "extra_id";

    /**
     * Request code for Ojs3Activity; onActivityResult acts on the result code alone and does not
     * check it.
     */
    public static final int REQ_SUM_3 = 100;

    private QuestionTypeAdapter mAdapter;
    private ListView mListView;

    private View mBreadcrumbFixed;

    /**
     * Holds the last "next" value received; a response without that key leaves the previous value
     * in place.
     */
    private String mMoreURL;
    /** A request is on its way (its answer not yet parsed or failed). */
    private boolean mCarregando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ojs_2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_ojs);

        // Inflated without a parent and added as the list's header row, so list positions run one
        // ahead of adapter positions.
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(
                R.layout.view_sumula_wizard_2, null, false);
        ((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_ojs_2_header);
        ((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_ojs_2_text);

        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
        updateBreadcrumb();

        if (mAdapter == null) {
            mAdapter = new QuestionTypeAdapter(getLayoutInflater(), this);
        }

        mListView = (ListView) findViewById(R.id.list_view);
        // Added before setAdapter, which older Android versions require for header views.
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.no_connection).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        MainController.showContent();

        // update list
        if (mAdapter.getCount() == 0 && !mCarregando) {
            // A request is made only when the adapter is empty and none is on its way, so coming
            // back from Ojs3Activity (or before the first answer) does not load the themes again.
            requestData();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = new Intent(this, MainActivity.class);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task when navigating up, with a
                    // synthesized back stack.
                    TaskStackBuilder.create(this).addNextIntent(upIntent).startActivities();
                    finish();
                } else {
                    // This activity is part of this app's task, so simply navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_connection:
                v.setVisibility(View.GONE);
                // A failed next page is asked for again, not the first one.
                if (mAdapter.getCount() == 0) requestData(); else refresh();
                break;

            // Step 1 of the breadcrumb returns to the previous screen by closing this one;
            // updateBreadcrumb registers this listener.
            case R.id.tv_step_1:
                finish();
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseObject tema = (BaseObject) parent.getItemAtPosition(position);
        // The header row was added with no data, so tapping it yields null here and the tap is
        // ignored.
        if (tema != null) {

            // add event to Analytics
            HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
            gaEventBuilder.setCategory("Screen");
            gaEventBuilder.setAction("Súmula");
            // The label is the wizard title and the theme name joined by " - ", e.g. title "A" and
            // theme "B" give "A - B".
            gaEventBuilder.setLabel(String.format("%s - %s", getIntent().getExtras().getString(EXTRA_TITLE), tema.name));
            gaEventBuilder.setValue(tema.id);
            ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());

            // open oj list
            long tmId = tema.id;
            // The category forwarded is this screen's own origin id; the tapped theme's id becomes
            // EXTRA_THEME.
            long tmExtraId = getIntent().getExtras().getLong(EXTRA_ID);
            Intent intent = new Intent(this, Ojs3Activity.class);
            intent.putExtra(Ojs3Activity.EXTRA_CATEGORY, tmExtraId);
            intent.putExtra(Ojs3Activity.EXTRA_THEME, tmId);
            startActivityForResult(intent, REQ_SUM_3);
        }
    }


    /**
     * With no argument the first page for EXTRA_ID is built; with one argument that URL, a "next"
     * link, is used as is. The dialog shown here is hidden by ParseTask.onPostExecute or
     * onErrorResponse.
     */
    private void requestData(String... url) {
        AlertUtil.showProgressDialog(R.string.loading_data, this);

        // create JsonObject request
        JsonObjectRequest req;
        if (url.length == 0) {
            // The id is formatted with %s, so an origin of 7 yields the query "?origem=7".
            req = new JsonObjectRequest(String.format("https://www.legal-app.example/api/v2/tema-oj/?origem=%s", getIntent().getExtras().getLong(EXTRA_ID)), null, this, this);
        } else {
            req = new JsonObjectRequest(url[0], null, this, this);
        }
        ApplicationController.getInstance().addToRequestQueue(req);
        mCarregando = true;
    }


    /**
     * Step 1's label is made clickable and routes to onClick's tv_step_1 case; step 2's label only
     * gets its background.
     */
    private void updateBreadcrumb() {
        TextView label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        label.setBackgroundResource(R.drawable.step1);
        label.setOnClickListener(this);
        ((TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2)).setBackgroundResource(R.drawable.step);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the next step asked to close the wizard
        if (resultCode == Constants.RESULT_FINISH) {
            finish();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // With org.json a JSON null under "next" is read as the text "null", which refresh()
        // treats as no further page.
        if (response.has("next")) {
            try {
                mMoreURL = response.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new ParseTask().execute(response);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The list keeps whatever it already showed; the retry view asks again.
        AlertUtil.hideProgressDialog();
        mCarregando = false;
        findViewById(R.id.no_connection).setVisibility(View.VISIBLE);

    }


    @Override
    public void refresh() {
        // Does nothing when no link has arrived yet or the last page's link was null.
        if (mMoreURL != null && !mMoreURL.equals("null"))
            requestData(mMoreURL);
    }


    /**
     * AsyncTask to parse themes and update adapter
     */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {
        /**
         * Maps each element of "results" to a BaseObject named by its "nome" key, in server order;
         * an empty array gives an empty list. Any exception, such as a missing "results" key,
         * drops the whole page by returning null.
         */
        @Override
        protected List<BaseObject> doInBackground(JSONObject... response) {
            List<BaseObject> listItems = null;
            try {
                JSONArray jArray = response[0].getJSONArray("results");
                int len = jArray.length();

                listItems = new ArrayList<BaseObject>();
                for (int i = 0; i < len; i++) {
                    //add item
                    listItems.add(new BaseObject(jArray.getJSONObject(i), "nome"));
                }
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
            return listItems;
        }

        @Override
        protected void onPostExecute(List<BaseObject> result) {
            // Runs on the main thread for every completed parse, so the dialog is hidden and the
            // flag cleared even when parsing failed.
            super.onPostExecute(result);

            // hide progress bar
            AlertUtil.hideProgressDialog();
            mCarregando = false;

            // verify if themes were found
            if (result != null) {
                // Appended, not replaced, so each page extends the list; a null result leaves the
                // list as it was and shows no retry view.
                mAdapter.addItems(result);
            }
        }
    }
}
