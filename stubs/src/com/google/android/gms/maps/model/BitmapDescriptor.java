// Stand-in for Google Maps' BitmapDescriptor: holds the marker image (a resource id or a bitmap),
// not the real library. The stand-in map does not draw markers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
