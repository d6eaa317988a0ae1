/*
 * Lists the news of one source, given by the EXTRA_SOURCE intent extra, fetching it in pages
 * through Volley. Reaching the end of the list calls requestData; onResponse keeps the next-page
 * URL and hands the JSON to ParseTask, which builds News objects off the UI thread and appends
 * them to both listResult and the adapter. refresh() requests the stored next page. Tapping a row
 * stores it in NewsPresenter.mNews and opens NewsActivity, and the search action rebuilds the
 * adapter with the typed query over every item loaded so far.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.NewsAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.News;
import com.belrenia.mundojuridico.presenter.NewsPresenter;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends ActionBarActivity 
		implements 	Response.Listener<JSONObject>,
					Response.ErrorListener,
					View.OnClickListener,
					AdapterView.OnItemClickListener,
					AbsListView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		ILoadMoreListener {
	
	/**
	 * hasMore gates page requests from onScroll; loadingMore keeps onScroll from firing again
	 * while a request is pending, and is cleared by onErrorResponse and onRefresh.
	 */
	private boolean hasMore = true, loadingMore = false;
	/**
	 * URL of the next page taken from the last response's "next" field, used by refresh().
	 */
	private String mMoreURL;
	
	private ListView mListView;
	private NewsAdapter mAdapter;
	/**
	 * Every News parsed so far, in arrival order; the search adapter is built from it.
	 */
	private List<News> listResult = new ArrayList<News>();
	private View mBreadcrumbFixed;
	private ImageView imgClearSearch;
	private EditText mSearchQuery;
	private LinearLayout areaSearch;
	public static final String EXTRA_SOURCE = "extra_source";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_news);
		
		// Inflated without a parent and added as a list header, so adapter rows start at list
		// position 1.
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.view_sumula_wizard_2, null, false);
		((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_news_2_header);
		((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_news_2_text);
		
		mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
		updateBreadcrumb();
		
		if (mAdapter == null) {
			// Built with an empty query, which is the unfiltered list; the activity passes itself
			// as the last argument.
			mAdapter = new NewsAdapter(getLayoutInflater(), getBaseContext(), "", this);
		}
		
		areaSearch = (LinearLayout) findViewById(R.id.areaSearch);
		imgClearSearch = (ImageView) findViewById(R.id.iv_clear_search);
		mSearchQuery = (EditText) findViewById(R.id.et_search);
		mListView = (ListView) findViewById(R.id.list);
		mListView.addHeaderView(header);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		
		imgClearSearch.setOnClickListener(this);
		
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            // The search adapter is rebuilt from listResult, which holds every page parsed so far.
		            mAdapter = new NewsAdapter(getLayoutInflater(), NewsListActivity.this, mSearchQuery.getText().toString(), NewsListActivity.this);
		            mAdapter.clear();
		            mAdapter.addItems(listResult);
		            mListView.setAdapter(mAdapter);
		            Log.e("<<<Busca>>>", v.getText().toString());
					return true;				
				}
				return false;
			}
		});

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				ret = true;
				break;
			// With no break, the search item shows the area and then reaches the default branch,
			// so its return value comes from the superclass.
			case R.id.ac_search:
				areaSearch.setVisibility(View.VISIBLE);
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Abre o conteudo novamente, caso precise
		MainController.showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_connection:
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For the header row the list returns a null item, so the null check below keeps a header
		// tap from opening anything.
		News news = (News) parent.getItemAtPosition(position);
		NewsPresenter.mNews = news;

		if(news != null){
			Intent intent = new Intent(this, NewsActivity.class);
			startActivity(intent);
		}
	}
	
	private void updateBreadcrumb() {
		TextView label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);
		
		label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
		label.setBackgroundResource(R.drawable.step);
	}
	
	/**
	 * Parses the "results" array on a background thread and merges the items on the UI thread in
	 * onPostExecute.
	 */
	private class ParseTask extends AsyncTask<JSONObject, Void, List<News>> {

		@Override
		protected List<News> doInBackground(JSONObject... params) {
			List<News> list = null;
			try {
				JSONArray jArray = params[0].getJSONArray("results");
				int len = jArray.length();
				list = new ArrayList<News>();
				for (int i = 0; i < len; i++) {
					list.add(new News(jArray.getJSONObject(i), NewsListActivity.this));
				}
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				list = null;
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();
			if (result != null) {
				// The page is added both to listResult, for later searches, and to the adapter on
				// screen.
				listResult.addAll(result);
				mAdapter.addItems(result);
			}
		}
		
	}


	/**
	 * Resets paging state and empties the adapter; listResult and mMoreURL keep their values.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		hasMore = true;
		loadingMore = false;
		mAdapter.clear();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Triggers when the last row is on screen, for example first 10 plus 6 visible equals 16
		// total; with only the header laid out, 0 + 1 equals 1, which makes the first request.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((lastInScreen == totalItemCount) && !loadingMore) {
			loadingMore = true;
			if(hasMore){
				requestData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * With no argument it requests the first page for the source in the intent extra, and a
	 * missing extra puts the text "null" in the query; otherwise only the first given URL is used.
	 */
	private void requestData(String... urls) {
		AlertUtil.showProgressDialog(R.string.loading_data, this);
		JsonObjectRequest req;
		if (urls.length == 0) {
			req = new JsonObjectRequest(String.format("https://www.newsapp.example/api/v2/informativo/?fields=id,titulo,data_de_publicacao_timestamp,fonte&fonte=%s",
					getIntent().getStringExtra(EXTRA_SOURCE)), null, this, this);
		} else {
			req = new JsonObjectRequest(urls[0], null, this, this);
		}
		
		ApplicationController.getInstance().addToRequestQueue(req);
	}
	
	@Override
	public void onResponse(JSONObject json) {
		// A JSON null in "next" comes back from getString as the text "null", which refresh()
		// checks for.
		if (json.has("next")) {
			try {
				mMoreURL = json.getString("next");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new ParseTask().execute(json);
	}


	/**
	 * Clearing loadingMore lets the next scroll to the end try again.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		loadingMore = false;
		AlertUtil.hideProgressDialog();
	}


	@Override
	public void refresh() {
		// Does nothing before a first response or once the last page, whose "next" is null, has
		// arrived.
		if (mMoreURL != null && !mMoreURL.equals("null")) {
			requestData(mMoreURL);
		}
	}
	


}
