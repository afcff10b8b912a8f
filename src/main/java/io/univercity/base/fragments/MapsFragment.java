/*
 * Shows stored locations as markers on a Google map and links them to navigation or action URLs. A
 * SupportMapFragment is added as a child in onAttach; onResume gets its map, sets it up once, and
 * registers this class for marker, map and info-window clicks. setUpMap loads all locations, looks
 * up the location named in the arguments, builds markers off the main thread and moves the camera
 * to that location or to the default coordinates from resources. Tapping an info window finds the
 * matching location and opens its action URL, or starts navigation to the marker. Views and clicks
 * are recorded as analytics events.
 */
package io.univercity.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseAnalytics;

import io.univercity.api.collections.Locations;
import io.univercity.api.models.Location;
import io.univercity.base.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsFragment extends Fragment implements
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener {

    private static final String TAG = MapsFragment.class.getName();
    public static final String ARG_LOCATION_ITEM = "io.univercity.base.fragments.ARG_LOCATION_ITEM";

    /**
     * Set in onAttach and used by startNavigation to find the user's last known position.
     */
    private LocationManager locationManager;
    private GoogleMap googleMap;
    /**
     * Created in onCreate on the main thread; it runs the delayed opening of the selected marker's
     * info window.
     */
    private Handler handler;

    /**
     * Loaded in setUpMap; both marker building and onInfoWindowClick use it.
     */
    private List<Location> locations;

    /**
     * The "read" event is recorded when the instance is created.
     */
    public static MapsFragment createInstance(String locationIdentifier) {

        Bundle args = new Bundle();
        args.putString(ARG_LOCATION_ITEM, locationIdentifier);

        MapsFragment fragment = new MapsFragment();
        fragment.setArguments(args);

        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("type", "location");
        analyticsParams.put("identifier", locationIdentifier);
        ParseAnalytics.trackEvent("read", analyticsParams);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Add the SupportMapFragment if it isn't there yet.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.map);
        if (f == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.map, SupportMapFragment.newInstance(getGoogleMapOptions()))
                    .commit();
        }

        // Requires the activity's LOCATION_SERVICE before any navigation request.
        locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
    }

    protected GoogleMapOptions getGoogleMapOptions() {

        // The first camera view centres on the default coordinates from resources at zoom 17,
        // before setUpMap moves it.
        LatLng givc = new LatLng(Double.parseDouble(getResources().getString(R.string.map_default_lat)),
                                 Double.parseDouble(getResources().getString(R.string.map_default_long)));

        return new GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(true)
                .zoomControlsEnabled(true)
                .zoomGesturesEnabled(true)
                .tiltGesturesEnabled(false)
                .rotateGesturesEnabled(true)
                .scrollGesturesEnabled(true)
                .camera(CameraPosition.fromLatLngZoom(givc, 17));
    }

    @Override
    public void onResume() {

        super.onResume();
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {

        // setUpMap runs only once, when the map first becomes available; the listeners below are
        // registered again on every resume.
        if (googleMap == null) {

            googleMap = getMap();
            if (googleMap != null) {
                setUpMap();
            }
        }

        if(googleMap != null) {

            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
        }
    }

    private GoogleMap getMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Null until the child map fragment exists, in which case setup is tried again on the next
        // resume.
        return  mapFragment == null ? null : mapFragment.getMap();
    }

    private void setUpMap() {

        locations = Locations.all();
        String locIdentifier = getArguments() == null ? null : getArguments().getString(ARG_LOCATION_ITEM);
        // loc is null when there are no arguments or no location matches the identifier; then
        // every marker is shown and the camera uses the defaults.
        Location loc = Location.get(locIdentifier);

        LatLng target = loc != null ? new LatLng(loc.latitude, loc.longitude) : null;
        // With a selected location, its markerColor acts as a filter, so only locations of the
        // same color get markers.
        buildMarkers(loc, loc != null ? Double.valueOf(loc.markerColor) : null, true);

        // fall back to the default location
        if(target == null) {
            target = new LatLng(Double.parseDouble(getString(R.string.map_default_lat)),
                                Double.parseDouble(getString(R.string.map_default_long)));
        }

        // create a CameraPosition object to hold configuration parameters for the map
        CameraPosition cameraPosition = new CameraPosition.Builder()
                // Sets the center of the map
                .target(target)
                        // Sets the zoom
                .zoom(loc == null ? 13: 17)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void buildMarkers(final Location loc, final Double filterSector, final boolean openLoc) {

        AsyncTask<Void, Void, HashMap<MarkerOptions, Location>> markerAddTask = new AsyncTask<Void, Void, HashMap<MarkerOptions, Location>>() {

            @Override
            protected HashMap<MarkerOptions, Location> doInBackground(Void... params) {

                // Marker options and icon decoding run off the main thread; markers are only added
                // to the map in onPostExecute.
                HashMap<MarkerOptions, Location> markers = new HashMap<>(locations.size());

                for (Location location : locations) {

                    MarkerOptions marker = new MarkerOptions().position(new LatLng(location.latitude, location.longitude))
                            .title(location.title)
                            .snippet(location.snippet);

                    Bitmap image = null;
                    if(location.markerImage != null) {

                        // Malformed Base64 throws IllegalArgumentException and leaves image null;
                        // bytes that are not an image also give null from decodeByteArray.
                        try {
                            byte[] data = Base64.decode(location.markerImage, Base64.DEFAULT);
                            image = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } catch (IllegalArgumentException e) { /* eat exception */ }
                    }

                    // Without a usable image the default pin is tinted by markerColor, used as a
                    // hue.
                    marker.icon(image == null ? BitmapDescriptorFactory.defaultMarker((float) location.markerColor) :
                            BitmapDescriptorFactory.fromBitmap(image));

                    markers.put(marker, location);
                }

                return markers;
            }

            @Override
            protected void onPostExecute(final HashMap<MarkerOptions, Location> resultTuples) {

                // Runs on the main thread, where adding markers to the map is done.
                for (MarkerOptions marker : resultTuples.keySet()) {

                    // The Double filter is unboxed, so the colors are compared by numeric value.
                    if(filterSector == null || resultTuples.get(marker).markerColor == filterSector) {
                        final Marker mark = googleMap.addMarker(marker);

                        if (openLoc && loc != null && loc.identifier.equals(resultTuples.get(marker).identifier)) {
                            // After 1.5 seconds the selected location's info window opens, and
                            // onMarkerClick is called so the view is counted like a tap.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mark.showInfoWindow();
                                    onMarkerClick(mark);
                                }
                            }, 1500);
                        }
                    }
                }
            }
        };

        markerAddTask.execute();
    }

    public void startNavigation(Double latNav, Double lngNav) {

        // Only enabled providers are considered; getBestProvider returns null when none is
        // enabled.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        android.location.Location loc = provider == null ? null : locationManager.getLastKnownLocation(provider);
        // Uses the last known fix from the best enabled provider. Without an enabled provider or a
        // fix, the intent carries only the destination.
        String intentFormat = loc == null ? getString(R.string.map_intent_only_dest_format, latNav, lngNav) :
                                    getString(R.string.map_intent_format, loc.getLatitude() + "", loc.getLongitude() + "", latNav + "", lngNav + "");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(intentFormat));

        Map<String, String> analyticsParams = new HashMap<>();
        if(loc != null) {
            // user location is optional
            analyticsParams.put("orig-lat", loc.getLatitude() + "");
            analyticsParams.put("orig-lng", loc.getLongitude() + "");
        }
        analyticsParams.put("dest-lat", latNav + "");
        analyticsParams.put("dest-lng", lngNav + "");
        ParseAnalytics.trackEvent("navigate", analyticsParams);

        startActivity(intent);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        Location loc = null;
        for (Location l : locations) {

            // Locations are matched by position within 0.0001 degrees (about 11 m of latitude) and
            // by exact title, since only the Marker object is given here.
            if (Math.abs(l.latitude - marker.getPosition().latitude) <= 0.0001
                    && Math.abs(l.longitude - marker.getPosition().longitude) <= 0.0001
                    && l.title.equals(marker.getTitle())) {

                loc = l;

                Map<String, String> analyticsParams = new HashMap<>();
                analyticsParams.put("type", "location");
                analyticsParams.put("identifier", loc.identifier);
                analyticsParams.put("source", "info-window");
                ParseAnalytics.trackEvent("action", analyticsParams);

                break;
            }
        }

        // A non-empty actionUrl takes precedence; otherwise, including when no location matched,
        // navigation starts to the marker's position.
        if(loc != null  && !TextUtils.isEmpty(loc.actionUrl)) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(loc.actionUrl));
            startActivity(browserIntent);

        } else {

            startNavigation(marker.getPosition().latitude, marker.getPosition().longitude);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("type", "location");
        analyticsParams.put("title", marker.getTitle());
        ParseAnalytics.trackEvent("read-inner", analyticsParams);
        // Returning false keeps the map's default tap behaviour of centring on the marker and
        // opening its info window.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
