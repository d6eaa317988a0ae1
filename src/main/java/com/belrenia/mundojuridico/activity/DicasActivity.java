package com.belrenia.mundojuridico.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.DicasAdapter;
import com.belrenia.mundojuridico.model.CategoriaDicas;
import com.belrenia.mundojuridico.model.Dicas;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the tips of one category in a two-column grid, loading 10 per page as the user scrolls.
 * The activity is its own Volley listener for both success and error.
 */
public class DicasActivity extends ActionBarActivity implements com.android.volley.Response.Listener<JSONObject>, com.android.volley.Response.ErrorListener{

    // Declaring the list view
    private RecyclerView recyclerView;

    private DicasAdapter adapter;
    // Declaring Buttons and Spinner
    Button busca;
    Spinner spinner;
    // Declaring Layout Manager as a grid layout manager
    private GridLayoutManager gridLayoutManager;
    // Declaring the string for the API upon which we are populating the data_list
    private String mMoreURL;
    // tips loaded so far
    private List<Dicas> data_list;
    // extras passed to this activity
    private Bundle bnd;
    // navigation bar
    private View mBreadcrumbFixed;
    // category url
    private String UrlCat;

    // pagination
    private int page = 1;
    boolean fim = true;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dicas);

        // custom actionbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Dicas de Concurso");
        getSupportActionBar().setIcon(R.drawable.ic_menu_dicas_down);

        // header texts for this screen
        ((TextView)findViewById(R.id.tv_sumula_header)).setText("Selecione uma dica");
        ((TextView)findViewById(R.id.tv_sumula_text)).setText("Agora que voc\u00ea escolheu uma categoria, selecione a dica desejada.");


        //set breadcrumb navigation bar
        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);

        updateBreadcrumb();

        // obtendo dados setados na chamada da activity

        bnd = getIntent().getExtras();
        // The launching intent must carry extras, or bnd is null here. "categorias" and
        // "idCategorias" are only passed on to the adapter. "id" is the category used in every
        // request URL.
        ArrayList<String> categorias = bnd.getStringArrayList("categorias");
        long[] idCategorias = bnd.getLongArray("idCategorias");


        // initializing recycler view and setting up layout manager for it
        recyclerView = (RecyclerView) findViewById(R.id.rv_dicas);


        data_list = new ArrayList<>();


        // The first page is queued before the adapter exists. Volley delivers the response later
        // on the main thread, by which time onCreate has set the adapter.
        requestData();

        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter is given data_list, which ParseTask.onPostExecute later appends to before
        // calling notifyDataSetChanged.
        adapter = new DicasAdapter(this, data_list, this,categorias, idCategorias, bnd.getLong("id"));

        recyclerView.setAdapter(adapter);
        // Adding Server scroll position
        // Measure the current Scroll Position
        // to successfully implement Load more on Scroll
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page only when the last item is fully visible and the server
                // reports more items than are held, and no page is still loading. count is 0 until
                // the first response, so scrolling loads nothing before then.
                if ((gridLayoutManager.findLastCompletelyVisibleItemPosition() == data_list.size() - 1) && (data_list.size() < count) && !AlertUtil.isProgressShowing()) {
                    requestData();
                }
            }
        });

    }//on create

    /*
    Method to request the next page of tips of the current category from the server.
    On scrolling down load more data from the server is requested.
     */
    private void requestData(String... str) {

        // page is 1-based with 10 items per page, so page 3 asks for items 21 to 30.
        mMoreURL = "https://www.app-host.example/api/v2/dicas/?categoria=" + bnd.getLong("id") + "&page_size=10&page=" + page;

        // show progress screen
        AlertUtil.showProgressDialog(R.string.loading_data, this);
        // The dialog cannot be dismissed by the user. Only onPostExecute or onErrorResponse hides
        // it.
        AlertUtil.setCancelable(false);

        // creating request to the web server
        JsonObjectRequest req = new JsonObjectRequest(mMoreURL, null, this, this);
        // The tag lets requests for this screen be cancelled as a group through the queue.
        req.setTag("dicas");
        ApplicationController.getInstance().addToRequestQueue(req);

        // page advances when the request is queued, not when it succeeds, so the next call asks
        // for the following page either way.
        page++;

    }

    @Override
    public void onResponse(JSONObject json) {
        // calling asynctask to parse the json web server response data
        new ParseTask().execute(json);
    }



    /**
     * Hides the loading dialog and reveals the no_connection view. It does not reset page.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AlertUtil.hideProgressDialog();

        if (this != null) {
            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }
    }

    /*
    AsyncTask to parse the json response data from the web server
     */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<Dicas>> {

        // The server total, handed to count on the main thread; created there, it starts as count.
        private int total = count;

        /**
         * Runs off the main thread. It reads the server total and parses each tip of the page. It
         * returns null on any exception, and on success the parsed tips, which onPostExecute
         * appends to data_list.
         */
        @Override
        protected List<Dicas> doInBackground(JSONObject... jsn) {
            try {

                // get count to decide when to show or hide loading data
                total = jsn[0].getInt("count");
                Log.d("count", "count = " + total);

                JSONArray jArray = jsn[0].getJSONArray("results");
                int len = jArray.length();
                List<Dicas> dados = new ArrayList<>();

                // If nothing was parsed, fim becomes false.
                for (int i = 0; i < len; i++) {
                    // If one item throws, the whole page is dropped.
                    Dicas temp = new Dicas(jArray.getJSONObject(i), DicasActivity.this);

                    dados.add(temp);
                }

                if(dados.isEmpty()){
                    fim = false;
                }


                return dados;
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Dicas> result) {
            super.onPostExecute(result);
            count = total;
            // hence we can set the progress bar to dismiss/hide
            AlertUtil.hideProgressDialog();
            Log.d("categorias", "antes");
            // count keeps its previous value if parsing failed before reading it. So a failed
            // first page also lands here. OK leaves the screen.
            if(count == 0){

                Log.d("count", "entrou no if  " + count);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DicasActivity.this);
                dialog.setTitle("Nenhuma dica encontrada");

                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBackPressed();
                    }
                });
                dialog.setMessage("Nenhuma dica cadastrada at\u00e9 o momento");

                dialog.setCancelable(false);
                AlertDialog alert = dialog.create();
                alert.show();

            }


            // The grid is refreshed only after a successful parse.
            if (result != null) {
                data_list.addAll(result);
                // notifying the adapter that the dataset has changed
                adapter.notifyDataSetChanged();
            }else {
                fim = false;
                findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Step 1 goes back, and step 3 is the current step, which only shows a hint.
     */
    private void updateBreadcrumb() {
        TextView step1 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        step1.setBackgroundResource(R.drawable.step1);
        step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView step2 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
        step2.setBackgroundResource(R.drawable.step);
        TextView step3 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
        step3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(DicasActivity.this, "Selecione uma dica", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            // Up behaves exactly like back, so it gets the same slide animation.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, which finishes the activity, so the exit uses the
        // slide-right transition.
        overridePendingTransition(R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
    }
}
