package io.univercity.base;

import android.content.Context;
import android.os.ResultReceiver;

import com.activeandroid.ActiveAndroid;

/**
 * Initialises the database for the app. Subclasses append their own fetch services to the
 * loading screen through the two hooks below.
 */
public class Application extends android.app.Application {
    @Override
    public void onCreate () {
        super.onCreate();

        ActiveAndroid.initialize( this, true );
    }

    /**
     * The number of services that appendApiFetchServices starts.
     */
    public int getAppendedApiFetchServiceCount () {
        return 0;
    }

    public void appendApiFetchServices ( Context context, String host, ResultReceiver resultReceiver ) {
    }
}
