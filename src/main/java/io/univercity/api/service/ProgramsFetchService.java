/*
 * Fetches the program schedule incrementally through the shared ApiFetchService flow and also
 * persists each program's day programs and their items. start reads the last fetch time, in
 * seconds, from api_preferences and launches the service with a since-query URI. The base class
 * seeds an empty table from programs.xml in assets, upserts each Program, then calls onResponse.
 * onResponse writes the nested records in one transaction, advances the marker only on HTTP 200
 * and notifies the optional receiver.
 */
package io.univercity.api.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ResultReceiver;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import io.univercity.api.R;
import io.univercity.api.collections.Programs;
import io.univercity.api.models.DayProgram;
import io.univercity.api.models.Program;
import io.univercity.api.models.ProgramItem;

public class ProgramsFetchService extends ApiFetchService<Programs> {

    private static final String UPDATE_URL_PATH = "api/v1/programs.xml";
    /**
     * Per-service key in the shared api_preferences file; the value is seconds.
     */
    private static final String PREF_LAST_FETCH =
            "io.univercity.api.ProgramsFetchService.PREF_LAST_FETCH.2016";

    public ProgramsFetchService() {
        super("ProgramsFetchService");
    }

    public static void start(Context context, String homeUrl) {
        start(context, homeUrl, null);
    }

    public static void start(Context context, String homeUrl, ResultReceiver receiver) {
        // try to get last fetch value
        final SharedPreferences preferences = context
                .getApplicationContext()
                .getSharedPreferences("api_preferences", Context.MODE_PRIVATE);
        // release_timestamp, in seconds, is used until the first successful fetch.
        long lastFetch = preferences
                .getLong(PREF_LAST_FETCH, context.getResources().getInteger(R.integer.release_timestamp));

        Uri uri = ApiFetchService.buildIncremental(homeUrl, UPDATE_URL_PATH, lastFetch + "");

        ApiFetchService.start(context, ProgramsFetchService.class, uri, receiver);
    }

    @Override
    protected void onResponse(final int code,
                              final Programs collection,
                              final ResultReceiver resultReceiver,
                              final long requestTime) {
        // All nested upserts share one transaction, so a failure part way leaves none of them
        // written.
        ActiveAndroid.beginTransaction();
        try {
            // Each Program was already upserted by storeResult. Each DayProgram is upserted before
            // its items, so one program with 2 days of 3 items each makes 2 + 6 = 8 upserts.
            for (Program program : collection.getItems()) {
                for (DayProgram dayProgram : program.programs) {
                    dayProgram.upsert();
                    for (ProgramItem programItem : dayProgram.programItems) {
                        programItem.upsert();
                    }
                }
            }
            // Skipped if any upsert throws; the rollback then happens in finally, and the
            // exception goes to the base class, which reports or logs it.
            ActiveAndroid.setTransactionSuccessful();

            // The asset seed's 999 leaves the marker alone; 5432100 ms is stored as 5432.
            if(code == 200) {
                // store new last fetch time in preferences
                getApplicationContext().getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
                        .edit()
                        .putLong(PREF_LAST_FETCH, requestTime / 1000)
                        .apply();
            }
        } finally {
            ActiveAndroid.endTransaction();
        }
        // Reached only when the transaction ended without an exception, so the receiver is
        // notified after the commit.
        sendCollectionToReceiver(code, collection, resultReceiver);
    }

    @Override
    protected Class<Program> getFetchedItemClass() {
        return Program.class;
    }

    @Override
    protected Class<Programs> getFetchedCollectionClass() {
        return Programs.class;
    }

    @Override
    protected String getLocalFile() {
        return "programs.xml";
    }

    @Override
    protected boolean hasDataInDatabase() {
        return new Select().from(getFetchedItemClass()).count() > 0;
    }
}
