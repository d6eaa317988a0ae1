/*
 * Hosts the app's single content frame and a two-sided sliding menu. The left side lists sections
 * that swap fragments into the frame; the right side holds a point search box, state and city
 * pickers and a category filter list. On creation it loads categories and states from the Volley
 * cache when an entry exists, otherwise from the network, and parses them in AsyncTasks. The
 * results go into static fields of ApplicationController and PontosAutoCompleteAdapter that other
 * classes read. The visible section is kept as a string id so it can be saved and later rebuilt by
 * replaceFragment(String). Category icon downloads chain through volleyImagensCallback, which
 * rescans the group after each stored bitmap.
 */
package com.belrenia.mundojuridico.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.CategoriasAdapter;
import com.belrenia.mundojuridico.adapter.CidadesAutoCompleteAdapter;
import com.belrenia.mundojuridico.adapter.FilterDataAdapter;
import com.belrenia.mundojuridico.adapter.PontosAutoCompleteAdapter;
import com.belrenia.mundojuridico.adapter.SpinnerEstadoAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.AboutFragment;
import com.belrenia.mundojuridico.fragment.AdvogadosFragment;
import com.belrenia.mundojuridico.fragment.CategoriasFragment;
import com.belrenia.mundojuridico.fragment.DicasFragment;
import com.belrenia.mundojuridico.fragment.EventsListFragment;
import com.belrenia.mundojuridico.fragment.LinksFragment;
import com.belrenia.mundojuridico.fragment.NewsListFragment;
import com.belrenia.mundojuridico.fragment.OjsFragment;
import com.belrenia.mundojuridico.fragment.PointsListFragment;
import com.belrenia.mundojuridico.fragment.ProfileFragment;
import com.belrenia.mundojuridico.fragment.SumulaFragment;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.model.Cidade;
import com.belrenia.mundojuridico.model.Estado;
import com.belrenia.mundojuridico.model.GrupoCategoria;
import com.belrenia.mundojuridico.model.ListaGrupos;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.mundojuridico.util.network.image.VolleyImagens;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for several things: clicks on menu entries and the right-panel buttons,
 * the categories JSON response, errors from every request built here, item clicks on the filter
 * list, and downloaded category bitmaps.
 */
public class MainActivity extends ActionBarActivity implements
        View.OnClickListener, Response.Listener<JSONObject>,
        Response.ErrorListener, AdapterView.OnItemClickListener, VolleyImagens.VolleyImgCallback {

    /**
     * Carries both menu layouts. Its mode decides whether the right-hand search and filter panel
     * can open. The search button toggle and the close listener act only in LEFT_RIGHT mode, while
     * every menu entry in onClick switches back to LEFT.
     */
    public SlidingMenu  mMenu;

    private ExpandableListView mListView;
    private ListView mFilterList;
    private Button buttonCidade;
    private Button buttonClear;
    private AutoCompleteTextView editTextSearch;
    private AutoCompleteTextView editTextCidade;
    private TextView mMundoJuridico;
    private TextView mAdvogados;
    private TextView mProfile;
    private TextView mEvents;

    /**
     * Type passed to PointsListFragment.newInstance: TYPE_ALL for the points section and
     * TYPE_COMPLAINT for the complaint section, which reuses the same fragment.
     */
    private int mSearchPoint = 0;

    public String idCatLink = "";

    private TextView mInformativo;

    private TextView mDicas;

    private TextView mSumula;

    private TextView mReclamar;

    private TextView mSobre;

    private TextView mOJs;

    private TextView mLinks;

    /**
     * Stays null until onCreateOptionsMenu runs. replaceFragment(String) can be reached from
     * onCreate before that, which is why the DICAS branch guards it.
     */
    private MenuItem searchMenuItem;

    /**
     * Icon of the current section. Each branch of onClick and replaceFragment(String) sets it, and
     * a shared tail applies it to the action bar.
     */
    private int mActionBarIcon = R.drawable.ic_menu_points_down;

    private Spinner spinnerEstado;

    /**
     * Index 0 holds the placeholder entry added by ParseTaskEstado, so a spinner position can be
     * used directly as an index here. The field stays null until that task finishes.
     */
    private List<Estado> listEstado;

    private SpinnerEstadoAdapter spinnerEstadoAdapter;

    private CategoriasAdapter categoriasAdapter;

    private CidadesAutoCompleteAdapter cidadeAutoCompleteAdapter;

    /**
     * Cities of the currently chosen state, in the same order as the names in the city field's
     * adapter. The city click listener uses it to turn the chosen name into an id.
     */
    private List<Cidade> listCidade = new ArrayList<Cidade>();

    // Filter Categoria variable
    private FilterDataAdapter mAdapter;

    /**
     * Set when a filter row is toggled. The menu's close listener consumes it, so the points list
     * is re-requested once per close that follows a change, not on every close.
     */
    private boolean hasFiltered = false;

    /**
     * One of the string keys handled by replaceFragment(String). It is saved under "FRAGMENT" so
     * the same section can be rebuilt after recreation.
     */
    private String visibleFragmentId;

    /**
     * Overwritten with the VolleySingleton queue by the image loaders.
     */
    private RequestQueue mRequestQueue = null;

    private Gson mGson;
    
    private ListaGrupos listaGrupos;

    /**
     * The order matters here. setSlidingMenu must run before replaceFragment(String), because
     * select() and the menu lookups dereference views that only exist once the menu layouts are
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setDisplayOptions(options, mask) changes only the bits in the mask. With
        // DISPLAY_SHOW_CUSTOM as the mask and an options value that lacks it, this call turns the
        // custom view off and leaves the home flag as it was.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_drawer);

        // Publishes this instance through a static field of MainController, so that class can
        // reach the activity.
        MainController.mMainActivity = this;

        // With a cached categories entry this calls onResponse synchronously, so parsing can start
        // before the menu exists. The parse task touches no views, so this is allowed.
        requestFilterData();

        // Loads the saved login and profile values into Constants on a background thread. Code
        // that runs right after onCreate may still see those fields unset.
        new RestoreDataTask().execute();
        setSlidingMenu();
        setScreenSize();

        // Bundle.getInt returns 0 for a missing key, so a radius of 0 is treated as "not saved"
        // and the current static value is kept.
        if (savedInstanceState != null) {
            visibleFragmentId = savedInstanceState.getString("FRAGMENT");
            replaceFragment(visibleFragmentId);

            if (savedInstanceState.getInt("raio") != 0) {
                PointsListFragment.raio = savedInstanceState.getInt("raio");
            }
        } else {
            // A fresh start always opens the all-points list, matching the entry that
            // prepareMenuClickListener pre-selects.
            replaceFragment(PointsListFragment.newInstance(PointsListFragment.TYPE_ALL));
            visibleFragmentId = "PONTOS";
            getSupportActionBar().setIcon(R.drawable.ic_menu_points_down);
        }

        mGson = new Gson();

        // Opens the "uri" extra in an external viewer
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("uri") != null) {
            // An ACTION_VIEW intent with the BROWSABLE category. Clearing the component and
            // selector makes the system resolve the target from the data URI alone, and NEW_TASK
            // starts it in its own task.
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setData(Uri.parse(getIntent().getExtras().getString("uri")));
            intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
            intentBrowser.setComponent(null);
            intentBrowser.setSelector(null);
            intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentBrowser);
        }

    }

    /**
     * Builds a white, centred TextView and installs it as the action bar's custom view. Whether it
     * shows depends on the DISPLAY_SHOW_CUSTOM flag.
     */
    private void ActionBarTitleGravity() {
        ActionBar actionbar = getSupportActionBar();
        TextView textview = new TextView(getApplicationContext());
        ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textview.setLayoutParams(layoutparams);
        textview.setText("Mundo Jur\u00eddico");
        textview.setTextColor(Color.WHITE);
        textview.setGravity(Gravity.CENTER);
        // setTextSize with a single argument takes scaled pixels (sp), so this is 50sp and grows
        // with the user's font scale.
        textview.setTextSize(50);
        // Only DISPLAY_SHOW_CUSTOM is in the mask, so this sets that one flag, and sets it off
        // because the options value lacks it.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(textview);
    }

    /**
     * Finds the action bar title view by resource id: the framework's "action_bar_title" on
     * Honeycomb and later, and the support library's own id before that. It then stretches the
     * title to the full screen width and centres it.
     */
    @SuppressWarnings("deprecation")
    private void centerActionBarTitle() {
        int titleId = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        }else{
            titleId = R.id.action_bar_title;
        }
        // getIdentifier returns 0 when the name is not found, so a non-positive id skips the
        // layout change.
        if (titleId > 0) {
            Window window = getWindow();
            View v = window.getDecorView();
            int resId = getResources().getIdentifier("action_bar_container", "id", "android");
            TextView titleTextView = (TextView) v.findViewById(resId).findViewById(titleId);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The cast requires the title's parent to be a LinearLayout; any other parent layout
            // throws ClassCastException here.
            LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            txvPars.gravity = Gravity.CENTER_HORIZONTAL;
            txvPars.width = metrics.widthPixels;
            titleTextView.setLayoutParams(txvPars);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The home/up button toggles the sliding menu instead of navigating up. All other items get
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                mMenu.toggle();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialised on every resume with this activity as the context.
        VolleyHelper.init(MainActivity.this);
    }

    /**
     * Each menu entry forces the menu to LEFT mode, sets the icon, title and search item
     * visibility, clears the back stack, swaps the fragment and records which section is visible.
     * The shared tail after the switch sends the analytics event, applies the icon and calls
     * select() with the clicked view. For bt_search, bt_cidade and bt_clear that tail also runs,
     * with no label set and the button passed to select().
     */
    @Override
    public void onClick(View v) {
        // Every event uses category "Menu" and action "Click". Each branch adds its own label
        // before the event is sent.
        HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
        gaEventBuilder.setCategory("Menu");
        gaEventBuilder.setAction("Click");
        switch (v.getId()) {
            case R.id.tv_points:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_points_down;
                mSearchPoint = PointsListFragment.TYPE_ALL;
                getSupportActionBar().setTitle(getString(R.string.menu_points));
                getSupportActionBar().setIcon(mActionBarIcon);
                select(mMundoJuridico);
                searchMenuItem.setVisible(true);
                // Clearing first means Back from the new section never returns to an older
                // section's fragment.
                clearBackStack(this);
                replaceFragment(PointsListFragment.newInstance(mSearchPoint));
                gaEventBuilder.setLabel("Mundo Jurídico");
                ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());
                visibleFragmentId = "PONTOS";
                // This branch applies the icon, selects its entry and sends the event itself, so
                // it returns to avoid doing them a second time in the shared tail.
                return;
            case R.id.tv_advogados:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_advogados_down;
                getSupportActionBar().setTitle(getString(R.string.menu_advogados));
                searchMenuItem.setVisible(false);
                clearBackStack(this);
                replaceFragment(new AdvogadosFragment());
                gaEventBuilder.setLabel("Advogados");
                visibleFragmentId = "ADVOGADOS";
                break;
            case R.id.tv_news:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_news_down;
                getSupportActionBar().setTitle(getString(R.string.menu_news));
                searchMenuItem.setVisible(true);
                clearBackStack(this);
                replaceFragment(new NewsListFragment());
                gaEventBuilder.setLabel("Informativos");
                visibleFragmentId = "INFORMATIVOS";
                break;
            case R.id.tv_dicas:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_dicas_down;
                getSupportActionBar().setTitle(getString(R.string.menu_dicas));
                searchMenuItem.setVisible(false);
                clearBackStack(this);
                replaceFragment(new CategoriasFragment());
                gaEventBuilder.setLabel("Dicas");
                visibleFragmentId = "DICAS";
                break;
            case R.id.tv_sumula:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_jurisprudence_down;
                getSupportActionBar().setTitle(getString(R.string.menu_sumula));
                searchMenuItem.setVisible(false);
                clearBackStack(this);
                replaceFragment(new SumulaFragment());
                gaEventBuilder.setLabel("Súmulas");
                visibleFragmentId = "SUMULAS";
                break;
            case R.id.tv_complaint:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_complaint_down;
                // The complaint section reuses the points list fragment, changing only the type.
                mSearchPoint = PointsListFragment.TYPE_COMPLAINT;
                getSupportActionBar().setTitle(getString(R.string.menu_complaint));
                searchMenuItem.setVisible(true);
                clearBackStack(this);
                replaceFragment(PointsListFragment.newInstance(mSearchPoint));
                gaEventBuilder.setLabel("Reclamar");
                visibleFragmentId = "RECLAMAR";
                break;
            case R.id.tv_user:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_user_down;
                getSupportActionBar().setTitle(getString(R.string.menu_user));
                searchMenuItem.setVisible(false);
                clearBackStack(this);
                replaceFragment(new ProfileFragment());
                gaEventBuilder.setLabel("Profile");
                visibleFragmentId = "PROFILE";
                break;
            case R.id.tv_events:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_events_down;
                getSupportActionBar().setTitle(getString(R.string.menu_events));
                searchMenuItem.setVisible(true);
                clearBackStack(this);
                replaceFragment(new EventsListFragment());
                gaEventBuilder.setLabel("Eventos");
                visibleFragmentId = "EVENTOS";
                break;
            case R.id.tv_links:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_links_down;
                getSupportActionBar().setTitle(getString(R.string.menu_links));
                searchMenuItem.setVisible(true);
                clearBackStack(this);
                // The links menu entry shows OjsFragment. Within this class, LinksFragment is
                // created only by onLink.
                replaceFragment(new OjsFragment());
                gaEventBuilder.setLabel("Links Úteis");
                visibleFragmentId = "LINKS";
                break;
            case R.id.tv_ojs:
            	mMenu.setMode(SlidingMenu.LEFT);
            	mActionBarIcon = R.drawable.oj_ativo;
            	getSupportActionBar().setTitle(getString(R.string.menu_ojs));
            	searchMenuItem.setVisible(false);
            	clearBackStack(this);
            	replaceFragment(new OjsFragment());
            	gaEventBuilder.setLabel("OJs");
            	visibleFragmentId = "OJS";
            	break;
            case R.id.tv_about:
                mMenu.setMode(SlidingMenu.LEFT);
                mActionBarIcon = R.drawable.ic_menu_about_down;
                getSupportActionBar().setTitle(getString(R.string.menu_about));
                searchMenuItem.setVisible(false);
                clearBackStack(this);
                replaceFragment(new AboutFragment());
                gaEventBuilder.setLabel("Sobre");
                visibleFragmentId = "SOBRE";
                break;
            case R.id.bt_search:
            	Log.e("<<BUSCA>>", "" + editTextSearch.getText().toString());
            	// An empty query does nothing. The comparison ignores case, but that has no effect
            	// when comparing with "".
            	if (!editTextSearch.getText().toString().equalsIgnoreCase("")) {
            		
            		// In LEFT_RIGHT mode this toggles the right panel: an open panel closes to
            		// reveal the content, and a closed one opens.
            		if (mMenu.getMode() == SlidingMenu.LEFT_RIGHT) {
            			if (mMenu.isSecondaryMenuShowing())
            				mMenu.showContent();
            			else 
            				mMenu.showSecondaryMenu();
            		}
            		// Matches the typed text against point names exactly, ignoring case. Partial
            		// text finds nothing.
            		setAddressMaps(editTextSearch.getText().toString());
            		// The field is cleared and the soft keyboard hidden only after the lookup,
            		// because setAddressMaps needs the text.
            		editTextSearch.setText("");
            		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
            	}
            	break;
            case R.id.bt_cidade:
            	buscaCidade();
            	break;
            case R.id.bt_clear:
            	// Clears the city filter. An empty cidade makes setAddressMaps search the global
            	// point list again.
            	editTextCidade.setText("");
            	buttonClear.setVisibility(View.GONE);
            	PontosAutoCompleteAdapter.cidade = "";
            	break;
            default:
                break;
        }
        // Shared tail for every case that breaks out of the switch, including the default case.
        ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());
        getSupportActionBar().setIcon(mActionBarIcon);
        select(v);
    }

    /**
     * Shows LinksFragment under the links title. Unlike onClick, it leaves the back stack and the
     * menu mode unchanged.
     */
    public void onLink() {
        HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
        gaEventBuilder.setCategory("Menu");
        gaEventBuilder.setAction("Click");
        mActionBarIcon = R.drawable.ic_menu_links_down;
        getSupportActionBar().setTitle(getString(R.string.menu_links));
        searchMenuItem.setVisible(true);
        replaceFragment(new LinksFragment());
        gaEventBuilder.setLabel("Links Úteis");
        visibleFragmentId = "LINKS";
    }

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
     * Back works in three steps: it closes the right panel if open, otherwise gives default
     * handling while the left menu is open, and otherwise opens the left menu. From the content
     * screen, the first Back opens the menu and a second Back gets the default handling.
     */
    @Override
    public void onBackPressed() {
        if (mMenu.isSecondaryMenuShowing()) {
            mMenu.showContent();
        } else if (mMenu.isMenuShowing()) {
            // Default handling pops a back stack entry if one exists, and otherwise finishes the
            // activity. onClick clears the stack on every section switch, so finishing is the
            // usual result.
            super.onBackPressed();
        } else {
            mMenu.showMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is captured here because several branches toggle its visibility later.
        getMenuInflater().inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.ac_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry data are passed to the active Facebook session so its login flow can
        // complete. Results without data are ignored.
        if (null != data) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /////////////////////////////////////////
    // Methods
    /////////////////////////////////////////
    private void requestFilterData() {
        // Cache first: if the Volley cache holds a body for this URL, it is parsed straight away
        // through onResponse. Otherwise, or if that body is not valid JSON, the network request is
        // queued. The entry's expiry fields are not checked.
        JsonObjectRequest req = new JsonObjectRequest("https://www.legalguide.example/api/v2/categoria/", null,
                this, this);
        // Stores the response under its URL, which is the key the cache lookup below and on later
        // launches reads.
        req.setShouldCache(true);
        Cache.Entry cache = ApplicationController.getInstance().getRequestQueue().getCache().get("https://www.legalguide.example/api/v2/categoria/");
        if (cache != null && cache.data != null) {
            try {
                onResponse(new JSONObject(new String(cache.data)));
            } catch (JSONException e) {
                ApplicationController.getInstance().addToRequestQueue(req);
            }
        } else {
            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Runs before onDestroy, so the radius is saved before onDestroy resets the static value.
     * Nothing is written while no section id is set.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (visibleFragmentId != null) {
            savedInstanceState.putString("FRAGMENT", visibleFragmentId);
            savedInstanceState.putInt("raio", PointsListFragment.raio);
        }
        Log.e("Error", "Salvando o Estado");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static radius so a fresh activity starts from 5. A recreated one takes
        // back the saved value in onCreate.
        PointsListFragment.raio = 5;
        Log.e("Error", "Atividade Destruida");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("Error", "Atividade Recriada");
    }

    /**
     * Same cache-first pattern as requestFilterData. An anonymous listener sends the response to
     * onResponseEstado, and errors go to this activity's onErrorResponse.
     */
    private void requestEstados() {
        Response.Listener<JSONObject> estadosListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onResponseEstado(response);
            }
        };

        JsonObjectRequest req = new JsonObjectRequest("https://www.legalguide.example/api/v2/estado/", null,
                estadosListener, this);
        req.setShouldCache(true);
        Cache.Entry cache = ApplicationController.getInstance().getRequestQueue().getCache().get("https://www.legalguide.example/api/v2/estado/");
        if (cache != null && cache.data != null) {
            try {
                onResponseEstado(new JSONObject(new String(cache.data)));
            } catch (JSONException e) {
                ApplicationController.getInstance().addToRequestQueue(req);
            }
        } else {
            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Builds the menu and attaches it to the window. It then looks up the right-panel views,
     * installs the adapters and listeners, wires the section entries and finally requests the
     * states.
     */
    public void setSlidingMenu() {
        mMenu = new SlidingMenu(this);
        mMenu.setMode(SlidingMenu.LEFT);
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mMenu.setShadowDrawable(R.drawable.shadow);
        mMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
        mMenu.setShadowWidthRes(R.dimen.shadow_width);
        mMenu.setBehindWidthRes(R.dimen.slidingmenu_main_width);
        mMenu.setFadeDegree(0.35f);
        // SLIDING_WINDOW attaches to the whole window, so the action bar slides along with the
        // content.
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mMenu.setMenu(R.layout.menu_left);
        mMenu.setSecondaryMenu(R.layout.menu_right);
        mMenu.setMode(SlidingMenu.LEFT);

        // Fires after either panel closes. It acts only in LEFT_RIGHT mode, with both panels shut
        // and a filter changed. The cast assumes a PointsListFragment is in content_frame whenever
        // the menu is in LEFT_RIGHT mode.
        mMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                if (mMenu.getMode() == SlidingMenu.LEFT_RIGHT) {
                    if (!mMenu.isSecondaryMenuShowing() && !mMenu.isMenuShowing() && hasFiltered) {
                        // Reset before the request so a later close without new changes does not
                        // repeat it.
                        hasFiltered = false;
                        PointsListFragment fragment = (PointsListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        fragment.request(mAdapter.getChecked());
                    }
                }
            }
        });

        // These views live in the menu layouts, so they are looked up through mMenu.
        spinnerEstado 		= (Spinner) mMenu.findViewById(R.id.spinnerEstado);
        editTextSearch 		= (AutoCompleteTextView) mMenu.findViewById(R.id.et_search);
        editTextCidade = (AutoCompleteTextView) mMenu.findViewById(R.id.edt_cidade);
        mFilterList 		= (ListView) mMenu.findViewById(R.id.filter_list);
        mListView = (ExpandableListView) mMenu.findViewById(R.id.listView);
        buttonCidade = (Button) mMenu.findViewById(R.id.bt_cidade);
        buttonClear = (Button) mMenu.findViewById(R.id.bt_clear);
        mFilterList.setOnItemClickListener(this);
        final Button button = (Button) mMenu.findViewById(R.id.bt_search);
        button.setOnClickListener(this);
        
        // Kept in a static field of ApplicationController so other classes can reach the same
        // adapter instance.
        ApplicationController.pontosAutoCompleteAdapter = new PontosAutoCompleteAdapter(this, R.layout.layout_item);
        editTextSearch.setAdapter(ApplicationController.pontosAutoCompleteAdapter);
        
        cidadeAutoCompleteAdapter = new CidadesAutoCompleteAdapter(this, R.layout.layout_item);
        editTextCidade.setAdapter(cidadeAutoCompleteAdapter);
        
        // The clear button shows only once a city has been picked from the suggestions.
        buttonClear.setVisibility(View.GONE);
        
        // Scans listCidade for a name equal to the field text, ignoring case, and stores that
        // city's id as a string. For example, id 42 becomes cidade "42". The loop does not break,
        // so the last match wins. With no match, cidade keeps its previous value.
        editTextCidade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				buttonClear.setVisibility(View.VISIBLE);
				for (int i = 0; i < listCidade.size(); i++) {
					if (listCidade.get(i).nome.equalsIgnoreCase(editTextCidade.getText().toString())) {
						PontosAutoCompleteAdapter.cidade = "" + listCidade.get(i).id;
					}
				}
			}
		});
        
        // A Spinner reports its initial selection once its adapter is set, so this runs for the
        // placeholder at position 0 as well. Any selection hides the city controls, stores the
        // state id, then buscaCidade requests that state's cities and shows the field again.
        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				buttonClear.setVisibility(View.GONE);
				editTextCidade.setVisibility(View.GONE);
				PontosAutoCompleteAdapter.estado = "" + listEstado.get(spinnerEstado.getSelectedItemPosition()).id;
				buscaCidade();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        

        // Must run before requestEstados, because a cached states response can reach the spinner
        // code soon after, and select() needs the entry fields set here.
        prepareMenuClickListener();
        requestEstados();
    }

    /**
     * Finds the section entries through the activity. That works because the menu is attached to
     * the window. These fields are the set that select() toggles, so this must run before any
     * select() call. The points entry starts selected.
     */
    private void prepareMenuClickListener() {

        mMundoJuridico 	= (TextView) findViewById(R.id.tv_points);
        mMundoJuridico.setSelected(true);
        mMundoJuridico.setOnClickListener(this);
        mAdvogados 	= (TextView) findViewById(R.id.tv_advogados);
        mAdvogados.setOnClickListener(this);
        mReclamar 		= (TextView) findViewById(R.id.tv_complaint);
        mReclamar.setOnClickListener(this);
        mDicas 	= (TextView) findViewById(R.id.tv_dicas);
        mDicas.setOnClickListener(this);
        mSumula 		= (TextView) findViewById(R.id.tv_sumula);
        mSumula.setOnClickListener(this);
        mEvents 			= (TextView) findViewById(R.id.tv_events);
        mEvents.setOnClickListener(this);
        mInformativo 		= (TextView) findViewById(R.id.tv_news);
        mInformativo.setOnClickListener(this);
        mProfile 		= (TextView) findViewById(R.id.tv_user);
        mProfile.setOnClickListener(this);
        mSobre 		= (TextView) findViewById(R.id.tv_about);
        mSobre.setOnClickListener(this);
        mOJs				= (TextView) findViewById(R.id.tv_ojs);
        mOJs.setOnClickListener(this);
        mLinks 		= (TextView) findViewById(R.id.tv_links);
        mLinks.setOnClickListener(this);
    }

    /**
     * Public methods
     */
    public void setScreenSize() {
        // Publishes the display size and a few dp-to-pixel conversions in static fields of
        // Constants. The int cast truncates: at density 2.0, 48dp gives 96px, and at density 1.5,
        // 36dp gives 54px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Constants.DISPLAY_HEIGHT = displaymetrics.heightPixels;
        Constants.DISPLAY_WIDTH = displaymetrics.widthPixels;

        // dp to pixels
        Constants.DP36 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources()
                .getDisplayMetrics());
        Constants.DP48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
                .getDisplayMetrics());
        Constants.DP200 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
                .getDisplayMetrics());

    }

    /**
     * A null fragment is ignored. The four animations are the enter, exit, pop-enter and pop-exit
     * animations. The replace is not added to the back stack. commit() throws
     * IllegalStateException if called after the instance state has been saved.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            // Every fragment gets the same tag, which is also the name clearBackStack pops up to.
            transaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            transaction.commit();
        }
    }

    /**
     * Rebuilds a section from its saved id, following the onClick branches without analytics or
     * menu-mode changes. A null id is ignored. An unknown id matches no case, so only the existing
     * icon is applied again.
     */
    public void replaceFragment(String fragmentId) {
        if (fragmentId != null) {
            switch (fragmentId) {
            	case "PONTOS":
                    mActionBarIcon = R.drawable.ic_menu_points_down;
                    mSearchPoint = PointsListFragment.TYPE_ALL;
                    getSupportActionBar().setTitle(getString(R.string.menu_points));
                    getSupportActionBar().setIcon(mActionBarIcon);
                    select(mMundoJuridico);
                    clearBackStack(this);
                    replaceFragment(PointsListFragment.newInstance(mSearchPoint));
                    visibleFragmentId = "PONTOS";
                    // Like the onClick points branch, this returns after applying the icon itself,
                    // skipping the shared setIcon below.
                    return;
                case "INFORMATIVOS":
                    mActionBarIcon = R.drawable.ic_menu_news_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_news));

                    clearBackStack(this);
                    replaceFragment(new NewsListFragment());
                    visibleFragmentId = "INFORMATIVOS";
                    // Looked up through mMenu and null-checked before select(), so a missing entry
                    // view only skips the highlight.
                    View v = mMenu.findViewById(R.id.tv_news);
                    if (v != null)
                        select(v);
                    break;
                case "RECLAMAR":
                    mActionBarIcon = R.drawable.ic_menu_complaint_down;
                    mSearchPoint = PointsListFragment.TYPE_COMPLAINT;
                    getSupportActionBar().setTitle(getString(R.string.menu_complaint));

                    clearBackStack(this);
                    replaceFragment(PointsListFragment.newInstance(mSearchPoint));
                    visibleFragmentId = "RECLAMAR";
                    break;
                case "DICAS":
                	mActionBarIcon = R.drawable.ic_menu_dicas_down;
                	getSupportActionBar().setTitle(getString(R.string.menu_dicas));
                	// the options menu may not exist yet when restoring state
                	if (searchMenuItem != null)
                		searchMenuItem.setVisible(false);
                	clearBackStack(this);
                	replaceFragment(new CategoriasFragment());
                	visibleFragmentId = "DICAS";
                	View view_dicas = mMenu.findViewById(R.id.tv_dicas);
                	if (view_dicas != null)
                		select(view_dicas);
                	break;
                case "ADVOGADOS":
                    mActionBarIcon = R.drawable.ic_menu_advogados_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_advogados));

                    clearBackStack(this);
                    replaceFragment(new AdvogadosFragment());
                    visibleFragmentId = "ADVOGADOS";
                    View view_advogados = mMenu.findViewById(R.id.tv_advogados);
                    if (view_advogados != null)
                        select(view_advogados);
                    break;
                case "SUMULAS":
                    mActionBarIcon = R.drawable.ic_menu_jurisprudence_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_sumula));

                    clearBackStack(this);
                    replaceFragment(new SumulaFragment());
                    visibleFragmentId = "SUMULAS";
                    View view_sumula = mMenu.findViewById(R.id.tv_sumula);
                    if (view_sumula != null)
                        select(view_sumula);
                    break;
                case "OJS":
                	mActionBarIcon = R.drawable.oj_ativo;
                	getSupportActionBar().setTitle(getString(R.string.menu_ojs));
                	
                	clearBackStack(this);
                	replaceFragment(new OjsFragment());
                	visibleFragmentId = "OJS";
                	View view_ojs = mMenu.findViewById(R.id.tv_ojs);
                	if (view_ojs != null)
                		select(view_ojs);
                	break;
                case "SOBRE":
                    mActionBarIcon = R.drawable.ic_menu_about_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_about));

                    clearBackStack(this);
                    replaceFragment(new AboutFragment());
                    visibleFragmentId = "SOBRE";
                    View view_about = mMenu.findViewById(R.id.tv_about);
                    if (view_about != null)
                        select(view_about);
                    break;
                case "PROFILE":
                    mActionBarIcon = R.drawable.ic_menu_user_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_user));

                    clearBackStack(this);
                    replaceFragment(new ProfileFragment());
                    visibleFragmentId = "PROFILE";
                    View view_user = mMenu.findViewById(R.id.tv_user);
                    if (view_user != null)
                        select(view_user);
                    break;
                case "EVENTOS":
                    mActionBarIcon = R.drawable.ic_menu_events_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_events));

                    clearBackStack(this);
                    replaceFragment(new EventsListFragment());
                    visibleFragmentId = "EVENTOS";
                    View view_events = mMenu.findViewById(R.id.tv_events);
                    if (view_events != null)
                        select(view_events);
                    break;
                case "LINKS":
                    mActionBarIcon = R.drawable.ic_menu_links_down;
                    getSupportActionBar().setTitle(getString(R.string.menu_links));

                    clearBackStack(this);
                    replaceFragment(new OjsFragment());
                    visibleFragmentId = "LINKS";
                    View view_links = mMenu.findViewById(R.id.tv_links);
                    if (view_links != null)
                        select(view_links);
                    break;
            }
            getSupportActionBar().setIcon(mActionBarIcon);
        }
    }

    /**
     * Static so other classes can clear the stack of any FragmentActivity. A null context does
     * nothing. The count is read once. Each popBackStack only enqueues a pop, and the final named
     * pop, inclusive, also removes the entry tagged for this activity's fragments.
     */
    public static void clearBackStack(FragmentActivity context) {
        if (context != null) {
            int ln = context.getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < ln; i++) {
                context.getSupportFragmentManager().popBackStack();
            }
            context.getSupportFragmentManager().popBackStack("JusticaNaLinha",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Clears the highlight on all eleven section entries, then marks only the given views. A call
     * with no arguments just clears every highlight. The entries must already be set by
     * prepareMenuClickListener.
     */
    private void select(View... selecteds) {
        mMundoJuridico.setSelected(false);
        mAdvogados.setSelected(false);
        mSumula.setSelected(false);
        mReclamar.setSelected(false);
        mInformativo.setSelected(false);
        mEvents.setSelected(false);
        mProfile.setSelected(false);
        mSobre.setSelected(false);
        mOJs.setSelected(false);
        mLinks.setSelected(false);
        mDicas.setSelected(false);

        for (View view : selecteds) {
            view.setSelected(true);
        }
    }
    
    /**
     * With both a city and a state filter, searches the filtered suggestion list and reports -1 to
     * the callback. Otherwise it searches the global list and reports the match's index. Matching
     * ignores case and stops at the first hit. Each miss before that resets mPoint to null, so no
     * match leaves it null.
     */
    private void setAddressMaps(String address) {
    	if (!PontosAutoCompleteAdapter.cidade.equalsIgnoreCase("") && !PontosAutoCompleteAdapter.estado.equalsIgnoreCase("")) {
    		// If the chosen list is empty the loop never runs and mPoint keeps its earlier value,
    		// which the camera step below then uses.
    		for (int i = 0; i < PontosAutoCompleteAdapter.listPonto.size(); i++) {
    			if (PontosAutoCompleteAdapter.listPonto.get(i).name.equalsIgnoreCase(address)) {
    				PointsPresenter.mPoint = PontosAutoCompleteAdapter.listPonto.get(i);
    				ApplicationController.buscaPontosCallback.buscaPontosCallback(-1);
    				break;
    			}
    			else {
    				PointsPresenter.mPoint = null;
    			}
    		}
    	}	
    	else {
    		for (int i = 0; i < ApplicationController.listPontos.size(); i++) {
    			if (ApplicationController.listPontos.get(i).name.equalsIgnoreCase(address)) {
    				PointsPresenter.mPoint = ApplicationController.listPontos.get(i);
    				ApplicationController.buscaPontosCallback.buscaPontosCallback(i);
    				break;
    			} else {
    				PointsPresenter.mPoint = null;
    			}
    		}
    	}
    	// Moves the camera to the matched point at zoom level 12.
    	if (PointsPresenter.mPoint != null) ApplicationController.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(PointsPresenter.mPoint.latitude, PointsPresenter.mPoint.longitude), 12));
    }
    
    /**
     * The selected position indexes listEstado directly because of the placeholder at index 0. The
     * long id is narrowed to int for the query.
     */
    private void buscaCidade() {
    	int estado = (int) listEstado.get(spinnerEstado.getSelectedItemPosition()).id;
    	setEstado(estado);
    	editTextCidade.setVisibility(View.VISIBLE);
    }

    /**
     * Expects "latitude#longitude", for example "-23.5#-46.6", and moves the camera there at zoom
     * 12. A non-numeric part throws NumberFormatException; a string without "#" throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setNovaLocalizacaoMaps(String address) {
        String[] arrayAddress = address.split("#");
        double latitude = Double.parseDouble(arrayAddress[0]);
        double longitude = Double.parseDouble(arrayAddress[1]);
        ApplicationController.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
    }

    ///////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Reached both from the network and synchronously from the cache path in requestFilterData.
     * Parsing always moves to a background task.
     */
    @Override
    public void onResponse(JSONObject response) {
        Log.e("<<<JSON>>>", "response categorias");
        new ParseTaskCategoria().execute(response);
    }

    /**
     * Same role as onResponse, for the states request: parsing runs in ParseTaskEstado, whose
     * result fills the spinner.
     */
    public void onResponseEstado(JSONObject response) {
        Log.e("<<<JSON>>>", "response estados");
        new ParseTaskEstado().execute(response);
    }

    /**
     * Builds the city names and Cidade objects from "results" in the same order, then replaces the
     * city field's adapter with a plain name list. On a JSON error, listCidade keeps the cities
     * read before the failure and the old adapter stays.
     */
    public void onResponseEstadoCidades(JSONObject jsonObj) {
        try {
        	listCidade.clear();
            JSONArray predsJsonArray = jsonObj.getJSONArray("results");
            ArrayList<String> resultList = new ArrayList<String>(predsJsonArray.length());
            listCidade = new ArrayList<Cidade>();
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("nome"));
                listCidade.add(new Cidade(predsJsonArray.getJSONObject(i), this));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, resultList);
            editTextCidade.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("<<<JSON>>>", e.getMessage());
        }
    }


    /**
     * Copies six fields from the JSON object. A missing key stops the copy, and the exception is
     * swallowed, so the returned object has the fields that came before that key. The object is
     * created before any read, so the result is not null.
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
        }
        return categoria;
    }

    /**
     * Requests the cities of one state, passing its id as a query parameter, using the same
     * cache-first pattern. Unlike the other two requests, a cached body that is not valid JSON is
     * only logged and no network request is made.
     */
    public void setEstado(int estado) {
        String stUrl = "https://www.legalguide.example/api/v2/cidade/?estado=" + estado;
        Log.e("<<<<URL>>>>", stUrl);
        
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onResponseEstadoCidades(response);
            }
        };
        
        JsonObjectRequest req = new JsonObjectRequest(stUrl, null, listener,
        		this);
        req.setShouldCache(true);
        Cache.Entry cache = ApplicationController.getInstance().getRequestQueue().getCache()
                .get(stUrl);
        if (cache != null && cache.data != null) {
            try {
                JSONObject jsonObj = new JSONObject(new String(cache.data));
                onResponseEstadoCidades(jsonObj);
            } catch (JSONException e) {
        		Log.e("<<<JSON>>>", "Erro parsing json");
            }
        } else {
            ApplicationController.getInstance().addToRequestQueue(req);
        }

    }
    
    /**
     * Walks every group and asks the shared ImageLoader for each main category's icon. Bitmaps
     * that arrive are passed to volleyImagensCallback with the tag "imgPinoCategoria".
     */
    private class loadImgCategoria extends AsyncTask<Void,Void,Void> {
    	
    	@Override
		protected Void doInBackground(Void... params) {
    		for (int i = 0; i < ApplicationController.listaGrupos.size(); i++) {
    			String url = ApplicationController.listaGrupos.get(i).getCategoria().getIcone_url();
        		mRequestQueue = VolleySingleton.getInstance(
                        MainActivity.this).getRequestQueue();
                ImageLoader imageLoader = VolleySingleton.getImageLoader();
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                            boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            volleyImagensCallback("imgPinoCategoria", 0, 0, response.getBitmap());
                        }
                    }
                });
			}
			return null;
		}
    	
    }
    
    /**
     * A null URL does nothing. ImageLoader can call onResponse right away with a null bitmap when
     * the image is not cached yet, so only non-null bitmaps are forwarded, with the caller's tag
     * and indices. Load errors are ignored.
     */
    public void loadBitmapUrl(String tag, int groupIndex, int subIndex, String url, Activity activity, VolleyImagens.VolleyImgCallback callback) {
        if (url != null) {
            mRequestQueue = VolleySingleton.getInstance(
                    activity).getRequestQueue();
            ImageLoader imageLoader = VolleySingleton.getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response,
                        boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        callback.volleyImagensCallback(tag, groupIndex, subIndex, response.getBitmap());
                    }
                }
            });
        }
    }
    
    /**
     * Starts at most one download per call. It scans the group's subcategories, downloads the
     * first stored one for which isCategoriaIcon returns true, and stops. Stored ones that return
     * false are replaced in memory by their database copy. Only when no subcategory download
     * started is the group's main category checked the same way.
     */
    private void setLoadImgSubCategoria(int groupIndex){
        boolean isUpImg, isStored;
        Categoria categoria;
        String url;
        boolean status = false;
        for (int k = 0; k < ApplicationController.listaGrupos.get(groupIndex).getSubcategorias().size(); k++) {
            categoria = ApplicationController.listaGrupos.get(groupIndex).getSubcategorias().get(k);
            isStored = ApplicationController.mGerenciador.isCategoria(categoria.getId());
            if (isStored) {
                isUpImg = ApplicationController.mGerenciador.isCategoriaIcon(categoria,true);
                if (isUpImg) {
                    url = ApplicationController.listaGrupos.get(groupIndex).getSubcategorias().get(k).getIcone_url();
                    loadBitmapUrl("imgPinoSubCategoria", groupIndex, k, url, this, this);
                    status = true;
                    break;
                } else {
                    categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId());
                    ApplicationController.listaGrupos.get(groupIndex).getSubcategorias().set(k,categoria);
                }
            }
        }
        if (status == false) {
            categoria = ApplicationController.listaGrupos.get(groupIndex).getCategoria();
            isStored = ApplicationController.mGerenciador.isCategoria(categoria.getId());
            if (isStored) {
                isUpImg = ApplicationController.mGerenciador.isCategoriaIcon(categoria,true);
                if (isUpImg) {
                    url = categoria.getIcone_url();
                    loadBitmapUrl("imgPinoCategoria", groupIndex, 0, url, this, this);
                } else {
                    categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId());
                    ApplicationController.listaGrupos.get(groupIndex).setCategoria(categoria);
                }
            }
        }
    }
    
    /**
     * Saves the bitmap on the in-memory category, writes that category back through mGerenciador,
     * then rescans the same group. The chain goes on only while isCategoriaIcon keeps returning
     * true for some entry.
     */
    @Override
    public void volleyImagensCallback(String tag, int groupIndex, int subIndex, Bitmap bitmap) {
    	if (tag.equalsIgnoreCase("imgPinoCategoria")) {
    		ApplicationController.listaGrupos.get(groupIndex).getCategoria().setIcone_bitmap(bitmap);
    		ApplicationController.mGerenciador.updateCategoria(ApplicationController.listaGrupos.get(groupIndex).getCategoria());
    		setLoadImgSubCategoria(groupIndex);
    	} else if (tag.equalsIgnoreCase("imgPinoSubCategoria")) {
    		ApplicationController.listaGrupos.get(groupIndex).getSubcategorias().get(subIndex).setIcone_bitmap(bitmap);
    		ApplicationController.mGerenciador.updateCategoria(ApplicationController.listaGrupos.get(groupIndex).getSubcategorias().get(subIndex));
    		setLoadImgSubCategoria(groupIndex);
    	}
    }
     
    ///////////////////////////////////////////////////////////
    // Classes
    ///////////////////////////////////////////////////////////

    private class ParseTaskCategoria extends AsyncTask<JSONObject, Void, List<BaseObject>> {

        /**
         * For each non-null result it builds and stores the category and its titled subcategories.
         * The groups go into ApplicationController.listaGrupos. A BaseObject list is then built
         * for the result. Any exception makes the result null.
         */
        @Override
        protected List<BaseObject> doInBackground(JSONObject... params) {
            List<BaseObject> comments;
            try {
                JSONArray jComments =  params[0].getJSONArray("results");
                Categoria categoria;
                int len = jComments.length(); 
                List<GrupoCategoria> list = new ArrayList<GrupoCategoria>();
                for (int i = 0; i < len; i++) {
                	if (!jComments.isNull(i)) {
                		GrupoCategoria gCategoria = new GrupoCategoria();
                		categoria = getCategoria(jComments.getJSONObject(i));
                		categoria.setIcone_bs64("n");
                		categoria.setIcone_lista_bs64("n");
                		long lCategoria = ApplicationController.mGerenciador.inserirCategoria(categoria);
                		int id = (int)lCategoria;
                		// An insert that returns -1 is treated as an existing row: the stored copy
                		// is loaded and its database id is used.
                		if (id == -1) { categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId()); id = categoria.getId_db(); } 
                		gCategoria.setCategoria(categoria);	
                		gCategoria.getCategoria().setId_db(id);
                		List<Categoria> listaSubCategoria = new ArrayList<Categoria>();
                		Categoria subCategoria = null;
                		for (int j = 0; j < jComments.getJSONObject(i).getJSONArray("subcategorias").length(); j++) {
                			JSONObject json = jComments.getJSONObject(i).getJSONArray("subcategorias").getJSONObject(j);
                			subCategoria = getCategoria(json);
                			subCategoria.setIcone_bs64("n");
                    		subCategoria.setIcone_lista_bs64("n");
                			// Subcategories with a null or empty title are neither stored nor
                			// added to the group.
                			if (subCategoria.getTitulo() != null && !subCategoria.getTitulo().equalsIgnoreCase("")) {
                				lCategoria = ApplicationController.mGerenciador.inserirCategoria(subCategoria);
                				id = (int)lCategoria;
                				if (id == -1) { subCategoria = ApplicationController.mGerenciador.getCategoria(subCategoria.getId()); Log.e("<<<DB ERROR>>>", "Main. Categoria: " + subCategoria.getId() + " : " + subCategoria.getTitulo()); id = subCategoria.getId_db(); } 
                				subCategoria.setId_db(id);
                				if (subCategoria != null) listaSubCategoria.add(subCategoria);
                			}
                		}
                		gCategoria.setSubcategorias(listaSubCategoria);
                		if (gCategoria != null) list.add(gCategoria);
                	}
                }
                Log.e("<<<RETORNO>>>", "" + list.size());
                Log.e("<<<RETORNO>>>", "----------------------------------");
                // Replaces the shared group list in one assignment, so readers get either the old
                // list or the complete new one.
                ApplicationController.listaGrupos = list;
                comments = new ArrayList<BaseObject>();
                for (int i = 0; i < len; i++)
                    comments.add(new BaseObject(jComments.getJSONObject(i),
                            "titulo", "icone_url"));
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                comments = null;
            }

            return comments;
        }

        @Override
        protected void onPostExecute(List<BaseObject> result) {
            super.onPostExecute(result);
            AlertUtil.hideProgressDialog();
            if (result != null && result.size() > 0) {
            }
        }
    }

    private class ParseTaskEstado extends AsyncTask<JSONObject, Void, List<Estado>> {

        @Override
        protected List<Estado> doInBackground(JSONObject... params) {
            List<Estado> list;
            try {
                JSONArray jComments = params[0].getJSONArray("results");
                int len = jComments.length();
                list = new ArrayList<Estado>();
                Estado estado = new Estado();
                estado.nome = getString(R.string.label_spine_estado);
                list.add(estado);
                for (int i = 0; i < len; i++) {
                    list.add(new Estado(jComments.getJSONObject(i), MainActivity.this));
                }
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Estado> result) {
            super.onPostExecute(result);
            listEstado = result;
            spinnerEstadoAdapter = new SpinnerEstadoAdapter(MainActivity.this, android.R.layout.simple_spinner_item, result);
            spinnerEstado.setAdapter(spinnerEstadoAdapter);
        }
    }

    /**
     * Handles only messages with what == 1 and passes their "latLong" string to the application's
     * maps callback. Other codes are ignored. Built with no arguments, it binds to the looper of
     * the thread that creates it.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    String locationAddress = bundle.getString("latLong");
                    ApplicationController.getInstance().mapsCallBack.setNovoLocalMapsCallBack(locationAddress);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the saved session and Facebook profile values into static fields of Constants. Missing
     * keys become null. Any exception is logged and the remaining fields are left as they were.
     */
    private class RestoreDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(MainActivity.this);
                Constants.TOKEN = pref
                        .getString("pref_token", null);
                Constants.USER_ID = pref.getString(
                        "pref_user_id", null);
                Constants.FACEBOOK_USER_ID = pref
                        .getString("pref_facebook_id",
                                null);
                Constants.FACEBOOK_USER_NAME = pref.getString(
                        "pref_facebook_name", null);
                Constants.FACEBOOK_USER_EMAIL = pref
                        .getString("pref_facebook_email",
                                null);
                Constants.FACEBOOK_USER_ACCESS_TOKEN = pref.getString(
                        Constants.PREF_FACEBOOK_TOKEN, null);
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }
            return null;
        }
    }
    

}
