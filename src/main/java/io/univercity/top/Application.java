/*
 * Extends the base application. It registers MainActivity as the default target for push
 * notifications and initialises the analytics trackers at startup. It also adds the advertisement
 * fetch to the API fetch services.
 */
package io.univercity.top;

import android.content.Context;
import android.os.ResultReceiver;
import android.util.Log;

import com.parse.PushService;

import io.univercity.api.service.AdvertisementsFetchService;
import io.univercity.top.activities.MainActivity;

public class Application extends io.univercity.base.Application {
    @Override
    public void onCreate () {
        super.onCreate();

        PushService.setDefaultPushCallback(this, MainActivity.class);
        AnalyticsTrackers.initialize(this);
    }

    @Override
    public int getAppendedApiFetchServiceCount () {
        // This must stay in step with appendApiFetchServices below, which starts exactly one extra
        // service.
        return super.getAppendedApiFetchServiceCount() + 1;
    }

    @Override
    public void appendApiFetchServices ( Context context, String host, ResultReceiver resultReceiver ) {
        Log.i( Application.class.getName(), "Loading appended services" );

        // Progress is reported through the same receiver that the base services use.
        AdvertisementsFetchService.start( context, host, resultReceiver );
    }
}
