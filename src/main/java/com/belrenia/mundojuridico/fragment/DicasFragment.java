/*
 * Fetches the entries of one category from the API, parses the JSON on a background thread and
 * shows the results in a two-column grid. onCreateView reads the category id and the parallel
 * lists of category names and ids from the arguments. It then queues the Volley request, builds
 * the adapter and preselects the current category in a spinner. The response goes from onResponse
 * to ParseTask, whose onPostExecute appends to the list the adapter already holds and refreshes
 * it. Any failure hides the progress dialog and shows the activity's no_connection view.
 */
package com.belrenia.mundojuridico.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.DicasAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.CategoriaDicas;
import com.belrenia.mundojuridico.model.Dicas;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.spinner.AdapterSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DicasFragment extends SODAFragment implements  Response.Listener<JSONObject>, Response.ErrorListener{
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private DicasAdapter adapter;
    /**
     * Shared by ParseTask.onPostExecute, which appends to it, and DicasAdapter, which reads it. It
     * is created empty in each onCreateView.
     */
    private List<Dicas> data_list;
    private String mMoreURL;
    Button busca;
    Spinner spinner;
    private String UrlCat;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.ac_search).setVisible(false);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dicas, container, false);
        setHasOptionsMenu(true);
        // categorias and idCategorias are parallel: the name at index i belongs to the id at index
        // i. idCategorias must be at least as long as categorias for the spinner loop below.
        final ArrayList<String> categorias = this.getArguments().getStringArrayList("categorias");
        final long[] idCategorias = this.getArguments().getLongArray("idCategorias");
        //Instância a lista
        long id_cat = this.getArguments().getLong("id");
        // The current category goes into the query string, so an id of 7 requests the list with
        // categoria=7.
        mMoreURL = "https://www.lawportal.example/api/v2/dicas/" + "?categoria=" + id_cat;
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_dicas);
        data_list = new ArrayList<>();

        //Preenche a lista
        requestData();

        //Instância do Grid Layout
        gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);

        //Define o adaptador
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter wraps the same data_list that ParseTask fills in onPostExecute, so
        // notifyDataSetChanged shows the parsed tips. The request was queued before this line, but Volley delivers its
        // response on the main thread after onCreateView returns, so the adapter exists by then.
        adapter = new DicasAdapter(getContext(), data_list,getActivity(), categorias,idCategorias,this.getArguments().getLong("id"));

        //Define o Adapter no RecyclerView
        recyclerView.setAdapter(adapter);
        UrlCat = "https://www.lawportal.example/api/v2/dicas/" + "categoria/";
        // This local adapter hides the field of the same name only for the rest of this method.
        // The field keeps the DicasAdapter that ParseTask notifies.
        AdapterSpinner<String> adapter = new AdapterSpinner<>(getContext(),android.R.layout.simple_spinner_dropdown_item,categorias);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner)view.findViewById(R.id.dicas_spinner);

            spinner.setAdapter(adapter);
            // Selects the spinner row whose id matches the current category. If no id matches, the
            // spinner keeps its first row; if several match, the last one wins.
            for (int cont =0; cont< categorias.size();cont++){
                if(idCategorias[cont] == this.getArguments().getLong("id")){
                    spinner.setSelection(cont);
                }
            }

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();
    }
    /**
     * Shows a progress dialog that the parse path or the error path hides, then queues a request
     * for mMoreURL. The tag "dicas" lets the Volley queue cancel this request by tag.
     */
    private void requestData(String... urls) {
        AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
        JsonObjectRequest req = new JsonObjectRequest(mMoreURL, null, this, this);
        req.setTag("dicas");
        ApplicationController.getInstance().addToRequestQueue(req);
    }
    /**
     * Runs on the main thread and hands parsing to a new ParseTask, so the JSON loop does not
     * block the UI.
     */
    @Override
    public void onResponse(JSONObject json) {
        new ParseTask().execute(json);
    }


    /**
     * The activity check matters because the error can arrive after the fragment is detached, when
     * getActivity returns null.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AlertUtil.hideProgressDialog();
        if(getActivity()!=null)
            getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
    }

    /**
     * Puts the given fragment in content_frame with slide animations and the tag JusticaNaLinha. A
     * null fragment is ignored, and the fragment must be attached for getActivity.
     */
    public void replaceFragment(Fragment fragment){
        if(fragment!=null){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            fragmentTransaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            fragmentTransaction.commit();
        }
    }
    /**
     * Queues one pop for each back stack entry counted at the start, then a pop of the entry named
     * JusticaNaLinha and everything above it. All of these run later, because popBackStack is
     * asynchronous.
     */
    public static void clearBackStack(FragmentActivity context) {
        if (context != null) {
            int ln = context.getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < ln; i++) {
                context.getSupportFragmentManager().popBackStack();
            }
            context.getSupportFragmentManager().popBackStack("JusticaNaLinha", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    /**
     * The parsed tips are returned (null on failure) and handed to data_list on the main thread.
     */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<Dicas>> {

        /**
         * Builds one Dicas for each element of the results array, in order. An empty array gives
         * an empty list, which still counts as success.
         */
        @Override
        protected List<Dicas> doInBackground(JSONObject... params) {
            try {
                JSONArray jArray =  params[0].getJSONArray("results");
                int len = jArray.length();
                Dicas temp;
                List<Dicas> list = new ArrayList<>();

                for (int i = 0; i < len; i++) {
                    temp = new Dicas(jArray.getJSONObject(i),getActivity());

                    list.add(temp);

                    }

                return list;

            } catch (Exception e) {
                // Any exception, including a missing "results" array, logs and returns null, and
                // onPostExecute shows the error view.
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }
        /**
         * Runs back on the main thread and hides the dialog first in both outcomes. Results are
         * appended after any entries already in the list. A null result shows no_connection only
         * if an activity is still attached.
         */
        @Override
        protected void onPostExecute(List<Dicas> result) {
            super.onPostExecute(result);
            AlertUtil.hideProgressDialog();
            Log.d("categorias", "antes");
            if (result!=null) {
                data_list.addAll(result);
                adapter.notifyDataSetChanged();
            } else if (getActivity()!=null)
                getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }
    }

}
