// Stand-in for Google Maps' GoogleMap, not the real library: nothing is rendered. It keeps the
// markers, the camera, the UI settings and the listeners; the info window and the my-location
// button are plain views on the placeholder of SupportMapFragment. The my-location layer reads the
// device location from Android's LocationManager (last known fix, then updates from every provider).
// clickMarker / clickInfoWindow deliver the taps the real map would take from the screen.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static int sNextMarkerId = 0;

    private final FrameLayout mView;
    private final ImageButton mMyLocationButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings(this);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private final Point mLastTouch = new Point();

    private OnMyLocationChangeListener mMyLocationChangeListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    private boolean mMyLocationEnabled;
    private Location mMyLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            mReportMyLocation.run();
        }
    };

    private final Runnable mReportMyLocation = new Runnable() {
        @Override
        public void run() {
            if (mMyLocationEnabled && mMyLocation != null && mMyLocationChangeListener != null) {
                mMyLocationChangeListener.onMyLocationChange(mMyLocation);
            }
        }
    };

    GoogleMap(FrameLayout view) {
        mView = view;
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLastTouch.set((int) event.getX(), (int) event.getY());
                return false;
            }
        });
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoWindow();
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClick(getProjection().fromScreenLocation(mLastTouch));
                }
            }
        });

        mMyLocationButton = new ImageButton(view.getContext());
        mMyLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        mMyLocationButton.setVisibility(View.GONE);
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mMyLocationButtonClickListener == null || !mMyLocationButtonClickListener.onMyLocationButtonClick())
                        && mMyLocation != null) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()), mCamera.zoom));
                }
            }
        });
        mView.addView(mMyLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker("m" + sNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        closeInfoWindow();
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
    }

    /** No animation: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * No permission check here, unlike the real map, which throws SecurityException when the app
     * lacks location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        LocationManager lm = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            for (String provider : lm.getAllProviders()) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (mMyLocation == null || last.getTime() > mMyLocation.getTime())) {
                    mMyLocation = last;
                }
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    lm.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
                }
            }
            postMyLocation();
        } else {
            lm.removeUpdates(mLocationListener);
        }
        updateMyLocationButton();
    }

    public Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    /** Like the real layer, which reports every fix, a new listener hears the current fix soon. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
        postMyLocation();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** A tap on a marker: the listener first; unless it consumes the tap, centre on it and show its window. */
    public void clickMarker(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
            marker.showInfoWindow();
        }
    }

    /** A tap on the info window shown for marker. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void updateMyLocationButton() {
        mMyLocationButton.setVisibility(mMyLocationEnabled && mUiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    private void postMyLocation() {
        mHandler.removeCallbacks(mReportMyLocation);
        mHandler.post(mReportMyLocation);
    }

    private void showInfoWindow(final Marker marker) {
        closeInfoWindow();
        if (!mMarkers.contains(marker)) {
            return;
        }
        Context context = mView.getContext();
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            // The default window shows only the title, where the real map also shows the snippet
            // under it.
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setText(marker.getTitle());
                contents = title;
            }
            if (contents == null) {
                return;
            }
            detach(contents);
            FrameLayout frame = new FrameLayout(context);
            frame.setBackgroundColor(Color.WHITE);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        detach(window);
        // The window is a live view here, so a button inside it would take its own taps; the real
        // map draws the window as an image and delivers only whole-window clicks.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow(marker);
            }
        });
        // The window sits at the top centre of the map view, not above the marker as the real map
        // places it.
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mInfoWindow = window;
        mInfoWindowMarker = marker;
    }

    private void closeInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    private static void detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private class MapMarker extends Marker {

        MapMarker(String id, MarkerOptions options) {
            super(id, options);
        }

        @Override
        public void showInfoWindow() {
            GoogleMap.this.showInfoWindow(this);
        }

        @Override
        public void hideInfoWindow() {
            if (mInfoWindowMarker == this) {
                closeInfoWindow();
            }
        }

        @Override
        public void remove() {
            hideInfoWindow();
            mMarkers.remove(this);
        }
    }
}
