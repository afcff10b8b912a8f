/*
 * Plain stand-in for Parse's push service (no push server here): it logs the activity that a
 * notification would open.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.i("PushService", "default push callback " + cls.getName());
    }
}
