/*
 * Lists states fetched page by page through Volley, and opens Advogados2Activity with the tapped
 * state's initials. onResume requests the first page only while the adapter is empty. onResponse
 * keeps the "next" link in mMoreURL and passes the body to ParseTask, which builds EstadoObject
 * items in the background and appends them to the adapter on the main thread. refresh requests the
 * stored next page. Both success and failure end in verificarPrimeiraVez, which shows a help
 * dialog on the first run.
 */
package com.belrenia.mundojuridico.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.Advogados2Activity;
import com.belrenia.mundojuridico.adapter.EstadoAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.EstadoObject;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvogadosFragment extends SODAFragment implements Response.Listener<JSONObject>, Response.ErrorListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener {


    private EstadoAdapter mAdapter;
    private ListView mListView;
    /**
     * URL of the next page as the server sent it; the text "null" marks the last page.
     */
    private String mMoreURL;

    public AdvogadosFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advogado, container, false);
        ((TextView) view.findViewById(R.id.tv_sumula_header)).setText(R.string.help_advogado_1_header);
        ((TextView) view.findViewById(R.id.tv_sumula_text)).setText(R.string.help_advogado_1_text);
        // The no_connection view belongs to the activity, not to this layout, and clicking it only
        // hides it.
        getActivity().findViewById(R.id.no_connection).setOnClickListener(this);

        // The adapter survives view recreation, so its items persist and onResume does not fetch
        // again.
        if (mAdapter == null) {
            mAdapter = new EstadoAdapter(inflater, this);
        }

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();

        if (mAdapter.getCount() == 0) {
            requestData();
        }
    }


    /**
     * With no argument the first page is fetched; otherwise only urls[0] is used.
     */
    private void requestData(String... urls) {
        // Skipped when detached, because the progress dialog needs the activity.
        if (isAdded()) {
            AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
            JsonObjectRequest req;

            if (urls.length == 0) {
                req = new JsonObjectRequest("https://www.lexportal.example/api/v2/ac/estados/", null, this, this);

            } else {
                req = new JsonObjectRequest(urls[0], null, this, this);
            }

            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * The flag defaults to true and is set false on every call, so the help dialog appears only
     * after the first load finishes. commitAllowingStateLoss lets this run from a network callback
     * even after the activity has saved its state.
     */
    private void verificarPrimeiraVez() {
        if (getActivity() != null) {
            SharedPreferences editor = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean primeira_vez = editor.getBoolean("PRIMEIRA_VEZ_ADVOGADOS", true);
            if (primeira_vez) {
                HelpAdvogadosDialogFragment mDialog = new HelpAdvogadosDialogFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(mDialog, null);
                ft.commitAllowingStateLoss();
            }
            editor.edit().putBoolean("PRIMEIRA_VEZ_ADVOGADOS", false).commit();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (isAdded()) {
            AlertUtil.hideProgressDialog();
            verificarPrimeiraVez();

            // Only a timeout or no-connection error with no HTTP response shows the banner; any
            // other error just hides the progress dialog. getClass().equals does not match
            // subclasses of these types.
            if (error.networkResponse == null && (error.getClass().equals(TimeoutError.class) ||
                    error.getClass().equals(NoConnectionError.class))) {
                getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refresh() {
        // org.json's getString returns "null" for a JSON null, so on the last page mMoreURL holds
        // "null" and refresh does nothing.
        if (mMoreURL != null && !mMoreURL.equals("null")) {
            requestData(mMoreURL);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Without a "next" key, mMoreURL keeps its earlier value.
        if (response.has("next")) {
            try {
                mMoreURL = response.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // There is no isAdded check here; onPostExecute makes it later on the main thread.
        new ParseTask().execute(response);
    }

    private class ParseTask extends AsyncTask<JSONObject, Void, List<EstadoObject>> {

        @Override
        protected List<EstadoObject> doInBackground(JSONObject... params) {
            try {
                // If any item fails, the whole page returns null, so a page is added in full or
                // not at all.
                JSONArray jArray = params[0].getJSONArray("results");
                int len = jArray.length();
                List<EstadoObject> list = new ArrayList<EstadoObject>();
                for (int i = 0; i < len; i++) {
                    list.add(new EstadoObject(jArray.getJSONObject(i)));
                }
                return list;
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EstadoObject> result) {
            super.onPostExecute(result);
            // The fragment may have been detached while parsing ran.
            if (isAdded()) {

                if (AlertUtil.isProgressShowing()) {
                    AlertUtil.hideProgressDialog();
                }

                if (result != null) {
                    // Pages are appended, so the list grows in the order the responses arrive.
                    mAdapter.addItems(result);
                }

                verificarPrimeiraVez();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.no_connection:
                v.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the search item in the options menu this fragment shares with its host.
        menu.findItem(R.id.ac_search).setVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        EstadoObject estado = (EstadoObject) adapter.getItemAtPosition(position);
        if (estado != null) {
            Intent intent = new Intent(getActivity(), Advogados2Activity.class);
            intent.putExtra("sigla_estado", estado.initials);
            startActivity(intent);
        }
    }
}
