/*
 * Shows the third wizard step: the titles for the ids passed as EXTRA_CATEGORY and EXTRA_THEME,
 * each followed by its items, in one flat list with a search bar. Loading, "next"-page handling
 * and the mCarregando flag follow the same path as the previous step, with ParseTask appending
 * OjsObject entries to SumulasAdapter. Search is driven by the adapter: the editor action sets the
 * query, the next and previous buttons move between matches, and qnt shows the adapter's counts.
 * onScroll shifts the topmost row's name view so it stays in sight while its row scrolls away.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.SumulasAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.model.OjsObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ojs3Activity extends ActionBarActivity implements Response.Listener<JSONObject>, Response.ErrorListener,
View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ILoadMoreListener {

public static final String EXTRA_TITLE = "extra_title";
public static final String EXTRA_ID = "extra_id";

/**
 * Category and theme ids, read as longs in requestData to build the first-page query; Ojs2Activity
 * sets both.
 */
public static final String EXTRA_CATEGORY = "extra_category";
public static final String EXTRA_THEME = "extra_theme";

public static final int REQ_SUM_3 = 100;

private SumulasAdapter mAdapter;
public ListView mListView;

private EditText mSearchQuery;
private LinearLayout areaSearch;
private TextView qnt;

private String mMoreURL;
/** A request is on its way (its answer not yet parsed or failed). */
private boolean mCarregando;

private View mBreadcrumbFixed;

private MenuItem menuItemSearch;

  /**
   * Only the most recently parsed page, replaced on each successful parse.
   */
  private List<BaseObject> resultLista;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the previous step's layout, which must also contain areaSearch, et_search, qnt,
		// the search buttons and the retry view, since all are looked up and dereferenced below.
		setContentView(R.layout.activity_ojs_2);



		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_ojs);

		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.view_sumula_wizard_3, null,
				false);
		((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_ojs_2_header);
		((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_ojs_2_text);

		mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
		updateBreadcrumb();

		areaSearch = (LinearLayout) findViewById(R.id.areaSearch);
		mListView = (ListView) findViewById(R.id.list_view);
		
		// The search bar starts hidden and is toggled by the search menu action.
		areaSearch.setVisibility(View.GONE);

		mListView.addHeaderView(header);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		if (mAdapter == null) {
			mAdapter = new SumulasAdapter(getLayoutInflater(), this, this);
		}
		mListView.setAdapter(mAdapter);

		mSearchQuery = (EditText) findViewById(R.id.et_search);
		qnt = (TextView) findViewById(R.id.qnt);
		qnt.setVisibility(View.GONE);

		findViewById(R.id.bt_next).setOnClickListener(this);
		findViewById(R.id.bt_prev).setOnClickListener(this);
		findViewById(R.id.iv_clear_search).setOnClickListener(this);
		findViewById(R.id.no_connection).setOnClickListener(this);

		mAdapter = new SumulasAdapter(getLayoutInflater(), this, this);
		mListView.setAdapter(mAdapter);

		// Only the keyboard's search action is handled and consumed; other actions return false
		// and keep their default handling.
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The adapter stores the query and works out the matches; notifyDataSetChanged
					// redraws the rows so the highlighting shows.
					mAdapter.setSearch(v.getText().toString());
					mAdapter.notifyDataSetChanged();
					// The counter is filled from the adapter, e.g. current 2 and total 5 are
					// passed as the two format arguments of contator_sumula.
					qnt.setText(getString(R.string.contator_sumula,
							mAdapter.getContadorAtual(),
							mAdapter.getTotal()));
					qnt.setVisibility(View.VISIBLE);
					Log.e("<<<Busca>>>", v.getText().toString());
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				return handled;
			}
		});
		
		
		
		

	}


	@Override
	public void onResume() {
		super.onResume();
		MainController.showContent();
		// update list
		if (mAdapter.getCount() == 0 && !mCarregando) {
			// A request is made only when the adapter is empty and none is on its way, so resuming
			// does not load the list again.
			requestData();
		}
	}
	
	/******************Função de menu**********************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);

		menuItemSearch = menu.findItem(R.id.ac_search);
		return super.onCreateOptionsMenu(menu);
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up only finishes with no result, so the previous step stays open.
				finish();

				returnValue = true;
				break;
			case R.id.ac_search:
				// Hiding the bar also closes the keyboard, empties the query and clears
				// highlighting; the counter keeps its last text and visibility.
				if (areaSearch.getVisibility() == View.VISIBLE) {
					areaSearch.setVisibility(View.GONE);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(areaSearch.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					mSearchQuery.setText("");
					mAdapter.limparHighLight();
				} else {
					areaSearch.setVisibility(View.VISIBLE);
					mSearchQuery.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mSearchQuery, InputMethodManager.SHOW_IMPLICIT);
				}
				returnValue = super.onOptionsItemSelected(item);
				break;

			default:
				returnValue = super.onOptionsItemSelected(item);

		}
		return returnValue;
	}

	@Override
	public void onClick(View v) {
		int i;
		switch (v.getId()) {
			case R.id.no_connection:
				v.setVisibility(View.GONE);
				// A failed next page is asked for again, not the first one.
				if (mAdapter.getCount() == 0) requestData(); else refresh();
				break;
			case R.id.tv_step_1:
				// tell the previous step to close the wizard too
				setResult(Constants.RESULT_FINISH);
				finish();
				break;
			case R.id.tv_step_2:
				finish();
				break;

			case R.id.bt_next:
				// setNext returns the adapter index of the next match, or a negative value when
				// there is none. ListView positions include header rows, so a match at adapter
				// index 4 with the one header is scrolled to position 5.
				i = mAdapter.setNext();
				if (i >= 0) {
					mListView.smoothScrollToPositionFromTop(i + mListView.getHeaderViewsCount(), 0);
				}
				qnt.setText(getString(R.string.contator_sumula,
						mAdapter.getContadorAtual(),
						mAdapter.getTotal()));
				break;

			case R.id.bt_prev:
				i = mAdapter.setPrevious();
				if (i >= 0) {
					mListView.smoothScrollToPositionFromTop(i + mListView.getHeaderViewsCount(), 0);
				}
				qnt.setText(getString(R.string.contator_sumula,
						mAdapter.getContadorAtual(),
						mAdapter.getTotal()));

				break;
			case R.id.iv_clear_search:
				mSearchQuery.setText("");
				mAdapter.limparHighLight();
				// The counter reads zero of zero and stays visible; the search bar stays open.
				qnt.setText(getString(R.string.contator_sumula, 0, 0));

				break;

		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseObject tema = (BaseObject) parent.getItemAtPosition(position);
	}


	private void requestData(String... url) {
		AlertUtil.showProgressDialog(R.string.loading_data, this);

		// create JsonObject request
		JsonObjectRequest req;
		if (url.length == 0) {
			// Both ids are formatted with %s, so category 3 and theme 12 give "?origem=3&tema=12".
			req = new JsonObjectRequest(String.format(
					"https://www.legal-app.example/api/v2/titulo-oj/?origem=%s&tema=%s",
					getIntent().getExtras().getLong(EXTRA_CATEGORY),
					getIntent().getExtras().getLong(EXTRA_THEME)), null, this, this);
		}

		else {
			req = new JsonObjectRequest(url[0], null, this, this);
		}

		ApplicationController.getInstance().addToRequestQueue(req);
		mCarregando = true;
	}


	/**
	 * Both step labels are clickable: step 1 finishes with RESULT_FINISH so the previous step
	 * closes too, step 2 finishes plainly.
	 */
	private void updateBreadcrumb() {
		TextView label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);
		((TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2)).setBackgroundResource(R.drawable.bg_step_1);
		mBreadcrumbFixed.findViewById(R.id.tv_step_2).setOnClickListener(this);
	}


	@Override
	public void onResponse(JSONObject response) {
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
	public void onErrorResponse(VolleyError error) {
		AlertUtil.hideProgressDialog();
		mCarregando = false;
		findViewById(R.id.no_connection).setVisibility(View.VISIBLE);

	}


	@Override
	public void refresh() {
		if (mMoreURL != null && !mMoreURL.equals("null"))
			requestData(mMoreURL);
	}


	/**
	 * AsyncTask to parse titles with their items and update adapter
	 */
	private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {
		/**
		 * Flattens each result into a title entry (level 0, from "titulo") followed by one entry
		 * per element of its "oj_set" array (level 1, from "descricao"). Two titles with two and
		 * zero items give four entries: title, item, item, title. Any exception, such as a result
		 * lacking "oj_set", discards the whole page by returning null.
		 */
		@Override
		protected List<BaseObject> doInBackground(JSONObject... response) {
			List<BaseObject> listItems = null;
			try {
				JSONArray jArray = response[0].getJSONArray("results");
				int len = jArray.length();
				listItems = new ArrayList<BaseObject>();
				for (int i = 0; i < len; i++) {
					// add title item
					listItems.add(new OjsObject(jArray.getJSONObject(i), "titulo",
							0));

					JSONArray jItems = jArray.getJSONObject(i).getJSONArray("oj_set");
					int lenItems = jItems.length();
					for (int j = 0; j < lenItems; j++) {
						listItems.add(new OjsObject(jItems.getJSONObject(j), "descricao",
								1));
					}
				}
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				return null;
			}
			return listItems;
		}


		@Override
		protected void onPostExecute(List<BaseObject> result) {
			super.onPostExecute(result);

			// hide progress bar
			AlertUtil.hideProgressDialog();
			// Cleared for every completed parse, failed or not, so onResume and the retry view can
			// ask again.
			mCarregando = false;

			// verify if items were found
			if (result != null) {
				resultLista = result;
				// Appended to what the adapter already shows; the same page list is also kept in
				// resultLista and the static ApplicationController.Sumulaitems.
				mAdapter.addItems(result);
				ApplicationController.Sumulaitems = result;
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View itemView = mListView.getChildAt(i);
			SumulasAdapter.ViewHolder holder = (SumulasAdapter.ViewHolder) itemView.getTag();

			// The list's header row has no holder.
			if (holder != null && holder.name != null) {
				// For the topmost row, diferenca is how far its top moved since the last shift:
				// with previousTop 0, scrolling to top -20 gives 20 and the name moves down 20,
				// staying in view. Once the name's bottom reaches the row's height (naSecao) it
				// stops moving and leaves with the row; a zero or negative diferenca is always
				// applied.
				if (i == 0) {
					boolean naSecao = itemView.getHeight() <= holder.name.getBottom();
					int diferenca = (holder.previousTop) - itemView.getTop();
					if (!naSecao || diferenca <= 0) {
						holder.previousTop = itemView.getTop();
						holder.name.offsetTopAndBottom(diferenca);
						holder.name.invalidate();
					}
				} else if (holder.name.getTop() != 0) {
					int diferenca = (holder.name.getTop()) * (-1);
					holder.name.offsetTopAndBottom(diferenca);
					holder.previousTop = 0;
					holder.name.invalidate();
				}
			}
		}

	}

}
