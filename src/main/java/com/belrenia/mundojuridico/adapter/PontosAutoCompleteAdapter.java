package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.model.Ponto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for populating the auto-suggestion list of point names, either from
 * the locally loaded points or from the points search API.
 *
 */
public class PontosAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Shared by every instance; loadList and getBusca both replace or refill it, so the last call
     * wins across adapters.
     */
    private static ArrayList<String> resultList;
    public static List<Ponto> listPonto;
    public static String cidade = "";
    public static String estado = "";
    private ArrayList<String> resultListOpcoes = new ArrayList<String>();

    // Context of the app
    private Context context;

    /**
     * Constructor
     *
     * @param context
     *            The context of the app.
     * @param resource
     *            The layout to inflate
     */
    public PontosAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;

        loadList();
    }

    /**
     * Rebuilds the candidate names from the globally loaded points, keeping their order.
     */
    public void loadList() {

        resultList = new ArrayList<String>();

        for (int i = 0; i < ApplicationController.listPontos.size(); i++) {
            String titulo = ApplicationController.listPontos.get(i).name;

            resultList.add(titulo);
        }
    }

    @Override
    public int getCount() {
        return resultListOpcoes.size();
    }

    @Override
    public String getItem(int position) {
        return resultListOpcoes.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results and leaves the shown options untouched.
                if (constraint != null) {

                    // && binds tighter than ||, so the local list is used when city and state are
                    // both empty, or whenever the state is "0".
                    if (cidade.equalsIgnoreCase("") && estado.equalsIgnoreCase("") || estado.equalsIgnoreCase("0")) {
                        loadList();
                    } else {
                        String busca = constraint.toString().toLowerCase();
                        // getBusca returns the shared list at once; its reply replaces that list
                        // later, so the matching below uses whatever it holds now.
                        resultList = getBusca(busca);
                    }

                    // Built apart and handed over in publishResults, on the UI thread that reads
                    // the shown options.
                    ArrayList<String> opcoes = new ArrayList<String>();

                    // Case-insensitive substring match; an empty constraint matches every entry.
                    // Matches are stored lower-cased.
                    for (String post : resultList) {
                        String title = post.toLowerCase();
                        String search = constraint.toString().toLowerCase();

                        if (title.indexOf(search) > -1)
                            opcoes.add(title);
                    }

                    // Assign the data to the FilterResults
                    filterResults = new FilterResults();
                    filterResults.values = opcoes;
                    filterResults.count = opcoes.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // getCount and getItem read resultListOpcoes, which takes the new options here.
                if (results.values != null) {
                    resultListOpcoes = (ArrayList<String>) results.values;
                }
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    public ArrayList<String> getBusca(final String busca) {

        String termo = busca;
        try {
            // If the encoding is rejected, the failure is only logged and cidade and the term keep
            // their values.
            cidade = new String(cidade.getBytes(),"UTF-8");
            termo = URLEncoder.encode(busca, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("utf8", "conversion", e);
        }

        String stUrl =  "https://www.mundojuridicoapp.com.br/api/v2/ponto/?busca="+ termo +"&cidade="+cidade+"&estado="+estado;
        Log.e("<<<<URL>>>>", stUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(stUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObject) {
                try {
                    // A new list replaces the shared one, so a filter still reading the old one is
                    // not changed under it.
                    ArrayList<String> nomes = new ArrayList<String>();

                    JSONArray predsJsonArray = responseObject.getJSONArray("results");

                    List<Ponto> points = new ArrayList<>();
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        points.add(new Ponto(predsJsonArray.getJSONObject(i)));

                        String titulo = points.get(i).name;


                        nomes.add(titulo);
                    }

                    // listPonto holds the Ponto objects in the same order as the names added
                    // above.
                    listPonto = points;
                    resultList = nomes;
                    // The shown options are rebuilt from the reply, matched as the filter does.
                    resultListOpcoes = new ArrayList<String>();
                    for (String nome : nomes) {
                        if (nome.toLowerCase().indexOf(busca) > -1)
                            resultListOpcoes.add(nome.toLowerCase());
                    }
                    notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);

        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

        return resultList;
    }

    /**
     * Failed requests are ignored; the suggestion list keeps its previous contents.
     */
    @Override
    public void onErrorResponse(VolleyError e) {
    }

    /**
     * getBusca registers its own success listener, so this one is not used there. Parse errors are
     * swallowed.
     */
    @Override
    public void onResponse(JSONObject responseObject) {

        try {
            JSONArray predsJsonArray = responseObject.getJSONArray("results");

            List<Ponto> points = new ArrayList<>();
            for (int i = 0; i < predsJsonArray.length(); i++) {
                points.add(new Ponto(predsJsonArray.getJSONObject(i)));
            }

            for (int i = 0; i < listPonto.size(); i++) {
                String titulo = listPonto.get(i).name;
                resultList.add(titulo);
            }
        } catch (JSONException e) {
        }
    }
}
