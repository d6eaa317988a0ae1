/*
 * Shows one news item picked on the list screen. The item is read from the static
 * NewsPresenter.mNews, its body is fetched by id through the application's Volley queue, and
 * onResponse wraps the returned HTML in a page styled by asset stylesheets and loads it into a
 * WebView. A search box drives in-page find on that WebView: from Jelly Bean on it uses the
 * asynchronous find with a match counter, and below Jelly Bean the blocking find without one. A
 * breadcrumb leads back to the list or to MainActivity, and a network failure swaps the WebView
 * for a tap-to-retry view.
 */
package com.belrenia.mundojuridico.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.NewsPresenter;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.web.CustomWebClient;
import com.belrenia.web.SODAWebClient;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends ActionBarActivity 
	implements 	Response.Listener<JSONObject>, 
				Response.ErrorListener,
				View.OnClickListener {
	
	private WebView mWebView;
	/**
	 * Search panel shown or hidden by the action-bar search item in onOptionsItemSelected.
	 */
	private View mSearchBox;
	private EditText mEtSearch;
	/**
	 * Match counter filled by the FindListener; it stays hidden until the first find result
	 * arrives, so it never shows below Jelly Bean.
	 */
	private TextView qnt;
	private View mBreadcrumbFixed;
	
	/**
	 * Runs on every start, so an analytics event is sent each time the screen becomes visible
	 * again, not once per creation; NewsPresenter.mNews must already be set or the title lookup
	 * throws a NullPointerException.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
        gaEventBuilder.setCategory("Screen");
        gaEventBuilder.setAction("Informativo");
        gaEventBuilder.setLabel(NewsPresenter.mNews.title);
        gaEventBuilder.setValue(NewsPresenter.mNews.id);
        ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());
	}

	/**
	 * The editor listener is registered before mWebView is looked up, which works because it reads
	 * the field only when the user searches; request() runs last, after every view and listener is
	 * wired.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_news);
		
		mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
		updateBreadcrumb();
		
		mSearchBox = findViewById(R.id.view_search_box);
		
		findViewById(R.id.bt_next).setOnClickListener(this);
		findViewById(R.id.bt_prev).setOnClickListener(this);
		findViewById(R.id.iv_clear_search).setOnClickListener(this);
		
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key reruns the find on the current text and hides the
				// keyboard; returning true consumes the action, while other actions return false
				// and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mWebView.findAllAsync(mEtSearch.getText().toString());
					} else {
						mWebView.findAll(mEtSearch.getText().toString());
					}
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
		
		mWebView = (WebView) findViewById(R.id.webview);
		qnt = (TextView) findViewById(R.id.qnt);
		qnt.setVisibility(View.GONE);
		mWebView.setWebViewClient(new CustomWebClient());
		mWebView.setWebChromeClient(new SODAWebClient(this));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// FindListener exists only from Jelly Bean on; it receives the results of both
		// findAllAsync and findNext, so one listener keeps the counter current for typing and for
		// the next/previous buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.setFindListener(new WebView.FindListener() {
				@Override
				public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
					// The ordinal is zero-based, so the second of five matches arrives as 1 and is
					// shown as 2 of 5; with no matches both values are 0 instead of showing 1 of
					// 0.
					qnt.setText(getString(R.string.contator_sumula,
							numberOfMatches == 0 ? 0 : activeMatchOrdinal + 1, numberOfMatches));
					qnt.setVisibility(View.VISIBLE);
					try {
						// Keeps the find highlight visible through the hidden WebView method
						Method[] methods = WebView.class.getDeclaredMethods();
						for (Method method : methods) {
							if (method.getName().equals("setFindIsUp")) {
								method.setAccessible(true);
								method.invoke(mWebView, true);
								break;
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs a find on every keystroke; below Jelly Bean the blocking findAll is used
				// and the highlight is forced on by reflection, because there is no FindListener
				// there to do it.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					mWebView.findAll(mEtSearch.getText().toString());
					try {
						Method[] methods = WebView.class.getDeclaredMethods();
						for (Method method : methods) {
							if (method.getName().equals("setFindIsUp")) {
								method.setAccessible(true);
								method.invoke(mWebView, true);
								break;
							}
						}
					} catch (Exception e) {
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mWebView.findAllAsync(mEtSearch.getText().toString());
				}
			}

		});
		
		LinearLayout header = (LinearLayout) findViewById(R.id.news_header);
		((TextView) header.findViewById(R.id.tv_sumula_header)).setText(R.string.help_news_3_header);
		((TextView) header.findViewById(R.id.tv_sumula_text)).setText(R.string.help_news_3_text);
		
		mWebView.setBackgroundColor(Color.WHITE);
		
		request();
	}
	
	/**
	 * Step 3 gets the distinct background as the current screen; only steps 1 and 2 take clicks,
	 * handled in onClick.
	 */
	private void updateBreadcrumb() {
		TextView label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);
		
		label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);
		
		label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
		label.setBackgroundResource(R.drawable.bg_step_1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is released after the superclass teardown; the null check covers a destroy
		// before onCreate assigned it.
		if(mWebView != null) {
			mWebView.destroy();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.ac_search:
				// Toggles the panel: the item icon, the panel visibility and the keyboard are
				// switched together, and focus is requested first so the keyboard attaches to the
				// search field.
				if (mSearchBox.getVisibility() == View.VISIBLE) {
					item.setIcon(R.drawable.ic_search_up);
					mSearchBox.setVisibility(View.GONE);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					item.setIcon(R.drawable.ic_search_down);
					mSearchBox.setVisibility(View.VISIBLE);
					mEtSearch.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.showSoftInput(mEtSearch, InputMethodManager.SHOW_IMPLICIT);
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Retry after a network failure: the offline view hides itself, the WebView comes back
			// and the content is requested again.
			case R.id.no_connection:
				v.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				request();
				break;
			case R.id.bt_next:
				// true searches forward and false backward; the counter updates through the
				// FindListener.
				mWebView.findNext(true);
				break;
			case R.id.bt_prev:
				mWebView.findNext(false);
				break;
			case R.id.iv_clear_search:
				// Clearing the text also fires afterTextChanged, which runs a find on the empty
				// text; the counter is then reset to 0 of 0 by hand.
				mEtSearch.setText("");
				mWebView.clearMatches();
				qnt.setText(getString(R.string.contator_sumula,0,0));
				break;
			case R.id.tv_step_1:
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("FRAGMENT", "INFORMATIVOS");
				// Back to the MainActivity below, which still shows the sources, closing the list and this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			// Step 2 is the list this screen was opened from, so finishing returns to it.
			case R.id.tv_step_2:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Shows a progress dialog that onResponse or onErrorResponse closes, and requests the item by
	 * the id in NewsPresenter.mNews; this activity receives both the success and the error
	 * callback.
	 */
	public void request() {
		AlertUtil.showProgressDialog(R.string.loading_data, this);
		JsonObjectRequest req = new JsonObjectRequest("https://www.newsapp.example/api/v2/informativo/"
				+ NewsPresenter.mNews.id + "/", null, this, this);
		
		ApplicationController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onResponse(JSONObject json) {
		try {
			// Fixed 500px widths in the body become 90% so wide blocks fit the screen.
			String html = json.getString("conteudo").replaceAll("width:500px", "width:90%");
			mWebView.loadDataWithBaseURL(null, "<html><head> <meta charset=\"UTF-8\"> <link rel=\"stylesheet\" href=\"file:///android_asset/css/reset.css\"> <link rel=\"stylesheet\" href=\"file:///android_asset/css/style.css\"> <style type=\"text/css\"> .content { " 
									+ "font-family:" + "\"file:///android_asset/fonts/OpenSans-Regular.ttf\""
									+ ";" 
									+ " font-size: 0.90em; width: 100%; height: 100%; } </style> </head> <body> <div id=\"content\" class=\"content\"><p style=\"overflow:auto\">"
									+ html + "</p></div></body> </html>", "text/html", "UTF-8", null);
		} catch (JSONException e1) {
		} finally{
			// The dialog closes even when the JSON has no "conteudo" key and nothing is loaded.
			AlertUtil.hideProgressDialog();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AlertUtil.hideProgressDialog();
		// Only network errors switch to the retry view, and only while the activity is not
		// finishing; other errors just close the dialog and leave the screen blank.
		if (!isFinishing() && error instanceof NetworkError) {
			mWebView.setVisibility(View.GONE);
			findViewById(R.id.no_connection).setOnClickListener(this);
			findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
		}
	}

		
}
