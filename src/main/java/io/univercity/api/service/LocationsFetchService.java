/*
 * Fetches locations incrementally through the shared ApiFetchService flow. start reads the saved
 * last fetch time, or the release timestamp on first use, and launches the service with a
 * since-query URI. The base class seeds an empty table from locations.xml in assets, then upserts
 * each location fetched from the server and calls onResponse. onResponse records the new fetch
 * time on HTTP 200 and hands the collection to the optional receiver.
 */
package io.univercity.api.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ResultReceiver;

import com.activeandroid.query.Select;

import io.univercity.api.R;
import io.univercity.api.collections.Locations;
import io.univercity.api.models.Location;

public class LocationsFetchService extends ApiFetchService<Locations> {

    private static final String UPDATE_URL_PATH = "api/v1/locations.xml";
    /**
     * Stored in the shared api_preferences file under a key no other service uses; the value is
     * seconds.
     */
    private static final String PREF_LAST_FETCH =
            "io.univercity.api.LocationsFetchService.PREF_LAST_FETCH.2016";

    public LocationsFetchService() {
        super("LocationsFetchService");
    }

    public static void start(Context context, String homeUrl) {
        // No receiver is attached, so the result is only persisted.
        start(context, homeUrl, null);
    }

    public static void start(Context context, String homeUrl, ResultReceiver receiver) {
        // try to get last fetch value
        final SharedPreferences preferences = context
                .getApplicationContext()
                .getSharedPreferences("api_preferences", Context.MODE_PRIVATE);
        // Defaults to release_timestamp, in seconds, when nothing has been saved yet.
        long lastFetch = preferences
                .getLong(PREF_LAST_FETCH, context.getResources().getInteger(R.integer.release_timestamp));

        Uri uri = ApiFetchService.buildIncremental(homeUrl, UPDATE_URL_PATH, lastFetch + "");

        ApiFetchService.start(context, LocationsFetchService.class, uri, receiver);
    }

    @Override
    protected void onResponse(final int code,
                              final Locations collection,
                              final ResultReceiver resultReceiver,
                              final long requestTime) {
        // Code 999 from the asset seed and any non-200 reply leave the marker unchanged; 5432100
        // ms is saved as 5432.
        if(code == 200) {
            // store new last fetch time in preferences
            getApplicationContext().getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
                    .edit()
                    .putLong(PREF_LAST_FETCH, requestTime / 1000)
                    .apply();
        }

        sendCollectionToReceiver(code, collection, resultReceiver);
    }

    @Override
    protected Class<Location> getFetchedItemClass() {
        return Location.class;
    }

    @Override
    protected Class<Locations> getFetchedCollectionClass() {
        return Locations.class;
    }

    @Override
    protected String getLocalFile() {
        return "locations.xml";
    }

    @Override
    protected boolean hasDataInDatabase() {
        // An empty locations table triggers the asset seed in the base class.
        return new Select().from(getFetchedItemClass()).count() > 0;
    }
}
