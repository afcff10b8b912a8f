package io.univercity.base.webkit;

import android.text.format.DateFormat;
import android.util.Log;
import android.view.animation.Animation;
import android.webkit.WebView;

import io.univercity.base.interfaces.InterceptedWebCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class InterceptedNowWebViewClient extends InterceptedWebViewClient {
    private final static String TAG = InterceptedNowWebViewClient.class.getName();

    public InterceptedNowWebViewClient ( String schema, Animation animation, InterceptedWebCallback callback ) {
        super( schema, animation, callback );
    }

    @Override
    public void onPageFinished ( WebView view, String url ) {
        super.onPageFinished( view, url );

        String timeNow = DateFormat.format( "k:mm", new Date() ).toString();

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime( new Date() );

        // round the minutes to the nearest half hour
        int minutes = calendar.get( Calendar.MINUTE );
        // Rounds to 0, 30 or 60. For example, 14 gives 0, 44 gives 30 and 45 gives 60, which
        // becomes minute 0 of the next hour.
        minutes = ( ( minutes + 15 ) / 30 ) * 30;
        int hour = calendar.get( Calendar.HOUR_OF_DAY ) + minutes / 60;
        minutes %= 60;
        // The hour is clamped to 9..23 and a zero minute is padded, so 7:10 yields "now-9:00",
        // 15:30 yields "now-15:30" and 15:50 yields "now-16:00".
        String nowId = String.format( Locale.US, "now-%s:%s%s",
                Math.min( 23, Math.max( 9, hour ) ),
                minutes < 10 ? '0' : "", minutes
        );
        Log.i( TAG, nowId );

        // Scrolls the element with that id to the top, if the page has one.
        view.loadUrl(
                "javascript:( function () { " +
                "return ( " +
                "( el = document.getElementById( '" + nowId + "' ) ) == undefined ? false : ( el.scrollIntoView( true ) && false )" +
                " ); } )();"
        );
    }
}
