// Stand-in for Google Maps' Projection, not the real library: a linear mapping around the camera
// target at the centre of the map view, 256 * 2^zoom pixels for 360 degrees on both axes.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final int centerX;
    private final int centerY;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(centerX + (location.longitude - camera.target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - camera.target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                camera.target.latitude - (point.y - centerY) / pixelsPerDegree,
                camera.target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
