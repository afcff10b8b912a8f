/*
 * Plain stand-in for Parse's analytics (its server can't be reached here): each event is logged
 * with android.util.Log under the tag ParseAnalytics, with its dimensions; nothing is sent.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class ParseAnalytics {
    private static final String TAG = "ParseAnalytics";

    public static void trackEvent(String name) {
        trackEvent(name, null);
    }

    public static void trackEvent(String name, Map<String, String> dimensions) {
        Log.i(TAG, name + (dimensions == null ? "" : " " + dimensions));
    }

    public static void trackAppOpened(Intent intent) {
        trackEvent("app-opened", null);
    }
}
