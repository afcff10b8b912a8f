/*
 * Shows one information page, loaded by identifier, in the shared web view. getItem reads the
 * identifier from the arguments, falling back to "root", and caches both the identifier and the
 * item, which getUrl and getTitle then read. When the fragment has no arguments, onResume starts a
 * fetch whose result triggers invalidate. onInvalidate reloads the item and reports a change only
 * when its updatedAt value differs.
 */
package io.univercity.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.parse.ParseAnalytics;

import io.univercity.api.models.InformationItem;
import io.univercity.api.models.Model;
import io.univercity.api.service.InformationItemsFetchService;
import io.univercity.base.R;
import io.univercity.base.interfaces.BackEnabledCallback;
import io.univercity.base.interfaces.InterceptedWebCallback;
import io.univercity.base.providers.LocalContentProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InformationFragment extends WebViewFragment implements BackEnabledCallback, InterceptedWebCallback {

    public static final String ARG_ROOT_IDENTIFIER = "io.univercity.base.fragments.ARG_ROOT_IDENTIFIER";
    private static final String TAG = InformationFragment.class.getName();

    private InformationItem item;
    /**
     * Kept from getItem so that onInvalidate can reload the same page.
     */
    private String identifier;

    public static InformationFragment createInstance(String rootIdentifier) {

        Bundle arguments = new Bundle();
        arguments.putString(ARG_ROOT_IDENTIFIER, rootIdentifier);

        InformationFragment fragment = new InformationFragment();
        fragment.setArguments(arguments);

        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("type", "information");
        analyticsParams.put("identifier", rootIdentifier);
        ParseAnalytics.trackEvent("read", analyticsParams);

        return fragment;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Only instances created without arguments refetch, because createInstance always sets
        // arguments.
        if(getArguments() == null) {
            InformationItemsFetchService.start(getActivity(), getString(R.string.api_host), new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    InformationFragment.this.invalidate();
                }
            });
        }
    }

    @Override
    protected Model getItem(Bundle args) {

        // Both a missing bundle and a missing key fall back to the "root" page.
        this.identifier = args == null ? "root" : args.getString(ARG_ROOT_IDENTIFIER, "root");
        this.item = InformationItem.get(this.identifier );
        Log.d(TAG, String.format(Locale.US, "[get-item] %s, %s", this.identifier, this.item));

        return this.item;
    }

    @Override
    protected String getUrl() {
        // getUrl and getTitle read the item cached by getItem.
        return this.item.url;
    }

    @Override
    protected String getTitle() {
        return this.item.title;
    }

    @Override
    public boolean onInterceptedContent(LocalContentProvider.Wrapped wrappedContent) {

        boolean intercepted = false;
        Class<?> expectedClass = wrappedContent.getType();
        // Links to information pages are only counted as "read-inner" and return false; other
        // content types go to the superclass handler.
        if(expectedClass.isAssignableFrom(InformationItem.class)) {

            Map<String, String> analyticsParams = new HashMap<>();
            analyticsParams.put("type", "information");
            analyticsParams.put("identifier", ((InformationItem)wrappedContent.getItem()).identifier);
            ParseAnalytics.trackEvent("read-inner", analyticsParams);

        } else {

            intercepted = super.onInterceptedContent(wrappedContent);
        }

        return intercepted;
    }

    @Override
    protected boolean onInvalidate() {

        // Version check: reload by the saved identifier and report a change only when updatedAt
        // differs from the old value.
        String oldVersion = this.item.updatedAt;

        this.item = InformationItem.get(this.identifier);
        return !oldVersion.equals(this.item.updatedAt);
    }
}
