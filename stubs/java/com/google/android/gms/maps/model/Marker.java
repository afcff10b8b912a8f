/*
 * Plain stand-in for Google Maps (a renderer that needs the Play services app): a marker on the
 * map, with whether its info window shows.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    public final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
