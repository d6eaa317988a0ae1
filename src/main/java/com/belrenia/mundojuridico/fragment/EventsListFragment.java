/*
 * Lists events from the API in a ListView, one page at a time. Each response stores the next page
 * URL in mMoreURL, and a ParseTask turns its results into Evento items appended to the adapter.
 * Loading starts in onResume when the adapter is empty, continues through refresh, and starts
 * again from the first page on pull-to-refresh or a tap on no_connection. Pressing the search key
 * swaps in a new adapter built from the query. When a user id is known, requestCheck stores each
 * check-in id in the default shared preferences under its event id.
 */
package com.belrenia.mundojuridico.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.EventsActivity;
import com.belrenia.mundojuridico.adapter.EventsAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.Evento;
import com.belrenia.mundojuridico.presenter.EventsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.TokenJsonObjectRequest;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListFragment extends SODAFragment implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener, ILoadMoreListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private LinearLayout areaSearch;
    private EventsAdapter mAdapter;
    private ImageView imgClearSearch;
    private EditText mSearchQuery;
    private Calendar mCalendar;
    private View view;
    private ListView mListView;
    private TextView mTitle;
    private ImageView mPrevMonth;
    private ImageView mNextMonth;

    public EventsListFragment() {}
    /**
     * The next page to load. onResponse sets it to null after the last page, and onRefresh sets it
     * back to the first page.
     */
    private String mMoreURL = "https://www.lawportal.example/api/v2/evento/";


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.ac_search).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_events_list, container, false);

        mCalendar = Calendar.getInstance();

        // no_connection belongs to the activity layout, not to this fragment's view, so taps on it
        // reach onClick here as a retry.
        getActivity().findViewById(R.id.no_connection).setOnClickListener(this);

        // The adapter outlives the view. It is built once per fragment instance with a header
        // item, so events already loaded reappear when the view is recreated.
        if (mAdapter == null) {
            mAdapter = new EventsAdapter(this, inflater, getActivity(), "");
            Evento ev = new Evento("Próximos Eventos");
            mAdapter.addItem(ev);
        }

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(view.findViewById(R.id.emptyView));

        areaSearch = (LinearLayout) view.findViewById(R.id.areaSearch);
        mSearchQuery = (EditText) view.findViewById(R.id.et_search);
        imgClearSearch = (ImageView) view.findViewById(R.id.iv_clear_search);
        imgClearSearch.setOnClickListener(this);
        imgClearSearch.setVisibility(View.GONE);
        mSearchQuery.setVisibility(View.GONE);
        mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key replaces the adapter with one built from the typed text and
                // consumes the action. The header item and the loaded events are not carried over.
                // Other actions return false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.e("<<<Busca>>>", v.getText().toString());
                    mAdapter = new EventsAdapter(EventsListFragment.this, getActivity().getLayoutInflater(), getActivity(), v.getText().toString());
                    mListView.setAdapter(mAdapter);
                    return true;
                }
                return false;
            }
        });

        setHasOptionsMenu(true);
        // Check-ins are requested only when a user id has been set in Constants.
        if(Constants.FACEBOOK_USER_ID!=null){
            requestCheck();
        }

        return view;


    }

    /**
     * Queues a GET for check-ins through TokenJsonObjectRequest on the VolleySingleton queue. The
     * empty error listener drops failures.
     */
    public void requestCheck(){
        final TokenJsonObjectRequest req = new TokenJsonObjectRequest(Request.Method.GET,
                "https://www.lawportal.example/api/v2/eventocheckin/",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response.has("results")){
                            try {
                                JSONArray results = response.getJSONArray("results");
                                for(int i=0;i<results.length();i++){
                                    // optString gives an empty string for a missing evento, and
                                    // the check below skips it. optInt gives 0 for a missing id.
                                    String evento = results.getJSONObject(i).optString("evento", "");
                                    Integer id = results.getJSONObject(i).optInt("id");

                                    if(evento!=null && !evento.isEmpty()){
                                        // The last path segment of evento becomes the key. split
                                        // drops trailing empty strings, so both a/evento/12 and
                                        // a/evento/12/ give 12.
                                        String[] split = evento.split("/");
                                        Log.d("Evento","adding evento id: " + split[split.length-1]);
                                        // The response may arrive after the fragment is detached,
                                        // when getActivity would be null, so preferences are
                                        // written only while it is added.
                                        if(isAdded()){
                                            SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                            preferenceEditor.putInt(String.valueOf(split[split.length - 1]), id);
                                            // commit writes synchronously, once for each check-in.
                                            // A repeated event key ends up holding the last id in
                                            // the results.
                                            preferenceEditor.commit();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }

        );
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(req);
    }


    /**
     * Returns true for the two items handled here and leaves the rest to the superclass. The home
     * case removes the up arrow and shows the title and custom action bar view. The search case
     * reveals the search area.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
                getActivity().getActionBar().setDisplayShowTitleEnabled(true);
                getActivity().getActionBar().setDisplayShowCustomEnabled(true);
                break;
            case R.id.ac_search:
                areaSearch.setVisibility(View.VISIBLE);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();
        // Fetches the first page only when the adapter reports no items, so returning to this
        // fragment does not reload events already shown.
        if (mAdapter.getCount() == 0) {
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The clear icon works in two steps. A tap on a non-empty query empties it; a tap on
            // an empty query hides the field, the icon and the action bar title.
            case R.id.iv_clear_search:
                String str = mSearchQuery.getText().toString();
                if (str.toString().equalsIgnoreCase("")) {
                    getActivity().getActionBar().setDisplayShowTitleEnabled(false);
                    mSearchQuery.setVisibility(View.GONE);
                    imgClearSearch.setVisibility(View.GONE);
                } else {
                    mSearchQuery.setText("");
                }
                break;
            // The retry queues the request before clearing the adapter. Volley delivers the
            // response later on the main thread, so the clear cannot wipe the new results.
            case R.id.no_connection:
                v.setVisibility(View.GONE);
                requestData();
                mAdapter.clear();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Evento events = (Evento) adapterView.getItemAtPosition(i);
        // The event is stored in a static field before the activity starts. A null item is stored
        // too, but no activity is started for it.
        EventsPresenter.mEvent = events;
        if (events != null) {
            startActivity(new Intent(getActivity(), EventsActivity.class));
        }
    }

    /**
     * Loads the page whose URL onResponse recorded. It does nothing once mMoreURL is null or the
     * text null, which is the state after the last page.
     */
    @Override
    public void refresh() {
        if (mMoreURL == null || mMoreURL.equals("null")) {
            return;
        }
        requestData(mMoreURL);
    }
    /**
     * Pull-to-refresh starts over: the page URL goes back to the first page and the list is
     * emptied before the request is queued.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mMoreURL = "https://www.lawportal.example/api/v2/evento/";
        mAdapter.clear();
        requestData();
    }

    private class ParseTask extends AsyncTask<JSONObject, Void, List<Evento>> {

        /**
         * Builds one Evento for each element of results, in order. Any exception, such as a
         * missing results array, is logged and gives null.
         */
        @Override
        protected List<Evento> doInBackground(JSONObject... params) {
            try {
                JSONArray jArray =  params[0].getJSONArray("results");
                int len = jArray.length();
                Evento temp;
                List<Evento> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    temp = new Evento(jArray.getJSONObject(i), getActivity());
                    list.add(temp);
                }

                return list;

            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Evento> result) {
            super.onPostExecute(result);
            AlertUtil.hideProgressDialog();
            // A null result only hides the dialog. Unlike the error path, it does not show
            // no_connection.
            if (result!=null)
                mAdapter.addItems(result);
        }
    }

    /**
     * With no argument the first page is requested; otherwise urls[0] is requested. In both cases
     * a progress dialog is shown first.
     */
    private void requestData(String... urls) {
        AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
        JsonObjectRequest req = null;
        if (urls.length == 0) {
            req = new JsonObjectRequest("https://www.lawportal.example/api/v2/evento/", null, this, this);
        } else {
            req = new JsonObjectRequest(urls[0], null, this, this);
        }
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onResponse(JSONObject json) {
        try {
            // The next link is stored before parsing so that refresh knows where to continue. A
            // null next marks the last page.
            if (!json.isNull("next")) {
                mMoreURL = json.getString("next");
            } else {
                mMoreURL = null;
            }
            new ParseTask().execute(json);
        } catch (JSONException e) {
            Log.e("JusticaNaLinha", e.getMessage(), e);
        }
    }

    /**
     * The activity check guards against an error arriving after the fragment is detached.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AlertUtil.hideProgressDialog();
        if(getActivity()!=null)
            getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
    }

}
