/*
 * Runs the main drawer screen. Each drawer action id maps to a fragment, a title and an action bar
 * icon, and an advertisement fragment is added alongside. As the web callback, it turns
 * intercepted local content into onAction calls. Each call switches to a fragment focused on that
 * item and sends a "cross-read" analytics event. Every switch goes through setupActionBar first,
 * so the icon always matches the target action.
 */
package io.univercity.top.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.parse.ParseAnalytics;

import io.univercity.api.models.InformationItem;
import io.univercity.api.models.Location;
import io.univercity.api.models.Model;
import io.univercity.api.models.ProgramItem;
import io.univercity.api.models.Update;
import io.univercity.base.activities.DrawerActivity;
import io.univercity.base.fragments.ConcatenatedUpdatesFragment;
import io.univercity.base.fragments.InformationFragment;
import io.univercity.base.fragments.ProgramsFragment;
import io.univercity.base.interfaces.InterceptedWebCallback;
import io.univercity.base.providers.LocalContentProvider;
import io.univercity.top.R;
import io.univercity.top.fragments.AdvertisementFragment;
import io.univercity.top.fragments.MapsFragment;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends DrawerActivity implements InterceptedWebCallback {
    private static final String TAG = MainActivity.class.getName();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // validate installation in analytics
        ParseAnalytics.trackAppOpened( getIntent() );
    }

    @Override
    protected void onCreateFragments ( Bundle savedInstanceState ) {
        super.onCreateFragments( savedInstanceState );

        // On recreation the fragment manager restores the advertisement fragment, so adding it
        // again here would duplicate it.
        if ( savedInstanceState == null ) {
            getOrCreateTransaction()
                    .add( R.id.advertisement, AdvertisementFragment.createInstance() )
            ;
        }
    }

    @Override
    protected Fragment instantiateFragment ( int actionId ) {
        Fragment fragment;

        switch ( actionId ) {
            case R.id.action_contact:
                fragment = InformationFragment.createInstance( getString( R.string.action_contact_root ) );
                break;

            case R.id.action_deals:
                fragment = InformationFragment.createInstance( getString( R.string.action_deals_root ) );
                break;

            case R.id.action_information:
                fragment = new InformationFragment();
                break;

            case R.id.action_locations:
                fragment = new MapsFragment();
                break;

            case R.id.action_programs:
                fragment = new ProgramsFragment();
                break;

            case R.id.action_updates:
                fragment = new ConcatenatedUpdatesFragment();
                break;

            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    protected int getContentView () {
        return R.layout.activity_drawer;
    }

    @Override
    protected int getMenuId () {
        return R.menu.main;
    }

    @Override
    protected int getDefaultFragment () {
        return R.id.action_updates;
    }

    @Override
    public boolean onNavigationDrawerItemSelected ( int actionId ) {
        boolean result;

        // These six ids are the ones instantiateFragment builds. Any other id falls through to the
        // base drawer handling.
        switch ( actionId ) {
            case R.id.action_updates:
            case R.id.action_contact:
            case R.id.action_programs:
            case R.id.action_locations:
            case R.id.action_information:
            case R.id.action_deals:
                switchToFragment( actionId );
                result = true;
                break;

            default:
                Log.d( TAG, ":(" );
                result = super.onNavigationDrawerItemSelected( actionId );
        }

        return result;
    }

    @Override
    protected CharSequence getActionPageTitle ( int actionId ) {
        CharSequence title;

        switch ( actionId ) {
            case R.id.action_information:
                title = getString( R.string.action_information );
                break;

            case R.id.action_programs:
                title = getString( R.string.action_programs );
                break;

            case R.id.action_locations:
                title = getString( R.string.action_locations );
                break;

            case R.id.action_contact:
                title = getString( R.string.action_contact );
                break;

            case R.id.action_updates:
                title = getString( R.string.action_updates );
                break;

            case R.id.action_deals:
                title = getString( R.string.action_deals );
                break;

            default:
                title = getString( R.string.app_name );
                break;
        }

        return title;
    }

    /**
     * The data is cast according to the action id, so a model of the wrong class throws
     * ClassCastException. For an unmatched id, nothing switches and the event is still sent with
     * empty dimensions.
     */
    @Override
    public void onAction ( Model data, int actionId ) {
        Map<String, String> dimensions = new HashMap<String, String>();

        switch ( actionId ) {
            case R.id.action_information:
                Log.i( "[switch-information] %s", ( (InformationItem) data ).title );
                switchToFragment( actionId, InformationFragment.createInstance( ( (InformationItem) data ).identifier ) );
                dimensions.put( "type", "information" );
                dimensions.put( "identifier", ( (InformationItem) data ).identifier );
                break;

            case R.id.action_locations:
                Log.i( "[switch-location] %s", ( (Location) data ).title );
                switchToFragment( actionId, MapsFragment.createInstance( ( (Location) data ).identifier ) );
                dimensions.put( "type", "location" );
                dimensions.put( "identifier", ( (Location) data ).identifier );
                break;

            case R.id.action_programs:
                Log.i( "[switch-program-item] %s", ( (ProgramItem) data ).title );
                switchToFragment( actionId, ProgramsFragment.createInstance( ( (ProgramItem) data ).identifier ) );
                dimensions.put( "type", "program-item" );
                dimensions.put( "identifier", ( (ProgramItem) data ).identifier );
                break;

            case R.id.action_updates:
                Log.i( "[switch-update] %s", ( (Update) data ).title );
                switchToFragment( actionId, ConcatenatedUpdatesFragment.createInstance( ( (Update) data ).identifier ) );
                dimensions.put( "type", "update" );
                dimensions.put( "identifier", ( (Update) data ).identifier );
                break;

            default:
        }

        ParseAnalytics.trackEvent( "cross-read", dimensions );
    }

    /**
     * Returning false makes InterceptedWebViewClient render the content itself. A DayProgram,
     * which has no branch here, is shown in the web view that way. Because of isAssignableFrom, a
     * wrapper typed as Model would match the Location branch first.
     */
    @Override
    public boolean onInterceptedContent ( LocalContentProvider.Wrapped content ) {
        boolean result = true;

        Class<?> type = content.getType();
        if ( type.isAssignableFrom( Location.class ) ) {
            onAction( content.getItem(), R.id.action_locations );

        } else if ( type.isAssignableFrom( InformationItem.class ) ) {
            onAction( content.getItem(), R.id.action_information );

        } else if ( type.isAssignableFrom( Update.class ) ) {
            onAction( content.getItem(), R.id.action_updates );

        } else if ( type.isAssignableFrom( ProgramItem.class ) ) {
            onAction( content.getItem(), R.id.action_programs );

        } else {
            result = false;
        }

        return result;
    }


    @Override
    protected void switchToFragment ( int actionId ) {
        setupActionBar( actionId );

        super.switchToFragment( actionId );
    }

    private void setupActionBar ( int actionId ) {
        // Ids with no case keep the launcher icon.
        int iconId = R.drawable.ic_launcher;

        switch ( actionId ) {
            case R.id.action_information:
                iconId = R.drawable.ic_info;
                break;

            case R.id.action_programs:
                iconId = R.drawable.ic_clock;
                break;

            case R.id.action_locations:
                iconId = R.drawable.ic_marker;
                break;

            case R.id.action_contact:
                iconId = R.drawable.ic_phone;
                break;

            case R.id.action_updates:
                iconId = R.drawable.ic_updates;
                break;

            case R.id.action_deals:
                iconId = R.drawable.ic_deals;
                break;

            default:
                break;
        }

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setIcon( iconId );
    }

    /**
     * The icon is set before delegating, the same as in the one-argument overload, so both switch
     * paths stay consistent.
     */
    @Override
    protected void switchToFragment ( int actionId, Fragment fragment ) {
        setupActionBar( actionId );

        super.switchToFragment( actionId, fragment );
    }
}
