/*
 * Lets the user type a search term and pick specialties to filter a lawyer list, then hands the
 * choice back to the calling screen. onCreate restores the last saved term and specialty ids from
 * ApplicationController, but only when the stored city matches the city passed in the intent and
 * the filtered flag is set. onResume loads the specialty list over the network while the adapter
 * is empty, and ParseTask fills the adapter off the main thread. saveQuery writes city, term and
 * specialty ids into a three-slot array on ApplicationController. It runs before the activity
 * finishes with result code 3000, from either the Enter key or the search menu item.
 */
package com.belrenia.mundojuridico.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.EspecialidadesAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.EspecialidadesObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterAdvogadosActivity
        extends ActionBarActivity
        implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra keys: the caller's city and the filtered flag decide in onCreate whether the
     * saved search is restored.
     */
    public static final String ADVOGADOS_ESTADO = "advogados_estado";
    public static final String ADVOGADOS_CIDADE = "advogados_cidade";
    public static final String ADVOGADOS_FILTRADOS = "advogados_filtrados";

    private Button buttonClear;
    private View btnSearch;
    private Button buttonClearTermo;
    private EspecialidadesAdapter mAdapter;
    private ListView mListView;
    private RelativeLayout opcao1Busca1;
    private EditText editTextSearchTermo;
    private View searchTermoBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_advogados);

        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();

        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setTitle(getString(R.string.menu_advogados));

        opcao1Busca1 = (RelativeLayout) findViewById(R.id.opcao1Busca1);

        editTextSearchTermo = (EditText) findViewById(R.id.editTextSearchTermo);

        editTextSearchTermo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    saveQuery();
                    // saveQuery must run before finish so the caller reads the updated
                    // ApplicationController state; 3000 is the same result code the search menu
                    // item returns.
                    setResult(3000);
                    finish();
                    return true;
                }
                // Returning false for every other key lets the EditText process normal typing.
                return false;
            }
        });

        mListView = (ListView) findViewById(R.id.listView);

        buttonClearTermo = (Button) findViewById(R.id.bt_clear_termo);
        buttonClear = (Button) findViewById(R.id.bt_clear);

        btnSearch = findViewById(R.id.bt_search);

        searchTermoBackground = findViewById(R.id.searchTermoBackground);

        editTextSearchTermo.setOnClickListener(this);

        buttonClearTermo.setOnClickListener(this);

        buttonClear.setOnClickListener(this);

        // The adapter is created before the restore block because addFilters needs it.
        mAdapter = new EspecialidadesAdapter(getLayoutInflater(), this);

        // Slots, as written by saveQuery: 0 is the city, 1 the search term, 2 the JSON text of the
        // form {"especialidades":[ids]}.
        String[] arraySearch = ApplicationController.getAdvogadosSearch();

        // The saved search applies only to the same city; a missing city extra becomes the text
        // "null" through the concatenation, and a null slot 0, left when saveQuery could not build
        // its JSON, skips the restore.
        if (arraySearch[0] != null && arraySearch[0].equals("" +
                getIntent().getStringExtra(ADVOGADOS_CIDADE))) {

            if (getIntent().getBooleanExtra(ADVOGADOS_FILTRADOS, false)) {
                // Prefers the term stored with the search and falls back to the term kept on the
                // ApplicationController instance.
                if (arraySearch[1] != null) {
                    editTextSearchTermo.setText(arraySearch[1]);
                } else {
                    if (ApplicationController.getInstance().termoBuscaAdvogados != null) {
                        editTextSearchTermo.setText(ApplicationController.
                                getInstance().termoBuscaAdvogados);
                    }
                }

                if (arraySearch[2] != null) {
                    try {
                        JSONArray jArray = new JSONObject(arraySearch[2]).getJSONArray("especialidades");
                        List<Integer> listFilters = new ArrayList<Integer>();

                        for (int i = 0; i < jArray.length(); i++) {
                            // Each id is read through its string form, so a stored 7 becomes "7"
                            // and then 7; malformed JSON throws JSONException and leaves the
                            // filters unselected.
                            listFilters.add(Integer.parseInt(jArray.get(i) + ""));
                        }

                        mAdapter.addFilters(listFilters);
                    } catch (JSONException e) {

                    }
                }
            }

        }

        // The clear button starts visible only when a restored term is present.
        if (editTextSearchTermo.getText().toString().isEmpty()) {
            buttonClearTermo.setVisibility(View.GONE);
        } else {
            buttonClearTermo.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mAdapter);

        editTextSearchTermo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnSearch.setVisibility(View.GONE);
                    buttonClearTermo.setVisibility(View.VISIBLE);
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        searchTermoBackground.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.bg_edittext_cidade));
                    } else {
                        searchTermoBackground.setBackground(getResources().getDrawable(
                                R.drawable.bg_edittext_cidade));
                    }

                    // Converts dp to pixels with rounding: at density 2.0, 10 dp gives (int) 20.5
                    // = 20 px and 20 dp gives 40 px, so the focused field gets a wider left inset.
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (10 * scale + 0.5f);
                    int dpAsPixelsSmall = (int) (20 * scale + 0.5f);

                    editTextSearchTermo.setPadding(dpAsPixelsSmall, dpAsPixels, dpAsPixels, dpAsPixels);

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.
                            INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT asks for the keyboard without forcing it.
                    mgr.showSoftInput(editTextSearchTermo, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    // Losing focus restores the search button, hides the clear button and sets
                    // even 10 dp padding on all sides.
                    buttonClearTermo.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT < 16) {
                        searchTermoBackground.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.bg_botao_selecione_cidade));
                    } else {
                        searchTermoBackground.setBackground(getResources().getDrawable(
                                R.drawable.bg_botao_selecione_cidade));
                    }



                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (10 * scale + 0.5f);

                    editTextSearchTermo.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
                }
            }
        });

        Button btnTentarNovamente = (Button) findViewById(R.id.btnTentarNovamente);
        // The retry button, shown by onErrorResponse, sends the same request again.
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestFilterData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainController.showContent();
        // Loads specialties only while the adapter is empty, so returning to a filled screen keeps
        // the list and the user's selection without a new request.
        if (mAdapter.getCount() == 0) {
            requestFilterData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_ponto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True tells the framework the item was handled; unknown items go to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            // Up leaves without saving and without setting a result, so the stored search is
            // unchanged.
            case android.R.id.home:
                finish();
                break;

            case R.id.ac_search_loc:
                saveQuery();
                setResult(3000);
                finish();

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void saveQuery() {
        // The term is also stored on the ApplicationController instance, which onCreate uses as a
        // fallback.
        ApplicationController.getInstance().termoBuscaAdvogados = editTextSearchTermo.getText().toString();
        // The slots stay null if building the JSON fails, and that all-null array is still stored,
        // so the next onCreate skips the restore.
        String[] mString = new String[]{null, null, null};
        try {
            JSONObject json = new JSONObject();

            JSONArray jArray = new JSONArray();

            // Copies the adapter's selected specialty ids; for example, [3, 7] becomes
            // {"especialidades":[3,7]}.
            for (int i = 0; i < mAdapter.listFilters.size(); i++) {
                jArray.put(mAdapter.listFilters.get(i));
            }

            json.put("especialidades", jArray);
            String js = json.toString();

            mString[0] = getIntent().getStringExtra(ADVOGADOS_CIDADE);
            mString[1] = ApplicationController.getInstance().termoBuscaAdvogados;
            mString[2] = js;

        } catch (JSONException ex) {
            Log.e("<<<JSON>>>", ex.getMessage());
        }

        ApplicationController.setAdvogadosSearch(mString);
    }

    private void requestFilterData() {
        if (this != null) {
            // Shows the empty container with only the progress indicator, hiding the list, message
            // and retry button until a callback answers.
            this.findViewById(R.id.listaEmpty).setVisibility(View.VISIBLE);
            this.findViewById(R.id.listaEmptyText).setVisibility(View.GONE);
            this.findViewById(R.id.btnTentarNovamente).setVisibility(View.GONE);
            this.mListView.setVisibility(View.GONE);
            this.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            JsonObjectRequest req = new JsonObjectRequest(
                    "https://www.app-host.example/api/v2/ac/especialidades/", null, this, this);

            // The activity is both listener and error listener, so the reply arrives in onResponse
            // or onErrorResponse.
            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Failure shows the empty message and retry button and stops the progress indicator.
        this.mListView.setVisibility(View.GONE);
        this.findViewById(R.id.listaEmpty).setVisibility(View.VISIBLE);
        this.findViewById(R.id.listaEmptyText).setVisibility(View.VISIBLE);
        this.findViewById(R.id.btnTentarNovamente).setVisibility(View.VISIBLE);
        this.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Volley delivers the response on the main thread, so building the objects is handed to
        // ParseTask.
        new ParseTask().execute(jsonObject);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_clear_termo:
                // Clears the field and the shared fallback term; requestFocus keeps the field in
                // its focused look with the clear button.
                editTextSearchTermo.setText("");
                editTextSearchTermo.requestFocus();
                ApplicationController.getInstance().termoBuscaAdvogados = "";
                break;
            case R.id.bt_clear:
                // Clears the chosen specialties.
                mAdapter.listFilters.clear();
                // Refreshes the list so the rows reflect the emptied selection.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    private class ParseTask extends AsyncTask<JSONObject, Void, List<EspecialidadesObject>> {
        @Override
        protected List<EspecialidadesObject> doInBackground(JSONObject... jsonObjects) {
            // Any failure, such as a missing "results" array or a bad element, yields null rather
            // than a partial list.
            List<EspecialidadesObject> results = null;
            try {
                JSONArray jArray = jsonObjects[0].getJSONArray("results");

                int len = jArray.length();
                results = new ArrayList<EspecialidadesObject>();

                for (int i = 0; i < len; i++) {
                    results.add(new EspecialidadesObject(jArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                results = null;
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<EspecialidadesObject> objs) {
            super.onPostExecute(objs);
            // The list is shown even when parsing failed; a null result adds nothing, so the
            // adapter keeps what it had.
            if (FilterAdvogadosActivity.this != null) {
                FilterAdvogadosActivity.this.findViewById(R.id.listaEmpty).setVisibility(View.GONE);
                FilterAdvogadosActivity.this.findViewById(R.id.listaEmptyText).setVisibility(View.GONE);
                FilterAdvogadosActivity.this.findViewById(R.id.btnTentarNovamente).setVisibility(
                        View.GONE);
                FilterAdvogadosActivity.this.mListView.setVisibility(View.VISIBLE);
                FilterAdvogadosActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
                if (objs != null) {
                    mAdapter.addItems(objs);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
