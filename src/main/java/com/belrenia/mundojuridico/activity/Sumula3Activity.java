/*
 * Third wizard step: loads the titles for the category and theme ids passed by step two, page by
 * page, and lists each title followed by its entries. ParseTask flattens every title and its
 * "sumula_set" array into one list of SumulaObjects marked 0 for a title row and 1 for an entry
 * row, which is appended to the SumulasAdapter and also kept in resultLista and
 * ApplicationController.Sumulaitems. A search bar toggled from the menu passes the typed text to
 * the adapter, and the previous and next buttons move between matches, scroll to them and refresh
 * a match counter. While the list scrolls, onScroll keeps the name view of the topmost row in
 * place until that row has gone past it. The breadcrumb returns to step two by finishing, or to
 * step one by answering RESULT_FINISH first.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.belrenia.mundojuridico.model.SumulaObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sumula3Activity extends ActionBarActivity implements Response.Listener<JSONObject>, Response.ErrorListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ILoadMoreListener {
	public static final int REQ_SUM_3 = 100;

	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TITLE = "extra_title";
	/**
	 * Long category id set by step two; together with EXTRA_THEME it builds the first page URL in
	 * requestData.
	 */
	public static final String EXTRA_CATEGORY = "extra_category";
	public static final String EXTRA_THEME = "extra_theme";

	public ListView mListView;
	private View mBreadcrumbFixed;
	private SumulasAdapter mAdapter;
	/**
	 * Next page URL from the last response; refresh treats null or the text "null" as no further
	 * page.
	 */
	private String mMoreURL;
	/** A request is on its way (its answer not yet parsed or failed). */
	private boolean mCarregando;

	private MenuItem menuItemSearch;
	private LinearLayout areaSearch;
	private EditText mSearchQuery;
	private ImageView imgClearSearch;
	/**
	 * Holds only the most recently parsed page, replaced on each response rather than accumulated.
	 */
	private List<BaseObject> resultLista;
	/**
	 * Match counter filled from contator_sumula with the adapter's current match and total; hidden
	 * until a search runs.
	 */
	private TextView qnt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This step reuses step two's layout, so that layout must also contain the search bar, the
		// counter, the navigation buttons, the retry view and the third breadcrumb step.
		setContentView(R.layout.activity_sumula_2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_sumula);

		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.view_sumula_wizard_3, null, false);
		((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_sumula_3_header);
		((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_sumula_3_text);
		// Previous and next match buttons, taken from the shared layout.
		ImageButton btPrev = (ImageButton) findViewById(R.id.bt_prev);
		ImageButton btNext = (ImageButton) findViewById(R.id.bt_next);
		btPrev.setOnClickListener(this);
		btNext.setOnClickListener(this);
		findViewById(R.id.iv_clear_search).setOnClickListener(this);

		mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
		updateBreadcrumb();
		areaSearch = (LinearLayout) findViewById(R.id.areaSearch);
		mListView = (ListView) findViewById(R.id.list_view);

		// The search bar starts hidden; the search menu action shows and hides it.
		areaSearch.setVisibility(View.GONE);
		// Header added before setAdapter, as in step two, so adapter positions are one less than
		// list positions.
		mListView.addHeaderView(header);
		mListView.setOnItemClickListener(this);
		// Scrolling drives the pinned row names handled in onScroll.
		mListView.setOnScrollListener(this);
		findViewById(R.id.no_connection).setOnClickListener(this);

		if (mAdapter == null)
			mAdapter = new SumulasAdapter(getLayoutInflater(), this, this);

		mListView.setAdapter(mAdapter);

		imgClearSearch = (ImageView) findViewById(R.id.iv_clear_search);
		mSearchQuery = (EditText) findViewById(R.id.et_search);
		qnt = (TextView) findViewById(R.id.qnt);
		qnt.setVisibility(View.GONE);


		imgClearSearch.setOnClickListener(this);

		// Each edit reruns the search, including the setText("") calls made when closing the bar
		// or clearing the query.
		mSearchQuery.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				mAdapter.setSearch(mSearchQuery.getText().toString());
				mAdapter.notifyDataSetChanged();
				// From the first edit on, the counter is shown and kept in step with the adapter.
				qnt.setText(getString(R.string.contator_sumula, mAdapter.getContadorAtual(), mAdapter.getTotal()));
				qnt.setVisibility(View.VISIBLE);

			}
		});
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Other editor actions return false, so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					mAdapter.setSearch(v.getText().toString());
					mAdapter.notifyDataSetChanged();

					qnt.setText(getString(R.string.contator_sumula, mAdapter.getContadorAtual(), mAdapter.getTotal()));
					qnt.setVisibility(View.VISIBLE);

					Log.e("<<<Busca>>>", v.getText().toString());

					InputMethodManager inputManager =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// After a search submitted from the keyboard, the keyboard is hidden.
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

		// Same guard as step two: load only when nothing is shown and no request is on its way.
		if (mAdapter.getCount() == 0 && !mCarregando)
			requestData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search, menu);
		menuItemSearch = menu.findItem(R.id.ac_search);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case R.id.ac_search:

				// Closing hides the keyboard, empties the query (which through the watcher reruns
				// the search with empty text) and clears highlights; opening focuses the field and
				// asks for the keyboard. The icon swaps to match the bar's new state.
				if(areaSearch.getVisibility() == View.VISIBLE) {
					areaSearch.setVisibility(View.GONE);
					item.setIcon(R.drawable.ic_search_up);
					InputMethodManager inputManager =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(areaSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mSearchQuery.setText("");
					mAdapter.limparHighLight();

				} else {
					item.setIcon(R.drawable.ic_search_down);
					areaSearch.setVisibility(View.VISIBLE);
					mSearchQuery.requestFocus();

					InputMethodManager inputManager =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mSearchQuery, InputMethodManager.SHOW_IMPLICIT);
				}

				ret = true;
				break;

			case android.R.id.home:
				// Up here just closes this screen, which returns to step two.
				finish();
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

		//Métodos de navegação entre os itens da sumula
		int pos = -1;
		int id = v.getId();
		switch (id) {
			case R.id.bt_next:
				// setNext and setPrevious return the adapter position of the match to show (the
				// list's header row comes before it), or a negative value when there is none. The
				// counter is refreshed either way.
				pos = mAdapter.setNext();
				if (pos >= 0) {
					// Example: a match at adapter position 5 with one header row scrolls list
					// position 6 to the top edge.
					mListView.smoothScrollToPositionFromTop(pos + mListView.getHeaderViewsCount(), 0);
				}
				qnt.setText(getString(R.string.contator_sumula, mAdapter.getContadorAtual(), mAdapter.getTotal()));
				break;

			case R.id.bt_prev:
				pos = mAdapter.setPrevious();
				if (pos >= 0) {
					mListView.smoothScrollToPositionFromTop(pos + mListView.getHeaderViewsCount(), 0);
				}
				qnt.setText(getString(R.string.contator_sumula, mAdapter.getContadorAtual(), mAdapter.getTotal()));
				break;

			case R.id.iv_clear_search:
				// Emptying the field fires the watcher first, which shows the counter from the
				// adapter; the text set two lines later then resets it to zero of zero.
				mSearchQuery.setText("");
				mAdapter.limparHighLight();
				qnt.setText(getString(R.string.contator_sumula, 0, 0));

				break;
			case R.id.no_connection:
				v.setVisibility(View.GONE);
				// A failed next page is asked for again, not the first one.
				if (mAdapter.getCount() == 0) requestData(); else refresh();
				break;
			case R.id.tv_step_1:
				// 110 tells the previous step to close as well
				setResult(Constants.RESULT_FINISH);
				finish();
				break;
			// Goes back to step two without a result, so step two stays open.
			case R.id.tv_step_2:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		BaseObject tema = (BaseObject) adapter.getItemAtPosition(position);
	}

	// =================== REQUISICOES (GET)
	private void requestData(String... params) {
		// The dialog is hidden by ParseTask.onPostExecute or onErrorResponse; this screen has no
		// onPause that hides it.
		AlertUtil.showProgressDialog(R.string.loading_data, this);

		JsonObjectRequest request;
		// No argument builds the first page from EXTRA_CATEGORY and EXTRA_THEME; one argument is
		// the next page URL given by refresh.
		if (params.length == 0) {
			request = new JsonObjectRequest(String.format("https://www.lawapp.example/api/v2/titulosumula/?origem=%s&tema=%s",
					getIntent().getExtras().getLong(EXTRA_CATEGORY), getIntent().getExtras().getLong(EXTRA_THEME)),
					null, this, this);
		} else {
			request = new JsonObjectRequest(params[0], null, this, this);
		}

		ApplicationController.getInstance().addToRequestQueue(request);
		// Set after queueing; cleared by ParseTask.onPostExecute and onErrorResponse.
		mCarregando = true;
	}

	/**
	 * Steps one and two are drawn as done and get click listeners to go back; step three is drawn
	 * as the current step.
	 */
	private void updateBreadcrumb() {
		TextView step1 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
		step1.setBackgroundResource(R.drawable.step1);
		step1.setOnClickListener(this);

		TextView step2 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
		step2.setBackgroundResource(R.drawable.step1);
		step2.setOnClickListener(this);

		TextView step3 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
		step3.setBackgroundResource(R.drawable.bg_step_1);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if (response.has("next"))
				mMoreURL = response.getString("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Parsing moves off the main thread; mMoreURL has already been set on the main thread.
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
	 * Parse JSON response in background.
	 */
	private class ParseTask extends AsyncTask<JSONObject, Void, List<BaseObject>> {
		@Override
		protected List<BaseObject> doInBackground(JSONObject... params) {
			List<BaseObject> lista = null;
			try {
				JSONObject json = params[0];
				JSONArray result = json.getJSONArray("results");

				int lenRepositorio = result.length();
				lista = new ArrayList<BaseObject>();

				// Example: two titles, the first with three entries in "sumula_set" and the second
				// with none, give five rows: title, entry, entry, entry, title. A title lacking
				// "sumula_set" throws, and the whole page becomes null.
				for (int i = 0; i < lenRepositorio; i++) {
					// type 0: title row, type 1: description row
					lista.add(new SumulaObject(result.getJSONObject(i), "titulo", 0));

					JSONArray descricao = result.getJSONObject(i).getJSONArray("sumula_set");
					int totalDescricao = descricao.length();
					for (int x = 0; x < totalDescricao; x++) {
						lista.add(new SumulaObject(descricao.getJSONObject(x), "descricao", 1));
					}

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
			// Unlike step two, no isFinishing check is made before touching the dialog and the
			// adapter.
			AlertUtil.hideProgressDialog();
			mCarregando = false;

			if (result != null) {
				resultLista = result;
				mAdapter.addItems(result);
				// The same list object is also stored in the application-wide static field,
				// replaced by each page.
				ApplicationController.Sumulaitems = result;
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback over the visible child views; child index 0 is the topmost
		// visible row.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View convertView = mListView.getChildAt(i);
			SumulasAdapter.ViewHolder holder = (SumulasAdapter.ViewHolder) convertView.getTag();
			// The list's header row has no holder.
			if (holder != null && holder.name != null) {
				if (i == 0) {
					// canOffset is true once the name's bottom reaches the row's height. Example
					// with previousTop 0: the row's top moves to -10, so offset is 0 - (-10) = 10,
					// and while the name still fits it is moved down 10 and stays put on screen.
					// Once it reaches the row's bottom it scrolls away with the row, and scrolling
					// back gives an offset of 0 or less, which moves it up again.
					boolean canOffset = convertView.getHeight() <= holder.name.getBottom();
					int offset = holder.previousTop - convertView.getTop();
					if (!canOffset || offset <= 0) {
						holder.previousTop = convertView.getTop();
						holder.name.offsetTopAndBottom(offset);
						holder.name.invalidate();
					}
				} else if (holder.name.getTop() != 0) {
					// Rows below the top get any leftover shift undone, moving the name back to
					// top 0 and resetting previousTop, since the list reuses row views as they
					// move.
					int offset = holder.name.getTop() * -1;
					holder.name.offsetTopAndBottom(offset);
					holder.previousTop = 0;
					holder.name.invalidate();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}
}
