/*
 * Loads the list of súmula origins from the backend once and shows it in a grid. Tapping an entry
 * sends an analytics event and opens Sumula2Activity with the entry's id and name. A failed
 * request shows the activity's no-connection view, and tapping it retries. A scroll listener shows
 * a pinned copy of the breadcrumb once the inline one scrolls out of view.
 */
package com.belrenia.mundojuridico.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.Sumula2Activity;
import com.belrenia.mundojuridico.adapter.BaseObjectAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.scrollview.SODAScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SumulaFragment extends SODAFragment implements Response.Listener<JSONObject>,
		Response.ErrorListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private BaseObjectAdapter mAdapter;

	private GridView mGridView;

	private SODAScrollView.ScrollViewListener mScrollListener;
	private SODAScrollView mScrollView;
	private View mBreadcrumb;
	private View mBreadcrumbFixed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sumula, container, false);

		TextView txvDescription = (TextView) view
				.findViewById(R.id.tv_sumula_header);
		txvDescription.setText(R.string.help_sumula_1_header);

		TextView txvDescriptionText = (TextView) view
				.findViewById(R.id.tv_sumula_text);
		txvDescriptionText.setText(R.string.help_sumula_1_text);

		// The view belongs to the activity, not to this layout; the base class hides it again when
		// this view is destroyed.
		View noConn = getActivity().findViewById(R.id.no_connection);
		noConn.setOnClickListener(this);

		mBreadcrumb = view.findViewById(R.id.breadcrumb);
		mBreadcrumbFixed = view.findViewById(R.id.breadcrumb_fixed);

		// Kept across view recreation, so loaded entries survive and onResume skips the fetch.
		if (mAdapter == null) {
			mAdapter = new BaseObjectAdapter(inflater);
		}

		mGridView = (GridView) view.findViewById(R.id.grid_view);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		mScrollView = (SODAScrollView) view.findViewById(R.id.scroll_view);

		mScrollListener = new SODAScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(SODAScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				// The pinned breadcrumb shows once the scroll offset passes the inline
				// breadcrumb's top: with its top at 300, y 301 shows it and y 300 hides it.
				if (y > mBreadcrumb.getTop()) {
					mBreadcrumbFixed.setVisibility(View.VISIBLE);
				} else {
					mBreadcrumbFixed.setVisibility(View.GONE);
				}
			}
		};
		mScrollView.setScrollViewListener(mScrollListener);
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		MainController.showContent();

		// Fetches only while the grid is empty, so returning to the screen does not reload it.
		if (mAdapter.getCount() == 0) {
			requestData();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_connection :
				v.setVisibility(View.GONE);
				requestData();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		BaseObject category = (BaseObject) adapter.getItemAtPosition(position);

		// Each tap is recorded as a "Screen" event labelled with the entry name and valued with
		// its id.
		HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
		gaEventBuilder.setCategory("Screen");
		gaEventBuilder.setAction("Súmula");
		gaEventBuilder.setLabel(category.name);
		gaEventBuilder.setValue(category.id);

		ApplicationController.getInstance().getTracker()
				.send(gaEventBuilder.build());

		if (category != null) {
			long extraId = category.id;
			Intent i = new Intent(getActivity(), Sumula2Activity.class);
			// Needed when starting an activity from a context outside an existing task; here it
			// also starts the screen as a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("extra_id", extraId);
			i.putExtra("extra_title", category.name);
			startActivity(i);

		}
	}

	private void requestData() {

		AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
		JsonObjectRequest req = new JsonObjectRequest(
				"https://www.app-backend.example/api/v2/origemsumula/", null, this, this);
		ApplicationController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onResponse(JSONObject json) {
		new ParseTask().execute(json);
	}

	private class ParseTask
			extends
				AsyncTask<JSONObject, Void, List<BaseObject>> {

		@Override
		protected List<BaseObject> doInBackground(JSONObject... params) {
			List<BaseObject> list = null;
			try {
				JSONObject json = params[0];
				JSONArray jPoints = json.getJSONArray("results");
				int len = jPoints.length();
				list = new ArrayList<BaseObject>();
				for (int i = 0; i < len; i++) {
					// Each entry is built from its JSON object with "nome" passed as the key.
					list.add(new BaseObject(jPoints.getJSONObject(i), "nome"));
				}

			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				list = null;
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<BaseObject> result) {
			super.onPostExecute(result);

			AlertUtil.hideProgressDialog();

			// A failed parse returns null and adds nothing, so the grid stays empty and the next
			// resume fetches again. The whole list comes in one answer, so a second answer (a
			// resume before the first came) adds nothing.
			if (result != null && mAdapter.getCount() == 0) {
				mAdapter.addItems(result);
			}
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

		AlertUtil.hideProgressDialog();
		// The answer can arrive after the fragment has left its activity, when there is no view to
		// show.
		if (getActivity() != null) {
			View error_layout = getActivity().findViewById(R.id.no_connection);
			error_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem search = menu.findItem(R.id.ac_search);
		search.setVisible(false);

	}

}
