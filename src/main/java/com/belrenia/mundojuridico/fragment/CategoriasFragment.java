/*
 * Shows tip categories in a one-column RecyclerView, loaded through Volley from a fixed endpoint
 * each time the view is created. onCreateView creates data_list, queues the request and attaches
 * the adapter. onResponse passes the JSON to ParseTask, which builds CategoriaDicas items in the
 * background. Back on the main thread, it appends them to data_list and notifies the adapter. A
 * network error or a parse failure shows the activity's no_connection view.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.CategoriaDicasAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.CategoriaDicas;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriasFragment extends SODAFragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private RecyclerView recyclerView;
    private CategoriaDicasAdapter adapter;
    private List<CategoriaDicas> data_list;
    private String mMoreURL = "https://www.lexportal.example/api/v2/dicas/categoria/";
    private GridLayoutManager gridLayoutManager;
    private View mBreadcrumbFixed;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.ac_search).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categorias, container, false);
        ((TextView) view.findViewById(R.id.tv_sumula_header)).setText(R.string.help_sumula_1_header);
        ((TextView) view.findViewById(R.id.tv_sumula_text)).setText(R.string.help_sumula_1_text);

        mBreadcrumbFixed = view.findViewById(R.id.breadcrumb_fixed);
        // This needs mBreadcrumbFixed, so it must come after the lookup above.
        updateBreadcrumb();



        recyclerView = (RecyclerView) view.findViewById(R.id.rv_categoria);
        // This same list is handed to the adapter and filled by ParseTask.onPostExecute, so it must
        // exist before both.
        data_list = new ArrayList<>();

        // The request is queued before the adapter is set. This works because Volley delivers the
        // response on the main thread, which cannot happen until onCreateView has returned.
        requestData();

        // A span count of 1 makes the grid a single vertical column.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CategoriaDicasAdapter(getContext(), data_list, getActivity());
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
        return view;
    }

    private void updateBreadcrumb() {
        TextView view;
        // Step 1 is looked up but gets no listener.
        view = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);


        view = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
        // Tapping step 2 or 3 only shows a toast asking the user to choose a tip first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Selecione uma dica", Toast.LENGTH_SHORT).show();
            }
        });


        view = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Selecione uma dica", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();
    }

    /**
     * Every call shows a progress dialog and queues one request.
     */
    private void requestData(String... urls) {


        AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
        // The dialog is not cancelable, so it closes only through onErrorResponse or
        // ParseTask.onPostExecute.
        AlertUtil.setCancelable(false);
        JsonObjectRequest req;

        // Always requests the first page; the given urls are ignored
        req = new JsonObjectRequest("https://www.lexportal.example/api/v2/dicas/categoria/", null, this, this);

        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onResponse(JSONObject json) {
        // Parsing runs off the main thread, and the progress dialog stays up until onPostExecute.
        new ParseTask().execute(json);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any VolleyError shows the banner, whatever its type, unlike the narrower timeout and
        // no-connection check in AdvogadosFragment.
        AlertUtil.hideProgressDialog();

        if (getActivity() != null) {
            getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }
    }

    private class ParseTask extends AsyncTask<JSONObject, Void, List<CategoriaDicas>> {

        @Override
        protected List<CategoriaDicas> doInBackground(JSONObject... params) {
            try {
                JSONArray jArray = params[0].getJSONArray("results");
                int len = jArray.length();
                // Items are handed to data_list on the main thread, in onPostExecute
                List<CategoriaDicas> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    // getActivity is called on the background thread and returns null if the
                    // fragment has been detached by then.
                    CategoriaDicas temp = new CategoriaDicas(jArray.getJSONObject(i), getActivity());
                    list.add(temp);
                }
                return list;
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CategoriaDicas> result) {
            super.onPostExecute(result);

            // The dialog is hidden before the result is checked, so it closes on success and on
            // parse failure alike.
            AlertUtil.hideProgressDialog();
            Log.d("categorias", "antes");

            if (result != null) {
                // Each view creation starts a new data_list, so items from an earlier view are not
                // repeated.
                data_list.addAll(result);
                adapter.notifyDataSetChanged();
            } else if (getActivity() != null) {
                getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Replaces content_frame through the host activity's manager, with the shared animations and
     * tag. No back stack entry is added, so Back does not return here.
     */
    @SuppressWarnings({"UnusedDeclaration", "UnusedParameters"})
    public void replaceFragment(Fragment fragment) {

        if (fragment != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            transaction.commit();
        }
    }

    /**
     * Queues one pop for each back stack entry counted now, then pops back through the newest
     * entry named "JusticaNaLinha".
     */
    @SuppressWarnings({"UnusedDeclaration", "UnusedParameters"})
    public static void clearBackStack(FragmentActivity context) {

        if (context != null) {
            int ln = context.getSupportFragmentManager().getBackStackEntryCount();

            for (int i = 0; i < ln; i++) {
                context.getSupportFragmentManager().popBackStack();
            }

            context.getSupportFragmentManager().popBackStack("JusticaNaLinha", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

}
