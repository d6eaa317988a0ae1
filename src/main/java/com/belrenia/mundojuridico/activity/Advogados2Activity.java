/*
 * Lists the cities of the state whose code arrives in SIGLA_ESTADO, loading them page by page and
 * appending each page to EstadoAdapter. requestData() enqueues a GET and sets mCarregando.
 * onResponse remembers the next-page URL and hands the reply to ParseTask, whose onPostExecute
 * clears the flag and adds the items; an error clears the flag too. refresh() asks for the next
 * page, and tapping a city opens Advogados3Activity. A RESULT_FINISH from an activity started
 * here, or a tap on the first breadcrumb step, closes this screen.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.EstadoAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.EstadoObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advogados2Activity extends ActionBarActivity
    implements Response.Listener<JSONObject>,
    Response.ErrorListener, View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener {

  /**
   * Intent key of the state code; it builds the cities URL and is passed on to Advogados3Activity.
   */
  public static final String	SIGLA_ESTADO		        = "sigla_estado";

  private ListView mListView;

  private EstadoAdapter mAdapter;

  private View mBreadcrumbFixed;

  /**
   * URL of the next page from the last reply. refresh() skips both null and the text null, which
   * org.json's getString returns when next is a JSON null.
   */
  private String mMoreURL;
  /** A request is on its way (its answer not yet parsed or failed). */
  private boolean mCarregando;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_advogado_2);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(R.string.menu_advogados);

    TextView header = (TextView) findViewById(R.id.tv_sumula_header);
    header.setText(R.string.help_advogado_2_header);

    TextView text = (TextView) findViewById(R.id.tv_sumula_text);
    text.setText(R.string.help_advogado_2_text);

    mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);

    updateBreadcrumb();

    // The adapter is made once per activity instance and gathers every page loaded.
    if (mAdapter == null) {
      mAdapter = new EstadoAdapter(getLayoutInflater(), this);
    }

    mListView = (ListView)findViewById(R.id.list_view);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MainController.showContent();

    // Loads only while the list is empty and no request is on its way. Returning from the next
    // step keeps the loaded cities, and a failed first load is retried on the next resume.
    if (mAdapter.getCount() == 0 && !mCarregando) {
      requestData();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        Intent upIntent = new Intent(this, MainActivity.class);
        // If up would land outside this task, a fresh stack with MainActivity is started and this
        // screen finished; otherwise navigateUpTo returns to MainActivity within the current task.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
          TaskStackBuilder.create(this)
          .addNextIntent(upIntent)
          .startActivities();
          finish();
        } else {
          NavUtils.navigateUpTo(this, upIntent);
        }
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * With no argument it loads the first page, so state code SP gives .../estados/SP/cidades/; with
   * one argument it loads that URL, as refresh() does. A null body makes Volley send a GET.
   */
  private void requestData(String ... urls) {
    if (this != null) {

      AlertUtil.showProgressDialog(R.string.loading_data, this);

      JsonObjectRequest req = null;

      if (urls.length == 0) {

        String url = String.format("https://www.api-host.example/api/v2/ac/estados/%s/cidades/", getIntent().getStringExtra(SIGLA_ESTADO));

        req = new JsonObjectRequest(url, null, this, this);
      }
      else {
        req = new JsonObjectRequest(urls[0], null, this, this);
      }

      ApplicationController.getInstance().addToRequestQueue(req);
      // The flag is set after enqueueing and cleared by onErrorResponse or ParseTask, so onResume
      // starts no second load while one is pending.
      mCarregando = true;
    }
  }

  private void updateBreadcrumb() {

    // Only step 1 gets a click listener; tapping it finishes this screen.
    TextView step1 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
    step1.setBackgroundResource(R.drawable.step1);
    step1.setOnClickListener(this);
    
    TextView step2 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
    step2.setBackgroundResource(R.drawable.step);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.no_connection:
        // Hides the no-connection view and requests the first page again.
        v.setVisibility(View.GONE);
        requestData();
        break;

      case R.id.tv_step_1:
        finish();
        break;

      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The request code is not checked: a RESULT_FINISH from the city screen or from further down
    // closes this list too.
    if (resultCode == Constants.RESULT_FINISH) {
      finish();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // The dialog is hidden when the screen leaves, but the request keeps going. mCarregando stays
    // set, so onResume won't restart the load, and ParseTask still adds the page.
    if (AlertUtil.isProgressShowing()) {
      AlertUtil.hideProgressDialog();
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    if (this != null) {
      // A failed load adds nothing and frees mCarregando.
      AlertUtil.hideProgressDialog();
      mCarregando = false;
    }
  }

  @Override
  public void refresh() {
    if (mMoreURL != null && !mMoreURL.equals("null"))
      requestData(mMoreURL);
  }

  @Override
  public void onResponse(JSONObject response) {
    // next is stored before parsing so refresh() can ask for the following page; the parsing
    // itself is left to ParseTask off the main thread.
    if (response.has("next")) {
      try {
        mMoreURL = response.getString("next");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    new ParseTask().execute(response);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    EstadoObject cidade = (EstadoObject) parent.getItemAtPosition(position);

    if (cidade != null) {
      Intent intent = new Intent(Advogados2Activity.this, Advogados3Activity.class);
      intent.putExtra("slug_cidade", cidade.slug);
      intent.putExtra(SIGLA_ESTADO, getIntent().getStringExtra(SIGLA_ESTADO));
      startActivityForResult(intent, 0);
    }
  }

  private class ParseTask extends AsyncTask<JSONObject, Void, List<EstadoObject>> {

    @Override
    protected List<EstadoObject> doInBackground(JSONObject... params) {
      // Each entry of results becomes one EstadoObject, in order. Any exception, such as a missing
      // results array, discards the whole page by returning null.
      List<EstadoObject> content = null;

      try { 
        JSONArray dataArray = params[0].getJSONArray("results");

        int len = dataArray.length();

        JSONObject jObject;

        EstadoObject object;

        content = new ArrayList<EstadoObject>();

        for (int a = 0; a < len; a++) {
          jObject = dataArray.getJSONObject(a);

          object = new EstadoObject(jObject);

          content.add(object);
        }
      } catch (Exception e) {
        Log.e("JusticaNaLinha", e.getMessage(), e);
        content = null;
      }
      return content;
    }

    @Override
    protected void onPostExecute(List<EstadoObject> content) {
      super.onPostExecute(content);
      mCarregando = false;

      if (Advogados2Activity.this != null) {
        if (AlertUtil.isProgressShowing()) {
          AlertUtil.hideProgressDialog();
        }

        if (content != null) {
          // Pages are appended, so a second page follows the first in the list; a null page leaves
          // the list as it was.
          mAdapter.addItems(content);
        }
      }
    }

  }
}
