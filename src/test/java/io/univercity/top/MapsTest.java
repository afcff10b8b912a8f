package io.univercity.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.univercity.api.models.Location;
import io.univercity.host.AppHost;
import io.univercity.top.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The Locations map and the advertisement banner, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final MainActivityTest screen = new MainActivityTest();

    static GoogleMap map(MainActivity activity) {
        Fragment maps = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    static Intent click(GoogleMap map, Marker marker) {
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fromTheDrawerEveryLocationGetsAMarkerAroundTheDefaultPlace() throws Exception {
        GoogleMap map = map(screen.start(R.id.action_locations));

        assertEquals(2, map.getMarkers().size());
        Marker townHall = marker(map, "Town hall");
        assertEquals("Market square 1", townHall.options.getSnippet());
        assertNotNull(townHall.options.getIcon().bitmap);
        assertNull(marker(map, "Park").options.getIcon().bitmap);
        assertEquals(120f, marker(map, "Park").options.getIcon().hue, 0);
        assertEquals(52.0907, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(5.1214, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(13f, map.getCameraPosition().zoom, 0);
        assertFalse(townHall.isInfoWindowShown());
    }

    @Test
    public void onALocationOnlyItsColourIsShownAndItsWindowOpensLater() throws Exception {
        MainActivity activity = screen.start(0);
        activity.onAction(Location.get("park"), R.id.action_locations);
        MainActivityTest.settle();
        GoogleMap map = map(activity);

        assertEquals(1, map.getMarkers().size());
        Marker park = marker(map, "Park");
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        assertEquals(52.0870, map.getCameraPosition().target.latitude, 1e-9);
        LoadingTest.idle(Duration.ofMillis(1500));
        assertTrue(park.isInfoWindowShown());
    }

    @Test
    public void anInfoWindowOpensTheActionUrlOfTheLocationAtItsPlaceElseNavigates() throws Exception {
        GoogleMap map = map(screen.start(R.id.action_locations));
        Marker park = marker(map, "Park");

        assertEquals("http://example.org/park", click(map, park).getDataString());
        Marker elsewhere = new Marker(new MarkerOptions().position(park.getPosition()).title("Elsewhere"));
        assertEquals("http://maps.google.com/maps?daddr=52.087,5.13", click(map, elsewhere).getDataString());

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.1);
        here.setLongitude(5.2);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals("http://maps.google.com/maps?saddr=52.1,5.2&daddr=52.0914,5.1227",
                click(map, marker(map, "Town hall")).getDataString());
    }

    @Test
    public void theBannerRotatesEveryThirtySecondsAndKeepsItsOrderOnRecreation() throws Exception {
        MainActivity activity = screen.start(0);
        String first = bannerTarget(activity);
        LoadingTest.idle(Duration.ofSeconds(30));
        String second = bannerTarget(activity);
        assertNotEquals(first, second);
        LoadingTest.idle(Duration.ofSeconds(30));
        assertEquals(first, bannerTarget(activity));

        assertEquals(second, bannerTarget(screen.recreate()));
    }

    private static String bannerTarget(MainActivity activity) {
        ImageView banner = AppHost.find(activity.findViewById(R.id.advertisement), ImageView.class);
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
        banner.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }
}
