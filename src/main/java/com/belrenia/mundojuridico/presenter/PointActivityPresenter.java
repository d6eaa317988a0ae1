/*
 * Drives the detail screen for the point held in PointsPresenter.mPoint: the activity forwards its
 * lifecycle, menu, back, result and list-click callbacks here, and every widget change goes
 * through a PointActivityView. onCreate decides which header buttons and sections show, builds the
 * comments adapter and wires the user rating bar. onResume fetches the map once and, while the
 * adapter is empty, requests the point's comments with the activity as both success and error
 * listener. adicionarComments and configurarSemAvaliacao hide the progress dialog and fill the
 * list or show the no-data footer. Returning from any screen started with request code 1001
 * requests the comments again.
 */
package com.belrenia.mundojuridico.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.FullRatingActivity;
import com.belrenia.mundojuridico.activity.MainActivity;
import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.activity.RatingActivity;
import com.belrenia.mundojuridico.adapter.CommentsAdapter;
import com.belrenia.mundojuridico.model.Comment;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.StringUtil;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.alert.AlertUtil;

import java.util.List;

public class PointActivityPresenter {
    
    /**
     * Static, so its value is shared by every instance; onResume does its map and comment work
     * only while it is false.
     */
    private static boolean statuImg = false;
    
    private RatingBar mUserRating;
    
    private CommentsAdapter mAdapter;
    
    private PointActivity activity;
    
    private PointActivityView view;
    
    private GoogleMap mMap;
    
    /**
     * Set to true by configurarOuvidoria or configurarCorregedoria when that contact block has no
     * email, phone or site.
     */
    private Boolean flagPontoEspecial = false;
    
    private SupportMapFragment mapaFragment;
    
    private Animator mCurrentAnimator;
    
    private int mShortAnimationDuration;
    
    private ImageView imagePreview;
    
    /**
     * Building the view calls setContentView and fills the header from PointsPresenter.mPoint, so
     * mPoint must be set before this presenter is constructed.
     */
    public PointActivityPresenter(PointActivity activity) {
        this.activity = activity;
        this.view = new PointActivityView(activity);
    }
    
    /**
     * Without a preview URL no download starts and the default photo set by the view stays in
     * place.
     */
    private void carregarImagePreview() {
        if (PointsPresenter.mPoint.urlImgPreview != null) {
            loadBitmapUrl(PointsPresenter.mPoint.urlImgPreview);
        }
    }
    
    /**
     * The corregedoria, ouvidoria and special-point steps must run before the complaint test
     * below, which reads the visibility they set; configurarMapaFragment must run before onResume
     * uses mapaFragment.
     */
    public void onCreate(Bundle savedInstanceState) {
        
        carregarImagePreview();
        
        configurarCorregedoria();
        configurarOuvidoria();
        configurarPontosEspeciais();
        configurarMapaFragment();
        configurarItens();
        
        mAdapter = new CommentsAdapter(activity);
        view.configurarListView(mAdapter);
        
        // Example: category 3, no sponsor, ouvidoria email present keeps the complaint button; the
        // same point with both contact buttons hidden loses it, and category 0 always loses it.
        if (PointsPresenter.mPoint.category == 0 ||
                (!PointsPresenter.mPoint.hasSponsor && !view.isOuvidoriaVisivel() && !view.isCorregedoriaVisivel())) {
            view.esconderBtnComplaint();
        }
        
        // The rating is truncated to an int, so 3.5 stars is sent as 3; request code 1001 makes
        // onActivityResult reload the comments afterwards.
        view.setBarClickListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Intent intent = new Intent(activity, RatingActivity.class);
                intent.putExtra("extra_rating", (int) rating);
                activity.startActivityForResult(intent, 1001);
            }
        });
    }
    
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent(activity, MainActivity.class);
                // When MainActivity is not in this task a new back stack is built, RESULT_FINISH
                // is set and this activity finishes; otherwise it navigates up to the existing
                // MainActivity.
                if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                    TaskStackBuilder.create(activity).addNextIntent(upIntent).startActivities();
                    activity.setResult(Constants.RESULT_FINISH);
                    activity.finish();
                } else {
                    NavUtils.navigateUpTo(activity, upIntent);
                }
                break;
        }
    }
    
    public void onResume() {
        if (statuImg == false) {
            // mMap is assigned only inside the async callback, so a second onResume before the map
            // is ready asks for it again.
            if (mMap == null) {
                mapaFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        // All gestures and zoom controls are turned off so the map acts as a fixed
                        // preview of the location.
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        mMap.getUiSettings().setZoomGesturesEnabled(false);
                        mMap.getUiSettings().setScrollGesturesEnabled(false);
                        
                        
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                        markerOptions.position((new LatLng(PointsPresenter.mPoint.latitude, PointsPresenter.mPoint.longitude)));
                        
                        // The generic pin set above is replaced by the category bitmap from
                        // ApplicationController whenever one exists for this category.
                        int idCategoria = PointsPresenter.mPoint.category;
                        Bitmap bitmap = ApplicationController.getImgCategoria(idCategoria, 0);
                        if(bitmap != null) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                        
                        Marker marker = mMap.addMarker(markerOptions);
                        
                        // Centres on the marker at zoom 17 with no animation.
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                        .target(marker.getPosition())
                                        .zoom(17)
                                        .build()
                        ));
                    }
                });
            }
            
            // Comments are fetched only while the adapter is empty, so coming back to a screen
            // that already shows them does not refetch.
            if (mAdapter.getCount() == 0) {
                AlertUtil.showProgressDialog(R.string.loading_data, activity);
                JsonObjectRequest req = new JsonObjectRequest(String.format("https://www.app-service.example/api/v2/comentario/?ponto=%s",
                        PointsPresenter.mPoint.id), null, activity, activity);
                ApplicationController.getInstance().addToRequestQueue(req);
            }
        }
    }
    
    /**
     * Returns true when the expanded thumbnail is showing, collapsing it with a simulated tap;
     * false lets the activity handle back normally.
     */
    public boolean onBackPressed() {
        if (view.isThumbVisivel()) {
            view.clickTumb();
            return true;
        }
        return false;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result of request 1001, whatever resultCode or data hold.
        if (requestCode == 1001) {
            AlertUtil.showProgressDialog(R.string.loading_data, activity);
            JsonObjectRequest req = new JsonObjectRequest(String.format("https://www.app-service.example/api/v2/comentario/?ponto=%s",
                    PointsPresenter.mPoint.id), null, activity, activity);
            ApplicationController.getInstance().addToRequestQueue(req);
        }
    }
    
    /**
     * A row whose read-more view is visible opens the full comment. A view
     * without tv_read_more opens RatingActivity with a rating of 0.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.findViewById(R.id.tv_read_more) != null) {
            if (view.findViewById(R.id.tv_read_more).getVisibility() == View.VISIBLE) {
                // position - 1 skips the list header
                PointsPresenter.mComment = (Comment) mAdapter.getItem(position - 1);
                activity.startActivityForResult(new Intent(activity, FullRatingActivity.class), 1001);
            }
        } else {
            Intent intent = new Intent(activity, RatingActivity.class);
            intent.putExtra("extra_rating", 0);
            activity.startActivityForResult(intent, 1001);
        }
    }
    
    /**
     * A non-empty list is appended to the adapter and the no-data footer removed; null or empty
     * shows the footer, which the view adds at most once.
     */
    public void adicionarComments(List<Comment> list) {
        AlertUtil.hideProgressDialog();
        if (list != null && list.size() > 0) {
            mAdapter.addItems(list);
            view.removerFooter();
        } else {
            view.configurarSemAvaliacao();
        }
    }
    
    /**
     * Hides the progress dialog and shows the no-data footer without touching the adapter.
     */
    public void configurarSemAvaliacao() {
        AlertUtil.hideProgressDialog();
        view.configurarSemAvaliacao();
    }
    
    private void configurarItens() {
        // The items section shows only for a non-null, non-empty subPoints list.
        if (PointsPresenter.mPoint.subPoints != null && PointsPresenter.mPoint.subPoints.size() > 0) {
            view.configurarItens();
        } else {
            view.esconderItens();
        }
    }
    
    private void configurarPontosEspeciais() {
        // Matched case-insensitively; a special point shows its button and hides both ouvidoria
        // and corregedoria whatever contact data they have.
        if (PointsPresenter.mPoint.tipo.equalsIgnoreCase("ponto-especial")) {
            view.mostrarPontosEspeciais();
            view.esconderBtnOuvidoria();
            view.esconderBtnCorregedoria();
        }
    }
    
    private void configurarMapaFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reuses a map fragment already attached at R.id.map, as after recreation, and adds a new
        // one only when none is found.
        mapaFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (mapaFragment == null) {
            mapaFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapaFragment).commit();
        }
    }
    
    private void configurarOuvidoria() {
        // Hidden only when all three of email, phone and site fail StringUtil.isValid.
        if (!StringUtil.isValid(PointsPresenter.mPoint.ouvidoriaEmail)
                && !StringUtil.isValid(PointsPresenter.mPoint.ouvidoriaPhone)
                && !StringUtil.isValid(PointsPresenter.mPoint.ouvidoriaSite)) {
            view.esconderBtnOuvidoria();
            flagPontoEspecial = true;
        }
    }
    
    private void configurarCorregedoria() {
        // Same rule as configurarOuvidoria: all three corregedoria contacts must be invalid before
        // the button is hidden.
        if (!StringUtil.isValid(PointsPresenter.mPoint.corregedoriaEmail)
                && !StringUtil.isValid(PointsPresenter.mPoint.corregedoriaPhone)
                && !StringUtil.isValid(PointsPresenter.mPoint.corregedoriaSite)) {
            view.esconderBtnCorregedoria();
            flagPontoEspecial = true;
        }
    }
    
    private void loadBitmapUrl(String url) {
        // Obtains the singleton for this activity before its static image loader is read.
        VolleySingleton.getInstance(activity).getRequestQueue();
        ImageLoader imageLoader = VolleySingleton.getImageLoader();
        
        imageLoader.get(url, new ImageLoader.ImageListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
            }
            
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Volley's ImageLoader calls onResponse at once with a null bitmap when the image
                // is not cached, so only a real bitmap is stored on the point and shown.
                if (response.getBitmap() != null) {
                    PointsPresenter.mPoint.imgPreview = response.getBitmap();
                    view.setImagePreview(PointsPresenter.mPoint.imgPreview);
                }
            }
        });
    }
    
}
