/*
 * Lists súmula titles, each followed by its súmulas, starting from the shared
 * ApplicationController.Sumulaitems. A search field in the action bar passes the query to the
 * adapter to highlight matches. Further pages come through refresh(), which requests the "next"
 * address saved by onResponse. ParseTask flattens each page into title rows (level 0) and súmula
 * rows (level 1), appended to the adapter. onScroll keeps the top row's name view pinned while
 * that row scrolls away.
 */
package com.belrenia.mundojuridico.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.SumulasAdapter;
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

public class SeachSumula3Activity extends ActionBarActivity implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener, ILoadMoreListener {

    public static final int REQ_SUM_3 = 100;

    /**
     * EXTRA_CATEGORY and EXTRA_THEME are read as longs by requestData() to build the first page's
     * query.
     */
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_THEME = "extra_theme";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ID = "extra_id";
    public ListView mListView;
    private SumulasAdapter mAdapter;
    /**
     * Address of the next page from the latest response; it can hold the text "null" when the
     * server sent a JSON null.
     */
    private String mMoreURL;

    private View mBreadcrumbFixed;

    private EditText mSearchQuery;
    /**
     * Holds only the latest parsed page, while the adapter accumulates every page.
     */
    private List<BaseObject> resultLista;
    private ImageView imgClearSearch;
    private MenuItem menuItemSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sumula_2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_sumula);

        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.view_sumula_wizard_3, null, false);
        TextView tv_header = (TextView) header.findViewById(R.id.tv_sumula_header);
        tv_header.setText(R.string.help_sumula_3_header);

        TextView tv_text = (TextView) header.findViewById(R.id.tv_sumula_text);
        tv_text.setText(R.string.help_sumula_2_text);

        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
        // The fixed breadcrumb bar is hidden on this screen.
        mBreadcrumbFixed.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        if (mAdapter == null) {
            mAdapter = new SumulasAdapter(getLayoutInflater(), this, this);
        }
        mListView.setAdapter(mAdapter);

        View view = getLayoutInflater().inflate(R.layout.view_search, null);
        view.findViewById(R.id.iv_clear_search).setOnClickListener(this);

        mSearchQuery = (EditText) view.findViewById(R.id.et_search);

        imgClearSearch = (ImageView) view.findViewById(R.id.iv_clear_search);
        imgClearSearch.setOnClickListener(this);
        imgClearSearch.setVisibility(View.GONE);
        mSearchQuery.setVisibility(View.GONE);

        // The search action highlights the query's matches and logs it. Returning true consumes
        // IME_ACTION_SEARCH, so the keyboard's default handling does not run.
        mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isActionDone = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    mAdapter.setSearch(v.getText().toString());
                    mAdapter.notifyDataSetChanged();
                    Log.e("<<<Busca>>>",v.getText().toString());
                    isActionDone = true;

                }
                return isActionDone;

            }
        });

        getSupportActionBar().setCustomView(view);
        mSearchQuery.setVisibility(View.VISIBLE);
        imgClearSearch.setVisibility(View.VISIBLE);

        // The list starts with items already loaded into the shared ApplicationController list, so
        // nothing is requested here for the first page.
        resultLista = ApplicationController.Sumulaitems;
        mAdapter.addItems(resultLista);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainController.showContent();
        if (mAdapter.getCount() == 0) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        menuItemSearch = menu.findItem(R.id.ac_search);
        // The menu's search item is hidden because the custom search field is always shown in the
        // action bar.
        menuItemSearch.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // Selecting the search item is consumed without any action.
            case R.id.ac_search:
                break;

            case android.R.id.home:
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
            case R.id.no_connection:
                view.setVisibility(View.GONE);
                break;

            case R.id.tv_step_1:
                // Step 1 returns RESULT_FINISH so the caller can also close, going back two steps;
                // step 2 only closes this screen.
                setResult(Constants.RESULT_FINISH);
                finish();
                break;

            case R.id.tv_step_2:
                finish();
                break;

            case R.id.iv_clear_search:
                // Only the text field is emptied; the adapter receives a query only from the
                // search action.
                mSearchQuery.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BaseObject tema = (BaseObject) adapterView.getItemAtPosition(position);
    }

    /**
     * With no argument the first page is built from the extras; for example, category 3 and theme
     * 7 give the query origem=3&tema=7. Otherwise urls[0] is used as given. Either ParseTask or
     * onErrorResponse hides the progress dialog.
     */
    private void requestData(String... urls) {
        AlertUtil.showProgressDialog(R.string.loading_data, this);
        JsonObjectRequest req;
        if (urls.length == 0) {
            req = new JsonObjectRequest(String.format("https://www.service.example/api/v2/titulosumula/?origem=%s&tema=%s", getIntent().getExtras().getLong(EXTRA_CATEGORY),
                    getIntent().getExtras().getLong(EXTRA_THEME)), null, this, this);
        } else {
            req = new JsonObjectRequest(urls[0], null, this, this);
        }

        ApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Steps 1 and 2 get the step1 background and act as back links through onClick; step 3, the
     * current step, gets bg_step_1 and no listener.
     */
    private void updateBreadcrumb() {

        TextView step1 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        step1.setBackgroundResource(R.drawable.step1);
        step1.setOnClickListener(this);

        TextView step2 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
        step2.setBackgroundResource(R.drawable.step1);
        step2.setOnClickListener(this);

        TextView step3 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
        step3.setBackgroundResource(R.drawable.bg_step_1);

    }

    @Override
    public void onResponse(JSONObject response) {
        // Since getString turns a JSON null into "null", refresh() checks for that text as well as
        // for a Java null.
        if (response.has("next")) {
            try {

                mMoreURL = response.getString("next");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parsing runs in ParseTask even when "next" is missing, so the last page's rows are still
        // added.
        new ParseTask().execute(response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AlertUtil.hideProgressDialog();
    }

    @Override
    public void refresh() {
        // No request is made once the last page has been loaded.
        if (mMoreURL != null && !mMoreURL.equals("null"))
            requestData(mMoreURL);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each visible row's ViewHolder is read from its tag; rows whose holder has no name view
        // are skipped.
        for (int i = 0; i < mListView.getChildCount(); i += 1) {
            View child_view = mListView.getChildAt(i);
            SumulasAdapter.ViewHolder child_holder = (SumulasAdapter.ViewHolder) child_view.getTag();

            if (child_holder.name == null) {
                continue;
            }
            if (i == 0) {
                // For the top row, the name view is pushed down by exactly as much as the row
                // moved up. For example, with a row 100 high and a name bottom of 30, scrolling 20
                // up moves the top from 0 to -20, so deltaY is 20 and the name shifts to a bottom
                // of 50. Once the name's bottom reaches the row's height it stops following and
                // scrolls off with the row. Scrolling back (deltaY ≤ 0) always follows.
                boolean fits_into_header = child_view.getHeight() <= child_holder.name.getBottom();
                int deltaY = (child_holder.previousTop - child_view.getTop());
                if (!fits_into_header || (deltaY <= 0)) {
                    child_holder.previousTop = child_view.getTop();
                    child_holder.name.offsetTopAndBottom(deltaY);
                    child_holder.name.invalidate();
                }
            } else {
                // Rows below the top one get their name moved back to offset 0, and their
                // previousTop is reset so that they start fresh when they become the top row.
                if (child_holder.name.getTop() != 0) {
                    int deltaY2 = (child_holder.name.getTop() * -1);
                    child_holder.name.offsetTopAndBottom(deltaY2);
                    child_holder.previousTop = 0;
                    child_holder.name.invalidate();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Each result becomes a "titulo" row at level 0, followed by one "descricao" row at level 1
     * for each entry in its "sumula_set". For example, two titles with 3 and 1 súmulas give 6
     * rows.
     */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {

        @Override
        protected List<BaseObject> doInBackground(JSONObject... params) {

            try {
                JSONArray jArray = params[0].getJSONArray("results");
                int len = jArray.length();
                List<BaseObject> results = new ArrayList<BaseObject>();
                for (int i = 0; i < len; i++) {
                    results.add(new BaseObject(jArray.getJSONObject(i), "titulo", 0));
                    JSONArray jItems = jArray.getJSONObject(i).getJSONArray("sumula_set");
                    int lenItems = jItems.length();
                    for (int j = 0; j < lenItems; j++) {
                        results.add(new BaseObject(jItems.getJSONObject(j), "descricao", 1));
                    }

                }

                return results;
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<BaseObject> baseObjects) {
            super.onPostExecute(baseObjects);
            AlertUtil.hideProgressDialog();
            if (baseObjects != null) {
                // The adapter appends the new page, while resultLista keeps only this page.
                resultLista = baseObjects;
                mAdapter.addItems(baseObjects);
            }
        }
    }
}
