package io.univercity.api.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.univercity.api.R;
import io.univercity.api.collections.Collection;
import io.univercity.api.models.Model;

import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class ApiFetchService<T extends Collection<? extends Model<? extends com.activeandroid.Model>>>
        extends IntentService {

    public static final OkHttpClient client = new OkHttpClient();
    private static final Serializer serializer = new Persister();
    public static final String SCHEME = "http";

    private static final String TAG = ApiFetchService.class.getName();

    public static final String RESULT_COLLECTION = "io.univercity.api.service.RESULT_COLLECTION";
    public static final String RESULT_START_TIME = "io.univercity.api.service.RESULT_START_TIME";
    public static final String RESULT_REQUEST_DURATION = "io.univercity.api.service.RESULT_REQUEST_DURATION";

    private static final String EXTRA_RESULT_RECEIVER =
            "io.univercity.api.service.EXTRA_RESULT_RECEIVER";
    private static final String RESULT_URL = "io.univercity.api.service.RESULT_URL";
    private static final String RESULT_EXCEPTION = "io.univercity.api.service.RESULT_EXCEPTION";

    public ApiFetchService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This is called by Android after onCreate on the worker thread by the IntentService class.
     *
     * @param intent Contains the data describing the work the Service should perform.
     *               The intent data field should contain the Uri of the remote resource.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        Log.d(TAG, "[handle-intent] " + uri);

        // Until the callback is called, save the timestamp and the callback result receiver from the intent.
        final long requestTime = System.currentTimeMillis();
        final ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);

        Request request = new Request.Builder().url(uri.toString()).get().build();

        // Creates the call.
        final Call call = client.newCall(request);

        if (!hasDataInDatabase()) {
            try (InputStream localFile = getAssets().open(getLocalFile())) {
                // No data in database. Read first from local assets file.
                final T collection = serializer.read(getFetchedCollectionClass(), localFile);
                storeResult(collection);

                Log.i(getClass().getName(), "[api-local-read-success] " + collection.getItems().size() + "  items");
                if (collection.getItems().size() > 0) {
                    // the release timestamp is given in seconds
                    onResponse(999, collection, resultReceiver, getBaseContext().getResources().getInteger(R.integer.release_timestamp) * 1000L);
                }

            } catch (Exception e) {
                Log.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }

        // Runs the call and pass all the response processing to the anonymous callback.
        call.enqueue(createCallback(requestTime, resultReceiver));

    }

    /**
     * Builds an instance of the callback triggered when the response from the server is received.
     *
     * The callback deserializes the results, stores them into the backing database,
     * and hands them to onResponse. If the request fails or the response can not be read,
     * the URL and the exception are sent to the result receiver, if one exists.
     *
     * @param requestTime The time the request was started.
     * @param resultReceiver The result receiver used to transport the result.
     * @return A callback that handles the business logic after the response from the server was received.
     */
    private Callback createCallback(final long requestTime, final ResultReceiver resultReceiver) {
        return new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(getClass().getName(),
                        "[api-fetch-failed] " + request.urlString() + ": " + e.getLocalizedMessage(),
                        e);
                if (resultReceiver != null) {
                    // Pass the URL and the exception, and let the UI thread deal with the rest.
                    Bundle bundle = new Bundle();
                    bundle.putString(RESULT_URL, request.urlString());
                    bundle.putSerializable(RESULT_EXCEPTION, e);
                    resultReceiver.send(0, bundle);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d(getClass().getName(), "[api-fetch-success]");
                try {
                    T collection = serializer.read(getFetchedCollectionClass(), response.body().byteStream());
                    storeResult(collection);

                    Log.i(getClass().getName(), "[api-fetch-read-success] " + collection.getItems().size() + "  items");
                    ApiFetchService.this.onResponse(response.code(), collection, resultReceiver, requestTime);
                } catch (Exception e) {
                    Log.e(getClass().getName(),
                            "[api-fetch-read-failed] " + response.request().urlString() + ": " + e.getLocalizedMessage(),
                            e);
                    if (resultReceiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(RESULT_URL, response.request().urlString());
                        bundle.putSerializable(RESULT_EXCEPTION, e);
                        resultReceiver.send(response.code(), bundle);
                    }
                } finally {
                    response.body().close();
                }
            }
        };
    }

    private void storeResult(T collection) {
        // Start inserts/updates in a transaction in the database.
        ActiveAndroid.beginTransaction();
        try {
            for (Model fetchedItem : collection.getItems()) {
                com.activeandroid.Model modelInstance = fetchedItem.upsert();
                Log.d(getClass().getName(), ((modelInstance == fetchedItem) ? "insert" : "update"));
            }
            // Declare the transaction a success such that it is committed if no errors occur.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Cleanup transaction.
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Simple method to construct a basic Uri resource locator.
     * @param homeUrl The home URL.
     * @param updateUrlPath The specific resource locator path (e.g. "api/v2/stuff.xml").
     * @return The built Uri.
     */
    protected static Uri build(final String homeUrl, final String updateUrlPath) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(homeUrl)
                .path(updateUrlPath)
                .build();
    }

    /**
     * Simple method to construct an incremental Uri resource locator.
     * @param homeUrl The home URL.
     * @param updateUrlPath The specific resource locator path (e.g. "api/v2/stuff.xml").
     * @return The built Uri.
     */
    protected static Uri buildIncremental(final String homeUrl, final String updateUrlPath, final String lastFetch) {
        return build(homeUrl, updateUrlPath)
                .buildUpon()
                .appendQueryParameter("since", lastFetch)
                .build();
    }

    protected static void start(final Context context,
                                final Class<? extends ApiFetchService> serviceClass,
                                final Uri uri,
                                final ResultReceiver receiver) {
        final Intent intent = new Intent(context, serviceClass);
        intent.setData(uri);
        intent.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        context.startService(intent);
    }

    protected void sendCollectionToReceiver(int code, final T collection, final ResultReceiver resultReceiver) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(RESULT_COLLECTION, collection);
            resultReceiver.send(code, bundle);
        }
    }

    protected abstract void onResponse(final int code,
                                       final T collection,
                                       final ResultReceiver resultReceiver,
                                       final long requestTime);
    protected abstract Class<? extends Model> getFetchedItemClass();
    protected abstract Class<? extends T> getFetchedCollectionClass();
    protected abstract String getLocalFile();
    protected abstract boolean hasDataInDatabase();

}
