/*
 * Fetches media collections through the shared ApiFetchService flow and also syncs each
 * collection's cover photo, photos and section. start reads the last fetch time, in seconds, from
 * api_preferences and launches the service with a since-query URI. The base class seeds an empty
 * table from media_collections.xml, upserts the collections themselves, then calls onResponse.
 * There the nested records are written or removed in one database transaction, the since marker
 * advances only on HTTP 200, and the collection goes to the optional receiver.
 */
package io.univercity.api.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ResultReceiver;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import io.univercity.api.R;
import io.univercity.api.collections.MediaCollections;
import io.univercity.api.models.MediaCollection;
import io.univercity.api.models.Photo;

public class MediaCollectionFetchService extends ApiFetchService<MediaCollections> {

    private static final String UPDATE_URL_PATH = "api/v1/media_collections.xml";
    private static final String PREF_LAST_FETCH =
            "io.univercity.api.MediaCollectionFetchService.PREF_LAST_FETCH.2016";

    public MediaCollectionFetchService() {
        super("MediaCollectionFetchService");
    }

    public static void start(Context context, String homeUrl) {
        start(context, homeUrl, null);
    }

    public static void start(Context context, String homeUrl, ResultReceiver receiver) {
        // try to get last fetch value
        final SharedPreferences preferences = context
                .getApplicationContext()
                .getSharedPreferences("api_preferences", Context.MODE_PRIVATE);
        // Falls back to release_timestamp, in seconds, until a successful fetch stores a value.
        long lastFetch = preferences
                .getLong(PREF_LAST_FETCH, context.getResources().getInteger(R.integer.release_timestamp));

        Uri uri = ApiFetchService.buildIncremental(homeUrl, UPDATE_URL_PATH, lastFetch + "");

        ApiFetchService.start(context, MediaCollectionFetchService.class, uri, receiver);
    }

    @Override
    protected void onResponse(final int code,
                              final MediaCollections collection,
                              final ResultReceiver resultReceiver,
                              final long requestTime) {
        // Special handling required to delete cover photo and linked photos.
        ActiveAndroid.beginTransaction();
        try {
            // storeResult in the base class has already called upsert on each MediaCollection
            // before this runs; this loop handles the cover photo, photos and section explicitly.
            for (MediaCollection mediaCollection : collection.getItems()) {
                if (mediaCollection.deletedAt != null) {
                    // A non-null deletedAt marks a removed collection. upsert returns the stored
                    // row, inserting it if absent, and delete then removes that row. The section
                    // is not touched in this branch.
                    mediaCollection.coverPhoto.upsert().delete();
                    for (Photo photo : mediaCollection.photos) {
                        photo.upsert().delete();
                    }
                } else {
                    mediaCollection.coverPhoto.upsert();
                    for (Photo photo : mediaCollection.photos) {
                        photo.upsert();
                    }
                    mediaCollection.section.upsert();
                }
            }
            // Marked before the preference write so the upserts commit. An exception in the loop
            // skips this: endTransaction rolls everything back, and the exception reaches the base
            // class. On the network path the base class sends it to the receiver; on the asset
            // path it logs it.
            ActiveAndroid.setTransactionSuccessful();

            // The asset seed passes 999, so only a server success moves the marker; 5432100 ms
            // becomes 5432.
            if(code == 200) {
                // store new last fetch time in preferences
                getApplicationContext().getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
                        .edit()
                        .putLong(PREF_LAST_FETCH, requestTime / 1000)
                        .apply();
            }
            } finally {
                // Ends the transaction on every path, committing only if it was marked successful.
                ActiveAndroid.endTransaction();
        }

        // Runs only after the transaction has ended normally, so the receiver sees committed data.
        sendCollectionToReceiver(code, collection, resultReceiver);
    }

    @Override
    protected Class<MediaCollection> getFetchedItemClass() {
        return MediaCollection.class;
    }

    @Override
    protected Class<MediaCollections> getFetchedCollectionClass() {
        return MediaCollections.class;
    }

    @Override
    protected String getLocalFile() {
        return "media_collections.xml";
    }

    @Override
    protected boolean hasDataInDatabase() {
        return new Select().from(getFetchedItemClass()).count() > 0;
    }

    public static void stop(Context context) {
        // Stops the service through the platform; an HTTP call already enqueued on the OkHttp
        // client is not cancelled by this method.
        context.stopService(new Intent(context, MediaCollectionFetchService.class));
    }
}
