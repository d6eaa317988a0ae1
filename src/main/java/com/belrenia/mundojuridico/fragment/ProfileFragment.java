/*
 * Signs the user in with Facebook, links that identity to the backend account and lists the user's
 * own comments, which the user can delete. Facebook session changes reach onSessionStateChange
 * through uiHelper; an open session with no known user fetches the Graph profile, then login()
 * posts it, and a login failure body holding "non_field_errors" falls through to register(). A
 * reply carrying "token" goes to UpdateSharedPreferencesTask, which stores the credentials and
 * then calls request() for the comment list, parsed by ParseTask. Signed-in state is shared
 * through static fields on Constants, mirrored into default SharedPreferences. All backend calls
 * report to the same onResponse and onErrorResponse.
 */
package com.belrenia.mundojuridico.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.Comments2Adapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.Comment;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.TokenJsonObjectRequest;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.view.alert.AlertUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends SODAFragment
		implements
			Comments2Adapter.OnCloseClickListener,
			AdapterView.OnItemClickListener,
			Response.Listener<JSONObject>,
			Response.ErrorListener,
			ILoadMoreListener {

	/**
	 * Read permissions handed to the login button, so the Graph request in makeMeRequest can ask
	 * for the email field.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email",
			"public_profile");

	/**
	 * Next-page URL rebuilt in onResponse from the "next" field and used once by refresh().
	 */
	private String mMoreURL;

	/**
	 * Kept from the close click so the ParseError branch of onErrorResponse knows which row to
	 * drop after a DELETE.
	 */
	private Comment deletedComment;
	// "login" or "registro" while that request is pending; null once the user is signed in.
	private String mAssociacao;
	private Comments2Adapter mAdapter;
	private ListView mListView;

	private TextView mName;
	private NetworkImageView mThumb;

	/**
	 * Each lifecycle callback below is forwarded here so the Facebook session keeps its state and
	 * reports changes to callback.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback field is set when the fragment is constructed, so it is already non-null
		// when passed here.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_profile, container,
				false);

		mListView = (ListView) view.findViewById(R.id.list_view);

		// The header is inflated against the list for layout params but not attached, and it is
		// added before setAdapter, an order older ListView versions require.
		View header = inflater.inflate(R.layout.view_profile, mListView, false);
		mThumb = (NetworkImageView) header.findViewById(R.id.iv_thumb);
		mThumb.setDefaultImageResId(R.drawable.default_profile_high);
		mThumb.setErrorImageResId(R.drawable.default_profile_high);
		mName = (TextView) header.findViewById(R.id.tv_profile_name);
		LoginButton authButton = (LoginButton) header
				.findViewById(R.id.bt_login);
		authButton.setReadPermissions(PERMISSIONS);

		// A user restored into Constants from an earlier sign-in is shown at once, before any
		// backend answer.
		if (Constants.FACEBOOK_USER_ID != null) {
			mName.setText(Constants.FACEBOOK_USER_NAME);
			mThumb.setImageUrl("https://graph.facebook.com/"
					+ Constants.FACEBOOK_USER_ID + "/picture?type=normal",
					VolleyHelper.getImageLoader());
		}

		// The adapter outlives view recreation, so rows already loaded reappear when the view is
		// rebuilt.
		if (mAdapter == null) {
			mAdapter = new Comments2Adapter(this, this, inflater, this);
		}

		// Guests get the no-data footer instead of a list.
		if (Constants.FACEBOOK_USER_ID == null) {
			adicionarFooter();
		}

		mListView.addHeaderView(header);
		mListView.setAdapter(mAdapter);

		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem search = menu.findItem(R.id.ac_search);
		search.setVisible(false);

	}

	View footer;

	/**
	 * Called from network and parse callbacks too, so it does nothing once the fragment is
	 * detached; the footer count check keeps a second footer from being stacked.
	 */
	private void adicionarFooter() {
		if (isAdded()) {
			footer = getActivity().getLayoutInflater().inflate(
					R.layout.view_no_data_perfil, null, false);
			if (mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(footer);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MainController.showContent();
		// Each resume reloads the first page of comments for a signed-in user.
		if (Constants.FACEBOOK_USER_ID != null)
			request();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Routes every session state change into onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onClick(Comment comment) {
		// The confirm listener reads the stored comment, so the URL deleted is that of the latest
		// row clicked.
		deletedComment = comment;
		DeleteDialogFragment mDialog = new DeleteDialogFragment();
		mDialog.show(getFragmentManager(), "JusticaNaLinha");
		mDialog.mListener = new DeleteDialogFragment.OnDeleteListener() {
			@Override
			public void onClick() {
				delete(deletedComment.commentUrl);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes the active session and clears its token; with no active session, one is created and
	 * made active just so its cached token can be cleared.
	 */
	private void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	private void onSessionStateChange(final Session session,
			SessionState state, Exception exception) {
		// An opened session fetches the profile only while no user id is known, so a restored
		// sign-in is not sent to the backend again.
		if (session != null && session.isOpened()) {
			if (Constants.FACEBOOK_USER_ID == null) {
				makeMeRequest(session);
			}
		} else if (state.isClosed()) {
			// A closed session resets the header and list and clears every credential field; the
			// task, run with no argument, then writes those nulls into preferences.
			mName.setText(R.string.guest);
			mThumb.setImageUrl(null, VolleyHelper.getImageLoader());
			mAdapter.clear();
			Constants.FACEBOOK_USER_ID = null;
			Constants.FACEBOOK_USER_NAME = null;
			Constants.FACEBOOK_USER_EMAIL = null;
			Constants.FACEBOOK_USER_ACCESS_TOKEN = null;
			Constants.TOKEN = null;
			Constants.USER_ID = null;
			new UpdateSharedPreferencesTask().execute();
		}
	}

	/**
	 * Asks the Graph API for id, name and email, then hands the result to login().
	 */
	private void makeMeRequest(final Session session) {
		AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user,
							com.facebook.Response response) {

						// A reply for a session no longer active is ignored, so a stale callback
						// cannot overwrite the current user.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								Constants.FACEBOOK_USER_NAME = user.getName();
								Constants.FACEBOOK_USER_ID = user.getId();

								Constants.FACEBOOK_USER_ACCESS_TOKEN = session
										.getAccessToken();

								// Email may be absent from the Graph answer; FACEBOOK_USER_EMAIL
								// then keeps its earlier value.
								if (user.asMap().get("email") != null)
									Constants.FACEBOOK_USER_EMAIL = user.asMap()
											.get("email").toString();
								login();
							}
						}
						// On a Graph error the active session is reopened with the login UI
						// allowed.
						if (response.getError() != null) {
							Session.openActiveSession(getActivity(), true,
									callback);
						}
					}
				});
		request.setParameters(parameters);
		request.executeAsync();

	}

	/**
	 * Posts the Facebook identity and access token to the login endpoint; the "login" marker lets
	 * onErrorResponse choose between registering and failing.
	 */
	public void login() {
		if (isAdded()) {
			AlertUtil
					.showProgressDialog(R.string.loading_data, getActivity());
			Map<String, String> params = new HashMap<String, String>();
			params.put("facebook_id", Constants.FACEBOOK_USER_ID);
			params.put("username", Constants.FACEBOOK_USER_NAME);
			params.put("nome", Constants.FACEBOOK_USER_NAME);
			params.put("email", Constants.FACEBOOK_USER_EMAIL);

			Log.d("param", params.toString());

			params.put("facebook_access_token",
					Constants.FACEBOOK_USER_ACCESS_TOKEN);

			mAssociacao = "login";
			JsonObjectRequest req = new JsonObjectRequest(Method.POST,
					"https://www.app-backend.example/api/v2/login/",
					new JSONObject(params), this, this);

			ApplicationController.getInstance().addToRequestQueue(req);
		}
	}

	/**
	 * Same fields as login(), sent to the registration endpoint; a success also answers with
	 * "token".
	 */
	public void register() {
		AlertUtil.showProgressDialog(R.string.loading_data, getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("facebook_access_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
		params.put("facebook_id", Constants.FACEBOOK_USER_ID);
		params.put("username", Constants.FACEBOOK_USER_NAME);
		params.put("nome", Constants.FACEBOOK_USER_NAME);
		params.put("email", Constants.FACEBOOK_USER_EMAIL);

		mAssociacao = "registro";
		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				"https://www.app-backend.example/api/v2/registro/",
				new JSONObject(params), this, this);
		ApplicationController.getInstance().addToRequestQueue(req);
	}

	/**
	 * With no argument it builds the first page for Constants.USER_ID, so USER_ID "42" gives
	 * .../me/avaliacoes/?user=42; otherwise only urls[0] is fetched and any further URLs are
	 * ignored.
	 */
	public void request(String... urls) {
		if (isAdded()) {
			AlertUtil
					.showProgressDialog(R.string.loading_data, getActivity());
			JsonObjectRequest req;
			if (urls.length == 0)
				req = new JsonObjectRequest(
						String.format("https://www.app-backend.example/api/v2/me/avaliacoes/?user=%s",
								Constants.USER_ID),
						null, this, this);
			else
				req = new JsonObjectRequest(urls[0], null, this, this);

			ApplicationController.getInstance().addToRequestQueue(req);
		}
	}

	/**
	 * The reply reaches the shared handlers; an empty body reaches onErrorResponse as a
	 * ParseError.
	 */
	public void delete(String url) {
		AlertUtil
				.showProgressDialog(R.string.loading_data, getActivity());

		TokenJsonObjectRequest req = new TokenJsonObjectRequest(Method.DELETE,
				url, null, this, this);
		ApplicationController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		AlertUtil.hideProgressDialog();
		// An empty reply (a DELETE answers 204) fails to parse: a successful comment removal. No
		// answer at all (timeout, no connection) removes nothing.
		if (error instanceof ParseError) {
			AlertUtil.hideProgressDialog();
			mAdapter.removeItem(deletedComment);
			if (isAdded()) {
				Toast.makeText(getActivity(),
						"Comentário removido com sucesso.", Toast.LENGTH_LONG)
						.show();
				request();

			}
		} else if (error.networkResponse != null) {
			// Any reply with an HTTP body lands here, whether from login, registration, listing or
			// delete. A login body holding "non_field_errors" triggers register(). Any other login or
			// registration body logs out of Facebook and shows the failure dialog.
			adicionarFooter();
			if (isAdded()) {
				try {
					String resBody = new String(error.networkResponse.data,
							"utf-8");

					JSONObject data = new JSONObject(resBody);
					if (data.has("non_field_errors") && "login".equals(mAssociacao))
						register();
					else if (mAssociacao != null) {
						callFacebookLogout(getActivity());
						new AlertDialog.Builder(getActivity())
								.setTitle("Erro!")
								.setMessage(
										"Falha em associar conta do facebook. Por favor tente novamente")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										}).show();
					}

					// The raw body is logged whichever branch ran.
					Log.e("JusticaNaLinha", resBody);
				} catch (UnsupportedEncodingException e) {
					Log.e("JusticaNaLinha", e.getMessage());
				} catch (JSONException e) {
					Log.e("JusticaNaLinha", e.getMessage());
				}
			}
		}

	}

	@Override
	public void onResponse(JSONObject json) {
		if (json.has("next") && !json.isNull("next")) {

			try {
				// Every "?" in "next" is removed and the rest appended after "&": a "next" of
				// "?page=2" with USER_ID "42" yields .../?user=42&page=2.
				mMoreURL = String.format("https://www.app-backend.example/api/v2/me/avaliacoes/?user=%s",
						Constants.USER_ID)
						+ '&'
						+ json.getString("next").replace("?", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A token means sign-in succeeded: the marker is cleared so later errors no longer trigger
		// the Facebook failure path, and the task stores credentials and then loads the list.
		if (json.has("token")) {
			mAssociacao = null;
			new UpdateSharedPreferencesTask().execute(json);
			mName.setText(Constants.FACEBOOK_USER_NAME);
			mThumb.setImageUrl("https://graph.facebook.com/"
					+ Constants.FACEBOOK_USER_ID + "/picture?type=normal",
					VolleyHelper.getImageLoader());
		} else
			new ParseTask().execute(json);

	}

	/**
	 * Turns one page of "results" into Comment objects off the main thread; any exception, such as
	 * a missing "results" array, yields null.
	 */
	private class ParseTask
			extends
				AsyncTask<JSONObject, Void, List<Comment>> {

		/**
		 * A fresh map for each answer, handed over whole, so each page's grouping replaces what
		 * the adapter showed.
		 */
		LinkedHashMap<String, List<Comment>> mItems = new LinkedHashMap<String, List<Comment>>();

		@Override
		protected List<Comment> doInBackground(JSONObject... params) {
			List<Comment> list = null;
			try {
				JSONObject json = params[0];
				JSONArray jComments = json.getJSONArray("results");
				int len = jComments.length();
				list = new ArrayList<Comment>();
				for (int i = 0; i < len; i++) {
					list.add(new Comment(jComments.getJSONObject(i)));
				}

			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);
				list = null;
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);

			if (isAdded()) {
				AlertUtil.hideProgressDialog();
				if (result != null && result.size() > 0) {
					// Reverse of Comment's natural order, applied before grouping, so comments
					// keep that order inside each group.
					Collections.sort(result, Collections.reverseOrder());

					for (Comment comment : result) {
						// Comments are grouped by the point or lawyer they refer to; any other
						// type falls under the null key, which LinkedHashMap accepts, and groups
						// keep the order of their first comment.
						String key = null;
						if (comment.tipoComentario.equals("ponto")) { // Ponto
							key = comment.ponto_url;
						} else if (comment.tipoComentario.equals("advogado")) { // Advogado
							key = comment.advogado_url;
						}
						List<Comment> comments = mItems.get(key);
						if (comments != null) {
							comments.add(comment);
						} else {
							comments = new ArrayList<Comment>();
							comments.add(comment);
							mItems.put(key, comments);
						}
					}

					mAdapter.setmItems(mItems);

					// Once rows exist the no-data footer is removed.
					if (footer != null) {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footer);
						}
					}

					if (result.size() > 0) {
						mListView.setDivider(getResources().getDrawable(
								R.drawable.divider));
						mListView.setDividerHeight(3);
					}

				} else {
					// An empty or failed page clears the list, hides dividers and shows the footer
					// again.
					mAdapter.clear();
					mListView.setHeaderDividersEnabled(false);
					mListView.setDivider(getResources().getDrawable(
							android.R.color.transparent));
					adicionarFooter();
				}
			}
		}

	}

	/**
	 * Persists the sign-in: with a JSON argument it takes "token" and user.id from it, without one
	 * it nulls both, then writes all six credential fields.
	 */
	private class UpdateSharedPreferencesTask
			extends
				AsyncTask<JSONObject, Void, Void> {

		@Override
		protected Void doInBackground(JSONObject... params) {

			try {

				if (params != null && params.length > 0) {
					Constants.TOKEN = params[0].getString("token");
					Constants.USER_ID = params[0].getJSONObject("user").getString("id");
				} else {
					Constants.TOKEN = null;
					Constants.USER_ID = null;
				}

				SharedPreferences.Editor e = PreferenceManager
						.getDefaultSharedPreferences(getActivity()).edit();
				e.putString("pref_facebook_id", Constants.FACEBOOK_USER_ID);
				e.putString("pref_facebook_name", Constants.FACEBOOK_USER_NAME);
				e.putString("pref_facebook_email", Constants.FACEBOOK_USER_EMAIL);
				e.putString("pref_facebook_token",
						Constants.FACEBOOK_USER_ACCESS_TOKEN);
				e.putString("pref_token", Constants.TOKEN);
				e.putString("pref_user_id", Constants.USER_ID);
				// commit() writes synchronously, which is acceptable here because this runs on the
				// background thread.
				e.commit();

			} catch (Exception e) {
				// If "token" or user.id is missing, the exception skips the preference write; the
				// list request still follows.
				Log.e("JusticaNaLinha", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the dialog left by login() or register(), then fetches the comment list.
			AlertUtil.hideProgressDialog();
			request();
		}

	}

	@Override
	public void refresh() {
		// Both null and the text "null" count as no further page.
		if (mMoreURL == null || mMoreURL.equals("null")) {

		} else {
			request(mMoreURL);
			// Cleared after use so repeated load-more calls fetch a page once until the next
			// answer sets a new URL.
			mMoreURL = null;
		}
	}
}
