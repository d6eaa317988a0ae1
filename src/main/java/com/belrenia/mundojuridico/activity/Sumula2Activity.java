/*
 * Second step of a three-step wizard: shows the themes of the category whose id arrives in
 * EXTRA_ID, loaded page by page as JSON through the Volley queue. Each response first stores its
 * "next" page URL, then ParseTask turns the "results" array into BaseObjects off the main thread
 * and appends them to the QuestionTypeAdapter. Tapping a theme logs an analytics event and opens
 * Sumula3Activity for a result, and if that step answers RESULT_FINISH this one closes too. The
 * mCarregando flag is set by requestData and cleared by ParseTask and onErrorResponse, and
 * onResume reads it so that a load is not started twice.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.QuestionTypeAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sumula2Activity extends ActionBarActivity implements Response.Listener<JSONObject>, Response.ErrorListener,
		View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener {
	/**
	 * Request code for starting step three; onActivityResult acts on the result code alone and
	 * does not check it.
	 */
	public static final int REQ_SUM_3 = 100;

	/**
	 * Key of the long category id read from the launching intent; it becomes the origem query
	 * value and is passed on to step three as its category.
	 */
	public static final String EXTRA_ID = "extra_id";
	/**
	 * Key of the title read from the launching intent; here it only goes into the analytics label.
	 */
	public static final String EXTRA_TITLE = "extra_title";

	private View mBreadcrumbFixed;
	private ListView mListView;
	private QuestionTypeAdapter mAdapter;
	/**
	 * URL of the next page from the last response's "next" field; a response without that key
	 * leaves the previous value in place.
	 */
	private String mMoreURL;
	/** A request is on its way (its answer not yet parsed or failed). */
	private boolean mCarregando;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sumula_2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_sumula);
		// Inflated without a parent and added below as a list header, so it takes list position 0
		// and every theme row sits one position later.
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.view_sumula_wizard_2, null, false);
		((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_sumula_2_header);
		((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_sumula_2_text);

		mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
		// Needs mBreadcrumbFixed, which is found on the line above.
		updateBreadcrumb();
		if (mAdapter == null)
			mAdapter = new QuestionTypeAdapter(getLayoutInflater(), this);
		mListView = (ListView) findViewById(R.id.list_view);
		// Added before setAdapter, which older platform versions require for header views.
		mListView.addHeaderView(header);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// This is the retry view that onErrorResponse makes visible.
		findViewById(R.id.no_connection).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainController.showContent();

		// A load starts only when the adapter is empty and none is on its way, so returning from
		// step three (or before the first answer) keeps the pages already loaded instead of
		// appending them again.
		if (mAdapter.getCount() == 0 && !mCarregando)
			requestData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainActivity.class);
			// If this screen was opened from another task, a fresh task with MainActivity is built
			// and this screen closed; otherwise the existing MainActivity is brought back.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.create(this).addNextIntent(upIntent).startActivities();
				finish();
			} else {
				NavUtils.navigateUpTo(this, upIntent);
			}
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_connection:
			v.setVisibility(View.GONE);
			// A failed next page is asked for again, not the first one.
			if (mAdapter.getCount() == 0) requestData(); else refresh();
			break;
		// The first breadcrumb step goes back by closing this screen.
		case R.id.tv_step_1:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// A header added with addHeaderView(View) has null data, so a tap on it yields null and is
		// ignored.
		BaseObject tema = (BaseObject) adapter.getItemAtPosition(position);
		if (tema != null) {
			// Google Analytics
			HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
			// Example: title "Civil" and a theme named "Prazos" with id 7 give the label "Civil -
			// Prazos" and the value 7.
			gaEventBuilder.setCategory("Screen").setAction("S\u00famula").setLabel(String.format("%s - %s",
					getIntent().getExtras().getString(EXTRA_TITLE), tema.name)).setValue(tema.id);
			ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());
			// fim Google Analytics

			long tmId = tema.id;
			// Read from the same extras bundle as the title, and sent to step three as its
			// category.
			long tmExtraId = getIntent().getExtras().getLong(EXTRA_ID);

			Intent intent = new Intent(this, Sumula3Activity.class);
			intent.putExtra(Sumula3Activity.EXTRA_CATEGORY, tmExtraId);
			intent.putExtra(Sumula3Activity.EXTRA_THEME, tmId);
			startActivityForResult(intent, REQ_SUM_3);
		}
	}

	// =================== REQUISICOES (GET)
	private void requestData(String... params) {
		// The dialog is hidden by ParseTask.onPostExecute, onErrorResponse, onPause or the catch
		// below.
		AlertUtil.showProgressDialog(R.string.loading_data, this);

		try {
			JsonObjectRequest request;
			// One argument is a full page URL from refresh; no argument builds the first page from
			// EXTRA_ID, which falls back to 0 when absent.
			if (params.length == 1)
				request = new JsonObjectRequest(params[0], null, this, this);
			else
				request = new JsonObjectRequest(String.format("https://www.lawapp.example/api/v2/temasumula/?origem=%s",
						getIntent().getLongExtra(EXTRA_ID, 0)), null, this, this);

			ApplicationController.getInstance().addToRequestQueue(request);
			mCarregando = true;
		} catch (NullPointerException e) {
			AlertUtil.hideProgressDialog();
		}
	}

	/**
	 * Step one gets its look and a click listener to go back; step two is drawn as the current
	 * step.
	 */
	private void updateBreadcrumb() {
		TextView step1 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
		step1.setBackgroundResource(R.drawable.step1);
		step1.setOnClickListener(this);

		TextView step2 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
		step2.setBackgroundResource(R.drawable.step);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 110: the next step asked to close the whole wizard
		if (resultCode == Constants.RESULT_FINISH) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the dialog is hidden; the queued request is not cancelled here and mCarregando
		// stays true until it is answered.
		if (AlertUtil.isProgressShowing())
			AlertUtil.hideProgressDialog();
	}
	// =================== RESPOSTAS (GET)

	/**
	 * Parse JSON response in background.
	 */
	private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {
		@Override
		protected List<BaseObject> doInBackground(JSONObject... params) {
			// Any failure, such as a missing "results" array, drops the whole page and returns
			// null; each entry is passed to BaseObject with the "nome" key.
			List<BaseObject> lista = null;
			try {
				JSONObject json = params[0];
				JSONArray jArray = json.getJSONArray("results");

				int len = jArray.length();
				lista = new ArrayList<BaseObject>();

				for (int i = 0; i < len; i++) {
					lista.add(new BaseObject(jArray.getJSONObject(i), "nome"));
				}
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				lista = null;
			}

			return lista;
		}

		@Override
		protected void onPostExecute(List<BaseObject> result) {
			super.onPostExecute(result);
			// Cleared even when parsing failed or the screen is finishing, so a later onResume
			// with an empty adapter loads again.
			mCarregando = false;
			if (!isFinishing()) {
				if (AlertUtil.isProgressShowing())
					AlertUtil.hideProgressDialog();

				// A null result adds nothing and, unlike a network error, shows no retry view.
				if (result != null) {
					mAdapter.addItems(result);
				}
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if (response.has("next"))
				mMoreURL = response.getString("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Parsing moves off the main thread; the next URL was already stored on the main thread
		// above.
		new ParseTask().execute(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AlertUtil.hideProgressDialog();
		mCarregando = false;
		findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
	}

	@Override
	public void refresh() {
		// org.json's getString reads a JSON null as the text "null", so that text, like a missing
		// URL, means there is no further page and nothing is requested.
		if (mMoreURL != null && !mMoreURL.equals("null"))
			requestData(mMoreURL);
	}
}
