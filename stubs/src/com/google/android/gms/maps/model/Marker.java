// Stand-in for Google Maps' Marker, not the real library. Only a GoogleMap makes markers: it
// supplies the info window and removal through the abstract methods.
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private boolean visible = true;

    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract void remove();
}
