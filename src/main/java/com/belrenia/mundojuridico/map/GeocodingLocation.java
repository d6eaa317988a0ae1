package com.belrenia.mundojuridico.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Looks up a place name with the device's Geocoder on a background thread. The answer is a
 * Message with what = 1 sent to the given handler, whose data holds "latLong": "latitude#longitude"
 * of the first match, or null when nothing was found or the lookup failed.
 */
public class GeocodingLocation {

    private static final String TAG = "GeocodingLocation";

    public static void getAddressFromLocation(final String locationAddress, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    List<Address> addressList = new Geocoder(context).getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        result = address.getLatitude() + "#" + address.getLongitude();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Geocoder falhou para " + locationAddress, e);
                } finally {
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("latLong", result);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

}
