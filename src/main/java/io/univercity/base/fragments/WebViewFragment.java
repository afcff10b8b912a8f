/*
 * Renders a model's HTML in a WebView under a base URL, keeps back history in an
 * InterceptedWebViewClient and forwards intercepted links to the host activity. Subclasses supply
 * the model, URL, title and a change check. onCreate resolves the model and client, and
 * onActivityCreated builds the WebView and places it in the layout's FrameLayout. Later,
 * invalidate rewrites history when onInvalidate reports a change.
 */
package io.univercity.base.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import io.univercity.api.models.Model;
import io.univercity.base.R;
import io.univercity.base.interfaces.BackEnabledCallback;
import io.univercity.base.interfaces.InterceptedWebCallback;
import io.univercity.base.providers.LocalContentProvider;
import io.univercity.base.webkit.InterceptedWebViewClient;

public abstract class WebViewFragment extends Fragment implements BackEnabledCallback, InterceptedWebCallback {

	private Model item;
	private WebView webView;
	private View.OnTouchListener listener;

	private static final String TAG = WebViewFragment.class.getName();
	private InterceptedWebViewClient webViewClient;
	private InterceptedWebCallback callbackForward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the fragment is recreated, saved state wins over the original arguments; getItem
		// must accept null, since both may be absent.
		item = getItem(savedInstanceState == null ? getArguments() : savedInstanceState);
		webViewClient = getWebViewClient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_web_view, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Forwarding is only set up when the activity implements the callback; otherwise
		// onInterceptedContent returns true.
		if(activity instanceof InterceptedWebCallback) callbackForward = ((InterceptedWebCallback) activity);
	}

	@Override
	public void onDetach() {
		callbackForward = null;
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String baseUrl = getBaseUrl();
		Log.i(TAG, "Show information on " + baseUrl);

		// History is cleared and the first entry is recorded before loading, so each time the
		// activity is recreated, back navigation starts from this page.
		webViewClient.clearHistory();
		webView = new WebView(getActivity());
		webView.setWebViewClient(webViewClient);
		webView.setBackgroundColor(getColor());

		webViewClient.addHistory(baseUrl, getHTML(), webView.getScrollX(), webView.getScrollY());
		// The view starts invisible; the client was given a fade-in animation when it was created.
		webView.setVisibility(View.INVISIBLE);
		webView.loadDataWithBaseURL(baseUrl, getHTML(), "text/html", "UTF-8", null);

		if(webView != null) {
			webView.setOnTouchListener(listener);
		}

		// Assumes the root of fragment_web_view is a FrameLayout; any earlier WebView is removed
		// before the new one is added.
		FrameLayout view = (FrameLayout) getView();
		view.removeAllViews();
		view.addView(webView);
	}

	/**
	 * Stored so that a WebView created later in onActivityCreated gets it too.
	 */
	public void setOnTouchListener(View.OnTouchListener listener) {
		this.listener = listener;
		if(webView != null) {
			webView.setOnTouchListener(listener);
		}
	}

	protected int getColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public boolean onBackPressed() {
		Log.d(TAG, "Back press captured in information fragment");
		return webViewClient != null && webViewClient.goBack(webView);
	}

	public String getHTML() {
		return item.getContent();
	}

	public String getBaseUrl() {
		Uri url = Uri.parse(getUrl());
		return url.buildUpon().scheme("http").toString();
	}

	public void invalidate() {
		// Nothing happens unless the subclass reports a change. With history present, only the
		// first entry is replaced through the client; with none, the page is loaded again and
		// becomes the only history entry.
		if(onInvalidate() && webViewClient != null) {
			if(webViewClient.hasHistory()) {
				webViewClient.replaceFirstHistory(getBaseUrl(), getHTML(), webView.getScrollX(), webView.getScrollY());
			} else {
				webViewClient.clearHistory();
				webView.loadDataWithBaseURL(getBaseUrl(), getHTML(), "text/html", "UTF-8", null);
				webViewClient.addHistory(getBaseUrl(), getHTML(), webView.getScrollX(), webView.getScrollY());
			}
		}
	}

	public boolean hasHistory() {
		return webViewClient.hasHistory();
	}

	/**
	 * Refreshes the subclass's model and returns true only when its content changed.
	 */
	protected abstract boolean onInvalidate();

	protected InterceptedWebViewClient getWebViewClient() {
		return new InterceptedWebViewClient(
				getString(R.string.api_scheme),
				AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in),
				this
		);
	}

	protected WebView getWebView() {
		return webView;
	}

	/**
	 * Receives saved state or the arguments, either possibly null, and returns the model whose
	 * content is shown.
	 */
	protected abstract Model getItem(Bundle arguments);

	protected abstract String getUrl();
	protected abstract String getTitle();

	@Override
	public boolean onInterceptedContent(LocalContentProvider.Wrapped content) {
		Class<?> type = content.getType();
		Log.i(TAG, "I would like to go to " + type.getName());
		return callbackForward == null || callbackForward.onInterceptedContent(content);
	}
}
