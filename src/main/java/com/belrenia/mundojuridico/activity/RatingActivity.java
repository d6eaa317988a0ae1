/*
 * Lets the user give stars and a comment to the point held in the shared PointsPresenter.mPoint,
 * and sends them under their Facebook identity. onClick checks the input, then either sends the
 * comment at once through request() or first has FacebookActivity sign the user in, after which
 * login() asks the server for an app token. onResponse and onErrorResponse serve all three
 * requests. A reply carrying "token" is saved by UpdateSharedPreferencesTask, which then calls
 * request(). A "non_field_errors" error leads to one register() attempt, guarded by mRegistrando.
 * A reply without "token" is the saved comment; it opens RatingSuccessActivity, whose result is
 * passed back to this activity's own caller.
 */
package com.belrenia.mundojuridico.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.TokenJsonObjectRequest;
import com.belrenia.view.alert.AlertUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends ActionBarActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Intent extra holding the stars to preselect; onCreate uses 0 when it is absent, and 0 counts
     * as "no rating" in onClick.
     */
    public static final String EXTRA_RATING = "extra_rating";
    /** A registration is on its way: a refused one is not tried again. */
    private boolean mRegistrando;

    private EditText mComment;
    private RatingBar mRatingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_points);

        ImageView image = (ImageView) findViewById(R.id.iv_thumb);
        if(PointsPresenter.mPoint != null && PointsPresenter.mPoint.image != null) {
            image.setVisibility(View.VISIBLE);
            ImageCacheutil.verifyImage("https://www.service.example" + PointsPresenter.mPoint.image, PointsPresenter.mPoint.image_sha1);
            // The default_points drawable appears while loading, on failure and for an empty
            // address; loaded bitmaps are kept in memory.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).showImageOnFail(R.drawable.default_points).showImageForEmptyUri(R.drawable.default_points).showImageOnLoading(R.drawable.default_points).build();
            ImageLoader.getInstance().displayImage("https://www.service.example" + PointsPresenter.mPoint.image, image, displayImageOptions);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView name = (TextView) findViewById(R.id.tv_point_name);
        name.setText(PointsPresenter.mPoint.name);

        TextView distance = (TextView) findViewById(R.id.tv_point_distance);
        distance.setText(PointsPresenter.mPoint.distance);

        RatingBar pointRating = (RatingBar) findViewById(R.id.rb_point_rating);
        // The point's stored rating is used directly as the bar's progress value, the same unit
        // that request() sends as "pontuacao".
        pointRating.setProgress(PointsPresenter.mPoint.rating);

        mRatingBar = (RatingBar) findViewById(R.id.rb_user_rating);
        mRatingBar.setProgress(getIntent().getExtras().getInt(EXTRA_RATING, 0));

        mComment = (EditText) findViewById(R.id.et_comment);
        // The comment field takes focus, but the soft keyboard stays hidden until the user taps
        // the field.
        mComment.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        findViewById(R.id.bt_facebook).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pressing up tells the caller to finish as well, the same code
                // RatingSuccessActivity returns from its back button.
                setResult(Constants.RESULT_FINISH);
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is RatingSuccessActivity. Either finish code is handed on unchanged so the
        // caller can close too; any other result leaves this screen open.
        if(requestCode == 100) {
            if(resultCode == Constants.RESULT_FINISH || resultCode == Constants.RESULT_FINISH_ALL) {
                setResult(resultCode);
                finish();
            }
        } else if (requestCode == 1500) {
            // user logged in with facebook
            if (resultCode == Activity.RESULT_OK) {
                // FacebookActivity returned RESULT_OK, so login() can now read the Facebook
                // identity from Constants.
                login();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_facebook:

                // The checks run in order: stars first, then a non-empty comment, then the
                // Facebook session; each failure shows its own dialog and sends nothing.
                if(mRatingBar.getProgress() != 0) {

                    if(!mComment.getText().toString().isEmpty()) {

                        // Only these three session states count as signed in. With no session or
                        // any other state, FacebookActivity is started under code 1500, and
                        // onActivityResult continues from there.
                        if (Session.getActiveSession() != null && (Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED || Session.getActiveSession().getState() == SessionState.OPENED || Session.getActiveSession().getState() == SessionState.OPENED_TOKEN_UPDATED)) {
                            request();
                        } else {
                            Intent intent = new Intent(this, FacebookActivity.class);
                            startActivityForResult(intent, 1500);
                        }

                    } else {
                        new AlertDialog.Builder(this).setTitle("Aviso.").setMessage("É necessário escrever um comentário antes de enviar a avaliação").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                } else {
                    new AlertDialog.Builder(this).setTitle("Aviso.").setMessage("Deixe uma nota antes de enviar a avaliação").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;

            default:
                break;
        }
    }

    public void login() {
        // Clearing the flag means that if this login fails with "non_field_errors",
        // onErrorResponse tries register() once.
        mRegistrando = false;
        if (!isFinishing())
            AlertUtil.showProgressDialog(R.string.loading_data, this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("facebook_id", Constants.FACEBOOK_USER_ID);
        params.put("username", Constants.FACEBOOK_USER_NAME);
        params.put("nome", Constants.FACEBOOK_USER_NAME);
        params.put("email", Constants.FACEBOOK_USER_EMAIL);

        Log.d("param",params.toString());
        // A reply containing "token" goes to UpdateSharedPreferencesTask, which stores it and then
        // sends the comment.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://www.service.example/api/v2/login/", new JSONObject(params), this, this);
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    public void register() {
        // Set before sending, so a failed registration shows the error dialog instead of calling
        // register() again.
        mRegistrando = true;
        if (!isFinishing())
            AlertUtil.showProgressDialog(R.string.loading_data, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("facebook_access_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
        params.put("facebook_id", Constants.FACEBOOK_USER_ID);
        // Here "username" gets the Facebook id, while login() sends the Facebook name under that
        // key.
        params.put("username", Constants.FACEBOOK_USER_ID);
        params.put("nome", Constants.FACEBOOK_USER_NAME);
        params.put("email", Constants.FACEBOOK_USER_EMAIL);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://www.service.example/api/v2/registro/", new JSONObject(params), this, this);
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    public void request() {
        if (!isFinishing())
            AlertUtil.showProgressDialog(R.string.loading_data, this);

        getIntent().getIntExtra(EXTRA_RATING, 0);
        Map<String, String> params = new HashMap<String, String>();
        // Sends the bar's raw progress value; onClick has already ruled out 0.
        params.put("pontuacao", String.valueOf(mRatingBar.getProgress()));
        params.put("facebook_id", Constants.FACEBOOK_USER_ID);
        params.put("facebook_nome", Constants.FACEBOOK_USER_NAME);
        params.put("ponto", String.valueOf(PointsPresenter.mPoint.id));
        params.put("comentario", mComment.getText().toString());

        // The reply has no "token", so onResponse treats it as the saved comment and reads
        // "pontuacao" from it.
        TokenJsonObjectRequest req = new TokenJsonObjectRequest(Request.Method.POST, "https://www.service.example/api/v2/comentario/", new JSONObject(params), this, this);
        ApplicationController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The dialog is closed first, so no branch below, including the early return, leaves it on
        // screen.
        if (AlertUtil.isProgressShowing()) AlertUtil.hideProgressDialog();
        // no response body to inspect (e.g. no connection or timeout)
        if (volleyError.networkResponse == null) {
            // Without a response body there is nothing to parse, so the user gets no dialog or
            // retry.
            return;
        }
        try {

            String responseBody = new String(volleyError.networkResponse.data, "utf-8");
            JSONObject jsonObject = new JSONObject(responseBody);

            // "non_field_errors" while not registering leads to register(). Any other error body,
            // or any error while registering, signs the user out of Facebook and shows the retry
            // dialog.
            if(jsonObject.has("non_field_errors") && !mRegistrando) {
                register();
            } else {
                if (this != null) {
                    // Clearing the Facebook session makes the next send go through
                    // FacebookActivity again.
                    callFacebookLogout(RatingActivity.this);
                    if (!isFinishing())
                        new AlertDialog.Builder(this).setTitle("Erro!").setMessage("Falha em registrar avaliação. Por favor tente novamente").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                }
            }

            // The body is logged in either branch, after it has been handled.
            Log.e("JusticaNaLinha", responseBody);

        } catch (UnsupportedEncodingException errorException) {
            Log.e("JusticaNaLinha", errorException.getMessage());
        } catch (JSONException jsonException) {
            Log.e("JusticaNaLinha", jsonException.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The "token" key tells a login or registration reply apart from the reply to the comment
        // request.
        if (response.has("token")) {
            new UpdateSharedPreferencesTask().execute(response);
        } else {
            // The progress dialog is hidden only on this branch; on the token branch it stays up
            // until the background task finishes.
            if (AlertUtil.isProgressShowing()) AlertUtil.hideProgressDialog();
            try {
                // The server's new score replaces the shared point's rating, and
                // RatingSuccessActivity then shows that score.
                PointsPresenter.mPoint.rating = response.getInt("pontuacao");
                Intent intent = new Intent(this, RatingSuccessActivity.class);
                // Code 100 brings that screen's finish result back through onActivityResult.
                startActivityForResult(intent, 100);
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the login data off the main thread, then sends the comment on the main thread.
     * doInBackground catches every exception, so onPostExecute hides the dialog and calls
     * request() even when "token" or "user" was missing.
     */
    private class UpdateSharedPreferencesTask extends AsyncTask<JSONObject, Void, Void> {

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                if (getApplicationContext() != null) {
                    // The token and user id go both into the shared Constants, which later
                    // requests read, and into the default preferences under the "pref_" keys.
                    Constants.TOKEN = params[0].getString("token");
                    Constants.USER_ID = params[0].getJSONObject("user").getString("id");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RatingActivity.this).edit();
                    editor.putString("pref_facebook_id", Constants.FACEBOOK_USER_ID);
                    editor.putString("pref_facebook_name", Constants.FACEBOOK_USER_NAME);
                    editor.putString("pref_facebook_email", Constants.FACEBOOK_USER_EMAIL);
                    editor.putString("pref_facebook_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
                    editor.putString("pref_token", Constants.TOKEN);
                    editor.putString("pref_user_id", Constants.USER_ID);
                    // commit() writes synchronously; that is acceptable here because this runs on
                    // the background thread.
                    editor.commit();
                }
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AlertUtil.hideProgressDialog();
            // request() opens its own progress dialog after the login dialog has been hidden.
            request();
        }
    }

    /**
     * Signs out of Facebook and clears the stored token data, whether or not a session was active.
     */
    private void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {

            // An already closed session is left alone.
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();

            }
        } else {

            // With no active session, a new one is created for this context and made active so
            // that its token data can be cleared.
            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();
        }

    }
}
