/*
 * Shows legal-service points near the user as a pull-to-refresh list laid over a Google map, with
 * a marker for each listed point. Loading starts in onResume: loadMaps obtains the map, and the
 * first location fix is stored in PointsPresenter.mMyLocation and triggers request(), after
 * carregarAjuda when no help text is stored yet. The Volley reply goes through onResponse and
 * ParseTask into the adapter, markers and footers, and a failure goes through onErrorResponse and
 * erroRequest. The list height animates between zero (full map), a middle height and an expanded
 * height. State is shared through static fields: raio, PointsPresenter.mMyLocation and mPoint, and
 * the lists and callbacks in ApplicationController, which other screens use to call back into this
 * fragment.
 */
package com.belrenia.mundojuridico.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.ComplaintW1Activity;
import com.belrenia.mundojuridico.activity.MainActivity;
import com.belrenia.mundojuridico.activity.PointActivity;
import com.belrenia.mundojuridico.activity.RatingActivity;
import com.belrenia.mundojuridico.activity.SearchPontosPorLocalidadeActivity;
import com.belrenia.mundojuridico.adapter.FilterDataAdapter;
import com.belrenia.mundojuridico.adapter.PointsAdapter;
import com.belrenia.mundojuridico.adapter.PontosAutoCompleteAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.map.CustomInfoWindowAdapter;
import com.belrenia.mundojuridico.map.MapsCallBack;
import com.belrenia.mundojuridico.model.Ajuda;
import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.GoogleMapsPresenter;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.Constants;
import com.belrenia.mundojuridico.util.ObjectSerializer;
import com.belrenia.mundojuridico.util.Util;
import com.belrenia.mundojuridico.util.network.image.ImgPinos;
import com.belrenia.mundojuridico.util.network.image.VolleyImagens;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.view.widget.TouchableWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment de Pontos "próximos"
 */
public class PointsListFragment extends SODAFragment implements View.OnClickListener, ILoadMoreListener,
		Response.Listener<JSONObject>, Response.ErrorListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, TouchableWrapper.TouchableWrapperListener, VolleyImagens.VolleyImagensCallback,
		FilterDataAdapter.FilterMapCallBack, MapsCallBack, BuscaPontosCallback, VolleyImagens.VolleyImgCategoriaCallback {

	/**
	 * Key in the arguments bundle for the point type; request() and onItemClick read it back.
	 */
	private static final String TYPE = "type";

	/**
	 * Intent extra key under which the search screen receives mSearchPoint.
	 */
	public static final String EXTRA_TYPE = "extra_type";

	/**
	 * TYPE_ALL and TYPE_COMPLAINT both query without a category; any other type value is sent to
	 * the server as its categoria parameter.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_COMPLAINT = 5;

	public static final int TYPE_MIN_PUB = 8; /* Ministério Público */
	public static final int TYPE_POD_JUR = 7; /* Poder Judiciário */
	public static final int TYPE_DEF_PUB = 9; /* Defensoria Pública */
	public static final int TYPE_OAB = 10; /* OAB */

	private final static String RAIO = "raio";

	/**
	 * Target height for expandListView: the display height less three DP48 units.
	 */
	private final static int HEIGHT_EXPANDED = Constants.DISPLAY_HEIGHT - (Constants.DP48 * 3);
	/**
	 * Height that middleListView animates the list to: the display height less DP200 and DP48,
	 * leaving a strip of map visible above the list.
	 */
	private int HEIGHT_MIDDLE = Constants.DISPLAY_HEIGHT - Constants.DP200 - Constants.DP48;

	private PullToRefreshListView mListView;

	/**
	 * Standalone footer that replaces the list when it has no items; it carries the same load-more
	 * button and radius text as the list's own footer row.
	 */
	private View footer_2;

	private PointsAdapter mAdapter;

	/**
	 * The "next" URL from the last response. Null, or the text "null" that getString gives for a
	 * JSON null, means there is no further page. It is reset to null before every fresh first-page
	 * query.
	 */
	private String mMoreURL;

	private LinearLayout loadPadrao;

	private TextView textViewDistanciaFooter;
	private TextView textViewDistanciaFooter2;

	private ImageView imgMapInfo;

	private TextView textViewHead;

	private SupportMapFragment mFragment;

	public GoogleMap mMap;

	private ImageView imgButtonMyLocation;

	/**
	 * Search radius sent as distancia_raio. It starts at 5 and grows by 5 on each load-more tap;
	 * being static, it is shared by every instance and kept for as long as the process lives.
	 */
	public static int raio = 5;

	private GoogleMapsPresenter mMapsPresenter;

	/**
	 * Marker whose info window was opened by the last tap, so that a second tap on the same marker
	 * closes the window instead.
	 */
	private Marker mMarker = null;

	private boolean clickMyLocation = false;

	/**
	 * Counts move events during one touch on the map; it goes back to 0 on up or cancel.
	 */
	private int mMapMoved = 0;

	private View viewFooter;

	/**
	 * True once the list has been animated to height 0 and the map fills the screen.
	 */
	private boolean isListViewCollapsed = false;

	/**
	 * True while a manually chosen address is in use; it stops the first-location handler from
	 * recentering and reloading.
	 */
	private boolean search = false;

	/**
	 * The current static radius is stored with the type, so the arguments record the radius at
	 * creation time.
	 */
	public static PointsListFragment newInstance(int type) {
		PointsListFragment pf = new PointsListFragment();

		Bundle args = new Bundle();
		args.putInt(TYPE, type);
		args.putInt(RAIO, raio);

		pf.setArguments(args);
		return pf;
	}

	/**
	 * Shows the help dialog only on the first run and only if help content is already stored under
	 * "AJUDA". The flag is cleared in every case, so a first run without stored help never shows
	 * the dialog. Called after each parse finishes.
	 */
	private void verificarPrimeiraVez() {
		if (getActivity() != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean primeira_vez = prefs.getBoolean("PRIMEIRA_VEZ", true);

			if (primeira_vez && prefs.contains("AJUDA")) {
				HelpDialogFragment mDialog = new HelpDialogFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Added with commitAllowingStateLoss because this runs from an AsyncTask callback,
				// which may arrive after the activity state has been saved.
				ft.add(mDialog, null);
				ft.commitAllowingStateLoss();
			}

			prefs.edit().putBoolean("PRIMEIRA_VEZ", false).commit();
		}
	}

	/**
	 * Builds the views and wires the listeners. It runs again on each view recreation while fields
	 * such as mAdapter keep their values.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_points_list, container, false);

		// Filter categories are reset with each new view, so filters picked before a recreation no
		// longer reach the URL.
		mCategories = new ArrayList<Integer>();

		// The adapter is created only once per fragment instance, so its items survive a view
		// recreation.
		if (mAdapter == null) {
			mAdapter = new PointsAdapter(getActivity(), this, inflater, this);
		}

		// The wrapper around the map container forwards raw touches to onTouch.
		TouchableWrapper frameLayout = ((TouchableWrapper) view.findViewById(R.id.map));
		frameLayout.setListener(this);

		mMapsPresenter = new GoogleMapsPresenter(this);

		loadPadrao = (LinearLayout) view.findViewById(R.id.load_padrao);

		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);

		imgMapInfo = (ImageView) view.findViewById(R.id.img_map_info);
		textViewHead = (TextView) view.findViewById(R.id.tv_map_info);

		imgButtonMyLocation = (ImageButton) view.findViewById(R.id.imgButtonMyLocation);
		imgButtonMyLocation.setOnClickListener(this);

		imgMapInfo.setOnClickListener(this);
		textViewHead.setOnClickListener(this);

		footer_2 = view.findViewById(R.id.container2);
		footer_2.setVisibility(View.GONE);

		// List footer row; it holds the load-more button and the radius label and is resized by
		// configurarFooter() after each load.
		viewFooter = inflater.inflate(R.layout.row_footer, null);
		textViewDistanciaFooter = (TextView) viewFooter.findViewById(R.id.tv_raio);

		// The label format receives raio as an int, for example 10 after one load-more tap.
		textViewDistanciaFooter.setText(String.format(getString(R.string.label_footer_2), raio));

		textViewDistanciaFooter2 = (TextView) footer_2.findViewById(R.id.tv_raio);
		textViewDistanciaFooter2.setText(String.format(getString(R.string.label_footer_2), raio));

		configurarFooter(viewFooter);
		configurarFooter(footer_2);

		mListView.getRefreshableView().addFooterView(viewFooter);

		// Registering this instance in static ApplicationController fields lets the filter screen,
		// the location search and the point search call it directly.
		ApplicationController.filterMapCallBack = this;

		ApplicationController.mapsCallBack = this;

		ApplicationController.buscaPontosCallback = this;

		// Whenever the adapter reports a change and has items, the list jumps to position 0.
		// Because ParseTask and erroRequest call notifyDataSetChanged after their setSelection(1),
		// this jump is what the user ends up seeing.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				if (!mAdapter.isEmpty()) {
					mListView.getRefreshableView().setSelection(0);
				}
			}

		});

		return view;
	}

	/**
	 * Config footer.
	 */
	private void configurarFooter() {
		// Resizes the list footer after the next layout pass. When the items do not fill the
		// screen, the footer grows to reach the screen bottom; otherwise it is fixed at 200 dp.
		ViewTreeObserver vto = viewFooter.getViewTreeObserver();
		// One-shot listener that removes itself on its first call; below Jelly Bean only the older
		// removal method exists, hence the version branch and the NewApi suppression.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					viewFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					viewFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				// Screen coordinates of the footer; index 1 is its top edge.
				int[] footerLocation = new int[2];
				viewFooter.getLocationOnScreen(footerLocation);

				if (getActivity() != null) {
					// get screen size
					DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
					int height = metrics.heightPixels;

					// The span between the last and first visible positions also covers header and
					// footer rows, and it is one less than the number of visible rows.
					int numItemsVisible = mListView.getRefreshableView().getLastVisiblePosition()
							- mListView.getRefreshableView().getFirstVisiblePosition();
					int adapterCount = mAdapter.getCount();

					if (adapterCount < numItemsVisible) {
						// remove (harmless if it was not added)
						mListView.getRefreshableView().removeFooterView(viewFooter);

						// The gap between the footer's bottom and the screen bottom. Example:
						// screen 1920 px, footer top 1200 and height 300 give a gap of 420, so the
						// new height is max(300 + 420, 200 dp), which is 720 when 200 dp is
						// smaller.
						int footerHeigth = height - (footerLocation[1] + viewFooter.getHeight());
						// After a pull-down refresh the refresh header's size is added once, and
						// then the flag is cleared.
						if (pullDown) {
							pullDown = false;

							int headerViewHeight = mListView.getHeaderSize();
							footerHeigth = footerHeigth + headerViewHeight;
						}
						/*
						 * add the new footer so there always appear below the listview items, i also add a height attribute so i can fill the bottom space with a line so
						 * it appears to fill the background. It also doesnt matter if their footer has something in it or not.
						 */
						footerHeigth = Math.max(viewFooter.getHeight() + footerHeigth, dpToPx(200));

						// AbsListView.LayoutParams are needed because the footer is a ListView
						// child; removing and re-adding it makes the list take the new height.
						viewFooter.setLayoutParams(new AbsListView.LayoutParams(viewFooter.getWidth(), footerHeigth));
						mListView.getRefreshableView().addFooterView(viewFooter);
					} else {
						// The items fill the screen, so the footer falls back to the fixed 200 dp.
						mListView.getRefreshableView().removeFooterView(viewFooter);

						viewFooter.setLayoutParams(new AbsListView.LayoutParams(viewFooter.getWidth(), dpToPx(200)));
						mListView.getRefreshableView().addFooterView(viewFooter);

						pullDown = false;
					}
				}
			}
		});
	}

	/**
	 * Converts using the horizontal physical dpi (xdpi) over the 160 dpi baseline, not the density
	 * bucket. Example: xdpi 320 turns 200 dp into 400 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Config footer.
	 * 
	 * @param viewFooter
	 */
	private void configurarFooter(View viewFooter) {
		// Routes the load-more button of either footer to onClick, which widens the radius and
		// reloads.
		viewFooter.findViewById(R.id.bt_carregar).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map fragment is looked up in the child manager so that one already added is reused;
		// a new one is added only when none exists. A RuntimeException here is logged and shown as
		// a toast.
		try {
			FragmentManager fm = getChildFragmentManager();
			mFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
			if (mFragment == null) {
				mFragment = SupportMapFragment.newInstance();
				fm.beginTransaction().replace(R.id.map, mFragment).commit();
			}
		} catch (RuntimeException e) {
			Log.e("ERRO", "Google maps error #9021", e);
			Toast.makeText(getActivity(), "Google maps error #9021. Por favor atualize o Google Play Services", Toast.LENGTH_LONG).show();

		}
		// Enables the options menu so the search item reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.ac_search:
			// Opened with request code 1000; onActivityResult treats result code 3000 from it as a
			// newly chosen location.
			Intent intent = new Intent(getActivity(), SearchPontosPorLocalidadeActivity.class);
			intent.putExtra("extra_menu", "extra_menu");
			intent.putExtra("extra_icon", mActionBarIcon);
			intent.putExtra(PointsListFragment.EXTRA_TYPE, mSearchPoint);

			startActivityForResult(intent, 1000);
			break;

		}

		// Every item, ac_search included, still passes to the superclass, and its return value is
		// used.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Loads only when there is no data. isDados needs both a map and a non-empty shared list,
		// and onDestroyView clears both, so a recreated view always reloads.
		if (!isDados()) {
			statusLoad(1);

			if (volleyImagens == null) {
				volleyImagens = new VolleyImagens();
			}

			MainController.showContent();

			// If the map is not ready yet, only the list animation runs here; the first location
			// fix calls middleListView again.
			middleListView();
			loadMaps();
		}
	}

	public void loadMaps() {

		// Without GPS only an alert is shown and the map is never requested.
		if (mMapsPresenter.checkGPS()) {

			// The map is fetched only while mMap is null; onDestroyView resets it so a new view
			// fetches it again.
			if (mMap == null) {
				mFragment.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap googleMap) {
						mMap = googleMap;

						ApplicationController.googleMap = mMap;
						if (mMapsPresenter.checkPlayServices()) {
							// In the middle state the map takes no gestures; collapseListView
							// turns them back on when the map fills the screen.
							mMap.getUiSettings().setAllGesturesEnabled(false);
							mMap.getUiSettings().setScrollGesturesEnabled(false);
							mMap.getUiSettings().setMyLocationButtonEnabled(false);
							mMap.getUiSettings().setZoomControlsEnabled(false);

							mMap.setMyLocationEnabled(true);
							// Handles only the first fix: it stores the location, draws the user
							// pin, recenters, loads if the list is empty, and then unregisters
							// itself. While search is true, fixes are ignored and the listener
							// stays registered.
							mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

								@Override
								public void onMyLocationChange(Location location) {
									Log.d("Debug", "Achou a localizacao");
									if (mMap != null && !search) {
										LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
										PointsPresenter.mMyLocation = currentLoc;

										setMyLocation(PointsPresenter.mMyLocation);
										mMapsPresenter.centerCollapsedMap(PointsPresenter.mMyLocation);
										mMap.setOnMyLocationChangeListener(null);

										// When no help text is stored, carregarAjuda runs first;
										// it calls request() after success or failure, so the
										// points load either way.
										if (mAdapter.mItems.size() == 0) {
											if (PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("AJUDA")) {
												Log.d("Debug", "CHAMOU O REQUEST");
												request();
											} else {
												carregarAjuda();
											}
										}

										middleListView();
									}

								}
							});

							mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
								@Override
								public boolean onMyLocationButtonClick() {
									// Recenters for the current list state, expanded map or middle
									// state, and keeps the built-in location button hidden.
									PointsPresenter.mMyLocation = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());

									if (!isListViewCollapsed) {
										mMapsPresenter.centerCollapsedMap(PointsPresenter.mMyLocation);
									} else {
										mMapsPresenter.centerExpandedMap(PointsPresenter.mMyLocation);
									}
									mMap.getUiSettings().setMyLocationButtonEnabled(false);
									return true;
								}
							});

							// A tap on the map while the list is showing collapses the list so the
							// map fills the screen.
							mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
								@Override
								public void onMapClick(LatLng arg0) {
									if (!isListViewCollapsed) {
										collapseListView();
									}

								}

							});

							// The first tap on a marker records it and collapses the list. A
							// second tap on the same marker hides its info window, clears mMarker
							// and returns true, which skips the map's default handling. Returning
							// false lets the map show the info window and move to the marker.
							mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

								@Override
								public boolean onMarkerClick(Marker marker) {
									if (mMarker == null) {
										mMarker = marker;

										if (!isListViewCollapsed) {
											collapseListView();
										}
									} else {
										if (mMarker.getId().equalsIgnoreCase(marker.getId())) {
											marker.hideInfoWindow();
											mMarker = null;
											return true;
										} else {
											mMarker = marker;

											if (!isListViewCollapsed) {
												collapseListView();
											}

										}
									}

									return false;
								}
							});

							// Setting a custom info window adapter for the google map
							mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
							// Finds points by a case-insensitive match between their marker title
							// and the clicked title. There is no break, so PointActivity is
							// started once for every point that shares that name.
							mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker clickedMarker) {
									for (int i = 0; i < mAdapter.mItems.size(); i++) {
										if (mAdapter.mItems.get(i).marker.getTitle().equalsIgnoreCase(clickedMarker.getTitle())) {
											PointsPresenter.mPoint = mAdapter.mItems.get(i);
											startActivity(new Intent(getActivity(), PointActivity.class));

										}
									}

								}

							});

						}
					}
				});
			}

		} else {
			mMapsPresenter.showGPSAlertDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("DEBUG", "CHAMOU O PAUSE");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("DEBUG", "CHAMOU O STOP");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The load-more button widens the radius by 5 and reloads the first page.
		case R.id.bt_carregar: {
			onCarregarPontos();

			break;
		}
		case R.id.imgButtonMyLocation: {
			/* Localizar minha posição no mapa */
			if (mMapsPresenter.checkGPS()) {
				// Installs a one-time location listener. The next fix recenters the map, drops any
				// manually chosen city and reloads. The search flag is left as it is.
				if (mMapsPresenter.checkPlayServices() && mMap != null) {
					statusLoad(1);
					mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

						@Override
						public void onMyLocationChange(Location location) {

							LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
							PointsPresenter.mMyLocation = currentLoc;

							setMyLocation(PointsPresenter.mMyLocation);
							mMapsPresenter.centerCollapsedMap(PointsPresenter.mMyLocation);

							mMap.setOnMyLocationChangeListener(null);

							// Limpa a cidade escolhida manualmente na busca
							if (ApplicationController.getLocation() != null) {
								if (ApplicationController.getLocation().length > 0) {
									ApplicationController.setLocationCityNull();
								}

							}

							request();
						}
					});
				}
			} else {
				mMapsPresenter.showGPSAlertDialog();
			}
			break;
		}
		case R.id.img_map_info:
		// Toggles only between the full map and the middle state; the expanded height is not
		// reached from here.
		case R.id.tv_map_info: {
			if (isListViewCollapsed) {
				middleListView();
			} else {
				collapseListView();
			}
			break;
		}
		// Retry from the offline view: it is hidden, the loading view is shown and the query is
		// sent again.
		case R.id.no_connection: {
			/* Repetir Request */
			v.setVisibility(View.GONE);

			statusLoad(1);
			request();
			break;
		}
		case R.id.pointRating: {
			// The rating view carries its Ponto as its tag. Code 100 makes onActivityResult reload
			// the list when the rating screen closes.
			Ponto ponto = (Ponto) v.getTag();
			PointsPresenter.mPoint = ponto;

			/* Mostrar avaliação dada ao ponto */
			int rating = ponto.rating;
			Intent intent = new Intent(getActivity(), RatingActivity.class);
			intent.putExtra("extra_rating", rating);
			startActivityForResult(intent, 100);
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 100 comes back from the point, complaint and rating screens; the list is reloaded
		// after any of them, whatever the result code.
		if (requestCode == 100) {
			statusLoad(1);

			request();
		}

		if (requestCode == 1000) {
			if (resultCode == 3000) {
				statusLoad(1);
				// The chosen location travels through ApplicationController.mapsLocationAddress as
				// "lat#lng" and is applied by setNovoLocalMapsCallBack on the registered callback.
				ApplicationController.mapsCallBack.setNovoLocalMapsCallBack(ApplicationController.mapsLocationAddress);
				changeRaioText();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// The item comes from the AdapterView, which maps the position through any header rows.
		// Both screens are opened with code 100, so the list reloads when they close.
		if (!mAdapter.getmItems().isEmpty()) {
			PointsPresenter.mPoint = (Ponto) adapter.getItemAtPosition(position);

			if (getArguments().getInt(TYPE) == TYPE_COMPLAINT) {
				startActivityForResult(new Intent(getActivity(), ComplaintW1Activity.class), 100);
			} else {
				startActivityForResult(new Intent(getActivity(), PointActivity.class), 100);
			}
		}
	}

	/**
	 * Shows the map full screen by animating the list height to 0 and enabling map gestures.
	 * Without a map nothing happens and the collapsed flag stays false.
	 */
	private void collapseListView() {

		((MainActivity) getActivity()).mMenu.setTouchModeAbove(2);
		if (mMap != null) {
			mMap.getUiSettings().setAllGesturesEnabled(true);

			mMapsPresenter.centerExpandedMap(PointsPresenter.mMyLocation);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);

			ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
			slideAnimator(layoutParams.height, 0).start();

			isListViewCollapsed = true;

		}
	}

	/**
	 * Returns to the middle state: map gestures off, camera recentered on the user, any open info
	 * window closed, and the list animated to HEIGHT_MIDDLE. Unlike collapseListView, the
	 * animation runs even without a map.
	 */
	private void middleListView() {
		((MainActivity) getActivity()).mMenu.setTouchModeAbove(1);
		if (mMap != null) {
			mMap.getUiSettings().setAllGesturesEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);

			mMapsPresenter.centerCollapsedMap(PointsPresenter.mMyLocation);
		}

		if (mMarker != null) {
			mMarker.hideInfoWindow();
			mMarker = null;
		}

		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		slideAnimator(layoutParams.height, HEIGHT_MIDDLE).start();
		isListViewCollapsed = false;

	}

	/**
	 * Animates the list to the expanded height without touching the map settings.
	 */
	private void expandListView() {

		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		slideAnimator(layoutParams.height, HEIGHT_EXPANDED).start();

		isListViewCollapsed = false;
	}

	/**
	 * Builds a 500 ms animator that sets the list height on every frame. At height 0 it swaps the
	 * header text for the map icon, hides the empty-list footer and marks the map as full; any
	 * other height reverses this and shows the empty footer only when there are no items.
	 */
	private ValueAnimator slideAnimator(int start, int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.setDuration(500);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				final int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
				layoutParams.height = value;
				mListView.setLayoutParams(layoutParams);
				// The value is 0 only on a frame at the bottom of the range: the last frame of a
				// collapse, or the first frame when starting from 0.
				if (value == 0) {
					textViewHead.setVisibility(View.GONE);
					imgMapInfo.setVisibility(View.VISIBLE);
					footer_2.setVisibility(View.GONE);

					isMapaFullVisible = true;
				} else {

					isMapaFullVisible = false;

					textViewHead.setVisibility(View.VISIBLE);
					imgMapInfo.setVisibility(View.GONE);

					if (mAdapter != null) {

						if (mAdapter.mItems.size() <= 0) {
							footer_2.setVisibility(View.VISIBLE);
						}
					}

				}

			}
		});
		return animator;
	}

	@Override
	public void refresh() {
		// This pages only when the last response gave a next URL. That URL already holds the query
		// of the first page, so it is requested as it is.
		if (mMoreURL != null && !mMoreURL.equals("null")) {
			JsonObjectRequest req = new JsonObjectRequest(mMoreURL, null, this, this);
			// A 10-second timeout with 0 retries; the backoff multiplier has no effect without
			// retries.
			req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
			ApplicationController.getInstance().addToRequestQueue(req);
		}
	}

	@Override
	public void onTouch(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			// Every move event also shows the marker of the last tapped point.
			mMapMoved += 1;
			if (mMarker != null) {
				mMarker.setVisible(true);
			}
			break;

		case MotionEvent.ACTION_UP:
			mMapMoved = 0;

			break;

		case MotionEvent.ACTION_CANCEL:
			mMapMoved = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Loads with explicit filter categories. An empty list clears the filters and runs the normal
	 * query. Otherwise the URL carries only the coordinates and the categories, without the type,
	 * search term or radius. Example: categories [3, 7] add "&categoria=3&categoria=7". It uses a
	 * 30-second timeout.
	 */
	public void request(List<Integer> categories) {

		if (categories.size() == 0) {
			mCategories.clear();
			request();
		} else {
			mCategories = categories;

			StringBuilder sbCategorias = new StringBuilder();

			for (int i = 0; i < categories.size(); i++) {
				sbCategorias.append("&categoria=" + String.valueOf(categories.get(i)));
			}

			String url = String.format("https://www.points-api.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s" + sbCategorias.toString(),
					PointsPresenter.mMyLocation.latitude, PointsPresenter.mMyLocation.longitude);

			Log.e("<<<URL>>>", url);
			JsonObjectRequest req = new JsonObjectRequest(url, null, this, this);

			req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

			ApplicationController.getInstance().addToRequestQueue(req);

		}

	}

	/**
	 * With two arguments, the given latitude and longitude strings are used, as
	 * setNovoLocalMapsCallBack does; with none, PointsPresenter.mMyLocation is used. Parameters
	 * are added in order: coordinates, type category, filter categories, search term, radius.
	 * Example: type 8, location (-23.5, -46.6), filters [3] and raio 10 give
	 * "...distancia_lat=-23.5&distancia_lng=-46.6&categoria=8&categoria=3&distancia_raio=10".
	 */
	private void request(String... urls) {

		// Offline, no request is sent; the retry view is shown and the loading state ends with the
		// current items.
		if (!Util.hasConnections(getActivity())) {
			showErrorLayout();
		} else {

			int type = getArguments().getInt(TYPE);
			StringBuilder url = new StringBuilder();

			// An exception while building the base URL is only logged; the remaining parameters
			// are still appended and the request is sent.
			try {

				if (urls.length > 1) {
					url.append(String.format("https://www.points-api.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s", urls[0], urls[1]));
					if (type != PointsListFragment.TYPE_ALL && type != PointsListFragment.TYPE_COMPLAINT) {
						url.append("&categoria=" + type);
					}
				} else {
					if (type == PointsListFragment.TYPE_ALL || type == PointsListFragment.TYPE_COMPLAINT) {
						/* Para todos os tipos de Pontos (POI) Denúncia */
						url.append(String.format("https://www.points-api.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s", PointsPresenter.mMyLocation.latitude,
								PointsPresenter.mMyLocation.longitude));
						// Redraws the single user-location pin for the location being queried.
						setMyLocation(PointsPresenter.mMyLocation);
					} else {
						/* Para tipos específicos de Pontos (POI) */
						url.append(String.format("https://www.points-api.example/api/v2/ponto/?distancia_lat=%s&distancia_lng=%s&categoria=%s",
								PointsPresenter.mMyLocation.latitude, PointsPresenter.mMyLocation.longitude, type));

						setMyLocation(PointsPresenter.mMyLocation);
					}
				}
			} catch (Exception ex) {
				Log.e("<<<Location>>>", ex.getMessage());
			}

			for (int i = 0; i < mCategories.size(); i++) {
				url.append("&categoria=" + String.valueOf(mCategories.get(i)));
			}

			// A non-empty search term is URL-encoded as UTF-8 before it is appended.
			if (!ApplicationController.getInstance().termoBuscaAddress.equalsIgnoreCase("")) {
				try {
					url.append("&busca=" + URLEncoder.encode(ApplicationController.getInstance().termoBuscaAddress, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			url.append("&distancia_raio=" + raio);

			String strUrl = url.toString();

			JsonObjectRequest req = new JsonObjectRequest(strUrl, null, this, this);

			req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));

			ApplicationController.getInstance().addToRequestQueue(req);
		}

	}

	/**
	 * The retry view belongs to the activity layout; its click reaches onClick, which sends the
	 * query again.
	 */
	private void showErrorLayout() {
		getActivity().findViewById(R.id.no_connection).setOnClickListener(this);
		getActivity().findViewById(R.id.no_connection).setVisibility(View.VISIBLE);

		erroRequest();
	}

	/**
	 * The isAdded check drops replies that arrive after the fragment has left its activity, where
	 * getActivity would be null.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

		// The error layout is shown only for a timeout with no response. Other errors end the
		// loading through erroRequest, without the error layout.
		if (isAdded()) {
			if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
				showErrorLayout();
			} else {
				erroRequest();
			}

			Log.e("DEBUG", "ENTROU NO ERROR");

			Log.e("JusticaNaLinha", this.getActivity().getString(R.string.erro_inesperado));
		}
	}

	/**
	 * Ends a failed or skipped load using the items already held. It redraws markers, publishes
	 * the list, shows the empty footer if needed, resizes the footer and hides the loading view,
	 * like ParseTask.onPostExecute but without changing the items.
	 */
	private void erroRequest() {

		List<Ponto> result = mAdapter.getmItems();

		mListView.onRefreshComplete();
		AlertUtil.hideProgressDialog();

		if (mMap != null) {
			// clear removes every marker from the map, so the items' marker references are nulled
			// too; loadMarkerPontos then recreates them, since it only adds markers for items
			// whose marker is null.
			mMap.clear();
			clearMarkers();

		}

		if (result.size() > 1) {
			mListView.getRefreshableView().setSelection(1);
		}

		ApplicationController.listPontos = mAdapter.mItems;

		// The search autocomplete reads the list just published in
		// ApplicationController.listPontos.
		ApplicationController.pontosAutoCompleteAdapter.loadList();
		loadMarkerPontos();
		setMyLocation(PointsPresenter.mMyLocation);

		// With no items the list is hidden and the empty footer shown, unless the map already
		// fills the screen.
		if (result.isEmpty() && !isMapaFullVisible) {
			mListView.setVisibility(View.INVISIBLE);
			footer_2.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			footer_2.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
		configurarFooter();

		statusLoad(0);
		Log.e("DEBUG", "CHAMOU STATUSLOAD");
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// "next" is read before parsing so that refresh() can fetch the following page. If the
			// key is missing, the JSONException leaves the previous value in place.
			mMoreURL = response.getString("next");
		} catch (JSONException error) {
			error.printStackTrace();
		}

		Log.e("DEBUG", "ENTROU NO RESPONSE");
		// Parsing runs off the main thread; the results are applied in onPostExecute.
		new ParseTask().execute(response);

	}

	/**
	 * Parses a page of points in the background and applies it on the main thread. A null result
	 * means the reply could not be parsed.
	 */
	private class ParseTask extends AsyncTask<JSONObject, Void, List<Ponto>> {

		/** A later page (its "previous" is set) goes after the rows already listed. */
		private boolean proximaPagina = false;

		@Override
		protected List<Ponto> doInBackground(JSONObject... params) {
			List<Ponto> pontos;

			try {
				JSONArray jPoints = params[0].getJSONArray("results");
				// A non-null "previous" means this reply is a later page, so its rows are added
				// after the existing ones.
				proximaPagina = !params[0].isNull("previous");

				final int len = jPoints.length();
				pontos = new ArrayList<Ponto>();

				for (int i = 0; i < len; i++) {
					pontos.add(new Ponto(jPoints.getJSONObject(i)));
				}

				// Cancels every pending request on the queue remembered from loadBitmapUrl, and
				// forgets it.
				cancelAllRequest();
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);

				// Any parse failure, such as a missing "results" array, makes the whole page null.
				pontos = null;
			}
			return pontos;
		}

		@Override
		protected void onPostExecute(List<Ponto> result) {
			super.onPostExecute(result);

			AlertUtil.hideProgressDialog();

			mListView.onRefreshComplete();

			if (result != null) {

				// The map is cleared before the items change so that no marker of a replaced item
				// stays on it.
				if (mMap != null) {
					mMap.clear();
					clearMarkers();

				}

				if (proximaPagina) {
					// The existing items are put ahead of the new page, and that combined list
					// goes to addItems. Example: 20 shown plus a page of 20 gives a list of 40.
					result.addAll(0, mAdapter.mItems);
				}
				mAdapter.addItems(result);

				if (result.size() > 1) {
					mListView.getRefreshableView().setSelection(1);
				}

				ApplicationController.listPontos = mAdapter.mItems;

				ApplicationController.pontosAutoCompleteAdapter.loadList();

				loadMarkerPontos();

				setMyLocation(PointsPresenter.mMyLocation);

				// The emptiness check is made after merging, so a later empty page still keeps the
				// earlier rows visible.
				if (result.isEmpty() && !isMapaFullVisible) {
					mListView.setVisibility(View.INVISIBLE);
					footer_2.setVisibility(View.VISIBLE);
				} else {

					mListView.setVisibility(View.VISIBLE);
					footer_2.setVisibility(View.GONE);
				}

			} else {
				// Unparseable reply: the list is hidden, and the empty footer is shown unless the
				// map fills the screen.
				mListView.setVisibility(View.INVISIBLE);
				if (!isMapaFullVisible) {
					footer_2.setVisibility(View.VISIBLE);
				}
			}

			mAdapter.notifyDataSetChanged();

			configurarFooter();

			statusLoad(0);

			Log.d("DEBUG", "VAI CONSULTAR PRIMEIRA VEZ AGORA");
			// Runs after every load; the dialog appears only on the first run and only if help is
			// already stored.
			verificarPrimeiraVez();
		}
	}

	/**
	 * Fetches the help texts. Success goes through ParseAjudaTask, which calls request() at its
	 * end, and failure calls request() directly, so the points load in both cases.
	 */
	private void carregarAjuda() {
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, "https://www.points-api.example/api/v2/ajuda/", new JSONObject(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						new ParseAjudaTask().execute(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						request();
					}
				});

		ApplicationController.getInstance().addToRequestQueue(req);
	}

	/**
	 * Parses the help texts into Ajuda objects, or null on any failure, stores them serialized
	 * under "AJUDA" and then loads the points.
	 */
	private class ParseAjudaTask extends AsyncTask<JSONObject, Void, ArrayList<Ajuda>> {

		@Override
		protected ArrayList<Ajuda> doInBackground(JSONObject... params) {
			ArrayList<Ajuda> ajudas;

			try {
				JSONArray jAjuda = params[0].getJSONArray("results");

				final int len = jAjuda.length();
				ajudas = new ArrayList<Ajuda>();

				for (int i = 0; i < len; i++) {
					ajudas.add(new Ajuda(jAjuda.getJSONObject(i)));
				}
			} catch (Exception e) {
				Log.e("JusticaNaLinha", e.getMessage(), e);

				ajudas = null;
			}
			return ajudas;
		}

		@Override
		protected void onPostExecute(ArrayList<Ajuda> result) {
			super.onPostExecute(result);

			try {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = settings.edit();
				// Once "AJUDA" is stored, later first-location fixes skip carregarAjuda, and
				// verificarPrimeiraVez can show the help dialog. An IOException from serialization
				// is ignored and nothing is stored.
				editor.putString("AJUDA", ObjectSerializer.serialize(result));
				editor.commit();
			} catch (IOException e) {
			}

			request();
		}
	}

	/**
	 * Volley imagens para os Pontos
	 */
	private VolleyImagens volleyImagens = null;
	private boolean isWindow = false;

	/**
	 * Downloads missing category images one at a time. For the first item whose category pin is
	 * not saved, it starts a download and stops; volleyImgCategoriaCallback then calls this method
	 * again, so the walk resumes. Items with a saved pin get their marker icon set on the way. A
	 * failed download ends the chain, since the error listener does nothing.
	 */
	private void loadImgListaPontos() {

		for (int i = 0; i < mAdapter.mItems.size(); i++) {
			int idCategoria = mAdapter.mItems.get(i).category;

			if (getImgCategoria(idCategoria, 0) == null) {
				String urlPino = getUrlImgCategoria(idCategoria, 0);
				loadBitmapUrl("imgPinoCategoria", idCategoria, urlPino, getActivity(), this);
				break;
			} else {
				updateMarkers(i);
			}

			if (getImgCategoria(idCategoria, 1) == null) {
				// The missing image is fetched from the item's own imageThumb and is saved as its
				// category's list icon.
				String urlPino = mAdapter.mItems.get(i).imageThumb;
				loadBitmapUrl("imgAvataCategoria", idCategoria, urlPino, getActivity(), this);
				break;
			} else {
				mAdapter.notifyDataSetChanged();

			}

		}

	}

	/**
	 * Sets one item's marker icon from its category's saved pin. Any exception, such as an item
	 * without a marker, is ignored.
	 */
	private void updateMarkers(int position) {
		try {

			Bitmap bitmap = getImgCategoria(mAdapter.mItems.get(position).category, 0);
			if (bitmap != null) {
				mAdapter.mItems.get(position).marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				mAdapter.mItems.get(position).marker.setVisible(true);
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * The same update for every item; an item that throws is skipped and the loop continues.
	 */
	private void updateMarkers() {

		for (int j = 0; j < mAdapter.mItems.size(); j++) {
			try {
				Bitmap bitmap = getImgCategoria(mAdapter.mItems.get(j).category, 0);
				if (bitmap != null) {
					mAdapter.mItems.get(j).marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
					mAdapter.mItems.get(j).marker.setVisible(true);
				}
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * tipo 0 is the map pin and tipo 1 is the list icon. A bitmap is loaded only when the
	 * category's matching "_bs64" flag is "s", which setImgCategoria sets after saving the file.
	 * Otherwise, or for any other tipo, it returns null.
	 */
	public Bitmap getImgCategoria(int id, int tipo) {
		Bitmap bpm = null;
		Categoria categoria = ApplicationController.mGerenciador.getCategoria(id);

		if (tipo == 0) {
			if (categoria.getIcone_bs64() != null && categoria.getIcone_bs64().equalsIgnoreCase("s")) {
				bpm = Util.loadBitmap(getActivity(), categoria.getIcone_url());
			}
		} else if (tipo == 1) {
			if (categoria.getIcone_lista_bs64() != null && categoria.getIcone_lista_bs64().equalsIgnoreCase("s")) {
				bpm = Util.loadBitmap(getActivity(), categoria.getIcone_lista_url());
			}
		}

		return bpm;
	}

	/**
	 * Only nulls the references; the markers themselves are removed by the callers' earlier
	 * mMap.clear().
	 */
	private void clearMarkers() {
		for (int i = 0; i < mAdapter.mItems.size(); i++) {
			mAdapter.mItems.get(i).marker = null;
		}
	}

	/**
	 * Reports whether the marker is still held by a listed item. Image callbacks use it so they do
	 * not change markers dropped by a later redraw.
	 */
	private boolean hasMarkers(Marker m) {
		boolean retorno = false;

		for (int i = 0; i < mAdapter.mItems.size(); i++) {
			if (mAdapter.mItems.get(i).marker != null) {
				if (m.equals(mAdapter.mItems.get(i).marker)) {
					retorno = true;
					break;
				}
			}
		}

		return retorno;
	}

	/**
	 * position is an item index. "imgItemLista" stores a thumbnail in the item and in the
	 * thumbnail cache, refreshes the list and shares the items with GoogleMapsPresenter.
	 * "listMaps" stores a pin in the item and in the pin cache and updates that item's marker.
	 */
	@Override
	public void volleyImagensCallback(String tipo, int position, Bitmap bitmap) {

		if (tipo.equalsIgnoreCase("imgItemLista")) {
			mAdapter.mItems.get(position).setImageThumbBmp(bitmap);
			setImgPinos(mAdapter.mItems.get(position).imageThumb, bitmap, 1);
			mAdapter.notifyDataSetChanged();
			GoogleMapsPresenter.listItems = mAdapter.mItems;
		} else if (tipo.equalsIgnoreCase("listMaps")) {
			mAdapter.mItems.get(position).setCategoriaIcone_Bmp(bitmap);
			setImgPinos(mAdapter.mItems.get(position).categoriaIcone_url, bitmap, 0);
			updateMarkers(position);
		} else {
			// For any other tag the URL stays empty, so loadBitmapUrl does nothing.
			String url = "";

			// "loadImg" and "loadImgLista" are requests to start a download. They are relabelled
			// so the reply comes back as "listMaps" or "imgItemLista", which are handled above.
			// loadBitmapUrl prefixes the host, so the pin is asked by its category's path
			// (categoriaIcone_url is already a whole URL).
			if (tipo.equalsIgnoreCase("loadImg")) {
				tipo = "listMaps";
				url = getUrlImgCategoria(mAdapter.mItems.get(position).category, 0);
			} else if (tipo.equalsIgnoreCase("loadImgLista")) {
				tipo = "imgItemLista";
				url = mAdapter.mItems.get(position).imageThumb;
			}

			loadBitmapUrl(tipo, position, url, getActivity(), new VolleyImagens.VolleyImgCategoriaCallback() {
				@Override
				public void volleyImgCategoriaCallback(String tag, int id, Bitmap bitmap) {
					volleyImagensCallback(tag, id, bitmap);
				}
			});
		}
	}

	/**
	 * Queue taken from VolleySingleton by the last loadBitmapUrl call; cancelAllRequest uses it
	 * and then sets it back to null.
	 */
	private RequestQueue mRequestQueue = null;

	private void cancelAllRequest() {
		if (mRequestQueue != null) {
			// The filter accepts every request, so all pending requests on that queue are
			// cancelled, not only those sent from here.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> arg0) {
					return true;
				}
			});
		}
		mRequestQueue = null;

	}

	/**
	 * Bitmap caches keyed by the last URL path segment, matched without regard to case: thumbnails
	 * (tipo 1) here, map pins (tipo 0) in the next list.
	 */
	private List<ImgPinos> listImgPontos = new ArrayList<ImgPinos>();
	private List<ImgPinos> listImgPinos = new ArrayList<ImgPinos>();

	/**
	 * Only URLs that contain "/" can match. Example: "/media/icons/pin_a.png" is looked up as
	 * "pin_a.png".
	 */
	private boolean isImgExiste(String img, int tipo) {
		boolean status = false;
		if (img.indexOf("/") != -1) {
			String imgs[] = img.split("/");
			String img1 = imgs[imgs.length - 1];

			List<ImgPinos> list = tipo == 0 ? listImgPinos : listImgPontos;

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equalsIgnoreCase(img1)) {
					status = true;
					break;
				}

			}
		}
		return status;
	}

	/**
	 * Replaces the bitmap of an existing entry with the same file name, or adds a new entry.
	 * Without a "/", the whole URL becomes the name.
	 */
	private void setImgPinos(String url, Bitmap bitmap, int tipo) {
		String imgs[] = url.split("/");
		String img1 = imgs[imgs.length - 1];
		List<ImgPinos> list = tipo == 0 ? listImgPinos : listImgPontos;

		if (isImgExiste(url, tipo)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equalsIgnoreCase(img1)) {
					list.get(i).setImgBitmap(bitmap);
					break;
				}
			}
		} else {
			ImgPinos imgPinos = new ImgPinos();
			imgPinos.setName(img1);
			imgPinos.setImgBitmap(bitmap);
			list.add(imgPinos);
		}

		if (tipo == 0) {
			listImgPinos = list;
		} else {
			listImgPontos = list;
		}
	}

	/**
	 * Returns null when no entry has the URL's file name.
	 */
	private Bitmap getImgPinos(String img, int tipo) {
		String imgs[] = img.split("/");
		String img1 = imgs[imgs.length - 1];
		List<ImgPinos> list = tipo == 0 ? listImgPinos : listImgPontos;
		Bitmap bitmap = null;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equalsIgnoreCase(img1)) {
				bitmap = list.get(i).getImgBitmap();
				break;
			}
		}
		return bitmap;
	}

	/**
	 * Filtros de categorias no mapa
	 */
	private List<Integer> listFilters;
	/**
	 * Filter categories added to every request() URL; they are set by the filter callback and by
	 * request(List).
	 */
	private List<Integer> mCategories;
	private boolean isFiltros = false;
	/**
	 * Extras passed to the search screen.
	 */
	private int mSearchPoint = 0;
	private int mActionBarIcon = R.drawable.ic_menu_points_down;
	/**
	 * The user-location pin; setMyLocation keeps at most one on the map.
	 */
	private Marker markerUser = null;

	/**
	 * Both fields then refer to the same list. No query is sent here; the next request() picks up
	 * the filters.
	 */
	@Override
	public void listFilterMapSelecionado(List<Integer> list) {
		listFilters = list;
		mCategories = list;

	}

	/**
	 * id is an int, so == unboxes each Integer and compares values. The scan does not stop at the
	 * first match.
	 */
	private boolean isCheckFiltroSelecionado(List<Integer> listFilters, int id) {
		boolean isFiltro = false;

		for (int i = 0; i < listFilters.size(); i++) {
			if (listFilters.get(i) == id) {
				isFiltro = true;
			}
		}
		return isFiltro;
	}

	/**
	 * Redraws the markers, showing only items whose category is in the filters, or every item when
	 * there are none. It also restarts the image download chain. It needs a ready map.
	 */
	private void setFilterSelecionados() {

		mMap.clear();
		clearMarkers();
		loadImgListaPontos();

		if (listFilters != null && listFilters.size() > 0) {
			for (int i = 0; i < mAdapter.mItems.size(); i++) {

				if (isCheckFiltroSelecionado(listFilters, mAdapter.mItems.get(i).category)) {
					addMarker(i);
				}
			}

			isFiltros = true;
		} else {

			isFiltros = false;
			loadMarkerPontos();
		}

	}

	/**
	 * Adds a marker only for items without one, so repeated calls add no duplicates.
	 */
	private void loadMarkerPontos() {
		for (int i = 0; i < mAdapter.mItems.size(); i++) {
			if (mAdapter.mItems.get(i).marker == null) {
				addMarker(i);
			}
		}
	}

	/**
	 * Adds a marker titled with the point's name at its coordinates and maps the marker id to the
	 * point in GoogleMapsPresenter.mMarkers. The icon is then loaded from categoriaIcone_url
	 * through Universal Image Loader with memory and disk caching. The default pin is shown when
	 * loading starts, fails or is cancelled, and the loaded bitmap replaces it on success.
	 */
	private void addMarker(int position) {

		if (mMap != null) {
			MarkerOptions markerOptions = new MarkerOptions();
			if (GoogleMapsPresenter.mMarkers == null) {
				GoogleMapsPresenter.mMarkers = new Hashtable<String, Ponto>();
			}

			Ponto point = mAdapter.mItems.get(position);
			markerOptions.position(new LatLng(point.latitude, point.longitude));
			markerOptions.title(point.name);

			final Marker marker = mMap.addMarker(markerOptions);

			GoogleMapsPresenter.mMarkers.put(marker.getId(), point);

			mAdapter.mItems.get(position).marker = (marker);
			ImageCacheutil.verifyImage(mAdapter.mItems.get(position).categoriaIcone_url, mAdapter.mItems.get(position).categoriaIcone_sha1);

			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()

			.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();

			ImageLoader.getInstance().loadImage(mAdapter.mItems.get(position).categoriaIcone_url, displayImageOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Each callback checks hasMarkers first, because a redraw may have dropped
					// this marker before the image arrived.
					if (hasMarkers(marker)) {
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					}

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					if (hasMarkers(marker)) {
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (hasMarkers(marker)) {
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (hasMarkers(marker)) {
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					}
				}
			});

		}
	}

	/**
	 * The previous user pin is removed first, so there is at most one. With no location given, the
	 * last known coarse-accuracy fix from the best enabled provider is used, and without one no pin
	 * is drawn.
	 */
	private void setMyLocation(LatLng myLocation) {
		if (mMap != null) {
			// isAdded guards getActivity, which the fallback to the last known location needs.
			if (isAdded()) {
				if (markerUser != null) {
					markerUser.remove();
					markerUser = null;
				}

				LatLng currentLoc;

				if (myLocation == null) {

					LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
					String provider = lm.getBestProvider(criteria, true);

					// Without an enabled provider or a last fix there is no place for the user pin.
					Location myLocation2 = provider == null ? null : lm.getLastKnownLocation(provider);
					if (myLocation2 == null) {
						return;
					}

					currentLoc = new LatLng(myLocation2.getLatitude(), myLocation2.getLongitude());

				} else {
					currentLoc = myLocation;
				}

				markerUser = mMap.addMarker(new MarkerOptions().position(currentLoc).icon(BitmapDescriptorFactory.fromResource(R.drawable.pino_user_local)));

				// The camera centers on PointsPresenter.mMyLocation, not on currentLoc, so with
				// the fallback fix the pin and the camera target can differ.
				mMapsPresenter.centerCollapsedMap(PointsPresenter.mMyLocation);
			}
		}

	}

	/**
	 * Set by slideAnimator while the list height is 0; while it is true the empty-list footer
	 * stays hidden.
	 */
	private boolean isMapaFullVisible = false;

	/**
	 * address is "lat#lng", or empty to return to the device location. Example: "-23.55#-46.63"
	 * moves the camera to (-23.55, -46.63) at zoom 15, stores that point and queries around it. An
	 * empty address clears search, reloads the map and uses the map's current location if one is
	 * known.
	 */
	@Override
	public void setNovoLocalMapsCallBack(String address) {
		if (!address.isEmpty()) {
			
			search = true;
		}else{
			
			search = false;
		}

		if (!address.equalsIgnoreCase("")) {
			String arrayAddress[] = address.split("#");
			// A malformed part throws NumberFormatException, which is not caught here.
			double latitude = Double.parseDouble(arrayAddress[0]);
			double longitude = Double.parseDouble(arrayAddress[1]);

			if (mMap != null) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
			}

			PointsPresenter.mMyLocation = new LatLng(latitude, longitude);
			request(String.valueOf(latitude), String.valueOf(longitude));

		} else {

			loadMaps();

			if (mMap != null) {
				Location loc = mMap.getMyLocation();

				if (loc != null) {

					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15));
					PointsPresenter.mMyLocation = new LatLng(loc.getLatitude(), loc.getLongitude());

					request(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()));
				}
			}

		}

		// The items are replaced after the query has been queued, so when the reply is parsed a
		// later page merges with this empty list.
		mAdapter.mItems = new ArrayList<Ponto>();
	}

	/**
	 * -1 means the search result is not in the list: the chosen point is appended, the
	 * autocomplete points are passed to addItems, and the markers are redrawn. Any other value is
	 * an item index whose info window is opened. In both cases the map then fills the screen. This
	 * path uses mMap without a null check.
	 */
	@Override
	public void buscaPontosCallback(int position) {

		if (position == -1) {
			mAdapter.mItems.add(PointsPresenter.mPoint);
			if (mMap != null) {
				mMap.clear();
				clearMarkers();
			}

			mAdapter.addItems(PontosAutoCompleteAdapter.listPonto);

			ApplicationController.listPontos = mAdapter.mItems;

			ApplicationController.pontosAutoCompleteAdapter.loadList();

			if (mMap != null) {
				mMap.clear();
				clearMarkers();
			}
			loadMarkerPontos();

		} else {

			PointsPresenter.mPoint = mAdapter.mItems.get(position);
			PointsPresenter.mPoint.marker.showInfoWindow();
		}

		((MainActivity) getActivity()).mMenu.setTouchModeAbove(2);
		mMap.getUiSettings().setAllGesturesEnabled(true);

		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		slideAnimator(layoutParams.height, 0).start();
		isListViewCollapsed = true;
	}

	/**
	 * Volley imagens
	 * 
	 * @param tag
	 * @param id
	 * @param url
	 * @param activity
	 * @param callback
	 */
	public void loadBitmapUrl(final String tag, final int id, final String url, final Activity activity, final VolleyImagens.VolleyImgCategoriaCallback callback) {
		// Null, the text "null" and empty paths are skipped. Otherwise the path is appended to the
		// fixed host, and the queue is remembered for cancelAllRequest.
		if (url != null && !"null".equals(url) && !url.equalsIgnoreCase("")) {

			final String urlNv = "https://www.points-api.example" + url;
			mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

			com.android.volley.toolbox.ImageLoader imageLoader = VolleySingleton.getImageLoader();
			imageLoader.get(urlNv, new com.android.volley.toolbox.ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {

				}

				@Override
				public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean arg1) {

					// Volley's ImageLoader can call onResponse first with no bitmap while the
					// download is still running, so only a call with a bitmap is passed on.
					// Download errors are ignored.
					if (response.getBitmap() != null) {
						Log.e("<<<URL IMG>>>", urlNv);
						callback.volleyImgCategoriaCallback(tag, id, response.getBitmap());
						mAdapter.notifyDataSetChanged();
					}

				}
			});

		}
	}

	/**
	 * Saves the downloaded category image, then calls loadImgListaPontos to continue with the next
	 * missing image.
	 */
	@Override
	public void volleyImgCategoriaCallback(String tag, int id, Bitmap bitmap) {

		if (tag.equalsIgnoreCase("imgPinoCategoria")) {
			setImgCategoria(id, bitmap, 0);
		} else if (tag.equalsIgnoreCase("imgAvataCategoria")) {
			setImgCategoria(id, bitmap, 1);
			mAdapter.notifyDataSetChanged();
		}

		loadImgListaPontos();
	}

	/**
	 * Saves the bitmap under the category's icon URL, sets the matching "_bs64" flag to "s" so
	 * getImgCategoria will load it, stores the category through mGerenciador and refreshes every
	 * marker icon.
	 */
	private void setImgCategoria(int id, Bitmap bitmap, int tipo) {
		String url = "";
		Categoria categoria = ApplicationController.mGerenciador.getCategoria(id);

		if (tipo == 0) {
			url = categoria.getIcone_url();
			categoria.setIcone_bs64("s");

		} else if (tipo == 1) {
			url = categoria.getIcone_lista_url();
			categoria.setIcone_lista_bs64("s");
		}

		Util.saveFile(getActivity(), bitmap, url);
		ApplicationController.mGerenciador.updateCategoria(categoria);
		updateMarkers();

	}

	/**
	 * Returns null for any tipo other than 0 or 1.
	 */
	private String getUrlImgCategoria(int id, int tipo) {
		String url = null;

		Categoria categoria = ApplicationController.mGerenciador.getCategoria(id);

		if (tipo == 0) {
			url = categoria.getIcone_url();
		} else if (tipo == 1) {
			url = categoria.getIcone_lista_url();
		}

		return url;
	}

	/**
	 * For each group with a category: if mGerenciador reports pin images for it and none is
	 * cached, the pin download starts. Otherwise the category is reloaded from mGerenciador into
	 * the group and the marker icons are refreshed.
	 */
	private void setLoadImgCategorias() {
		for (int i = 0; i < ApplicationController.listaGrupos.size(); i++) {
			if (ApplicationController.listaGrupos.get(i).getCategoria() != null) {

				Categoria categoria = ApplicationController.listaGrupos.get(i).getCategoria();

				int idCategoria = categoria.getId();

				boolean isImg = ApplicationController.mGerenciador.isImgPinos(categoria);

				if (isImg) {
					if (ApplicationController.getImgCategoria(idCategoria, 0) == null) {
						String urlPino = getUrlImgCategoria(idCategoria, 0);

						loadBitmapUrl("imgPinoCategoria", idCategoria, urlPino, getActivity(), this);

					}
				} else {
					categoria = ApplicationController.mGerenciador.getCategoria(categoria.getId());
					ApplicationController.listaGrupos.get(i).setCategoria(categoria);
					updateMarkers();
				}

			}

		}

	}

	/**
	 * Set by a pull-down refresh, so that the next footer resize also counts the refresh header's
	 * height.
	 */
	private boolean pullDown = false;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Paging restarts, and request() only queues the query, so the flag set next is already in
		// place when the reply's footer resize runs.
		mMoreURL = null;
		request();
		pullDown = true;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * 1 shows the loading view and 0 hides it. A 1 while it is already visible becomes -1, which
	 * matches no case, so nothing changes; any other value is ignored.
	 */
	private void statusLoad(int state) {

		if (loadPadrao.getVisibility() == View.VISIBLE && state == 1) {
			state = -1;
		}

		switch (state) {
		case 0: // esconder
			loadPadrao.setVisibility(View.GONE);
			break;
		case 1: // carregar
			loadPadrao.setVisibility(View.VISIBLE);
			break;

		}
	}

	private boolean isDados() {
		boolean status = false;
		if (mMap != null) {
			if (ApplicationController.listPontos.size() > 0) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * Dropping the map and emptying the shared list makes isDados false, so the next onResume
	 * loads again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mMap = null;
		ApplicationController.listPontos = new ArrayList<Ponto>();

	}

	/**
	 * Each tap adds 5 to the radius: 5, 10, 15. The label is updated and the first page is fetched
	 * again.
	 */
	public void onCarregarPontos() {
		statusLoad(1);

		raio = raio + 5;
		changeRaioText();

		mMoreURL = null;
		request();
	}

	private void changeRaioText() {
		textViewDistanciaFooter.setText(String.format(getString(R.string.label_footer_2), raio));
		textViewDistanciaFooter2.setText(String.format(getString(R.string.label_footer_2), raio));
	}

	/**
	 * Holds a Location passed to its constructor; run does nothing with it.
	 */
	public class MyRunnable implements Runnable {

		private Location data;

		public MyRunnable(Location _data) {
			data = _data;
		}

		@Override
		public void run() {
		}
	}

}
