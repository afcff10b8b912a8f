package io.univercity.base.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.activeandroid.ActiveAndroid;

import io.univercity.api.models.InformationItem;
import io.univercity.base.R;
import io.univercity.base.fragments.LoadingFragment;

/**
 * Generic activity that shows a LoadingFragment while data is being loaded.
 * By default, it doesn't know where the next destination is.<br/>
 * <br/>
 * Once loading completes, the database is reinitialized and the activity returned by
 * getMainActivity() is started.<br/>
 * Customize the next activity by overriding the getMainActivity() method.
 */
public abstract class LoadingActivity extends FragmentActivity implements LoadingFragment.Callbacks {

    // region local variables

    private static final String TAG = LoadingActivity.class.getName();
    private LoadingFragment loadingFragment;
    private Handler handler;

    // endregion

    // region callback methods for custom activites

    @Override
    public void onCreateView(View rootView) {

    }

    // endregion

    // region android lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        // The loading screen is shown without an action bar; this requires the window to have one.
        actionBar.hide();

        loadingFragment = (LoadingFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_loading);

        Log.d(TAG, loadingFragment == null ? "is this new?" : "should be there");

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only on a fresh start.
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_loading, loadingFragment)
                    .commit();
        }

        handler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onLoadingProgress(int pending) {

    }

    @Override
    public void onLoadingCompleted() {
        Log.d(TAG, "" + InformationItem.get("intro_root"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ActiveAndroid is disposed and reinitialised with the application context, which
                // outlives this activity, before the main activity starts using it.
                ActiveAndroid.dispose();
                ActiveAndroid.initialize(LoadingActivity.this.getApplicationContext(), true);
                Log.d(TAG, "" + InformationItem.get("intro_root"));
                Intent intent = new Intent(LoadingActivity.this, getMainActivity());
                startActivity(intent);
                // Must follow startActivity directly to replace the default transition with a
                // fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the loading screen, so back from the main activity does not
                // return here.
                finish();
            }
        }, 500);
    }

    // endregion

    // region local interface methods

    /**
     * Gets the main activity class that the app should use.
     * Called after loading has completed.
     *
     * @return the type of the main activity to show after loading.
     */
    protected abstract Class<? extends Activity> getMainActivity();

    // endregion
}
