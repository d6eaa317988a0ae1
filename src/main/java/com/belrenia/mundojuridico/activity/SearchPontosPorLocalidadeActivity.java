/*
 * Lets the user pick a city, an optional search term and category filters, then saves the choice
 * in ApplicationController and closes. On create, it restores the last saved choice from
 * ApplicationController.getLocation and fills the category list from the shared
 * ApplicationController.listaGrupos. The retry button refreshes that list through
 * requestFilterData. The response goes through onResponse to the background ParseTaskCategoria,
 * which stores every category in the local database through mGerenciador. Icons load in a chain:
 * checkImgCategoria finds a category that needs one, loadBitmapUrl fetches it, and setImgCategoria
 * stores it and calls checkImgCategoria again. Confirming from the menu writes a five-slot
 * location array and finishes with result 3000.
 */
package com.belrenia.mundojuridico.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.CategoriasAdapter;
import com.belrenia.mundojuridico.adapter.FilterDataAdapter;
import com.belrenia.mundojuridico.adapter.PlacesAutoCompleteAdapter;
import com.belrenia.mundojuridico.adapter.PontosAutoCompleteAdapter;
import com.belrenia.mundojuridico.map.GeocodingLocation;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.model.GrupoCategoria;
import com.belrenia.mundojuridico.util.Util;
import com.belrenia.mundojuridico.util.network.image.VolleyImagens;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.InstantAutoComplete;
import com.belrenia.view.scrollview.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own listener for the button clicks, the filter list item clicks, the category icon
 * callbacks and the category JSON request.
 */
public class SearchPontosPorLocalidadeActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VolleyImagens.VolleyImgCategoriaCallback, Response.Listener<JSONObject>, Response.ErrorListener{

    public static final String EXTRA_ICON = "extra_icon";
    public static final String EXTRA_MENU = "extra_menu";

    /**
     * Backs mFilterList with ApplicationController.listFilters; onItemClick toggles a row's
     * checkbox through it.
     */
    private FilterDataAdapter mAdapter;

    /**
     * Set to true in onItemClick each time a filter row is toggled.
     */
    private boolean hasFiltered = false;

    /**
     * Made visible by buscaLocalidade when the city button is pressed.
     */
    private RelativeLayout opcao1Busca1;
    private EditText editTextSearchTermo;

    private AsyncTask<Void, Void, Void> asyncTask;

    private View searchTermoBackground;
    private View autocompleteBackground;
    private InstantAutoComplete editTextSearch;
    private AnimatedExpandableListView mListView;
    private Button buttonCidade;
    private Button buttonClearTermo;
    private Button buttonClear;
    private View iconeSearch;
    private View btnSearch;

    /**
     * Holds listFilters, the ids of the checked categories, which are written to slot 4 of the
     * location array. Its row and checkbox clicks reach onClick with the group position stored in
     * the view tag.
     */
    private CategoriasAdapter categoriasAdapter;

    private ListView mFilterList;

    private VolleyImagens volleyImagens = null;
    /**
     * Set in loadBitmapUrl from VolleySingleton on each icon download.
     */
    private RequestQueue mRequestQueue=null;

    /**
     * Binds the views and wires the listeners, then clears the shared map state and restores the
     * last saved search. It then starts the icon check on whatever listaGrupos already holds. It
     * doesn't request categories itself; only the retry button does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ponto_);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        mFilterList = (ListView) findViewById(R.id.filter_list);

        opcao1Busca1 = (RelativeLayout) findViewById(R.id.opcao1Busca1);

        editTextSearchTermo = (EditText) findViewById(R.id.editTextSearchTermo);

        editTextSearch = (InstantAutoComplete) findViewById(R.id.editTextSearch);
        mListView = (AnimatedExpandableListView) findViewById(R.id.listView);

        buttonCidade = (Button) findViewById(R.id.bt_cidade);
        buttonClearTermo = (Button) findViewById(R.id.bt_clear_termo);
        buttonClear = (Button) findViewById(R.id.bt_clear);

        iconeSearch = findViewById(R.id.icone_search);
        btnSearch = findViewById(R.id.bt_search);

        searchTermoBackground = findViewById(R.id.searchTermoBackground);
        autocompleteBackground = findViewById(R.id.autocompleteBackground);

        editTextSearchTermo.setOnClickListener(this);

        buttonCidade.setOnClickListener(this);
        buttonClearTermo.setOnClickListener(this);
        buttonClear.setOnClickListener(this);

        mFilterList.setOnItemClickListener(this);
        mAdapter = new FilterDataAdapter(getLayoutInflater());
        mAdapter.addItems(ApplicationController.listFilters);
        mFilterList.setAdapter(mAdapter);

        editTextSearch.setAdapter(new PlacesAutoCompleteAdapter(this));

        // Makes the suggestion dropdown as wide as the screen, in pixels.
        editTextSearch.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels and rounds to the nearest whole pixel; at density 2.0, 10*2.0 +
        // 0.5 = 20.5, which truncates to 20.
        final int dpAsPixels = (int) (10*scale + 0.5f);
        editTextSearch.setDropDownVerticalOffset(dpAsPixels);

        editTextSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the first suggestion hides the field and brings back the city button;
                // any other suggestion keeps the field and its clear button visible.
                if(position == 0) {
                    buttonCidade.setVisibility(View.VISIBLE);
                    editTextSearch.setVisibility(View.GONE);
                    buttonClear.setVisibility(View.GONE);
                } else {
                    buttonCidade.setVisibility(View.GONE);
                    editTextSearch.setVisibility(View.VISIBLE);
                    buttonClear.setVisibility(View.VISIBLE);
                }
            }
        });

        editTextSearch.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v,boolean hasFocus) {
                        if(hasFocus){
                            editTextSearch.setText(editTextSearch.getText());
                            editTextComFoco();
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
                        }else{
                            editTextSearchSemFoco();
                        }
                    }
                });

        editTextSearchTermo.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v,boolean hasFocus) {
                        if(hasFocus){
                            btnSearch.setVisibility(View.GONE);
                            buttonClearTermo.setVisibility(View.VISIBLE);
                            // View.setBackground exists only from API 16, so older devices use the
                            // deprecated setBackgroundDrawable.
                            if(Build.VERSION.SDK_INT < 16) {
                                searchTermoBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_cidade));
                            } else {
                                searchTermoBackground.setBackground(getResources().getDrawable(R.drawable.bg_edittext_cidade));
                            }
                            final float scale = getResources().getDisplayMetrics().density;
                            final int dpAsPixels = (int) (10*scale + 0.5f);
                            final int dpAsPixels20 = (int) (20*scale + 0.5f);
                            // While focused, the left padding grows to 20dp; the other sides stay
                            // 10dp. Losing focus sets all four sides back to 10dp.
                            editTextSearchTermo.setPadding(dpAsPixels20 , dpAsPixels, dpAsPixels, dpAsPixels);
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(editTextSearchTermo, InputMethodManager.SHOW_IMPLICIT);
                        }else {
                            buttonClearTermo.setVisibility(View.GONE);
                            btnSearch.setVisibility(View.VISIBLE);
                            if(Build.VERSION.SDK_INT < 16) {
                                searchTermoBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_botao_selecione_cidade));
                            } else {
                                searchTermoBackground.setBackground(getResources().getDrawable(R.drawable.bg_botao_selecione_cidade));
                            }
                            final float scale = getResources().getDisplayMetrics().density;
                            final int dpAsPixels = (int) (10*scale + 0.5f);
                            editTextSearchTermo.setPadding(dpAsPixels , dpAsPixels, dpAsPixels, dpAsPixels);
                        }
                    }
                });

        // Empties the shared map address and the map's selected filters. If the restored JSON
        // below fails to parse, the map is left with no filters.
        ApplicationController.mapsLocationAddress ="";
        ApplicationController.filterMapCallBack.listFilterMapSelecionado(new ArrayList<Integer>());

        categoriasAdapter = new CategoriasAdapter(this, this);

        // The array uses the layout this activity writes: 0 city text, 1 latitude, 2 longitude, 3
        // search term, 4 categories JSON. A saved city is shown with the unfocused styling.
        String[] arrayAddress = ApplicationController.getLocation();
        if(arrayAddress[0] != null) {
            editTextSearch.setText(arrayAddress[0]);
            editTextSearchSemFoco();
        }

        // A term saved in the location array wins; otherwise the global termoBuscaAddress is used,
        // if set.
        if(arrayAddress[3] != null) {
            editTextSearchTermo.setText(arrayAddress[3]);
        }else{
            if(ApplicationController.termoBuscaAddress != null){
                editTextSearchTermo.setText(ApplicationController.getInstance().termoBuscaAddress);
            }
        }
        // The term's clear button shows only when the restored term isn't empty.
        if(editTextSearchTermo.getText().toString().isEmpty()){
            buttonClearTermo.setVisibility(View.GONE );
        }else{
            buttonClearTermo.setVisibility(View.VISIBLE );
        }

        // Carrega os filtros de categoria salvos
        if(arrayAddress[4] != null) {
            // For a saved value of {"categoria":[3,7]}, both the adapter and the map callback get
            // the list [3, 7]. Each element goes through string concatenation before parseInt, so
            // numbers and numeric strings both parse. A JSONException is swallowed.
            JSONArray jArray;

            try {
                JSONObject json = new JSONObject(arrayAddress[4].toString());
                jArray = json.getJSONArray("categoria");
                List<Integer> listFilters = new ArrayList<Integer>();
                for (int i = 0; i<jArray.length() ; i++){
                    listFilters.add(Integer.parseInt(""+jArray.get(i)));
                }
                categoriasAdapter.listFilters = listFilters;
				ApplicationController.filterMapCallBack.listFilterMapSelecionado(listFilters);
            } catch (JSONException e) {
            }
        }

        // The saved filters are set on the adapter before it is attached to the list.
        mListView.setAdapter(categoriasAdapter);

        ((Button) findViewById(R.id.btnTentarNovamente)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFilterData();
            }
        });

        // Starts the icon download chain; see checkImgCategoria.
        checkImgCategoria();
    }

    /**
     * Refreshes the list or empty-panel visibility each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        configurarListaVazia();
    }

    /**
     * Shows the list when listaGrupos has entries, otherwise the empty panel. In both cases it
     * shows the message and retry button and hides the spinner. Success, failure and onResume all
     * end here.
     */
    private void configurarListaVazia() {
        if(ApplicationController.listaGrupos == null || ApplicationController.listaGrupos.isEmpty()) {
            mListView.setVisibility(View.GONE);
            findViewById(R.id.listaEmpty).setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            findViewById(R.id.listaEmpty).setVisibility(View.GONE);
        }
        findViewById(R.id.listaEmptyText).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTentarNovamente).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    //****** CATEGORIAS
    private void requestFilterData() {
        JsonObjectRequest req = new JsonObjectRequest("https://www.app-server.example/api/v2/categoria/", null, this, this);
        req.setShouldCache(true);
        Cache cache = ApplicationController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get("https://www.app-server.example/api/v2/categoria/");
        if(entry != null && entry.data != null) {
            try {
                String data = new String(entry.data);
                onResponse(new JSONObject(data));
            } catch (JSONException e) {
                findViewById(R.id.listaEmpty).setVisibility(View.VISIBLE);
                findViewById(R.id.listaEmptyText).setVisibility(View.GONE);
                findViewById(R.id.btnTentarNovamente).setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                ApplicationController.getInstance().addToRequestQueue(req);
            }
        } else {
            findViewById(R.id.listaEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.listaEmptyText).setVisibility(View.GONE);
            findViewById(R.id.btnTentarNovamente).setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Handles both the network response and the cached body. Parsing and database inserts run in
     * ParseTaskCategoria, off the UI thread.
     */
    @Override
    public void onResponse(JSONObject json) {
        ParseTaskCategoria p = new ParseTaskCategoria();
        p.execute(json);
    }

    /**
     * A failed request brings back the empty panel with the retry button.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        configurarListaVazia();
    }

    /**
     * Reads the "results" array; null entries are skipped. Each entry becomes a GrupoCategoria
     * with its subcategories, and each category is inserted into the database. The finished list
     * replaces ApplicationController.listaGrupos from the background thread. Any exception is
     * logged and the task returns null. onPostExecute ignores its result and reads listaGrupos.
     */
    private class ParseTaskCategoria extends AsyncTask<JSONObject, Void, List<BaseObject>> {
        protected List<BaseObject> doInBackground(JSONObject... param) {
            List<BaseObject> listBase;
            try {

                JSONArray jComments = param[0].getJSONArray("results");
                int len = jComments.length();

                List<GrupoCategoria> list = new ArrayList<GrupoCategoria>();

                for (int i = 0; i < len; i++) {
                    if (!jComments.isNull(i)) {
                        GrupoCategoria gCategoria = new GrupoCategoria();
                        JSONObject j = jComments.getJSONObject(i);
                        Categoria categoria = getCategoria(j);
                        categoria.setIcone_bs64("n");
                        categoria.setIcone_lista_bs64("n");
                        int id_db = (int) ApplicationController.mGerenciador.inserirCategoria(categoria);
                        // -1 indica que a categoria já existe no banco
                        if(id_db==-1){

                             // The stored row replaces the parsed object, so the group shows the
                             // database values and not the JSON ones.
                             categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId());
                            id_db = categoria.getId_db();
                        }

                        gCategoria.setCategoria(categoria);
                        gCategoria.getCategoria().setId_db(id_db);
                        List<Categoria> listaSubCategoria = new ArrayList<Categoria>();
                        // The subcategory list is read again from the same element on each pass. A
                        // missing "subcategorias" key throws and ends the whole parse through the
                        // outer catch.
                        for(int j1 = 0;j1 < jComments.getJSONObject(i).getJSONArray("subcategorias").length(); j1++){
                            JSONObject json = jComments.getJSONObject(i).getJSONArray("subcategorias").getJSONObject(j1);
                             categoria = getCategoria(json);
                            categoria.setIcone_bs64("n");
                            categoria.setIcone_lista_bs64("n");
                            // Subcategories follow the same rule as groups: -1 means the row
                            // already exists, so it is read back to get id_db.
                            id_db = (int) ApplicationController.mGerenciador.inserirCategoria(categoria);
                            if(id_db==-1){
                            	categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId());
                                id_db = categoria.getId_db();
                            }
                            
                            categoria.setId_db(id_db);
                            
                            if (categoria != null) {
                                listaSubCategoria.add(categoria);
                            }
                        }
                        gCategoria.setSubcategorias(listaSubCategoria);
                        if (gCategoria != null) list.add(gCategoria);
                    }
                }
                Log.e("<<<RETORNO>>>", "" + list.size());
                Log.e("<<<RETORNO>>>", "----------------------------------");
                ApplicationController.listaGrupos = list;
                listBase = new ArrayList<BaseObject>();
                // Builds one BaseObject per results entry from its title and icon URL fields. This
                // is the task's return value.
                for (int i = 0; i < len; i++) {
                    listBase.add(new BaseObject(jComments.getJSONObject(i), "titulo", "icone_url"));
                }
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
            return listBase;
        }

        /**
         * Runs on the UI thread. It hands the shared list to the adapter's static setter, redraws,
         * and updates the empty state.
         */
        protected void onPostExecute(List<BaseObject> result) {
            super.onPostExecute(result);
            CategoriasAdapter.setListGrupoCategoria(ApplicationController.listaGrupos);
            categoriasAdapter.notifyDataSetChanged();
            SearchPontosPorLocalidadeActivity.this.configurarListaVazia();
        }
    }

    /**
     * Creates the object before the first read, so it never returns null. A missing or mistyped
     * key stops filling at that field, and the fields set earlier keep their values.
     */
    private Categoria getCategoria(JSONObject json) {
        Categoria categoria = null;
        try {
            categoria = new Categoria();
            categoria.setId(json.getInt("id"));
            categoria.setTitulo(json.getString("titulo"));
            categoria.setIcone_url(json.getString("icone_url"));
            categoria.setIcone_lista_url(json.getString("icone_lista_url"));
            categoria.setIcone_sha1(json.getString("icone_sha1"));
            categoria.setIcone_lista_sha1(json.getString("icone_lista_sha1"));
        } catch (JSONException e) {
            // Não foi pasrse-ado!
        }
        return categoria;
    }

    //*******
    private void editTextComFoco() {
        iconeSearch.setVisibility(View.GONE);
        buttonClear.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT < 16) {
            autocompleteBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_cidade));
        } else {
            autocompleteBackground.setBackground(getResources().getDrawable(R.drawable.bg_edittext_cidade));
        }
        final float scale = getResources().getDisplayMetrics().density;
        final int dpAsPixels = (int) (10*scale + 0.5f);
        final int dpAsPixels20 = (int) (20*scale + 0.5f);
        editTextSearch.setPadding(dpAsPixels20,dpAsPixels,dpAsPixels,dpAsPixels);
    }

    /**
     * Unfocused look for the city field. The clear button hides, then comes back if text is
     * present. An empty field brings back the city button instead.
     */
    private void editTextSearchSemFoco() {
        buttonClear.setVisibility(View.GONE);
        iconeSearch.setVisibility(View.VISIBLE);

        if(Build.VERSION.SDK_INT < 16) {
            autocompleteBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_botao_selecione_cidade));
        } else {
            autocompleteBackground.setBackground(getResources().getDrawable(R.drawable.bg_botao_selecione_cidade));
        }
        if (editTextSearch.getText().toString().isEmpty()){
            buttonCidade.setVisibility(View.VISIBLE);
        }else{
            buttonClear.setVisibility(View.VISIBLE);
            buttonCidade.setVisibility(View.GONE);
        }
        final float scale = getResources().getDisplayMetrics().density;
        final int dpAsPixels = (int) (10*scale + 0.5f);
        editTextSearch.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
    }

    //************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_ponto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes without a result. The search action always saves the term globally first. With
     * no connection, it closes without a result. With a city typed, it starts geocoding, and
     * GeocoderHandler closes the screen. With no city, it saves only the categories.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean funcao = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.ac_search_loc: {
                ApplicationController.termoBuscaAddress = editTextSearchTermo.getText().toString();
                if (Util.hasConnections(this)) {
                    if (!editTextSearch.getText().toString().isEmpty()) {
                        GeocodingLocation.getAddressFromLocation(editTextSearch.getText().toString(), getApplicationContext(), new GeocoderHandler());
                    } else {


                        // Slots 0 to 3 stay null, even when a term was typed; the term survives
                        // only in termoBuscaAddress. Next time, onCreate shows no city and falls
                        // back to that global term.
                        String[] mString = new String[5];
                        mString[0] = null;
                        mString[1] = null;
                        mString[2] = null;
                        mString[3] = null;

                        JSONObject json = null;

						try {
							json = new JSONObject();
					        JSONArray jArray = new JSONArray();
							// The selection [2, 5] becomes {"categoria":[2,5]}, the same format
							// onCreate reads back from slot 4.
							for (int i = 0; i<categoriasAdapter.listFilters.size(); i++){
							jArray.put(categoriasAdapter.listFilters.get(i));
							}
					        json.put("categoria", jArray);
							String js = json.toString();
							mString[4] = js;
				
						} catch (JSONException e) {
							Log.e("<<<JSON>>>", e.getMessage());
						}

                        ApplicationController.setLocation(mString);

                        // Uses the same result code as the geocoded path in GeocoderHandler.
                        setResult(3000);
                        finish();
                    }
                } else {
                    finish();
                }

                break;
            }
            default:
                funcao = super.onOptionsItemSelected(item);
                break;
        }
        return funcao;
    }

    /**
     * Rows whose view id is textViewAutoComplete show their text in a toast. Any other row is a
     * filter row, whose checkbox is toggled through mAdapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.textViewAutoComplete) {
            String str = (String) parent.getItemAtPosition(position);
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } else {
            CheckBox cb = (CheckBox) view.findViewById(R.id.check);
            mAdapter.setChecked(cb);
            hasFiltered = true;
        }
    }

    /**
     * The check and row cases come from categoriasAdapter views, whose tag holds the group
     * position as an Integer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cidade:{
                buscaLocalidade();
                break;
            }
            case R.id.bt_clear: {
                editTextSearch.setText("");
                editTextSearch.requestFocus();
                // Clearing the city also empties the static city used by
                // PontosAutoCompleteAdapter.
                PontosAutoCompleteAdapter.cidade = "";
                break;
            }
            case R.id.bt_clear_termo: {
                editTextSearchTermo.setText("");
                editTextSearchTermo.requestFocus();
				ApplicationController.termoBuscaAddress = "";
                break;
            }
            case R.id.check: {
                int p = (Integer) v.getTag();
                categoriasAdapter.setChecked((CheckBox) v, p);
                break;
            }
            case R.id.row: {
                int p = (Integer) v.getTag();
                // A group with no subcategories is always collapsed, so a tap never opens an empty
                // group.
                if (mListView.isGroupExpanded(p) || categoriasAdapter.getGroup(p).getSubcategorias().isEmpty()) {
                    mListView.collapseGroupWithAnimation(p);
                } else {
                    mListView.expandGroupWithAnimation(p);
                }
                break;
            }
        }
    }

    /**
     * Shows the city field with focus and the keyboard, and reveals opcao1Busca1. The term's clear
     * button shows only when the term has text.
     */
    private void buscaLocalidade() {
        editTextSearch.setVisibility(View.VISIBLE);
        buttonCidade.setVisibility(View.GONE);
        buttonClear.setVisibility(View.VISIBLE);
        editTextSearch.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
        opcao1Busca1.setVisibility(View.VISIBLE);
        String termoOpc = editTextSearchTermo.getText().toString();
        if(!termoOpc.equalsIgnoreCase("")){
            editTextSearchTermo.setText( termoOpc);
            buttonClearTermo.setVisibility(View.VISIBLE);
        }else{
            buttonClearTermo.setVisibility(View.GONE );
        }
    }

    // Recebe o resultado da geocodificação no formato "latitude#longitude"
    private class GeocoderHandler extends Handler {
        /**
         * Only message.what == 1 is handled; any other code returns and leaves the screen open. A
         * null "latLong" closes the screen without a result.
         */
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("latLong");
                    break;
                default:
                    return;
            }

            if ( locationAddress != null) {

                // "-23.5#-46.6" splits into latitude "-23.5" for slot 1 and longitude "-46.6" for
                // slot 2. Slots 0 and 3 take the current city and term text.
                String[] arrayAddress = locationAddress.split("#");

                String[] mString = new String[5];
                mString[0] = editTextSearch.getText().toString();
                mString[1] = arrayAddress[0];
                mString[2] = arrayAddress[1];
                mString[3] = editTextSearchTermo.getText().toString();

                JSONObject json = null;

				try {
					json = new JSONObject();
			        JSONArray jArray = new JSONArray();
					for (int i = 0; i<categoriasAdapter.listFilters.size(); i++){
			        jArray.put(categoriasAdapter.listFilters.get(i));
					}
			        json.put("categoria", jArray);
					String js = json.toString();
					mString[4] = js;
		
				} catch (JSONException e) {}

                ApplicationController.setLocation(mString);
				// Also keeps the term globally, and stores the raw "lat#long" string as the map
				// address.
				ApplicationController.termoBuscaAddress = ""+editTextSearchTermo.getText().toString();
				ApplicationController.mapsLocationAddress = locationAddress;

                setResult(3000);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Walks listaGrupos. A category that mGerenciador.isImgPinos flags gets its icon URL
     * downloaded. A group hit breaks out of the whole walk. A subcategory hit stops only that
     * group's subcategories, so later groups can start more downloads. Unflagged groups are
     * replaced by their database copy, and unflagged subcategories get both bitmaps copied from
     * the database. Each finished download calls this method again through setImgCategoria, so the
     * chain goes on until no category is flagged.
     */
    private void checkImgCategoria(){
        for(int i=0; i<ApplicationController.listaGrupos.size();i++){

            if(ApplicationController.listaGrupos.get(i).getCategoria() != null) {

                Categoria categoria = ApplicationController.listaGrupos.get(i).getCategoria();
                boolean isImg = ApplicationController.mGerenciador.isImgPinos(categoria);
                if(isImg){
                    // Passes the icon URL as the tag with a null bitmap, which makes the callback
                    // start a download.
                    volleyImgCategoriaCallback(categoria.getIcone_url(), categoria.getId(), null);
                    break;
                }else {
                     categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId());

                    ApplicationController.listaGrupos.get(i).setCategoria(categoria);
                    
                    if(ApplicationController.listaGrupos.get(i).getSubcategorias().size()>0) {
                        for (int l = 0; l < ApplicationController.listaGrupos.get(i).getSubcategorias().size(); l++) {
                            Categoria categoria1 = ApplicationController.listaGrupos.get(i).getSubcategorias().get(l);
                            isImg = ApplicationController.mGerenciador.isImgPinos(categoria1);
                            if (isImg) {
                                volleyImgCategoriaCallback(categoria1.getIcone_url(), categoria1.getId(), null);
                                break;
                            } else {
                                 categoria1 = ApplicationController.mGerenciador.getCategoria(categoria1.getId());

                                ApplicationController.listaGrupos.get(i).getSubcategorias().get(l).setIcone_bitmap(categoria1.getIcone_bitmap());
                                ApplicationController.listaGrupos.get(i).getSubcategorias().get(l).setIcone_lista_bitmap(categoria1.getIcone_lista_bitmap());

                            }
                        }
                    }
                }
            }
        }
         categoriasAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it prefixes the path with the server origin
     * and fetches it through the shared Volley ImageLoader. Errors are ignored. Volley's
     * ImageLoader can report a null bitmap before the fetch ends, so only responses with a bitmap
     * reach the callback, carrying the given tag and id.
     */
    public void loadBitmapUrl(final String tag, final int id, String url, Activity activity, final VolleyImagens.VolleyImgCategoriaCallback callback) {
        if (url != null && !url.equalsIgnoreCase("")) {
            final String urlNv = "https://www.app-server.example" + url;
            Log.e("<<<URL IMG>>>", urlNv);
            mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();
            ImageLoader imageLoader = VolleySingleton.getImageLoader();

            imageLoader.get(urlNv, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    if (response.getBitmap() != null) {
                        callback.volleyImgCategoriaCallback(tag, id, response.getBitmap());
                    }
                }
            });
        }
    }

    /**
     * Routes by tag. "imgPinoCategoria" stores the bitmap as the icon (kind 0), and
     * "imgAvataCategoria" stores it as the list icon (kind 1). Any other tag is taken as an icon
     * URL and downloaded under the "imgPinoCategoria" tag, so the result comes back through the
     * first branch.
     */
    @Override
    public void volleyImgCategoriaCallback(String tag, int id, Bitmap bm) {
        if (tag.equalsIgnoreCase("imgPinoCategoria")) {
            setImgCategoria(id, bm, 0);
        }else if (tag.equalsIgnoreCase("imgAvataCategoria")) {
            setImgCategoria(id, bm, 1);
        } else {
            // Neste caso a tag contém a URL do ícone a ser baixado
            loadBitmapUrl("imgPinoCategoria", id, tag, this, this);
        }
    }

    /**
     * Finds every group or subcategory with the given id, sets the bitmap for the kind (0 icon, 1
     * list icon) and saves it with updateCategoria. Subcategories are searched only in groups
     * whose own id differs. For id 7 with kind 0, found as the second subcategory of group 2, only
     * that subcategory's icon changes. It then redraws and runs checkImgCategoria for the next
     * icon.
     */
    private void setImgCategoria(int id, Bitmap bm, int tipo){
        for(int i=0; i<ApplicationController.listaGrupos.size();i++){

            if(ApplicationController.listaGrupos.get(i).getCategoria() != null) {

                if (ApplicationController.listaGrupos.get(i).getCategoria().getId() == id) {
                    if (tipo == 0) {
                        ApplicationController.listaGrupos.get(i).getCategoria().setIcone_bitmap(bm);
                    } else if (tipo == 1) {
                        ApplicationController.listaGrupos.get(i).getCategoria().setIcone_lista_bitmap(bm);
                    }
                    ApplicationController.mGerenciador.updateCategoria(ApplicationController.listaGrupos.get(i).getCategoria());

                } else if (ApplicationController.listaGrupos.get(i).getSubcategorias().size() > 0) {
                    for (int l = 0; l < ApplicationController.listaGrupos.get(i).getSubcategorias().size(); l++) {
                        if (ApplicationController.listaGrupos.get(i).getSubcategorias().get(l).getId() == id) {
                            if (tipo == 0) {
                                ApplicationController.listaGrupos.get(i).getSubcategorias().get(l).setIcone_bitmap(bm);
                            } else if (tipo == 1) {
                                ApplicationController.listaGrupos.get(i).getSubcategorias().get(l).setIcone_lista_bitmap(bm);
                            }
                            ApplicationController.mGerenciador.updateCategoria(ApplicationController.listaGrupos.get(i).getSubcategorias().get(l));
                        }
                    }
                }
            }
        }
        categoriasAdapter.notifyDataSetChanged();
        checkImgCategoria();
    }

}
