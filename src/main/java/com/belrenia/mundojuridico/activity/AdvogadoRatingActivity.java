/*
 * Lets the user rate the lawyer passed in the intent by posting a score and a comment, signing in
 * through Facebook and the server first when needed. The send button checks the input, then calls
 * request() at once or starts FacebookActivity. That activity's OK leads to login(), and a login
 * error carrying non_field_errors leads to one register() try. A reply with a token goes to
 * UpdateSharedPreferencesTask, which stores it and then calls request(). All three requests share
 * onResponse and onErrorResponse, and a stored rating opens AdvogadoRatingSuccessActivity, whose
 * finishing result is passed back to this activity's caller.
 */
package com.belrenia.mundojuridico.activity;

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
import com.belrenia.mundojuridico.model.AdvogadoObject;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.network.TokenJsonObjectRequest;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.imageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvogadoRatingActivity extends ActionBarActivity
    implements View.OnClickListener,
    Response.Listener<JSONObject>, Response.ErrorListener {

  /**
   * Key of the serialized AdvogadoObject to rate; without it onCreate finishes at once.
   */
  public static final String	EXTRA_ADVOGADO		         = "extra_advogado";

  /**
   * Key of an optional starting score for the user's bar; when absent it is 0, which the send
   * button refuses.
   */
  public static final String	EXTRA_RATING		         = "extra_rating";

  private EditText mComment;
  /** A registration is on its way: a refused one is not tried again. */
  private boolean mRegistrando;

  /**
   * The user's own score; its progress is sent as pontuacao, and 0 means no score was given.
   */
  private RatingBar mRatingBar;

  /**
   * The lawyer read from EXTRA_ADVOGADO; its id builds the rating URL, and its name and thumbnail
   * go on to the success screen.
   */
  private AdvogadoObject advogado;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advogado_rating);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(R.string.menu_advogados);

    advogado = (AdvogadoObject) getIntent().getSerializableExtra(EXTRA_ADVOGADO);
    // Opened before the profile had loaded its lawyer: there is no one to rate.
    if (advogado == null) {
      finish();
      return;
    }

    CircleImageView image = (CircleImageView) findViewById(R.id.iv_thumb);

    // A lawyer without a thumbnail path hides the image view; otherwise the path is appended to
    // the API host and loaded, with the default drawable while loading, on failure and for an
    // empty URI.
    if (advogado != null && advogado.imageThumb != null) {
      image.setVisibility(View.VISIBLE);

      ImageCacheutil.verifyImage("https://www.api-host.example" + advogado.imageThumb);

      DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
          .cacheInMemory(true).resetViewBeforeLoading(true)
          .showImageOnFail(R.drawable.default_points)
          .showImageForEmptyUri(R.drawable.default_points)
          .showImageOnLoading(R.drawable.default_points).build();

      ImageLoader.getInstance().displayImage("https://www.api-host.example" + advogado.imageThumb,
          image, displayImageOptions);
    } else {
      image.setVisibility(View.GONE);
    }

    TextView name = (TextView) findViewById(R.id.tv_advogado_name);
    name.setText(advogado.name);

    RatingBar pointRating = (RatingBar) findViewById(R.id.rb_advogado_rating);
    // Shows the lawyer's stored rating, kept apart from the user's own bar below.
    pointRating.setProgress(advogado.rating);

    mRatingBar = (RatingBar) findViewById(R.id.rb_user_rating);
    // getExtras() is used directly because the intent reaching this line always carries
    // EXTRA_ADVOGADO, so its bundle exists.
    mRatingBar.setProgress(getIntent().getExtras().getInt(EXTRA_RATING, 0));

    mComment = (EditText) findViewById(R.id.et_comment);
    // The comment field takes focus, but the keyboard stays hidden until the user taps it.
    mComment.requestFocus();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    findViewById(R.id.bt_facebook).setOnClickListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 100 is the success screen: either finishing result is handed on to this activity's
    // caller so the chain closes, and any other result leaves the form open.
    if (requestCode == 100) {
      if (resultCode == Constants.RESULT_FINISH || resultCode == Constants.RESULT_FINISH_ALL) {
        setResult(resultCode);
        finish();
      }
    }
    else if (requestCode == 1500) {
      if (resultCode == RESULT_OK) {
        login();

      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        // Up returns RESULT_FINISH so the caller can close as well.
        setResult(Constants.RESULT_FINISH);
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Posts the Facebook id, name and e-mail held in Constants to the login endpoint. mRegistrando
   * is cleared first so that a refusal here may still lead to one register() call.
   */
  public void login() {
    mRegistrando = false;
    if (!isFinishing()) {
      AlertUtil.showProgressDialog(R.string.loading_data, this);
    }

    Map<String, String> params = new HashMap<String, String>();
    params.put("facebook_id", Constants.FACEBOOK_USER_ID);
    params.put("username",Constants.FACEBOOK_USER_NAME);
    params.put("nome", Constants.FACEBOOK_USER_NAME);
    params.put("email", Constants.FACEBOOK_USER_EMAIL);

    Log.d("param", params.toString());

    JsonObjectRequest req = new JsonObjectRequest(
        Request.Method.POST,
        "https://www.api-host.example/api/v2/login/",
        new JSONObject(params), this, this);
    ApplicationController.getInstance().addToRequestQueue(req);
  }

  /**
   * Creates the server account from the Facebook data, access token included. Setting mRegistrando
   * first means that if this also fails, onErrorResponse shows the retry dialog instead of
   * registering again.
   */
  public void register() {
    mRegistrando = true;
    if (!isFinishing()) {
      AlertUtil.showProgressDialog(R.string.loading_data, this);
    }

    Map<String, String> params = new HashMap<String, String>();
    params.put("facebook_access_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
    params.put("facebook_id", Constants.FACEBOOK_USER_ID);
    params.put("username", Constants.FACEBOOK_USER_ID);
    params.put("nome", Constants.FACEBOOK_USER_NAME);
    params.put("email", Constants.FACEBOOK_USER_EMAIL);

    JsonObjectRequest req = new JsonObjectRequest(
        Request.Method.POST,
        "https://www.api-host.example/api/v2/registro/",
        new JSONObject(params), this, this);
    ApplicationController.getInstance().addToRequestQueue(req);
  }

  /**
   * Posts the score and comment for this lawyer. The long id is formatted in decimal, so id 42
   * gives .../advogados/42/avaliacoes/. Its reply carries no token, so onResponse opens the
   * success screen.
   */
  public void request() {
    if (!isFinishing()) {
      AlertUtil.showProgressDialog(R.string.loading_data, this);
    }

    Map<String, String> params = new HashMap<String, String>();
    params.put("pontuacao", String.valueOf(mRatingBar.getProgress()));
    params.put("comentario", mComment.getText().toString());

    long id = advogado.id;

    String url = String.format("https://www.api-host.example/api/v2/ac/advogados/%s/avaliacoes/", id);

    TokenJsonObjectRequest req = new TokenJsonObjectRequest(
        Request.Method.POST,
        url,
        new JSONObject(params), this, this);
    ApplicationController.getInstance().addToRequestQueue(req);
  }

  @Override
  public void onErrorResponse(VolleyError error) {

    // Closes the dialog opened by login(), register() or request() before deciding what comes
    // next.
    if (AlertUtil.isProgressShowing()) {
      AlertUtil.hideProgressDialog();
    }

    try {
      // Without a network response (timeout, no connection) the body is taken as an empty object,
      // so the retry dialog shows.
      String responseBody = error.networkResponse == null ? "{}" : new String(error.networkResponse.data, "utf-8");
      JSONObject jsonError = new JSONObject(responseBody);
      // Trace: login fails with non_field_errors while mRegistrando is false, so register() runs
      // and sets the flag. If that fails as well, the else branch logs out of Facebook and shows
      // the retry dialog. A rating post failing with non_field_errors also takes the register()
      // path.
      if (jsonError.has("non_field_errors") && !mRegistrando) {
        register();
      }
      else {

        if (this != null) {
          // Closing the Facebook session means the next press of the send button finds no open
          // session and goes through FacebookActivity again.
          callFacebookLogout(this);
          if (!isFinishing()) {
            new AlertDialog.Builder(this)
            .setTitle("Erro!")
            .setMessage("Falha em registrar avaliação. Por favor tente novamente")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).show();
          }
        }
      }
      Log.e("JusticaNaLinha", responseBody);
    } catch (UnsupportedEncodingException e1) {
      Log.e("JusticaNaLinha", e1.getMessage());
    } catch (JSONException e) {
      Log.e("JusticaNaLinha", e.getMessage());
    }
  }

  @Override
  public void onResponse(JSONObject response) {

    // A token marks a login or register reply. The task stores it, then closes the still-open
    // progress dialog and sends the rating. Any other reply is the stored rating.
    if (response.has("token")) {
      new UpdateSharedPreferencesTask().execute(response);
    }
    else {
      if (AlertUtil.isProgressShowing()) {
        AlertUtil.hideProgressDialog();
      }

      try {
        Intent intent = new Intent(this, AdvogadoRatingSuccessActivity.class);
        // The success screen shows the score the server returns as pontuacao; a reply without it
        // throws here, and no screen opens.
        intent.putExtra(AdvogadoRatingSuccessActivity.EXTRA_RATING, response.getInt("pontuacao"));
        intent.putExtra(AdvogadoRatingSuccessActivity.EXTRA_ADVOGADO_NAME, advogado.name);
        intent.putExtra(AdvogadoRatingSuccessActivity.EXTRA_ADVOGADO_FOTO_URL, advogado.imageThumb);
        // Code 100 is matched in onActivityResult to pass the success screen's result on.
        startActivityForResult(intent, 100);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_facebook :

        // The checks run in order: a score, then a non-empty comment, then a usable Facebook
        // session. Each failed check shows its own notice and sends nothing.
        if (mRatingBar.getProgress() != 0) {
          if (!mComment.getText().toString().isEmpty()) {

            // A session created with a loaded token, or an open one, counts as signed in and posts
            // at once without the server login. Any other state, or no session, goes through
            // FacebookActivity with code 1500.
            if (Session.getActiveSession() != null &&
                (Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED ||
                Session.getActiveSession().getState() == SessionState.OPENED ||
                Session.getActiveSession().getState() == SessionState.OPENED_TOKEN_UPDATED)) {

              request();
            }
            else {
              startActivityForResult(new Intent(this, FacebookActivity.class), 1500);
            }
          }
          else {
            new AlertDialog.Builder(AdvogadoRatingActivity.this)
            .setTitle("Aviso.")
            .setMessage("É necessário escrever um comentário antes de enviar a avaliação")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).show();
          }
        }
        else {
          new AlertDialog.Builder(AdvogadoRatingActivity.this)
          .setTitle("Aviso.")
          .setMessage("Deixe uma nota antes de enviar a avaliação")
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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

  /**
   * With no active session, a new one is made active and closed at once, so either way the active
   * session ends up closed with its token cleared.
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

  /**
   * Runs after a login or register reply. The token and user id go into Constants, and together
   * with the Facebook data into the default shared preferences.
   */
  private class UpdateSharedPreferencesTask extends AsyncTask<JSONObject, Void, Void> {

    @Override
    protected Void doInBackground(JSONObject... params) {

      try {
        if (getApplicationContext() != null) {
          Constants.TOKEN = params[0].getString("token");
          Constants.USER_ID = params[0].getJSONObject("user").getString("id");

          // Editar as preferencias
          final SharedPreferences.Editor editor = PreferenceManager
              .getDefaultSharedPreferences(AdvogadoRatingActivity.this).edit();

          editor.putString("pref_facebook_id", Constants.FACEBOOK_USER_ID);
          editor.putString("pref_facebook_name", Constants.FACEBOOK_USER_NAME);
          editor.putString("pref_facebook_email", Constants.FACEBOOK_USER_EMAIL);
          editor.putString("pref_facebook_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
          editor.putString("pref_token", Constants.TOKEN);
          editor.putString("pref_user_id", Constants.USER_ID);
          // commit() writes synchronously; here that happens off the main thread.
          editor.commit();
        }
      } catch (Exception e) {
        // Any failure, such as a reply without user.id, is only logged; onPostExecute still goes
        // on to request().
        Log.e("JusticaNaLinha", e.getMessage(), e);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      // Closes the dialog left open by login() or register(); request() then opens its own.
      AlertUtil.hideProgressDialog();

      request();
    }
  }
}
