/*
 * Runs a point's detail screen as a thin shell over PointActivityPresenter: lifecycle calls, back
 * presses, activity results, list item clicks and the Up button are passed straight to it. Clicks
 * on the header's controls are handled here. They start the Ouvidoria or Corregedoria screen with
 * a type extra, the complaint wizard, or PointsPresenter's phone, email and route helpers, or they
 * toggle the expanded photo. The review page arrives through the Volley callbacks. A reply is
 * parsed on a background AsyncTask, and the resulting list, or the no-reviews state on error, goes
 * back to the presenter.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Comment;
import com.belrenia.mundojuridico.presenter.PointActivityPresenter;
import com.belrenia.mundojuridico.presenter.PointsPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detalhe do ponto (PointsPresenter.mPoint). A lógica fica em PointActivityPresenter; esta
 * activity repassa o ciclo de vida, os cliques e os resultados a ele, e é o listener do Volley da
 * lista de avaliações do ponto.
 */
public class PointActivity extends ActionBarActivity implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener,
                                                                Response.Listener<JSONObject>,
                                                                Response.ErrorListener {

    /**
     * Created in onCreate and kept for the activity's life; the lifecycle and list callbacks below
     * assume it exists.
     */
    private PointActivityPresenter presenter;

    /**
     * The small header thumbnail and the full-size overlay it opens; tapping the overlay hides it
     * again.
     */
    private ImageView mThumb;
    private ImageView mExpandedThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter's view sets the content view (activity_point) and adds the header
        // (view_point) to the list, so the header's views are found through the activity after this.
        presenter = new PointActivityPresenter(this);
        presenter.onCreate(savedInstanceState);

        ((ListView) findViewById(R.id.list)).setOnItemClickListener(this);

        // All six header controls share this activity's onClick, which dispatches on view id.
        findViewById(R.id.bt_ouvidoria).setOnClickListener(this);
        findViewById(R.id.bt_corregedoria).setOnClickListener(this);
        findViewById(R.id.bt_complaint).setOnClickListener(this);
        findViewById(R.id.tv_phone).setOnClickListener(this);
        findViewById(R.id.tv_email).setOnClickListener(this);
        findViewById(R.id.tv_route).setOnClickListener(this);

        mThumb = (ImageView) findViewById(R.id.iv_thumb);
        mExpandedThumb = (ImageView) findViewById(R.id.iv_expanded_thumb);
        mThumb.setOnClickListener(this);
        mExpandedThumb.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onBackPressed() {
        // The presenter collapses the expanded photo first.
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is delegated and consumed; any other item falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                presenter.onOptionsItemSelected(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ouvidoria: {
                // Both report buttons open the same screen; only the EXTRA_TYPE value differs.
                Intent intent = new Intent(this, OuvidoriaCorregedoriaActivity.class);
                intent.putExtra(OuvidoriaCorregedoriaActivity.EXTRA_TYPE, OuvidoriaCorregedoriaActivity.TYPE_OUVIDORIA);
                startActivity(intent);
                break;
            }
            case R.id.bt_corregedoria: {
                Intent intent = new Intent(this, OuvidoriaCorregedoriaActivity.class);
                intent.putExtra(OuvidoriaCorregedoriaActivity.EXTRA_TYPE, OuvidoriaCorregedoriaActivity.TYPE_CORREGEDORIA);
                startActivity(intent);
                break;
            }
            case R.id.bt_complaint:
                // The complaint wizard reads the point from PointsPresenter.mPoint. Its 110/111
                // results only unwind the wizard itself.
                startActivityForResult(new Intent(this, ComplaintW1Activity.class), 100);
                break;
            case R.id.tv_phone:
                PointsPresenter.callPhone(this);
                break;
            case R.id.tv_email:
                PointsPresenter.sendEmail(this);
                break;
            case R.id.tv_route:
                PointsPresenter.traceRoute(this);
                break;
            case R.id.iv_thumb:
                // Shows whatever the thumbnail holds: the default photo or the loaded preview.
                mExpandedThumb.setImageDrawable(mThumb.getDrawable());
                mExpandedThumb.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_expanded_thumb:
                mExpandedThumb.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Volley delivers on the main thread, so parsing is moved to a background task to keep the
        // UI responsive.
        new ParseTask().execute(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any request error ends in the presenter's no-reviews setup.
        presenter.configurarSemAvaliacao();
    }

    /**
     * Parses the review page off the UI thread. A parse failure gives null, which the presenter
     * shows as the no-reviews footer.
     */
    private class ParseTask extends AsyncTask<JSONObject, Void, List<Comment>> {

        @Override
        protected List<Comment> doInBackground(JSONObject... params) {
            try {
                // Expects the reviews under "results". A missing key or a malformed element
                // throws, and then the whole page is discarded rather than kept in part. An empty
                // array gives an empty list, not null.
                JSONArray jComments = params[0].getJSONArray("results");
                int len = jComments.length();
                List<Comment> list = new ArrayList<Comment>();
                for (int i = 0; i < len; i++) {
                    list.add(new Comment(jComments.getJSONObject(i)));
                }
                return list;
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Comment> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the presenter may touch views; result may be null here.
            presenter.adicionarComments(result);
        }
    }
}
