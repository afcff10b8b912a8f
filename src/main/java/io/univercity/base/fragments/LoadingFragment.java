/*
 * Starts the app's fetch services once and drives a progress bar until every counted result has
 * arrived. One ResultReceiver is shared by all services; each counted result lowers resultsPending
 * under lock, animates the bar and reports progress to the attached activity. Because the instance
 * is retained, its counters outlive activity recreation, and onActivityCreated signals completion
 * again for a new activity if loading already finished. The hosting activity must implement
 * Callbacks.
 */
package io.univercity.base.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import io.univercity.api.service.InformationItemsFetchService;
import io.univercity.api.service.LocationsFetchService;
import io.univercity.api.service.ProgramsFetchService;
import io.univercity.api.service.UpdatesFetchService;
import io.univercity.base.Application;
import io.univercity.base.R;

public class LoadingFragment extends Fragment {

    private static final String TAG = LoadingFragment.class.getName();

    /**
     * Guards resultsPending and hasBeenCompleted, which the receiver and onActivityCreated both
     * use.
     */
    private final Object lock = new Object();

    private ProgressBar progressBar;
    private Callbacks callback;

    /**
     * Set in startLoading, so a retained instance never starts the services a second time.
     */
    private boolean hasStartedLoading;
    private boolean hasBeenCompleted;
    /**
     * Counts down from the number of started services; loading is complete when it reaches zero.
     */
    private int resultsPending;

    public static interface Callbacks {

        void onCreateView(View view);
        void onLoadingProgress(int pending);
        void onLoadingCompleted();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the activity does not implement Callbacks; the reference is cleared
        // in onDetach, so results that arrive while detached are not forwarded.
        this.callback = (Callbacks)activity;
    }

    @Override
    public void onDetach() {
        this.callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_loading, container, false);
        progressBar = (ProgressBar)layout.findViewById(R.id.loading_progress);

        // Gives the activity the inflated layout before it is returned; progressBar is reassigned
        // on each new view, and the receiver reads the field when a result arrives.
        this.callback.onCreateView(layout);
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the counters and the receiver across activity recreation.
        setRetainInstance(true);
        Log.d(TAG, "Created loading fragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "Has Started Loading: " + hasStartedLoading + " / Has Been Completed: " + hasBeenCompleted);

        if(!hasStartedLoading) {
            startLoading();
        }

        // Covers loading that finished while no activity was attached, so the new activity still
        // receives onLoadingCompleted.
        synchronized (this.lock) {
            if (this.hasBeenCompleted) {
                signalComplete();
            }
        }
    }

    private void startLoading() {

        final String host = getString(R.string.api_host);
        final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);

                Log.d(TAG, "Received load result: " + resultCode);

                // 999 marks a result that does not count towards the loading progress
                if(resultCode != 999) {

                    synchronized (lock) {

                        // Each counted result lowers the count by one; completion is true only at
                        // exactly zero.
                        resultsPending--;
                        hasBeenCompleted = resultsPending == 0;

                        if (progressBar.isIndeterminate()) {

                            progressBar.setIndeterminate(false);
                            progressBar.setProgress(0);
                        }

                        if (callback != null) {
                            callback.onLoadingProgress(resultsPending);
                        }

                        // Each remaining result is worth 100 units; with 5 pending the max is 500,
                        // and after the first result 4 remain, so the bar goes to 500 - 400 = 100.
                        int progress = progressBar.getMax() - resultsPending * 100;
                        progressBar.clearAnimation();

                        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);
                        progressAnimator.setDuration(2 * 150);
                        progressAnimator.setInterpolator(new DecelerateInterpolator());
                        progressAnimator.start();
                    }

                    if (hasBeenCompleted) {
                        signalComplete();
                    }
                }
            }
        };

        // Four built-in services plus the application's appended ones; the counter expects one
        // counted result from each.
        Application app = (Application)getActivity().getApplication();

        // start all fetch services
        resultsPending =  4 + app.getAppendedApiFetchServiceCount();
        hasBeenCompleted = false;
        hasStartedLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        // The max equals resultsPending * 100, which leaves the last step ending at the full bar.
        progressBar.setMax(100 + (resultsPending - 1) * 100);

        final Context context = getActivity().getApplicationContext();
        UpdatesFetchService.start(context, host, resultReceiver);
        InformationItemsFetchService.start(context, host, resultReceiver);
        LocationsFetchService.start(context, host, resultReceiver);
        ProgramsFetchService.start(context, host, resultReceiver);

        app.appendApiFetchServices(context, host, resultReceiver);
    }

    private void signalComplete() {

        if(callback != null) {

            callback.onLoadingCompleted();
        }
    }
}
