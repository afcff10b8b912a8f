package io.univercity.top;

import android.content.Context;
import android.util.Log;

/**
 * Sets up the app's analytics; the screens send their events through ParseAnalytics.
 */
public final class AnalyticsTrackers {
    private static final String TAG = AnalyticsTrackers.class.getName();

    public static void initialize ( Context context ) {
        Log.i( TAG, "Analytics for " + context.getPackageName() );
    }
}
