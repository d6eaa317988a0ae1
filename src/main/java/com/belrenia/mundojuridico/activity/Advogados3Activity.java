/*
 * Shows a paged list of AdvogadoObject items for the state and city passed as intent extras,
 * loading them as JSON with Volley and parsing them off the main thread. The first page is
 * requested from onResume while the adapter is empty and no filter is pending. Each response
 * stores its "next" URL and is handed to ParseTask, whose onPostExecute adds the batch to the
 * adapter and switches between the list and the not-found view. The adapter's load-more callback,
 * refresh, requests that stored URL. The filter menu opens FilterAdvogadosActivity, and its result
 * is turned into a filtered request.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.AdvogadoAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.AdvogadoObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the Volley listener for all of its own requests, so the first page, later pages
 * and filtered results all arrive at the same onResponse and onErrorResponse.
 */
public class Advogados3Activity extends ActionBarActivity implements Response.Listener<JSONObject>,
                                                                     Response.ErrorListener, View.OnClickListener,
                                                                     AdapterView.OnItemClickListener, ILoadMoreListener {

    /**
     * Intent extra keys for the state and city. They fill the request URLs and are forwarded to
     * the filter screen.
     */
    public static final String SIGLA_ESTADO = "sigla_estado";
    public static final String SLUG_CIDADE  = "slug_cidade";
    public static final int REQ_SUM_3 = 100;

    private AdvogadoAdapter mAdapter; // Advogados Adapter
    private ListView mListView; // Advogados List
    private View mBreadcrumbFixed;

    /**
     * Set to true just after a filtered request is queued. It is handed to the adapter with the
     * next parsed batch and then reset to false. While it is true, onResume does not start the
     * default request.
     */
    private boolean filtered;       // Check if the filter is applied
    /**
     * Becomes true once a filter has been applied and is never cleared here. It is forwarded to
     * the filter screen as "advogados_filtrados".
     */
    private boolean globalFiltered; // Check if the filter is applied by user
    private MenuItem menuItemSearch;
    /**
     * Holds the last "next" value seen in a response. A response without that key leaves the
     * previous value in place.
     */
    private String mMoreURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advogado_3);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_advogados);

        // Set help text
        TextView header = (TextView) findViewById(R.id.tv_sumula_header);
        header.setText(R.string.help_advogado_3_header);
        TextView text = (TextView) findViewById(R.id.tv_sumula_text);
        text.setText(R.string.help_advogado_3_text);

        // Initialize Breadcrumb Fixed (step 1 & 2)
        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
        // Update Breadcrumb in (step 1 & 2)
        updateBreadcrumb();

        if(mAdapter == null)
            mAdapter = new AdvogadoAdapter(getLayoutInflater(), this, this);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        filtered = false;
        globalFiltered = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show Content
        MainController.showContent();

        // onActivityResult runs before onResume. When the filter screen returns, filtered is
        // already true at this point, so the unfiltered first page is not requested on top of the
        // filtered one. An empty list after an earlier failure is fetched again on every resume.
        if(mAdapter.getCount() == 0 && !filtered)
            requestData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.advogado_filter:
                Intent intent = new Intent(this, FilterAdvogadosActivity.class);
                // The filter screen gets the same state and city keys, under its own extra names.
                intent.putExtra("advogados_cidade", getIntent().getStringExtra(SLUG_CIDADE));
                intent.putExtra("advogados_estado", getIntent().getStringExtra(SIGLA_ESTADO));
                intent.putExtra("advogados_filtrados", globalFiltered);
                // Request code 1000 is matched against result 3000 in onActivityResult.
                startActivityForResult(intent, 1000);
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        menuItemSearch = menu.findItem(R.id.advogado_filter);
        return super.onCreateOptionsMenu(menu);
    }

    /** Refactor Activity Pattern Methods **/
    /* Start */
    private void requestData(String ...url) {
        if(Advogados3Activity.this != null) {
            AlertUtil.showProgressDialog(R.string.loading_data, Advogados3Activity.this);
            JsonObjectRequest req;
            // With no argument, builds the first-page URL from the state and city extras.
            // Otherwise the caller passes a complete URL, either a next page or a filtered search.
            if(url.length == 0) {
                req = new JsonObjectRequest(String.format("https://www.legalapp.example/api/v2/ac/estados/%s/cidades/%s/advogados/", getIntent().getStringExtra(SIGLA_ESTADO)
                        ,getIntent().getStringExtra(SLUG_CIDADE)), null, this, this);
            } else {
                req = new JsonObjectRequest(url[0], null, this, this);
            }
            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Steps 1 and 2 share one background and take this activity as their click listener. Step 3
     * gets a different background and no listener, so only the earlier steps react to taps.
     */
    private void updateBreadcrumb() {
        //** Step 1
        TextView tvStep = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        tvStep.setBackgroundResource(R.drawable.step1);
        tvStep.setOnClickListener(this);
        //** Step 2 ;
        tvStep = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
        tvStep.setBackgroundResource(R.drawable.step1);
        tvStep.setOnClickListener(this);
        //** Step 3 ;
        tvStep = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
        tvStep.setBackgroundResource(R.drawable.bg_step_1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_FINISH from any child except the rating screen (request 2000) also closes this
        // screen.
        if(resultCode == Constants.RESULT_FINISH && requestCode != 2000)
            finish();
        else if(requestCode == 1000 && resultCode == 3000) {
            // Index 1 of the stored search holds the text query. Index 2 holds a JSON object with
            // an "especialidades" array. Index 0 is not read here.
            String[] arraySearch = ApplicationController.getAdvogadosSearch();
            // Unset fields stay empty, so the URL then ends in "q=&especialidades=".
            String q = "";
            String especialidades = "";
            if(arraySearch[1] != null)
                q = arraySearch[1];
            if(arraySearch[2] != null)
                try {
                    JSONArray jArray = new JSONObject(arraySearch[2]).getJSONArray("especialidades");
                    int len = jArray.length();
                    int i = 0;
                    // Values are joined with commas, e.g. ["3","7"] gives "3,7". They are not
                    // URL-encoded, unlike q.
                    while(i < len) {
                        especialidades += (i > 0 ? "," : "") + jArray.get(i);
                        i++;
                    }
                } catch (JSONException e) {}
            try {
                // Spaces become "+", e.g. "direito civil" becomes "direito+civil".
                q = URLEncoder.encode(q, "UTF-8");
                requestData(String.format("https://www.legalapp.example/api/v2/ac/estados/%s/cidades/%s/advogados/?q=%s&especialidades=%s", getIntent().getStringExtra(SIGLA_ESTADO)
                        ,getIntent().getStringExtra(SLUG_CIDADE), q, especialidades));
                // The flags change only after the request is queued. If encoding throws, no
                // request is made and both flags keep their old values.
                filtered = true;
                globalFiltered = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the dialog so it does not stay up over other screens. ParseTask later checks
        // isProgressShowing before hiding it again.
        if(AlertUtil.isProgressShowing()) {
            AlertUtil.hideProgressDialog();
        }
    }
    /* End */

    /** Http Listener Methods **/
    /* Start */
    @Override
    public void onErrorResponse(VolleyError error) {
        if(Advogados3Activity.this != null) {
            // On failure only the dialog is hidden. The list, the flags and mMoreURL are left
            // unchanged.
            AlertUtil.hideProgressDialog();
        }
    }

    @Override
    public void refresh() {
        // org.json's getString returns the text "null" for a JSON null, which is how the last page
        // reports that no next page exists. Both forms stop the request.
        if(mMoreURL != null && !mMoreURL.equals("null")) {
            requestData(mMoreURL);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The next-page URL is stored before parsing starts, so a load-more call made while
        // ParseTask runs already uses the new page.
        if(response.has("next"))
            try {
                mMoreURL = response.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // The JSON is parsed in the background. The adapter and the views are only touched back on
        // the main thread, in onPostExecute.
        new ParseTask().execute(response);
    }
    /* End */

    /** Interface Event Listener Methods **/
    /* Start */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.advogadoRating:
                // The rating view's tag carries its AdvogadoObject. Request code 2000 is exempt
                // from the RESULT_FINISH rule in onActivityResult.
                AdvogadoObject advogado = (AdvogadoObject) view.getTag();
                Intent intent = new Intent(this, AdvogadoRatingActivity.class);
                intent.putExtra("extra_advogado", advogado);
                intent.putExtra("extra_rating", advogado.rating);
                startActivityForResult(intent, 2000);
            break;

            case R.id.no_connection:
                // Hides the retry view and requests the first page again, ignoring any filter.
                view.setVisibility(View.GONE);
                requestData();
            break;

            case R.id.tv_step_1:
                // Passes RESULT_FINISH back to the caller, the same code this screen treats as a
                // request to close.
                setResult(Constants.RESULT_FINISH);
                finish();
            break;
            case R.id.tv_step_2:
                finish();
            break;
        }
    }

    /**
     * Item Click Event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The guard skips clicks while the adapter holds no items.
        if(!mAdapter.getmItems().isEmpty()){
            AdvogadoObject adv = (AdvogadoObject)parent.getItemAtPosition(position);
            if(adv != null) {
                long tmId = adv.id;

                //Call Advogado Activity
                Intent intent = new Intent(this, AdvogadoActivity.class);
                intent.putExtra("id_advogado", tmId);
                // Request code 0 has no handling in onActivityResult beyond the RESULT_FINISH
                // rule.
                startActivityForResult(intent, 0);
            }
        }
    }
    /* End */

    /** Async Task Parse Result **/
    /* Start */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<AdvogadoObject>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The not-found view is hidden before parsing, so it stays hidden if the result turns
            // out to be null.
            findViewById(R.id.not_found).setVisibility(View.GONE);
        }

        @Override
        protected List<AdvogadoObject> doInBackground(JSONObject... params) {
            List<AdvogadoObject> list = null;
            try {
                // Get list of Advogados
                JSONArray jArray = params[0].getJSONArray("results");
                int len = jArray.length();
                int i = 0;
                list = new ArrayList<AdvogadoObject>();
                while(i < len) {
                    list.add(new AdvogadoObject(jArray.getJSONObject(i)));
                    i++;
                }
            } catch(Exception e) {
                // Any failure, such as a missing "results" key or a bad item, drops the whole
                // batch by returning null instead of a partial list.
                Log.e("JusticaNaLinha", e.getMessage(), e);
                list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<AdvogadoObject> result) {
            super.onPostExecute(result);
            if(Advogados3Activity.this != null) {
                // The dialog may already have been hidden by onPause or by an error.
                if(AlertUtil.isProgressShowing()) {
                    AlertUtil.hideProgressDialog();
                }
                if(result != null){
                    // Only the first batch after a filter carries true. Later load-more pages
                    // arrive with false. For example, after filtering, page 1 gets true, and page
                    // 2 from refresh gets false.
                    mAdapter.addItems(result, filtered);
                    filtered = false;

                    // Emptiness is judged on the adapter after adding, so an empty later page does
                    // not hide items that are already listed.
                    if(mAdapter.isEmpty()){
                        findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                        findViewById(R.id.list_view).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.not_found).setVisibility(View.GONE);
                        findViewById(R.id.list_view).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /* End */
}
