/*
 * Lists categories from the app's API and opens a detail screen for the tapped one. onCreateView
 * picks a mode by comparing the host MainActivity's action bar title, ignoring case, with a fixed
 * links title. In links mode it loads link categories and opens LinkActivity; otherwise it loads
 * themes of origin 1 and opens Ojs3Activity. Each response updates mMoreURL and goes to a
 * background ParseTask, which builds BaseObject items for the adapter. mCarregando is set when a
 * request is queued and cleared when parsing ends or the request fails, so onResume does not queue
 * a second first load.
 */
package com.belrenia.mundojuridico.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belrenia.mundojuridico.activity.LinkActivity;
import com.belrenia.mundojuridico.activity.MainActivity;
import com.belrenia.mundojuridico.activity.Ojs3Activity;
import com.belrenia.mundojuridico.adapter.QuestionTypeAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OjsFragment extends SODAFragment implements Response.Listener<JSONObject>, Response.ErrorListener,
View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener {

    /**
     * Created only when null, so it survives view recreation with its items, and onResume then
     * sees a non-zero count and skips reloading.
     */
    private QuestionTypeAdapter mAdapter;
    private ListView mListView;
    /**
     * Next-page URL from the last response; it stays unchanged when a response has no "next" key,
     * and the text "null" counts as no further page.
     */
    private String mMoreURL;
    /** A request is on its way (its answer not yet parsed or failed). */
    private boolean mCarregando;
    /**
     * Set again in each onCreateView from the action bar title; it selects both the endpoint in
     * requestData and the activity opened in onItemClick.
     */
    private boolean isLinks = false;

    public static final int REQ_SUM_3 = 100;
    /**
     * Carries the action bar title to the detail activity in both modes.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ID = "extra_id";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_ojs_2, container, false);

        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.view_sumula_wizard_2, null, false);
        ((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_ojs_1_header);

        TextView helpText = (TextView) header.findViewById(R.id.tv_sumula_text);
        helpText.setText(R.string.help_ojs_1_text);

        // The host must be a MainActivity with a non-null title, or the cast or toString throws.
        // In links mode the header text becomes a fixed prompt.
        if(((MainActivity)getActivity()).getSupportActionBar().getTitle().toString().equalsIgnoreCase("Links \u00dateis")){
            isLinks = true;
            helpText.setText("Encontre o link desejado selecionando uma das categorias abaixo.");
        }else{
            isLinks = false;
        }

        if (mAdapter == null) {
            // Cria o adaptador
            mAdapter = new QuestionTypeAdapter(inflater, this);
        }

        // Cria a lista
        mListView = (ListView) view.findViewById(R.id.list_view);
        // The header is added before setAdapter, which older platform versions require; each view
        // creation makes a new ListView, so the list holds one header.
        mListView.addHeaderView(header);

        // Define o adaptador da lista
        mListView.setAdapter(mAdapter);
        // Define o listener de clique da lista
        mListView.setOnItemClickListener(this);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainController.showContent();

        // Loads only when nothing is held yet and no request is on its way.
        if (mAdapter.getCount() == 0 && !mCarregando) {
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.no_connection:
            // Hidden before retrying; onErrorResponse shows it again if the retry also fails.
            v.setVisibility(View.GONE);
            // Volta a fazer o request (a página seguinte que falhou, não a primeira)
            if (mAdapter.getCount() == 0) requestData(); else refresh();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // Positions include the header row, for which getItemAtPosition returns null, so the null
        // check turns a header tap into a no-op.
        BaseObject tema = (BaseObject) adapter.getItemAtPosition(position);

        if (tema != null) {

			if(this.isLinks){

				// Both branches send the same analytics event, category "Screen", with a label of
				// "TST - " plus the item name and a value of its id, before starting their
				// activity.
				HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
				gaEventBuilder.setCategory("Screen");
				gaEventBuilder.setAction("S\u00famula");
				gaEventBuilder.setLabel(String.format("%s - %s", String.format("TST"), tema.name));
				gaEventBuilder.setValue(tema.id);

				ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());


            long tmId = tema.id;
            // The category extra is 1 in both modes; the tapped item's id goes in "extra_theme".
            long tmExtraId = Long.valueOf("1");
            Intent intent = new Intent(getActivity(), LinkActivity.class);

            intent.putExtra("extra_category", tmExtraId);
            intent.putExtra("extra_theme", tmId);

                intent.putExtra(EXTRA_TITLE, ((MainActivity)getActivity()).getSupportActionBar().getTitle().toString());

            startActivity(intent);
			}else{

				HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
				gaEventBuilder.setCategory("Screen");
				gaEventBuilder.setAction("S\u00famula");
				gaEventBuilder.setLabel(String.format("%s - %s", String.format("TST"), tema.name));
				gaEventBuilder.setValue(tema.id);

				ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());


				long tmId = tema.id;
				long tmExtraId = Long.valueOf("1");
				Intent intent = new Intent(getActivity(), Ojs3Activity.class);

				intent.putExtra("extra_category", tmExtraId);
				intent.putExtra("extra_theme", tmId);

				intent.putExtra(EXTRA_TITLE, ((MainActivity) getActivity()).getSupportActionBar().getTitle().toString());

				startActivity(intent);
			}
        }
    }

    /**
     * Faz a requisição GET de todo o conteúdo
     */
    private void requestData(String... urls) {
        

        // Mostra um diálogo aviando a requisição
        AlertUtil.showProgressDialog(R.string.loading_data, getActivity());

        // Variável que guarda a requisição
        JsonObjectRequest req = null;

        // Verifica a variável urls, se ela não possui nenhuma URL, sendo um array vetor
        // então fazemos uma nova requisição, pois não iremos realizar um "loadmore"
        if (urls.length == 0) {
            // First page: the link-category endpoint in links mode, else the theme endpoint
            // filtered by origin 1. A load-more call uses only urls[0].
            if(this.isLinks){
                req = new JsonObjectRequest("https://www.app-host.example/api/v2/links/categoria/", null, this, this);
            }else{
                req = new JsonObjectRequest(String.format("https://www.app-host.example/api/v2/tema-oj/?origem=%s", 1), null, this, this);
            }
        }
        // Se o elemento da variável urls possui alguma String então iremos fazer a requisição dessa forma
        else {
            req = new JsonObjectRequest(urls[0], null, this, this);
        }

        // Adiciona a requisição a fila
        ApplicationController.getInstance().addToRequestQueue(req);
        // Set once the request is queued, before its answer arrives, so an onResume in between
        // sees it and skips a second first-page request.
        mCarregando = true;

    }

    @Override
    public void onResponse(JSONObject json) {
        Log.e("<<JSON>>", json.toString());

        // has is true even when "next" is JSON null, and getString then yields the text "null",
        // which refresh ignores.
        if(json.has("next")) {
            try {
                mMoreURL = json.getString("next");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The progress dialog and mCarregando stay set until ParseTask finishes.
        new ParseTask().execute(json);
    }

    /**
     * Evento executado quando ocorre alguma falha na tentativa de pegar os dados da internet
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the flag lets a later onResume or retry request again.
        AlertUtil.hideProgressDialog();
        mCarregando = false;
        if (getActivity() != null) {
            // The retry view lives in the activity layout; registering this fragment as its
            // listener routes the tap to onClick.
            getActivity().findViewById(R.id.no_connection).setOnClickListener(this);
            getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        // Skips the call when there is no next page, whether the value is null or the text "null".
        if ((mMoreURL != null) && !mMoreURL.equals("null")) {
            requestData(mMoreURL);
        }
    }

    private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {

        @Override
        protected List<BaseObject> doInBackground(JSONObject... params) {

            List<BaseObject> list = null;

            try {

                JSONArray jArray = params[0].getJSONArray("results");
                int len = jArray.length();

                list = new ArrayList<BaseObject>();

                for (int i = 0; i < len; i++) {
                    // Each item takes its label from "nome" when present and non-null, and
                    // otherwise from "description".
                    if (!jArray.getJSONObject(i).isNull("nome")) {
                        list.add(new BaseObject(jArray.getJSONObject(i), "nome"));
                    } else {
                        list.add(new BaseObject(jArray.getJSONObject(i), "description"));
                    }
                }

            } catch (Exception e) {

                Log.e("JusticaNaLinha", e.getMessage(), e);
                // Any failure discards the whole page, including items already built.
                list = null;

            }

            return list;
        }

        @Override
        protected void onPostExecute(List<BaseObject> result) {
            super.onPostExecute(result);
            AlertUtil.hideProgressDialog();
            // Cleared even when parsing failed, so if the adapter is still empty the next onResume
            // requests the first page again.
            mCarregando = false;
            if (result != null) {
                mAdapter.addItems(result);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the search action whenever this fragment contributes to the menu, which
        // onCreateView enables.
        menu.findItem(R.id.ac_search).setVisible(false);
    }
}
