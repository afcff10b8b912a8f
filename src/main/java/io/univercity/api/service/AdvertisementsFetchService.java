/*
 * Fetches advertisements incrementally through the shared ApiFetchService flow. start reads the
 * last fetch time from the api_preferences store, builds a since-query URI and launches the
 * service. If the table is empty, the base class first seeds it from the bundled XML asset. It
 * then upserts each item fetched from the server and calls onResponse, which advances the stored
 * time only on HTTP 200 and forwards the collection to the optional receiver.
 */
package io.univercity.api.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ResultReceiver;

import com.activeandroid.query.Select;

import io.univercity.api.R;
import io.univercity.api.collections.Advertisements;
import io.univercity.api.models.Advertisement;

public class AdvertisementsFetchService extends ApiFetchService<Advertisements> {

    private static final String UPDATE_URL_PATH = "api/v1/advertisements.xml";
    /**
     * Key in the shared api_preferences file, distinct per service so each since marker advances
     * on its own; the stored value is in seconds.
     */
    private static final String PREF_LAST_FETCH =
            "io.univercity.api.AdvertisementsFetchService.PREF_LAST_FETCH.2016";

    private static final String TAG = AdvertisementsFetchService.class.getName();

    public AdvertisementsFetchService() {
        super("AdvertisementsFetchService");
    }

    public static void start(Context context, String homeUrl) {
        // With a null receiver, results only land in the database, because
        // sendCollectionToReceiver skips a null receiver.
        start(context, homeUrl, null);
    }

    public static void start(Context context, String homeUrl, ResultReceiver receiver) {
        // try to get last fetch value
        final SharedPreferences preferences = context
                .getApplicationContext()
                .getSharedPreferences("api_preferences", Context.MODE_PRIVATE);
        // On first run this falls back to the release_timestamp resource, in seconds, so the first
        // request asks for changes since that release time.
        long lastFetch = preferences
                .getLong(PREF_LAST_FETCH, context.getResources().getInteger(R.integer.release_timestamp));

        Uri uri = ApiFetchService.buildIncremental(homeUrl, UPDATE_URL_PATH, lastFetch + "");

        ApiFetchService.start(context, AdvertisementsFetchService.class, uri, receiver);
    }

    @Override
    protected void onResponse(final int code,
                              final Advertisements collection,
                              final ResultReceiver resultReceiver,
                              final long requestTime) {
        // The asset seed reports 999 and skips this, as do other non-200 codes. requestTime is the
        // millisecond clock read when the intent was handled, so 5432100 is stored as 5432.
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
    protected Class<Advertisement> getFetchedItemClass() {
        return Advertisement.class;
    }

    @Override
    protected Class<Advertisements> getFetchedCollectionClass() {
        return Advertisements.class;
    }

    @Override
    protected String getLocalFile() {
        return "advertisements.xml";
    }

    @Override
    protected boolean hasDataInDatabase() {
        // A zero count makes the base class read advertisements.xml from assets before the network
        // request.
        return new Select().from(getFetchedItemClass()).count() > 0;
    }
}
