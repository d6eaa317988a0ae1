/*
 * Runs location and map chores for a PointsListFragment. It checks the location providers and Play
 * Services, showing a dialog when either is unavailable, and moves the fragment's map camera for
 * the collapsed or expanded layout. The fragment's activity must be attached for any call that
 * uses getActivity. The static marker table and point list are shared through the class rather
 * than through each instance.
 */
package com.belrenia.mundojuridico.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.PointsListFragment;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.util.Constants;

import java.util.Hashtable;
import java.util.List;

public class GoogleMapsPresenter {

    private PointsListFragment mFragment;

    /**
     * The static marker table and point list outlive any single presenter instance and are shared
     * by any code that reads them.
     */
    public static Hashtable<String, Ponto> mMarkers;
    public static List<Ponto> listItems;

    public GoogleMapsPresenter(PointsListFragment mFragment) {
        this.mFragment = mFragment;

    }

    /**
     * Returns true when either the GPS or the network provider is enabled; any exception from the
     * LocationManager yields false.
     */
    public boolean checkGPS() {

        boolean result = false;

        LocationManager lm = (LocationManager) mFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);

        try {
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gps_enabled || network_enabled)
                result = true;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Choosing Yes opens the system location settings, while Cancel finishes the whole host
     * activity rather than only closing the dialog.
     */
    public void showGPSAlertDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mFragment.getActivity());
        dialog.setMessage(mFragment.getString(R.string.gps_disabled));
        dialog.setPositiveButton(mFragment.getActivity().getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mFragment.getActivity().startActivity(myIntent);
            }
        });
        dialog.setNegativeButton(mFragment.getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                mFragment.getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Checks if Google Play Services are available on the device,
     * showing an error dialog when the problem can be resolved by the user
     *
     * @return true if available, else false
     */
    public boolean checkPlayServices() {

        boolean result = true;

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mFragment.getActivity());
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                // The request code with which the error dialog's resolution result is reported
                // back to the activity.
                int requestCode = 9000;
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, mFragment.getActivity(), requestCode);
                dialog.show();
            }
            result = false;
        }
        return result;
    }

    /**
     * Does nothing when latlng or the map is null. Zoom 13 is applied instantly first, so that the
     * projection below reflects the final zoom before the offset is computed.
     */
    public void centerCollapsedMap(LatLng latlng) {
        if (latlng != null) {
            if (mFragment.mMap != null) {
                // move the camera to the given location
                mFragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        latlng, 13));

                // shift the center so the location sits in the visible part of the collapsed map
                Projection mProjection = mFragment.mMap.getProjection();
                Point mPoint = mProjection.toScreenLocation(latlng);
                // Screen y grows downward, so adding to y recenters below the target and raises
                // the target on screen. With a height of 1000, DP48 of 100 and DP200 of 400, the
                // shift is 900/2 - 400/2 = 250 px, using integer division.
                mPoint.y += (Constants.DISPLAY_HEIGHT - Constants.DP48) / 2 - Constants.DP200 / 2;
                LatLng mLatLng = mProjection.fromScreenLocation(mPoint);
                mFragment.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        mLatLng, 13));

                // hide the my location button
                mFragment.mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    /**
     * Unlike the collapsed variant, this does not check mMap, so the map must already exist; it
     * animates to zoom 16.
     */
    public void centerExpandedMap(LatLng latlng) {
        if (latlng != null) {
            // animate the camera to the given location
            mFragment.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    latlng, 16));
            // show the my location button
            mFragment.mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

}
