/*
 * Customises the loading screen. It swaps a switcher to an advert image on the first progress
 * report, logs the view, and names MainActivity as the activity to open next.
 */
package io.univercity.top.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.parse.ParseAnalytics;

import io.univercity.top.R;

public class LoadingActivity extends io.univercity.base.activities.LoadingActivity {
    private ViewSwitcher switcher;
    private boolean switched;

    @Override
    protected Class<? extends Activity> getMainActivity () {
        return MainActivity.class;
    }

    @Override
    public void onLoadingProgress ( int pending ) {
        // The null check covers progress that arrives before onCreateView. The flag makes the swap
        // and its analytics event happen once per view.
        if ( switcher != null && !switched ) {
            switched = true;

            ( (ImageView) switcher.getNextView() ).setImageResource( R.drawable.advert );
            ParseAnalytics.trackEvent( "advert" );

            switcher.showNext();
        }
    }

    @Override
    public void onCreateView ( View rootView ) {
        switcher = (ViewSwitcher) rootView.findViewById( R.id.loading_context );
        // This resets the flag when the view is recreated, so a new switcher shows the advert
        // again.
        switched = false;
    }
}
