/*
 * Fetches information items incrementally through the shared ApiFetchService flow. start looks up
 * this service's last fetch time in api_preferences and sends the service a URI carrying it as the
 * since parameter. If no rows exist, the base class first seeds the table from
 * information_items.xml in assets. It then upserts each item fetched from the server and calls
 * onResponse. There the marker moves forward only on HTTP 200, and the collection goes to the
 * receiver when one was given.
 */
package io.univercity.api.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ResultReceiver;

import com.activeandroid.query.Select;

import io.univercity.api.R;
import io.univercity.api.collections.InformationItems;
import io.univercity.api.models.InformationItem;

public class InformationItemsFetchService extends ApiFetchService<InformationItems> {

    private static final String UPDATE_URL_PATH = "api/v1/information_items.xml";
    /**
     * Per-service key in the shared api_preferences file; holds seconds, not milliseconds.
     */
    private static final String PREF_LAST_FETCH =
            "io.univercity.api.InformationItemsFetchService.PREF_LAST_FETCH.2016";

    private static final String TAG = InformationItemsFetchService.class.getName();

    public InformationItemsFetchService() {
        super("InformationItemsFetchService");
    }

    public static void start(Context context, String homeUrl) {
        // Passing no receiver means the fetched items are stored but nobody is notified.
        start(context, homeUrl, null);
    }

    public static void start(Context context, String homeUrl, ResultReceiver receiver) {
        // try to get last fetch value
        final SharedPreferences preferences = context
                .getApplicationContext()
                .getSharedPreferences("api_preferences", Context.MODE_PRIVATE);
        // release_timestamp, in seconds, is the default until the first successful server fetch
        // writes a value.
        long lastFetch = preferences
                .getLong(PREF_LAST_FETCH, context.getResources().getInteger(R.integer.release_timestamp));

        Uri uri = ApiFetchService.buildIncremental(homeUrl, UPDATE_URL_PATH, lastFetch + "");

        ApiFetchService.start(context, InformationItemsFetchService.class, uri, receiver);
    }

    @Override
    protected void onResponse(final int code,
                              final InformationItems collection,
                              final ResultReceiver resultReceiver,
                              final long requestTime) {
        // Only a real server success moves the marker; the asset seed passes 999. Dividing the
        // millisecond requestTime keeps units in seconds, so 5432100 is stored as 5432.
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
    protected Class<InformationItem> getFetchedItemClass() {
        return InformationItem.class;
    }

    @Override
    protected Class<InformationItems> getFetchedCollectionClass() {
        return InformationItems.class;
    }

    @Override
    protected String getLocalFile() {
        return "information_items.xml";
    }

    @Override
    protected boolean hasDataInDatabase() {
        // When this returns false, the base class parses information_items.xml from assets and
        // stores it before the network call.
        return new Select().from(getFetchedItemClass()).count() > 0;
    }
}
