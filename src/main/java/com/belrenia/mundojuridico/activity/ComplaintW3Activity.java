/*
 * Last wizard step: shows the point and the chosen question, takes a free-text answer and posts it
 * to the API on behalf of the Facebook user. If no usable Facebook session exists,
 * FacebookActivity is opened with code 1500. On RESULT_OK the user is registered by POST, and the
 * returned token and id are stored in Constants and the default SharedPreferences on a background
 * thread before the answer is posted. Both POSTs share onResponse, which tells them apart by a
 * "token" key. A successful answer opens ComplaintSuccessActivity with code 100, and finish codes
 * from it are passed back to the previous step.
 */
package com.belrenia.mundojuridico.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.TokenJsonObjectRequest;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.imageview.CircularImageView;
import com.belrenia.view.scrollview.SODAScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One pair of Volley callbacks serves both the registration and the answer request.
 */
public class ComplaintW3Activity extends ActionBarActivity implements View.OnClickListener, Response.Listener<JSONObject>,
		Response.ErrorListener {

	/**
	 * Question text, only displayed; EXTRA_QUESTION_ID is sent as "questao" and defaults to 0 when
	 * absent.
	 */
	public static final String EXTRA_QUESTION = "extra_question";
	public static final String EXTRA_QUESTION_ID = "extra_question_id";

	private SODAScrollView.ScrollViewListener mScrollListener;
	private SODAScrollView mScrollView;

	private View mBreadcrumb;
	private View mBreadcrumbFixed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_w3);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_complaint);

		// image
		CircularImageView image = (CircularImageView) findViewById(R.id.iv_thumb);
		image.setDefaultImageResId(R.drawable.default_points);
		image.setErrorImageResId(R.drawable.default_points);
		image.setImageUrl(PointsPresenter.mPoint.image, VolleyHelper.getImageLoader());

		// name
		TextView name = (TextView) findViewById(R.id.tv_point_name);
		name.setText(PointsPresenter.mPoint.name);

		// distance
		TextView distance = (TextView) findViewById(R.id.tv_point_distance);
		distance.setText(PointsPresenter.mPoint.distance);

		// rating
		RatingBar pointRating = (RatingBar) findViewById(R.id.rb_point_rating);
		pointRating.setProgress(PointsPresenter.mPoint.rating);

		// question
		String q = getIntent().getExtras().getString(EXTRA_QUESTION);
		TextView question = (TextView) findViewById(R.id.tv_question);
		question.setText(q);

		// help
		((TextView) findViewById(R.id.tv_help_title)).setText(R.string.help_wizard_4_header);
		((TextView) findViewById(R.id.tv_help_text)).setText(R.string.help_wizard_4_text);

		// breadcrumb
		mBreadcrumb = findViewById(R.id.breadcrumb);
		mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);
		updateBreadcrumb();

		// scroll view
		mScrollView = (SODAScrollView) findViewById(R.id.scroll_view);
		mScrollListener = new SODAScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(SODAScrollView scrollView, int x, int y, int oldx, int oldy) {
				// dependendo da altura, mostra o breadcrumb fixo
				if(y > mBreadcrumb.getTop())
					mBreadcrumbFixed.setVisibility(View.VISIBLE);
				else
					mBreadcrumbFixed.setVisibility(View.GONE);
			}

		};
		mScrollView.setScrollViewListener(mScrollListener);

		findViewById(R.id.bt_facebook).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 100 is the code used for ComplaintSuccessActivity, 1500 the code used for
		// FacebookActivity in onClick.
		if (requestCode == 100) {
			if (resultCode == Constants.RESULT_FINISH || resultCode == Constants.RESULT_FINISH_ALL) {
				setResult(resultCode);
				finish();
			}
		} else if (requestCode == 1500) { // login result
			// Any other login result leaves the user on the form with nothing sent.
			if (resultCode == Activity.RESULT_OK) {
				register();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_facebook:
			// A session in any of these three states is taken as logged in; a null session or any
			// other state goes through the login screen first.
			if (Session.getActiveSession() != null &&
					(Session.getActiveSession().getState().equals(SessionState.CREATED_TOKEN_LOADED) ||
							Session.getActiveSession().getState().equals(SessionState.OPENED) ||
							Session.getActiveSession().getState().equals(SessionState.OPENED_TOKEN_UPDATED)))
				request();
			else
				startActivityForResult(new Intent(this, FacebookActivity.class), 1500);
			break;
		case R.id.tv_step_1:
			// RESULT_FINISH makes ComplaintW2Activity close as well, landing on step 1; tv_step_2
			// only closes this screen, back to the question list.
			setResult(Constants.RESULT_FINISH); // falls through to finish
		case R.id.tv_step_2:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Step 1 and step 2 labels in both breadcrumb copies get click listeners so onClick can step
	 * back; step 3 gets only a background.
	 */
	private void updateBreadcrumb() {
		TextView label = (TextView) mBreadcrumb.findViewById(R.id.tv_step_1);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);

		// Fixed
		label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);

		label = (TextView) mBreadcrumb.findViewById(R.id.tv_step_2);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);

		// Fixed
		label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
		label.setBackgroundResource(R.drawable.step1);
		label.setOnClickListener(this);

		label = (TextView) mBreadcrumb.findViewById(R.id.tv_step_3);
		label.setBackgroundResource(R.drawable.bg_step_1);

		// Fixed
		label = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
		label.setBackgroundResource(R.drawable.bg_step_1);
	}

	/**
	 * Uses a plain JsonObjectRequest, unlike request(), which uses TokenJsonObjectRequest; the
	 * Facebook id is sent as both facebook_id and username.
	 */
	public void register() {

		AlertUtil.showProgressDialog(R.string.loading_data, this);

		Map<String, String> params = new HashMap<String, String>();
		// All values come from static fields in Constants that are set outside this class.
		params.put("facebook_access_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
		params.put("facebook_id", Constants.FACEBOOK_USER_ID);
		params.put("username", Constants.FACEBOOK_USER_ID);
		params.put("nome", Constants.FACEBOOK_USER_NAME);
		params.put("email", Constants.FACEBOOK_USER_EMAIL);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
        		"https://www.legal-app.example/api/v2/registro/", new JSONObject(params), this, this);
        ApplicationController.getInstance().addToRequestQueue(req);
	} 

	public void request() {

		AlertUtil.showProgressDialog(R.string.loading_data, this);
		
		int questionID = getIntent().getIntExtra(EXTRA_QUESTION_ID, 0);
		EditText comment = (EditText) findViewById(R.id.et_comment);

		Map<String, String> params = new HashMap<String, String>();
		params.put("questao", String.valueOf(questionID));
		params.put("facebook_id", Constants.FACEBOOK_USER_ID);
		params.put("facebook_nome", Constants.FACEBOOK_USER_NAME);
		params.put("email", Constants.FACEBOOK_USER_EMAIL);
		params.put("ponto", String.valueOf(PointsPresenter.mPoint.id));
		// The answer is trimmed and sent as it is, even when empty.
		params.put("resposta", comment.getText().toString().trim());

		TokenJsonObjectRequest req = new TokenJsonObjectRequest(Request.Method.POST,
				"https://www.legal-app.example/api/v2/resposta/", new JSONObject(params), this, this);

		ApplicationController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only hides the dialog and logs the response body; any exception while reading it,
		// including the case where no response was received, is swallowed.
		AlertUtil.hideProgressDialog();

		try {
			String responseBody = new String(error.networkResponse.data, "utf-8");
			Log.e("JusticaNaLinha", responseBody);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResponse(JSONObject json) {
		// A response without "token" is taken as the answer having been accepted.
		if (json.has("token")) { // registration response
			new UpdateSharedPreferencesTask().execute(json);
		} else {
			AlertUtil.hideProgressDialog();
			// Code 100 makes onActivityResult pass RESULT_FINISH and RESULT_FINISH_ALL on to the
			// previous screen.
			startActivityForResult(new Intent(this, ComplaintSuccessActivity.class), 100);
		}
	}

	private class UpdateSharedPreferencesTask extends AsyncTask<JSONObject, Void, Void> {

		@Override
		protected Void doInBackground(JSONObject... params) {
			try {
				// TOKEN is assigned before the user id is read, so a missing "user" object leaves
				// TOKEN updated but nothing written to preferences.
				Constants.TOKEN = params[0].getString("token");
				Constants.USER_ID = params[0].getJSONObject("user").getString("id");

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ComplaintW3Activity.this).edit();
				editor.putString("pref_facebook_id", Constants.FACEBOOK_USER_ID);
				editor.putString("pref_facebook_name", Constants.FACEBOOK_USER_NAME);
				editor.putString("pref_facebook_email", Constants.FACEBOOK_USER_EMAIL);
				editor.putString("pref_token", Constants.TOKEN);
				editor.putString("pref_user_id", Constants.USER_ID);
				// commit() writes synchronously, which is acceptable here because this runs in the
				// background.
				editor.commit();
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AlertUtil.hideProgressDialog();
			// Runs even if the preferences update failed; request() shows its own progress dialog
			// again.
			request(); // send the answer now that the user is registered
		}

	}

}
