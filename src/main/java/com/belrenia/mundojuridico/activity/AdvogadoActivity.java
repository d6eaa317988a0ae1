/*
 * Shows one lawyer's profile: a header holding the details, a small non-interactive map and
 * contact links sits above a list of reviews. On each resume the lawyer id from the launching
 * intent drives a Volley request. ParseTask turns its JSON into an AdvogadoObject off the main
 * thread, binds it to the header, then starts a second request that fetches the reviews,
 * recomputes the average rating and fills the list. The map callback and the detail response may
 * arrive in either order, so both use the filled flag and the stored coordinates to place the
 * marker. Screens started with request code 1001 trigger a reload when they return.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.AdvogadoCommentsAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.AdvogadoComment;
import com.belrenia.mundojuridico.model.AdvogadoObject;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.imageview.CircleImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and Volley listener, so requestData sends both the detail
 * response and its errors back to this instance.
 */
public class AdvogadoActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Intent extra key for the lawyer id as a long; requestData reads it with 0 as the fallback
     * when the extra is absent.
     */
    public static final String ID_ADVOGADO = "id_advogado";

    private SupportMapFragment mFragment;
    private GoogleMap mMap;
    public TextView mDescription;
    public TextView mSpecialities;
    public TextView mName;
    public RatingBar mRating;
    public CircleImageView mThumb;
    private AdvogadoObject advogado;
    private TextView mAddress1, mAddress2;
    private TextView mPhone;
    private TextView mEmail;
    public RatingBar mUserRating;

    private ListView mList;
    private AdvogadoCommentsAdapter mAdapter;

    private RelativeLayout mConteiner ;
    private RelativeLayout mHeader;
    private View mFooter;

    private TextView mWebsite;

    private double advogadoLat, advogadoLong;
    /**
     * Set true only once a detail response has been bound; tells the map callback that the stored
     * coordinates are real values rather than the 0.0 defaults.
     */
    private boolean filled;
    /**
     * Contact values used by onClick; onCreate starts each as an empty string, and each is
     * replaced only when a response carries a value for it.
     */
    private String emailAdvogado;
    private String advogadoPhone;
    private String advogadoUrl;
    /**
     * Full thumbnail URL handed to the photo preview when the thumb is clicked; stays null until a
     * response carries a thumbnail path.
     */
    private String imageurl;
    private static boolean statuImg=false;

    private ImageView mHorarioIcone;
    private TextView mHorarioText;
    private TextView mHorarioTextField;
    private LinearLayout mSpecialitiesConteiner;
    private View mDivider20;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advogado);

        // Habilita o titulo e 'up navigation' na barra de acções
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.menu_advogados);

        // The detail layout is inflated detached and becomes the ListView's header, so every
        // review row is shifted by one position; onItemClick subtracts that offset back.
        mHeader = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.view_advogado, null, false);
        // Same view as the header; ParseTask makes it visible once data has been bound.
        mConteiner = mHeader;
        mSpecialitiesConteiner = (LinearLayout) mHeader.findViewById(R.id.especialidades_header);

        mThumb = (CircleImageView) mHeader.findViewById(R.id.iv_thumb);
        mName = (TextView) mHeader.findViewById(R.id.tv_advogado_name);
        mDescription = (TextView) mHeader.findViewById(R.id.tv_advogado_description);
        mRating = (RatingBar) mHeader.findViewById(R.id.rb_advogado_rating);
        mSpecialities = (TextView) mHeader.findViewById(R.id.tv_advogado_especialidades);

        // Cria o fragmento do mapa
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a map fragment the manager already holds for R.id.map, so a recreated activity
        // does not add a second one; a new fragment is committed only when none is found.
        mFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (mFragment == null) {
            mFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mFragment).commit();
        }

        // Campos
        mAddress1 = (TextView) mHeader.findViewById(R.id.tv_address);
        mAddress2 = (TextView) mHeader.findViewById(R.id.tv_address_2);
        mHorarioIcone= (ImageView) mHeader.findViewById(R.id.horario_icone);
        mHorarioTextField= (TextView) mHeader.findViewById(R.id.horario_text_field);
        mHorarioText = (TextView) mHeader.findViewById(R.id.horario_text);
        mPhone = (TextView) mHeader.findViewById(R.id.tv_phone);
        mEmail = (TextView) mHeader.findViewById(R.id.tv_email);
        mDivider20 = mHeader.findViewById(R.id.divider20);
        mDivider20.setVisibility(View.GONE);
        mWebsite = (TextView) mHeader.findViewById(R.id.tv_website);
        mWebsite.setVisibility(View.GONE);
        mUserRating = (RatingBar) mHeader.findViewById(R.id.rb_user_rating);
        mHeader.findViewById(R.id.tv_route).setOnClickListener(this);

        mPhone.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mWebsite.setOnClickListener(this);
        mThumb.setOnClickListener(this);
        findViewById(R.id.bt_complaint).setOnClickListener(this);

        // Any change to the user's rating bar opens the review screen with the chosen stars cast
        // to an int, e.g. 3.5 becomes 3; request code 1001 makes onActivityResult reload the data
        // afterwards.
        mUserRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
                // Envia o rating para a activity de comentário
                final Intent intent = new Intent(AdvogadoActivity.this, AdvogadoRatingActivity.class);
                intent.putExtra("extra_rating", (int) rating);
                intent.putExtra("extra_advogado", advogado);
                AdvogadoActivity.this.startActivityForResult(intent, 1001);
            }

        });

        // Cria o adapter
        if (mAdapter == null) {
            mAdapter = new AdvogadoCommentsAdapter(AdvogadoActivity.this);
        }

        // Cria a lista
        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);
        mList.addHeaderView(mHeader);

        // State before the first response: no marker can be placed yet, and the contact actions
        // would act on empty strings.
        filled = false;
        advogadoPhone = "";
        emailAdvogado = "";
        advogadoUrl = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();

        // Prepara o mapa
        if (! statuImg && mMap == null) {
            mFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.getUiSettings().setAllGesturesEnabled(false);
                    mMap.getUiSettings().setZoomGesturesEnabled(false);
                    mMap.getUiSettings().setScrollGesturesEnabled(false);

                    // A detail response that came before the map left the office location.
                    if (filled) {
                        final Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(advogadoLat, advogadoLong)));
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 16)));
                    }
                }

            });
        }

        // Runs on every resume, including the first one after onCreate, so the profile and reviews
        // are fetched again each time the screen returns to the foreground.
        requestData();
    }

    /**
     * Builds the detail URL from the intent's id, e.g. id 42 ends the path in /advogados/42. A
     * caller may instead pass a full URL as the first argument; any further arguments are ignored.
     * The progress dialog shown here is closed by the error listeners, by ParseTask on a parse
     * failure, or after the reviews response is handled.
     */
    private void requestData(final String... params) {
        if (AdvogadoActivity.this != null) {
            AlertUtil.showProgressDialog(R.string.loading_data, AdvogadoActivity.this);
        }

        // Pega o id a partir do intent
        final long id = getIntent().getLongExtra(ID_ADVOGADO, 0);

        final String url = String.format("https://www.lawyers-directory.example/api/v2/ac/advogados/%s", id);
        final JsonObjectRequest jsObjRequest;
        if (params.length == 0) {
            jsObjRequest = new JsonObjectRequest(url, null, this, this);
        } else {
            jsObjRequest = new JsonObjectRequest(params[0], null, this, this);
        }

        ApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * A failed detail request only closes the dialog; the header views keep whatever they showed
     * before.
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        if (AdvogadoActivity.this != null) {
            AlertUtil.hideProgressDialog();
        }
    }

    @Override
    public void onResponse(final JSONObject response) {
        // Parsing runs on an AsyncTask worker so mapping the JSON does not block the main thread;
        // binding happens in onPostExecute, back on the main thread.
        new ParseTask().execute(response);
    }

    @Override
    public void onClick(final View v) {
        // Each branch uses values captured from the last bound response; before one arrives, the
        // coordinates are 0.0 and the phone, email and URL are empty strings.
        switch (v.getId()) {
            case R.id.tv_route:
                PointsPresenter.traceRouteAdvogado(this,advogadoLat,advogadoLong);
                break;

            case R.id.tv_phone:
                PointsPresenter.callPhoneAdvogado(this,advogadoPhone);
                break;

            case R.id.tv_email:
                PointsPresenter.sendEmailAdvoagdo(this,emailAdvogado);
                break;

            case R.id.tv_website:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advogadoUrl)));
                break;

            case R.id.iv_thumb:
                // Termina todos os downloads no volley ( remove todos os requests que estão em andamento)
                VolleySingleton.getInstance(AdvogadoActivity.this).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

                                @Override
                                public boolean apply(final Request<?> request) {
                                      return true;
                                }
                            });

                final Intent it =  new Intent(AdvogadoActivity.this, PreviewPhotoPontoActivity.class);
                it.putExtra("imagem",imageurl);
                startActivity(it);
                break;

            case R.id.bt_complaint:
                final Intent intent = new Intent(AdvogadoActivity.this, AdvogadoRatingActivity.class);
                intent.putExtra("extra_rating", 0);
                intent.putExtra("extra_advogado", advogado);
                startActivityForResult(intent, 1001);
                break;
        }

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Review rows have tv_read_more. Any other row opens AdvogadoRatingActivity.
        if (view.findViewById(R.id.tv_read_more) != null) {
            // Call to action 'ver mais'
            if (view.findViewById(R.id.tv_read_more).getVisibility() != View.VISIBLE) {
                return;
            }

            // Subtracts one for the header view at list position 0, so list row 1 maps to adapter
            // item 0.
            final AdvogadoComment comment = (AdvogadoComment) mAdapter.getItem(position - 1);
            final Intent intent = new Intent(AdvogadoActivity.this, AdvogadoFullRatingActivity.class);
            intent.putExtra(AdvogadoFullRatingActivity.ADVOGADO, advogado);
            intent.putExtra(AdvogadoFullRatingActivity.AVALIACAO_ADVOGADO, comment);
            startActivityForResult(intent, 1001);
        } else {
            // Avaliação - escreva um comentário
            final Intent intent = new Intent(AdvogadoActivity.this, AdvogadoRatingActivity.class);
            intent.putExtra("extra_rating", 0);
            intent.putExtra("extra_advogado", advogado);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for every result code, so returning from either screen started with 1001
        // refreshes the profile and reviews even when the user backed out.
        if (requestCode == 1001) {
            requestData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation simply finishes, returning to the screen below in the back stack.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Converts the detail JSON into an AdvogadoObject on a worker thread, binds it to the views on
     * the main thread, then chains the reviews request.
     */
    private class ParseTask extends AsyncTask<JSONObject, Void, AdvogadoObject> {

        @Override
        protected AdvogadoObject doInBackground(final JSONObject... params) {
            try {
                // Any exception from the model constructor is logged and mapped to null, which
                // onPostExecute treats as a failed load.
                return new AdvogadoObject(params[0], true);
            } catch (final Exception e) {
                Log.e("JusticaNaLinha", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final AdvogadoObject result) {
            super.onPostExecute(result);

            // A response that failed to parse ends like a failed request.
            if (result == null) {
                AlertUtil.hideProgressDialog();
                return;
            }

            if (AdvogadoActivity.this != null) {
                advogado = result;
                mName.setText(result.name);
                // Shows the server's rating first; the reviews response may overwrite it with the
                // recomputed average.
                mRating.setProgress(result.rating);
                mDescription.setText(result.description);
                mSpecialities.setText(result.specialties);

                if (result.description != null && ! result.description.isEmpty()) {
                    mDescription.setVisibility(View.VISIBLE);
                } else {
                    mDescription.setVisibility(View.GONE);
                }

                if (result.specialties != null && ! result.specialties.isEmpty()) {
                    mSpecialitiesConteiner.setVisibility(View.VISIBLE);
                } else {
                    mSpecialitiesConteiner.setVisibility(View.GONE);
                }

                // A relative thumbnail path is joined to the site host. The joined URL is kept for
                // the preview screen and loaded with disk and memory caching, with the default
                // drawable shown while loading, on failure or for an empty URI. Without a
                // thumbnail, the previous image and imageurl stay as they were.
                if (result.imageThumb != null) {
                    imageurl = "https://www.lawyers-directory.example" + result.imageThumb;
                    ImageCacheutil.verifyImage("https://www.lawyers-directory.example" + result.imageThumb);

                    // Cria as opções de display da imagem
                    final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .cacheInMemory(true)
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.default_points)
                            .showImageForEmptyUri(R.drawable.default_points)
                            .showImageOnLoading(R.drawable.default_points)
                            .build();

                    // Baixa a imagem
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage("https://www.lawyers-directory.example" + result.imageThumb, mThumb, displayImageOptions);
                }

                // The route coordinates are kept at once. The marker is set here if the map is
                // already ready, else when it becomes ready (onResume).
                advogadoLat = result.latitude;
                advogadoLong = result.longitude;
                if (mMap != null) {
                    // Configura o endereço no mapa
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(result.latitude, result.longitude));
                    final Marker marker = mMap.addMarker(markerOptions);

                    // Move a câmera para o ponto
                    final CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(marker.getPosition(), 16);
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

                mAddress1.setText(result.address);
                mAddress2.setText(result.address2);
                // Opening hours appear only when both start and end are present; if either is
                // missing, the icon, label and value are all hidden.
                if (result.atendimento_inicio != null && result.atendimento_termino !=null){
                    mHorarioText.setText(getString(R.string.horario_das,result.atendimento_inicio,result.atendimento_termino));
                    mHorarioIcone.setVisibility(View.VISIBLE);
                    mHorarioTextField.setVisibility(View.VISIBLE);
                    mHorarioText.setVisibility(View.VISIBLE);
                }else{
                    mHorarioIcone.setVisibility(View.GONE);
                    mHorarioTextField.setVisibility(View.GONE);
                    mHorarioText.setVisibility(View.GONE);
                }


                // Configura os dados de contato
                advogadoPhone = result.phone;
                mPhone.setText(advogadoPhone);

                // Configura o texto do email
                mEmail.setText(emailAdvogado);

                // Configura o texto do website
                if (result.webSite != null && ! result.webSite.isEmpty()) {
                    mDivider20.setVisibility(View.VISIBLE);
                    mWebsite.setVisibility(View.VISIBLE);
                    advogadoUrl = result.webSite;
                }

                if (result.email != null && ! result.email.isEmpty()) {
                    mEmail.setVisibility(View.VISIBLE);
                    mEmail.setText(result.email);
                    emailAdvogado = result.email;
                }


                filled = true;
                mConteiner.setVisibility(View.VISIBLE);

                // Carrega comentários do advogado (Atualiza a lista de comentários do advogado)
                final String url = String.format("https://www.lawyers-directory.example/api/v2/ac/advogados/%s/avaliacoes/", result.id);
                final JsonObjectRequest commentsObjReq = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject params) {
                        final AdvogadoActivity activity = AdvogadoActivity.this;

                        try {
                            if (activity != null) {
                                final JSONArray jComments = params.getJSONArray("results");
                                // Each review's rating is added to count as the review is
                                // appended; index i is always the item just added.
                                final int len = jComments.length();
                                int count = 0;

                                // Adiciona os items em uma lista
                                final List<AdvogadoComment> comments = new ArrayList<AdvogadoComment>();
                                for (int i = 0; i < len; i++) {
                                    comments.add(new AdvogadoComment(jComments.getJSONObject(i)));
                                    count += comments.get(i).rating;
                                }

                                if (len > 0) {
                                    // Calcula o rating
                                    final BigDecimal bd = new BigDecimal((double) count / len);
                                    advogado.rating = bd.setScale(0, RoundingMode.HALF_UP).intValue();
                                }

                                // Ordena em ordem reversa
                                Collections.sort(comments, Collections.reverseOrder());

                                // Adiciona o rating
                                mRating.setProgress(advogado.rating);

                                // Atualiza a lista
                                if (len > 0) {
                                    // Adiciona os items a lista
                                    mAdapter.addItems(comments);

                                    // Remove o footer (Não tem mais items)
                                    if (mFooter != null) {
                                        // A 'no data' footer added by an earlier empty result is
                                        // removed once reviews exist.
                                        mList.removeFooterView(mFooter);
                                    }
                                } else if (mList.getFooterViewsCount() == 0) {
                                    // Footer vazio
                                    mFooter = AdvogadoActivity.this.getLayoutInflater().inflate(R.layout.view_no_data_advogados, null, false);
                                    // Only one 'no data' footer is added; the footer-count check
                                    // keeps repeated empty loads from stacking them.
                                    mList.addFooterView(mFooter);
                                }

                                // The progress dialog from requestData is closed here, after both
                                // requests, rather than when the header was bound.
                                AlertUtil.hideProgressDialog();
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // A failed reviews request is handled like an empty result: the dialog
                        // closes and the 'no data' footer is added unless a footer is already
                        // present.
                        AlertUtil.hideProgressDialog();

                        // Footer vazio
                        if (AdvogadoActivity.this.mList.getFooterViewsCount() == 0) {
                            View footer = AdvogadoActivity.this.getLayoutInflater().inflate(R.layout.view_no_data_advogados, null, false);
                            AdvogadoActivity.this.mList.addFooterView(footer);
                        }
                    }
                });

                // Queued through the same application queue as the detail request.
                ApplicationController.getInstance().addToRequestQueue(commentsObjReq);
            }
        }
    }
}
