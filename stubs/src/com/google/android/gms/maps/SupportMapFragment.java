// Stand-in for Google Maps' SupportMapFragment, not the real library: the map is not rendered, the
// fragment shows a plain light placeholder. getMapAsync hands its GoogleMap to the callback on the
// main looper once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(0xFFE5E3DF);
        mMap = new GoogleMap(placeholder);
        deliverMap();
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.setMyLocationEnabled(false);
        mMap = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (mMap != null && !mPendingCallbacks.isEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    while (mMap != null && !mPendingCallbacks.isEmpty()) {
                        mPendingCallbacks.remove(0).onMapReady(mMap);
                    }
                }
            });
        }
    }
}
