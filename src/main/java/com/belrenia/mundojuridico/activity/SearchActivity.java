/*
 * Runs a text search within the category the caller chose and lists the results, opening a detail
 * screen when a row is tapped. The category id arrives as an Intent extra and steers three things:
 * the request built by SearchPresenter, the parser that turns the response into models, and the
 * screen opened on click. A progress dialog is shown when the request is sent and is hidden by the
 * error callback or by the parse task once it finishes. Each successful parse replaces the list
 * adapter with a new one holding only that search's results.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.ClearAdapter;
import com.belrenia.mundojuridico.adapter.EventsAdapter;
import com.belrenia.mundojuridico.adapter.NewsAdapter;
import com.belrenia.mundojuridico.adapter.PointsAdapter;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.Evento;
import com.belrenia.mundojuridico.model.News;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.EventsPresenter;
import com.belrenia.mundojuridico.presenter.NewsPresenter;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.presenter.SearchPresenter;
import com.belrenia.view.alert.AlertUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ILoadMoreListener, Response.Listener<JSONObject>, Response.ErrorListener {

	public static final String EXTRA_MENU = "extra_menu";
	public static final String EXTRA_ICON = "extra_icon";

	private EditText mSearchQuery;
	private ListView mListView;

	private BaseAdapter mAdapter;

	private int mSelectedMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// With no extra, the screen behaves as the points category, which picks the points parser
		// and the point detail screen.
		mSelectedMenu = getIntent().getIntExtra(EXTRA_MENU, R.id.tv_points);
		getSupportActionBar().setIcon(getIntent().getIntExtra(EXTRA_ICON, R.drawable.ic_menu_points_down));

		// The search field and its clear icon live in a custom action bar view, so they are found
		// on the inflated view rather than through findViewById on the activity.
		View v = getLayoutInflater().inflate(R.layout.view_search, null);
		v.findViewById(R.id.iv_clear_search).setOnClickListener(this);
		mSearchQuery = (EditText) v.findViewById(R.id.et_search);
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Only the keyboard's search action starts a request; other actions return false
				// so the framework still handles them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					request();
					consumed = true;
				}
				return consumed;
			}
		});
		getSupportActionBar().setCustomView(v);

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
			// The tapped item is handed over through a static presenter field, not Intent extras,
			// so it must be assigned before startActivity runs.
			PointsPresenter.mPoint = (Ponto) parent.getItemAtPosition(position);
			// Complaint results are point objects too, but they open the complaint flow instead of
			// the point detail.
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

	/**
	 * Sends the trimmed query, the category id and the "extra_type" Intent extra (0 when absent)
	 * to SearchPresenter. If building the request throws, the dialog is hidden at once and a toast
	 * is shown; otherwise the dialog stays up until onResponse's parse task or onErrorResponse
	 * hides it.
	 */
	private void request() {
		AlertUtil.showProgressDialog(R.string.loading_data, this);
		try {
			JsonObjectRequest req = SearchPresenter.search(mSearchQuery.getText().toString().trim(), mSelectedMenu, getIntent().getIntExtra("extra_type", 0), this, this);
			ApplicationController.getInstance().addToRequestQueue(req);
		} catch (UnsupportedEncodingException e) {
			AlertUtil.hideProgressDialog();
			Toast.makeText(this, "Não foi possível realizar a sua pesquisa.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Load-more callback from ILoadMoreListener; a search shows a single result set, so there is
	 * nothing to reload.
	 */
	@Override
	public void refresh() {

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed request dismisses the dialog and says so. The list keeps showing the previous results.
		AlertUtil.hideProgressDialog();
		Toast.makeText(this, "Não foi possível realizar a sua pesquisa.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Parsing moves onto an AsyncTask; the six point-like categories all share one parser because
	 * their results are the same model type.
	 */
	@Override
	public void onResponse(JSONObject response) {
		switch (mSelectedMenu) {
		case R.id.tv_complaint:
		case R.id.tv_defensoria_publica:
		case R.id.tv_ministerio_publico:
		case R.id.tv_oab:
		case R.id.tv_poder_juridico:
		case R.id.tv_points:
			new PointsParseTask().execute(response);
			break;

		case R.id.tv_news:
			new NewsParseTask().execute(response);
			break;

		case R.id.tv_events:
			new EventsParseTask().execute(response);
			break;

		default:
			break;
		}
	}

	/**
	 * Turns the response's "results" array into Ponto objects. Any exception, whether the array is
	 * missing or one entry fails to build, discards the whole list and returns null, so one bad
	 * entry means no results at all. An empty array yields an empty list, which still replaces the
	 * adapter and empties the screen.
	 */
	private class PointsParseTask extends AsyncTask<JSONObject, Void, List<Ponto>> {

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
			// A null result keeps the previous adapter and rows on screen and only shows the
			// toast.
			if (null != result) {
				if (null != mAdapter) {
					((ClearAdapter) mAdapter).clear();
					mAdapter = null;
				}
				// The old adapter is cleared and dropped first because a new adapter is built for
				// every search instead of appending; the ClearAdapter cast above relies on each
				// adapter set here implementing it.
				mAdapter = new PointsAdapter(SearchActivity.this, SearchActivity.this, getLayoutInflater(), SearchActivity.this);

				((PointsAdapter) mAdapter).addItems(result);
				mListView.setAdapter(mAdapter);
			} else {
				Toast.makeText(SearchActivity.this, "Não foi possível realizar a sua pesquisa.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class NewsParseTask extends AsyncTask<JSONObject, Void, List<News>> {

		@Override
		protected List<News> doInBackground(JSONObject... params) {
			List<News> news = null;
			try {
				JSONArray jArray = params[0].getJSONArray("results");
				int length = jArray.length();
				news = new ArrayList<News>();

				for (int i = 0; i < length; i++) {
					news.add(new News(jArray.getJSONObject(i), SearchActivity.this));
				}

			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				news = null;
			}
			return news;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();
			if (null != result) {
				if (null != mAdapter) {
					((ClearAdapter) mAdapter).clear();
					mAdapter = null;
				}
				// The query is read again at parse completion, so if the user edited the field
				// while the request was in flight, the adapter gets the new text, not the text
				// that was searched.
				mAdapter = new NewsAdapter(getLayoutInflater(), getBaseContext(), mSearchQuery.getText().toString().trim(), SearchActivity.this);

				((NewsAdapter) mAdapter).addItems(result);
				mListView.setAdapter(mAdapter);
			} else {
				Toast.makeText(SearchActivity.this, "Não foi possível realizar a sua pesquisa.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class EventsParseTask extends AsyncTask<JSONObject, Void, List<Evento>> {

		@Override
		protected List<Evento> doInBackground(JSONObject... params) {
			List<Evento> events = null;
			try {
				JSONArray jArray = params[0].getJSONArray("results");
				int length = jArray.length();
				events = new ArrayList<Evento>();

				for (int i = 0; i < length; i++) {
					events.add(new Evento(jArray.getJSONObject(i), SearchActivity.this));
				}

			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				events = null;
			}
			return events;
		}

		@Override
		protected void onPostExecute(List<Evento> result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();
			if (null != result) {
				if (null != mAdapter) {
					((ClearAdapter) mAdapter).clear();
					mAdapter = null;
				}

				// Unlike the news adapter, the events adapter is given an empty string rather than
				// the query.
				mAdapter = new EventsAdapter(SearchActivity.this, getLayoutInflater(), getBaseContext(), "");
				((EventsAdapter) mAdapter).addItems(result);
				mListView.setAdapter(mAdapter);
			} else {
				Toast.makeText(SearchActivity.this, "Não foi possível realizar a sua pesquisa.", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
