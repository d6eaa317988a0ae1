/*
 * Lists the links of one category, fetched as paged JSON from the app's API, and opens a tapped
 * link in an external viewer. The first page's category comes from the hosting LinkActivity's
 * idCatLink. Each response stores its "next" URL in mMoreURL, then a background ParseTask turns
 * "results" into Link objects and appends them to the adapter. refresh follows mMoreURL, while
 * pull-to-refresh and the retry view clear the list and start again from the first page. A
 * progress dialog is shown for each request and hidden when parsing ends or the request fails.
 */
package com.belrenia.mundojuridico.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.LinkActivity;
import com.belrenia.mundojuridico.adapter.LinksAdapter;
import com.belrenia.mundojuridico.model.Link;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksFragment extends SODAFragment implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener, 
AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ILoadMoreListener, PullToRefreshBase.OnRefreshListener<ListView> {

 
	private LinksAdapter mAdapter;
	private ListView mListView;
	/**
	 * URL of the next page; becomes the response's "next", or null on the last page, and refresh
	 * does nothing while it is null.
	 */
	private String mMoreURL = "https://www.app-host.example/api/v2/links/";
	private TextView summaryText;
	private MenuItem searchMenuItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_links, container, false);
		
		// Explanatory header inflated without a parent and added as the list's first row, so list
		// positions count it at index 0.
		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.view_sumula_wizard_2, null, false);
		((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_links_header);
		((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_links_text);
		
		summaryText = (TextView) view.findViewById(R.id.summaryText);
		// The adapter receives this fragment, which also implements ILoadMoreListener.
		mAdapter = new LinksAdapter(inflater, this);

		mListView = (ListView) view.findViewById(R.id.list_links);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.addHeaderView(header);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("Debug", "Removeu o Fragmento");
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Fetches the first page only when the adapter is empty, so returning to the screen keeps
		// items already loaded.
		if (mAdapter.getCount() == 0) {
			requestData();
		}
	}

	/**
	 * With no argument it builds the first-page URL from the activity's category id; otherwise it
	 * requests only urls[0]. It does nothing when the fragment is not added.
	 */
	private void requestData(String... urls) {

		if (LinksFragment.this.isAdded()) {
			
			AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
			
			JsonObjectRequest req = null;

			if (urls.length == 0) {
				// The cast ties this fragment to LinkActivity; any other host throws
				// ClassCastException here.
				req = new JsonObjectRequest(String.format("https://www.app-host.example/api/v2/links/?category=%s", ((LinkActivity)getActivity()).idCatLink), null, this, this);
			} else {
				req = new JsonObjectRequest(urls[0], null, this, this);
			}

			ApplicationController.getInstance().addToRequestQueue(req);

		}
		
	}

	@Override
	public void onResponse(JSONObject response) {

		try {
			
			// isNull is true for both a missing and a JSON-null "next", so the last page sets
			// mMoreURL to null and stops refresh.
			if (!response.isNull("next")) {

				mMoreURL = response.getString("next");

			} else {

				mMoreURL = null;

			}

			// Parsing runs off the main thread; the progress dialog stays up until ParseTask
			// finishes.
			new ParseTask().execute(response);

		} catch (JSONException e) {

			Log.e("JusticaNaLinha", e.getMessage(), e);

		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (LinksFragment.this.isAdded()) {
			
			
			AlertUtil.hideProgressDialog();
		
		// Only failures without an HTTP response, and of those only exact timeouts or missing
		// connectivity, reveal the activity's no-connection view. Other errors just hide the
		// dialog.
		if (error.networkResponse == null) {
			if (error.getClass().equals(TimeoutError.class) || error.getClass().equals(NoConnectionError.class)) {
				getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
			}
		}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.no_connection:
			v.setVisibility(View.GONE);
			// Volta a fazer o request
			requestData();
			// Limpar o adaptador
			mAdapter.clear();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			// Works only when the item at this position is a String URL. A failed cast, the header
			// row or a missing viewer app lands in the empty catch, so the tap does nothing.
			String url = String.class.cast(parent.getItemAtPosition(position));
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (Exception e) {
		}
		

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void refresh() {
		if (mMoreURL != null) {
			requestData(mMoreURL);
		}

	}

	private class ParseTask extends AsyncTask<JSONObject, Void, List<Link>> {

		@Override
		protected List<Link> doInBackground(JSONObject... params) {
			
			List<Link> list = null;
			
			try {
				
				JSONArray jArray = params[0].getJSONArray("results");
				int len = jArray.length();

				list = new ArrayList<Link>();
				
				for (int i = 0; i < len; i++) {
					
					list.add(new Link(jArray.getJSONObject(i)));
					
				}
				
			} catch (Exception e) {
				
				Log.e("JusticaNaLinha", e.getMessage(), e);
				list = null;
				
			}
			
			return list;
		}

		@Override
		protected void onPostExecute(List<Link> result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();
			// An empty page reveals the summary text; a failed parse returns null, which leaves
			// the text hidden and adds nothing.
			if(result != null && result.size() == 0){
				summaryText.setVisibility(View.VISIBLE);
			}
			// Skips adding when the fragment was detached while parsing ran.
			if (result != null && LinksFragment.this.isAdded()) {

				mAdapter.addItems(result);

			}
			
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Paging and the list are reset before reloading, so a refresh before the first page
		// arrives finds no next URL and does nothing.
		mMoreURL = null;
		mAdapter.clear();
		requestData();
		
	}
}
