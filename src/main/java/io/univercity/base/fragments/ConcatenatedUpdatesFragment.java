/*
 * Shows news updates in the shared web view, either one chosen update or all stored updates merged
 * into a single page. With no chosen update, getOrBuildConcat takes the body of each update's
 * header HTML and joins them into one page, which is cached in concat. getBaseUrl gives the page
 * an http base address from the first update's URL. When the fragment has no arguments, onResume
 * starts a fetch, and onInvalidate reloads the stored updates, drops the cache and reports whether
 * the merged HTML changed. show switches the same web view to a single update.
 */
package io.univercity.base.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.parse.ParseAnalytics;

import io.univercity.api.collections.Updates;
import io.univercity.api.models.Model;
import io.univercity.api.models.Update;
import io.univercity.api.service.UpdatesFetchService;
import io.univercity.base.R;
import io.univercity.base.interfaces.BackEnabledCallback;
import io.univercity.base.interfaces.InterceptedWebCallback;
import io.univercity.base.providers.LocalContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConcatenatedUpdatesFragment extends WebViewFragment implements BackEnabledCallback, InterceptedWebCallback {

    private static final String ARG_ROOT_IDENTIFIER = "io.univercity.base.fragments.ARG_ROOT_IDENTIFIER";
    private static final String TAG = ConcatenatedUpdatesFragment.class.getName();

    /**
     * Every stored update, read in onCreate and again in onInvalidate; getOrBuildConcat and
     * getBaseUrl both work from this list.
     */
    private List<Update> items;
    /**
     * The single update on display, set from the arguments in getItem or by show; while it is null
     * the merged page is shown instead.
     */
    private Update item;
    /**
     * Cached merged page; null means it must be rebuilt on the next getHTML call.
     */
    private String concat;

    /**
     * The "read" analytics event is recorded here, when the instance is created, not when it
     * becomes visible.
     */
    public static ConcatenatedUpdatesFragment createInstance(String rootIdentifier) {

        Bundle arguments = new Bundle();
        arguments.putString(ARG_ROOT_IDENTIFIER, rootIdentifier);

        ConcatenatedUpdatesFragment fragment = new ConcatenatedUpdatesFragment();
        fragment.setArguments(arguments);

        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("type", "update");
        analyticsParams.put("identifier", rootIdentifier);
        ParseAnalytics.trackEvent("read", analyticsParams);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        items = Updates.all();

        for (Update item : items) {
            Log.i("[update]", String.format(Locale.US, "%s = %s", item.identifier, item.url));
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Only an instance without arguments refetches; createInstance always sets arguments, so
        // its instances rely on data already stored.
        if(getArguments() == null) {
            UpdatesFetchService.start(getActivity(), getString(R.string.api_host), new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ConcatenatedUpdatesFragment.this.invalidate();
                }
            });
        }
    }

    @Override
    protected Model getItem(Bundle args) {

        String rootIdentifier = null;
        if(args != null) {
            rootIdentifier = args.getString(ARG_ROOT_IDENTIFIER, null);
        }
        // With no identifier the previous item is kept, so an update chosen through show survives
        // this call.
        if(rootIdentifier != null) {
            this.item = Update.get(rootIdentifier);
        }

        return this.item;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl();
    }

    @Override
    public String getTitle() {
        return item != null ? item.title : getString(R.string.action_updates);
    }

    @Override
    public String getHTML() {
        return item != null ? item.content : getOrBuildConcat();
    }

    private String getOrBuildConcat() {

        if(concat == null) {

            String lastHeader = null, lastBody = null;
            // DOTALL lets the body span lines, and the lazy group stops at the first closing body
            // tag.
            Pattern regex = Pattern.compile(".*<body>(.*?)</body>.*", Pattern.DOTALL);
            StringBuilder sb = new StringBuilder();

            for(Update update : items) {

                Matcher m = regex.matcher(update.header);
                if(m.matches()) {

                    Log.d(TAG, "Parsed update: " + update.identifier);
                    sb.append(m.group(1));

                    // The last header that parses becomes the page template; its own body is
                    // swapped out for all the bodies joined together.
                    lastHeader = update.header;
                    lastBody = m.group(1);

                } else {
                    Log.w(TAG, "Malformed update: " + update.identifier);
                }
            }


            if(lastHeader != null) {
                // For example, headers "<html><body>A</body></html>" and
                // "<html><body>B</body></html>" give "<html><body>AB</body></html>".
                concat = lastHeader.replace("<body>" + lastBody + "</body>", "<body>" + sb + "</body>");
            } else {
                Log.w(TAG, "No valid update found!");
                // If no header parses, the first update's header is used unchanged; with no updates
                // the page is empty.
                concat = items.isEmpty() ? "" : items.get(0).header;
            }
        }

        return concat;
    }

    @Override
    public String getBaseUrl() {

        return this.item == null ?
                (items.isEmpty() ? null : Uri.parse(items.get(0).url).buildUpon().scheme("http").toString().replace("/" + items.get(0).identifier, "")) :
                Uri.parse(item.url).buildUpon().scheme("http").toString();
    }

    @Override
    public boolean onInterceptedContent(LocalContentProvider.Wrapped wrappedContent) {

        boolean intercepted = false;
        Class<?> expectedClass = wrappedContent.getType();
        // Links to updates are only counted as "read-inner" and return false; every other content
        // type goes to the superclass handler.
        if(expectedClass.isAssignableFrom(Update.class)) {

            Map<String, String> analyticsParams = new HashMap<>();
            analyticsParams.put("type", "update");
            analyticsParams.put("identifier", ((Update)wrappedContent.getItem()).identifier);
            ParseAnalytics.trackEvent("read-inner", analyticsParams);

        } else {

            Log.i(TAG, "I would like to go to " + expectedClass.getName());
            intercepted = super.onInterceptedContent(wrappedContent);
        }

        return intercepted;
    }

    @Override
    protected boolean onInvalidate() {

        items = Updates.all();

        // The cache is cleared so that getHTML rebuilds it from the reloaded list; true means the
        // page content changed.
        String oldHTML = this.concat;
        this.concat = null;

        return !oldHTML.equals(getHTML());
    }

    public void show(Update update) {

        // Setting item first makes getBaseUrl below return the chosen update's own URL and not the
        // merged-page base.
        this.item = update;

        getWebViewClient().goTo(getWebView(),
                LocalContentProvider.from(update),
                getBaseUrl());
    }
}
