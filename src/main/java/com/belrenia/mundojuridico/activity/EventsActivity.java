/*
 * Shows one event held in the static EventsPresenter.mEvent and lets the user mark or unmark
 * attendance ("eu vou") for it. onCreate fills the layout, renders the event content as HTML in a
 * WebView and starts GetEuVouTask to restore the button from the default shared preferences. In
 * those preferences the event id is the key and the value is a check-in id, or -1 while that id is
 * unknown. A tap on the button either toggles at once, or first goes through Facebook sign-in and
 * then the login or registration endpoint; a returned token is stored by
 * UpdateSharedPreferencesTask, which then repeats the toggle. Each toggle updates the counter and
 * button immediately and syncs the backend through check-in POST and DELETE requests.
 */
package com.belrenia.mundojuridico.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.SliderTypes.BaseSliderView3;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView2;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.analytics.HitBuilders;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Evento;
import com.belrenia.mundojuridico.presenter.EventsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.Util;
import com.belrenia.mundojuridico.util.network.TokenJsonObjectRequest;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.web.CustomWebClient;
import com.belrenia.web.SODAWebClient;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, Volley response, Volley error and gesture listener. The Volley listener
 * methods receive only the login and registration replies, because the check-in requests carry
 * their own anonymous listeners.
 */
public class EventsActivity extends ActionBarActivity implements View.OnClickListener,Response.Listener<JSONObject>, Response.ErrorListener, GestureDetector.OnGestureListener {

    /**
     * Search panel whose visibility the ac_search menu item toggles.
     */
    private View mSearchBox;
    /** A registration is on its way: a refused one is not tried again. */
    private boolean mRegistrando;
    private EditText mEtSearch;
    /**
     * Kept as a field so onDestroy can destroy it and the clear-search button can clear its find
     * matches.
     */
    private WebView mWebView;
    /**
     * Receives every touch on the scroll view; the activity itself supplies the gesture callbacks.
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("teste","evento");
        // Sends one analytics event hit every time the screen starts, not only on first creation.
        // The hit is labelled with the event title and valued with its id, so
        // EventsPresenter.mEvent must already be set.
        HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();
        gaEventBuilder.setCategory("Screen");
        gaEventBuilder.setAction("Evento");
        gaEventBuilder.setLabel(EventsPresenter.mEvent.title);
        gaEventBuilder.setValue(EventsPresenter.mEvent.id);
        ApplicationController.getInstance().getTracker().send(gaEventBuilder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The event is read from a static field rather than the Intent, so it must be set before
        // this activity starts; a null event or a null dateStart fails here or further down.
        final Evento events = EventsPresenter.mEvent;

        // Events with an end date use the layout that has both start and end rows, while
        // single-moment events use activity_events_2.
        if (events.dateEnd != null) {
            setContentView(R.layout.activity_events);
        } else {
            setContentView(R.layout.activity_events_2);
        }

        // Adiciona botao voltar na actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_events);

        mGestureDetector = new GestureDetector(this, this);
        mSearchBox = findViewById(R.id.view_search_box);

        findViewById(R.id.iv_clear_search).setOnClickListener(this);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
        // The gesture callbacks return false or nothing, so this listener reports touches as
        // unhandled and the ScrollView still scrolls normally.
        scroll.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        DefaultSliderView2 thumb = (DefaultSliderView2) findViewById(R.id.iv_thumb);
        final TextView title     = (TextView) findViewById(R.id.tv_title);
        TextView day       = (TextView) findViewById(R.id.tv_day);
        TextView month     = (TextView) findViewById(R.id.tv_month);
        TextView year      = (TextView) findViewById(R.id.tv_year);
        TextView startDate = (TextView) findViewById(R.id.tv_start_date);
        TextView endDate = (TextView) findViewById(R.id.tv_end_date);
        final TextView place     = (TextView) findViewById(R.id.tv_place);
        TextView euVouCount = (TextView) findViewById(R.id.tv_eu_vou_count);

        title.setText(events.title);
        place.setText(events.address);
        euVouCount.setText("" + events.euVouCount);
        euVouCount.setSelected(false);

        // Zero-pads the day to two digits, so the 5th gives "05". The month is the short month
        // name, upper-cased.
        String dia = String.format("%02d", events.dateStart.get(Calendar.DAY_OF_MONTH));
        day.setText(dia);
        month.setText(DateFormat.format("MMM", events.dateStart.getTime()).toString().toUpperCase());
        year.setText(String.valueOf(events.dateStart.get(Calendar.YEAR)));


        // With an end date, both rows read "dd/MM/yyyy às HH:mm". Otherwise only the start time
        // HH:mm is shown, since the date is already in the day, month and year views.
        if(events.dateEnd != null){
            startDate.setText(DateFormat.format("dd/MM/yyyy", events.dateStart) + " às " + DateFormat.format("HH:mm", events.dateStart));
            endDate.setText(DateFormat.format("dd/MM/yyyy", events.dateEnd) + " às " + DateFormat.format("HH:mm", events.dateEnd));
        }else{
            startDate.setText(DateFormat.format("HH:mm", events.dateStart));

        }

        mWebView = ((WebView) findViewById(R.id.webview));

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default handling. Both texts are rebuilt from the original event
                // strings each time, so an earlier result does not feed into the next one.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    title.setText(Util.highlight(v.getText().toString(), events.title, EventsActivity.this));
                    place.setText(Util.highlight(v.getText().toString(), events.address, EventsActivity.this));

                    // Hides the soft keyboard once the search has run.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    handled = true;
                }

                return handled;
            }
        });
        // The event content is concatenated into the markup as-is inside a paragraph, and the
        // bundled asset stylesheets style it.
        String htmlString =
                "<html><head> " +
                        "<meta charset=\"UTF-8\">" +
                        " <link rel=\"stylesheet\" href=\"file:///android_asset/css/reset.css\"> " +
                        "<link rel=\"stylesheet\" href=\"file:///android_asset/css/style.css\"> " +
                        "<style type=\"text/css\"> " +
                        ".content { " +
                            "font-family:\"file:///android_asset/fonts/OpenSans-Regular.ttf\"; " +
                            "font-size: 0.90em; " +
                            "width: 100%; " +
                            "height: 100%; " +
                        "} " +
                        "</style> </head> <body>" +
                        " <div id=\"content\" class=\"content\"><p>" +
                        events.content +
                        "</p></div></body> </html>";

        // Null or empty content hides the WebView and its heading. The page is still loaded below,
        // just not shown.
        if(events.content == null || events.content.isEmpty()) {
            mWebView.setVisibility(View.GONE);
            findViewById(R.id.tv_content_title).setVisibility(View.GONE);
        }

        mWebView.setWebViewClient(new CustomWebClient());
        mWebView.setWebChromeClient(new SODAWebClient(this));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loads the page from the string with no base URL; the stylesheet and font references are
        // absolute asset URLs.
        mWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);


        // Scroll para o inicio
        ((ScrollView) findViewById(R.id.scroll_view)).pageScroll(ScrollView.FOCUS_UP);

        thumb.error(R.drawable.default_photo);
        thumb.setScaleType(BaseSliderView3.ScaleType.CenterCrop);
        // Only a non-null, non-empty thumb URL shows the image. Tapping it opens the preview
        // screen, with the URL passed in the "imagem" extra.
        if (events.thumb != null && !events.thumb.equals("")) {
            thumb.setVisibility(View.VISIBLE);
            thumb.image(events.thumb);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EventsActivity.this, PreviewPhotoPontoActivity.class);
                    i.putExtra("imagem", events.thumb);
                    startActivity(i);
                }
            });
        } else {
            thumb.setVisibility(View.GONE);
        }

        // Recupera o estado local do euvou
        new GetEuVouTask().execute();
        // Both the route and eu vou taps are handled by onClick below.
        findViewById(R.id.tv_route).setOnClickListener(this);
        findViewById(R.id.tv_eu_vou).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onCreate failing before the WebView was looked up.
        if(mWebView!=null)mWebView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ac_search:
                // Toggles the search box and swaps the icon to match: ic_search_down while the box
                // is open, ic_search_up while it is closed.
                if (mSearchBox.getVisibility() == View.VISIBLE) {
                    item.setIcon(R.drawable.ic_search_up);
                    mSearchBox.setVisibility(View.GONE);
                } else {
                    item.setIcon(R.drawable.ic_search_down);
                    mSearchBox.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Unknown items go to the superclass, and its result is returned.
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_eu_vou:
                // Facebook já foi acessado no app
                if (Constants.FACEBOOK_USER_ID != null) {
                    // Já existe um euvou do usuário logado do facebook
                    if (hasEuVou()) {
                        remove();
                    } else {
                        request();
                    }
                } else {
                    // With no Facebook user id known, the user is sent to FacebookActivity if the
                    // session is missing or not in CREATED_TOKEN_LOADED, OPENED or
                    // OPENED_TOKEN_UPDATED. Request code 1500 is matched in onActivityResult. A
                    // usable session goes straight to register().
                    if (com.facebook.Session.getActiveSession() == null
                            || (!com.facebook.Session.getActiveSession().getState().equals(SessionState.CREATED_TOKEN_LOADED)
                            && !com.facebook.Session.getActiveSession().getState().equals(SessionState.OPENED)
                            && !com.facebook.Session.getActiveSession().getState().equals(SessionState.OPENED_TOKEN_UPDATED))) {
                        Intent i = new Intent(this, FacebookActivity.class);
                        startActivityForResult(i, 1500);
                    } else {
                        register();
                    }
                }
                break;
            case R.id.tv_route:
                // Opens a directions URL ending at the event's latitude and longitude; the system
                // picks whichever app handles it.
                Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", EventsPresenter.mEvent.latitude, EventsPresenter.mEvent.longitude)));
                startActivity(mapIntent);
                break;
            case R.id.iv_clear_search:
                // Clears the query and the WebView's find-in-page matches. The title and place
                // keep whatever text the last search gave them.
                mEtSearch.setText("");
                mWebView.clearMatches();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the Facebook screen continues, through login(). Cancelling
        // leaves the button unchanged.
        if (requestCode == 1500 && resultCode == RESULT_OK) {
            login();
        }
    }

    /**
     * These gesture callbacks only satisfy the listener interface: each returns false or does
     * nothing, so no gesture is consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void login() {
        // Clearing the flag lets onErrorResponse fall back to register() if this login is refused
        // with non_field_errors.
        mRegistrando = false;
        // The dialog is hidden again by onResponse or onErrorResponse.
        AlertUtil.showProgressDialog(R.string.loading_data, this);

        Map<String, String> params = new HashMap<>();
        params.put("facebook_id", Constants.FACEBOOK_USER_ID);
        // Login sends the Facebook name as username, whereas register() sends the Facebook id.
        params.put("username", Constants.FACEBOOK_USER_NAME);
        params.put("nome", Constants.FACEBOOK_USER_NAME);
        params.put("email", Constants.FACEBOOK_USER_EMAIL);

        Log.d("param", params.toString());
        // The activity is both listener and error listener, so the reply arrives in onResponse or
        // onErrorResponse.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://www.app-api.example/api/v2/login/",
                new JSONObject(params),
                this,
                this);

        ApplicationController.getInstance().addToRequestQueue(req);
    }

    public void register() {
        // Set before sending, so a non_field_errors refusal of this call ends in logout and an
        // error dialog instead of another register().
        mRegistrando = true;
        AlertUtil.showProgressDialog(R.string.loading_data, this);

        Map<String, String> params = new HashMap<>();
        // Registration also sends the Facebook access token, which login does not.
        params.put("facebook_access_token", Constants.FACEBOOK_USER_ACCESS_TOKEN);
        params.put("facebook_id", Constants.FACEBOOK_USER_ID);
        params.put("username", Constants.FACEBOOK_USER_ID);
        params.put("nome", Constants.FACEBOOK_USER_NAME);
        params.put("email", Constants.FACEBOOK_USER_EMAIL);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://www.app-api.example/api/v2/registro/",
                new JSONObject(params),
                EventsActivity.this,
                EventsActivity.this);

        ApplicationController.getInstance().addToRequestQueue(req);
    }

    public void remove() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 is both the default for a missing key and the marker SetEuVouTask writes while the
        // check-in id is unknown. In either case no DELETE is sent.
        int checkinId = prefs.getInt(String.valueOf(EventsPresenter.mEvent.id), -1);

        if (checkinId >= 0) {
            String eveUrl = "https://www.app-api.example/api/v2/eventocheckin/" + checkinId + "/";
            // Both listeners ignore the DELETE result, so the local state is rolled back whatever
            // the server replies.
            TokenJsonObjectRequest req = new TokenJsonObjectRequest(Request.Method.DELETE,
                    eveUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            VolleySingleton.getInstance(this).getRequestQueue().add(req);
        }
        // Runs even when no DELETE was sent: it decrements the counter, restyles the button and
        // clears the local mark.
        removerEuVou((TextView) findViewById(R.id.tv_eu_vou));
    }

    public void request() {
        String eveUrl = "https://www.app-api.example/api/v2/eventocheckin/";

        Map<String, String> params = new HashMap<>();
        // The body carries only the event id, as a string.
        params.put("evento", EventsPresenter.mEvent.id + "");

        TokenJsonObjectRequest req = new TokenJsonObjectRequest(Request.Method.POST,
                eveUrl,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply with an id replaces the -1 marker with the real check-in id,
                        // which remove() needs to build the DELETE URL. A reply without an id
                        // leaves the marker, so a later remove only rolls back locally.
                        if (response.has("id")) {
                            String evento = response.optString("evento","");
                            Integer id = response.optInt("id");
                            Log.d("Evento", "adding evento id: " + evento + " " + id);
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EventsActivity.this);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt(String.valueOf(EventsPresenter.mEvent.id), id);
                            editor.commit();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Not stored by the backend: the screen and the local mark go back.
                        removerEuVou((TextView) findViewById(R.id.tv_eu_vou));
                    }
                });

        VolleySingleton.getInstance(this).getRequestQueue().add(req);
        // The screen is updated optimistically, before the server answers; the error listener
        // above undoes it.
        adicionarEuVou((TextView) findViewById(R.id.tv_eu_vou));
    }

    @Override
    public void onResponse(JSONObject json) {
        // Only a reply carrying a token moves on: UpdateSharedPreferencesTask stores it and then
        // repeats the toggle.
        if (json.has("token")) {
            new UpdateSharedPreferencesTask().execute(json);
        }

        // Hidden for every reply, with or without a token.
        AlertUtil.hideProgressDialog();
    }

    private void removerEuVou(TextView textView) {
        Evento events = EventsPresenter.mEvent;
        // The count lives on the shared static event object, so the change outlasts this screen
        // for as long as that object is kept.
        events.euVouCount--;
        TextView euVouCount = (TextView) findViewById(R.id.tv_eu_vou_count);
        euVouCount.setText("" + events.euVouCount);
        // Unselected look: blue text with the check icon at 15dp.
        textView.setSelected(false);
        textView.setTextColor(getResources().getColor(R.color.blue));
        Drawable cRight = getResources().getDrawable(R.drawable.check);
        cRight.setBounds(0, 0, dpToPx(15), dpToPx(15));
        textView.setCompoundDrawables(null, null, cRight, null);
        textView.setCompoundDrawablePadding(5);

        // Clears the local mark in the background; hasEuVou() turns false only once that commit
        // has run.
        new SetEuNaoVouTask().execute();
    }

    private void adicionarEuVou(TextView textView) {

        Evento events = EventsPresenter.mEvent;
        // Same shared counter as in removerEuVou, counted up here.
        events.euVouCount++;
        TextView euVouCount = (TextView) findViewById(R.id.tv_eu_vou_count);
        euVouCount.setText("" + events.euVouCount);
        // Selected look: white text with the cancel icon at 13dp.
        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        Drawable cRight = getResources().getDrawable(R.drawable.euvou_cancelar);
        cRight.setBounds(0, 0, dpToPx(13), dpToPx(13));
        textView.setCompoundDrawables(null, null, cRight, null);
        textView.setCompoundDrawablePadding(dpToPx(5));

        // Writes the -1 marker in the background so hasEuVou() turns true.
        new SetEuVouTask().execute();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AlertUtil.hideProgressDialog();

        try {
            // caso nao tenha conexao ou resposta
            if (error instanceof NetworkError || error.networkResponse == null) {
            } else {
                // When a response exists, its body is decoded as UTF-8 and parsed as JSON. A body
                // that is not JSON is printed and logged, and no dialog is shown.
                String errorString = new String(error.networkResponse.data, "utf-8");

                try {

                    JSONObject errorJSON = new JSONObject(errorString);

                    // A non_field_errors reply to a login is answered with register(). The same
                    // reply during registration falls through to the logout and dialog branch.
                    if (errorJSON.has("non_field_errors") && !mRegistrando) {
                        // Regenerar o token
                        register();
                    } else {

                        // Both the Facebook logout and the dialog are skipped when the activity is
                        // finishing.
                        if (!isFinishing()) {
                            // Force logout caso dê erro
                            callFacebookLogout(this);

                            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                    .setTitle("Erro!")
                                    .setMessage("Falha em confirmar presença no evento. Por favor tente novamente")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("JusticaNaLinha", errorString);
            }
        } catch (UnsupportedEncodingException e) {
// Couldn't properly decode data to string
        } catch (NullPointerException e) {
            // A NullPointerException is rethrown unchanged; only the encoding exception is
            // swallowed.
            throw e;
        }
    }

    /**
     * Takes the login or registration reply. doInBackground stores the token and user id in
     * Constants and in preferences; onPostExecute then runs on the UI thread and repeats the
     * toggle the user asked for.
     */
    private class UpdateSharedPreferencesTask extends AsyncTask<JSONObject, Void, Void> {

        protected Void doInBackground(JSONObject... objects) {
            try {
                Constants.TOKEN = objects[0].getString("token");
                // Needs a "user" object with an "id". If that or "token" is missing, the exception
                // is logged and nothing is written, yet onPostExecute still runs the toggle.
                Constants.USER_ID = objects[0].getJSONObject("user").getString("id");

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EventsActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("pref_token", Constants.TOKEN);
                editor.putString("pref_user_id", Constants.USER_ID);
                editor.putString("pref_facebook_id", Constants.FACEBOOK_USER_ID);
                editor.putString("pref_facebook_name", Constants.FACEBOOK_USER_NAME);
                editor.putString("pref_facebook_email", Constants.FACEBOOK_USER_EMAIL);
                editor.commit();
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }
            return null;

        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AlertUtil.hideProgressDialog();

            // Faz as chamadas novamente
            if (hasEuVou()) {
                remove();
            } else {
                request();
            }
        }
    }

    /**
     * Reads the local mark off the UI thread and draws the button to match. Its two styles repeat
     * those of adicionarEuVou and removerEuVou, but the counter is left unchanged.
     */
    private class GetEuVouTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... voids) {
            Boolean euVou = null;

            try {
                euVou = hasEuVou();
            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }
            return euVou;
        }

        protected void onPostExecute(Boolean euVou) {
            super.onPostExecute(euVou);
            TextView text = (TextView) findViewById(R.id.tv_eu_vou);
            if (euVou) {
                text.setSelected(true);
                text.setTextColor(getResources().getColor(android.R.color.white));
                Drawable cRight = getResources().getDrawable(R.drawable.euvou_cancelar);
                cRight.setBounds(0, 0, dpToPx(13), dpToPx(13));
                text.setCompoundDrawables(null, null, cRight, null);
                text.setCompoundDrawablePadding(dpToPx(5));
            } else {
                text.setSelected(false);
                text.setTextColor(getResources().getColor(R.color.blue));
                Drawable cRight = getResources().getDrawable(R.drawable.check);
                cRight.setBounds(0, 0, dpToPx(15), dpToPx(15));
                text.setCompoundDrawables(null, null, cRight, null);
                text.setCompoundDrawablePadding(5);
            }
        }
    }

    private class SetEuNaoVouTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) {
            try {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EventsActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();

                // Deletes the event-id key only when it exists. commit writes synchronously, which
                // is why this runs in the background.
                if (PreferenceManager.getDefaultSharedPreferences(EventsActivity.this).contains(String.valueOf(EventsPresenter.mEvent.id))) {
                    editor.remove(String.valueOf(EventsPresenter.mEvent.id));
                    editor.commit();
                }

            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }
            return null;

        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the progress dialog that login or register may have opened.
            AlertUtil.hideProgressDialog();
        }
    }


    private class SetEuVouTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) {
            try {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EventsActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Marca o euvou local; o id do checkin ainda nao e conhecido
                editor.putInt(String.valueOf(EventsPresenter.mEvent.id), -1);
                editor.commit();

            } catch (Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
            }
            return null;

        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AlertUtil.hideProgressDialog();
        }
    }

    /**
     * Clears the stored Facebook token. An active session that is still open is closed and
     * cleared, and an already closed one is left alone. With no active session, a new one is made
     * active only so its cached token information can be cleared.
     */
    private void callFacebookLogout(final Context context) {
        final com.facebook.Session session = com.facebook.Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {

            final com.facebook.Session session1 = new com.facebook.Session(context);
            com.facebook.Session.setActiveSession(session1);

            session1.closeAndClearTokenInformation();
        }
    }

    @NonNull
    private Boolean hasEuVou() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(EventsActivity.this);
        return pref.contains(String.valueOf(EventsPresenter.mEvent.id));
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Uses the horizontal physical dpi rather than the density bucket, e.g. xdpi 320 with 15dp
        // gives round(15 × 320/160) = 30px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
