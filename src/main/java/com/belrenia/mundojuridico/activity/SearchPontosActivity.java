/*
 * Searches only for points, building the request URL itself from the user's location and the typed
 * text, and lists the results. The location comes from the static PointsPresenter.mMyLocation and
 * must be set before a search runs. Each response goes through PointsParseTask on a background
 * thread, and a successful parse replaces the list adapter with a new SearchPointsAdapter. Row
 * taps store the item in a static presenter field and open a detail screen chosen by the category
 * id passed in the Intent.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.SearchPointsAdapter;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.Evento;
import com.belrenia.mundojuridico.model.News;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.EventsPresenter;
import com.belrenia.mundojuridico.presenter.NewsPresenter;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.view.alert.AlertUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPontosActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener, Response.Listener<JSONObject>, Response.ErrorListener {

	public static final String EXTRA_MENU = "extra_menu";
	public static final String EXTRA_ICON = "extra_icon";

	private EditText mSearchQuery;
	private ListView mListView;

	private SearchPointsAdapter mAdapter;

	private int mSelectedMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_pontos);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		mSelectedMenu = getIntent().getIntExtra(EXTRA_MENU, R.id.tv_points);
		getSupportActionBar().setIcon(getIntent().getIntExtra(EXTRA_ICON, R.drawable.ic_menu_points_down));

		// Here the search field is part of the activity layout, not a custom action bar view.
		mSearchQuery = (EditText) findViewById(R.id.et_search);
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Only the keyboard's search action starts a request; any other action is left to
				// the framework.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					request();
					consumed = true;
				}
				return consumed;
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			consumed = true;
			break;

		case R.id.ac_search:
			request();
			consumed = true;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_search:
			mSearchQuery.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = null;
		switch (mSelectedMenu) {
		case R.id.tv_points:
		case R.id.tv_complaint:
		case R.id.tv_defensoria_publica:
		case R.id.tv_ministerio_publico:
		case R.id.tv_oab:
		case R.id.tv_poder_juridico:
			// The tapped item goes through a static presenter field, not Intent extras, so it is
			// assigned before the activity starts.
			PointsPresenter.mPoint = (Ponto) parent.getItemAtPosition(position);
			if (mSelectedMenu == R.id.tv_complaint) {
				i = new Intent(this, ComplaintW1Activity.class);
			} else {
				i = new Intent(this, PointActivity.class);
			}
			break;

		case R.id.tv_news:
			NewsPresenter.mNews = (News) parent.getItemAtPosition(position);
			i = new Intent(this, NewsActivity.class);
			break;

		case R.id.tv_events:
			EventsPresenter.mEvent = (Evento) parent.getItemAtPosition(position);
			i = new Intent(this, EventsActivity.class);
			break;

		default:
			break;
		}
		startActivity(i);
	}

	private void request() {
		AlertUtil.showProgressDialog(R.string.loading_data, this);
		// The "&" argument fills the first slot of this suffix. Example: latitude -23.5, longitude
		// -46.6 and query "oab sp" encode to "oab+sp" and give
		// "...distancia_lat=-23.5&distancia_lng=-46.6&busca=oab+sp".
		String SEARCH = "%sbusca=%s";
		String data = mSearchQuery.getText().toString().trim();
		try {
			// If encoding throws, the exception is logged and the raw trimmed text goes into the
			// URL unencoded.
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("JusticaNaLinha", e.getMessage(), e);
		}
		// Throws if PointsPresenter.mMyLocation is null, and the progress dialog shown above is
		// then never hidden.
		JsonObjectRequest req = new JsonObjectRequest(String.format("https://www.api-host.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s" + SEARCH, PointsPresenter.mMyLocation.latitude, PointsPresenter.mMyLocation.longitude, "&", data), null, this, this);
		ApplicationController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void refresh() {

	}

	/**
	 * Only hides the dialog; no message is shown and the list keeps the previous results.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		AlertUtil.hideProgressDialog();
	}

	@Override
	public void onResponse(JSONObject response) {
		// Every response is parsed as points, whatever category id the Intent carried.
		new PointsParseTask().execute(response);
	}

	private class PointsParseTask extends AsyncTask<JSONObject, Void, List<Ponto>> {

		/**
		 * Any exception, such as a missing "results" array or an entry the Ponto constructor
		 * rejects, throws away the whole list and returns null.
		 */
		@Override
		protected List<Ponto> doInBackground(JSONObject... params) {
			List<Ponto> points = null;
			try {
				JSONArray jPoints = params[0].getJSONArray("results");
				int length = jPoints.length();
				points = new ArrayList<Ponto>();

				for (int i = 0; i < length; i++) {
					points.add(new Ponto(jPoints.getJSONObject(i)));
				}

			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				points = null;
			}
			return points;
		}

		@Override
		protected void onPostExecute(List<Ponto> result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();
			// When the result is null, the previous list stays on screen and the user gets no
			// message.
			if (null != result) {
				if (null != mAdapter) {
					mAdapter.clear();
					mAdapter = null;
				}
				mAdapter = new SearchPointsAdapter(SearchPontosActivity.this, getLayoutInflater(), SearchPontosActivity.this);

				mAdapter.addItems(result);
				mListView.setAdapter(mAdapter);
			}
		}
	}
}
