/*
 * Shows a day program, or one item of it, in the WebView that WebViewFragment manages, and reports
 * reads to Parse Analytics. getItem picks the day program by root identifier and may return a
 * program item in its place, but getUrl, getTitle and onInvalidate always read the day program.
 * Without arguments, onResume starts a background fetch whose result calls invalidate, which asks
 * onInvalidate whether the program's updatedAt changed.
 */
package io.univercity.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.animation.AnimationUtils;

import com.parse.ParseAnalytics;

import io.univercity.api.models.DayProgram;
import io.univercity.api.models.Model;
import io.univercity.api.models.ProgramItem;
import io.univercity.api.service.ProgramsFetchService;
import io.univercity.base.R;
import io.univercity.base.interfaces.BackEnabledCallback;
import io.univercity.base.interfaces.InterceptedWebCallback;
import io.univercity.base.providers.LocalContentProvider;
import io.univercity.base.webkit.InterceptedNowWebViewClient;
import io.univercity.base.webkit.InterceptedWebViewClient;

import java.util.HashMap;
import java.util.Map;

public class ProgramsFragment extends WebViewFragment implements BackEnabledCallback, InterceptedWebCallback {

	public static final String ARG_ROOT_IDENTIFIER = "io.univercity.base.fragments.ARG_ROOT_IDENTIFIER";
	public static final String ARG_ITEM_IDENTIFIER = "io.univercity.base.fragments.ARG_ITEM_IDENTIFIER";

	private DayProgram item;
	private String identifier;

	private static final String TAG = ProgramsFragment.class.getName();

	public ProgramsFragment() {
	}

	/**
	 * Only the item identifier is set, so getItem falls back to the "default" root; the "read"
	 * event is tracked when the instance is built.
	 */
	public static Fragment createInstance(String identifier) {
		Bundle arguments = new Bundle();
		arguments.putString(ARG_ITEM_IDENTIFIER, identifier);
		ProgramsFragment fragment = new ProgramsFragment();
		fragment.setArguments(arguments);

		Map<String, String> dimensions = new HashMap<>();
		dimensions.put("type", "program");
		dimensions.put("identifier", identifier);
		dimensions.put("source", "info-window");
		ParseAnalytics.trackEvent("read", dimensions);

		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only an argument-less fragment, which shows the "default" program, fetches from the
		// server; the receiver ignores the result code and always calls invalidate.
		if(getArguments()==null) {
			ProgramsFetchService.start(getActivity(), getString(R.string.api_host), new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					invalidate();
				}
			});
		}
	}

	@Override
	protected InterceptedWebViewClient getWebViewClient() {
		return new InterceptedNowWebViewClient(
				getString(R.string.api_scheme),
				AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in),
				this
		);
	}

	@Override
	protected Model getItem(Bundle arguments) {
		// Null arguments and a missing key both give "default"; item stays the day program
		// whatever is returned below.
		identifier = arguments == null ? "default" : arguments.getString(ARG_ROOT_IDENTIFIER, "default");
		item = DayProgram.getFor(identifier);

		if(arguments != null) {
			String itemIdentifier = arguments.getString(ARG_ITEM_IDENTIFIER);
			if(itemIdentifier != null) {
				// An unknown item identifier falls through to the day program.
				ProgramItem programItem = ProgramItem.get(itemIdentifier);
				if(programItem != null) return programItem;
			}
		}
		return item;
	}

	@Override
	protected String getUrl() {
		return item.url;
	}

	@Override
	public String getTitle() {
		return item.title;
	}

	@Override
	public boolean onInterceptedContent(LocalContentProvider.Wrapped content) {
		Class<?> type = content.getType();

		// isAssignableFrom holds when the content type is DayProgram or a supertype of it. Both
		// inner cases log "read-inner" and return false without calling super, so these links
		// never reach the activity.
		if(type.isAssignableFrom(DayProgram.class)) {
			Map<String, String> dimensions = new HashMap<>();
			dimensions.put("type", "program-day");
			dimensions.put("identifier", ((DayProgram) content.getItem()).identifier);
			ParseAnalytics.trackEvent("read-inner", dimensions);
			return false;
		} else if(type.isAssignableFrom(ProgramItem.class)) {
			Map<String, String> dimensions = new HashMap<>();
			dimensions.put("type", "program-item");
			dimensions.put("identifier", ((ProgramItem) content.getItem()).identifier);
			ParseAnalytics.trackEvent("read-inner", dimensions);
			return false;
		}

		return super.onInterceptedContent(content);
	}

	@Override
	protected boolean onInvalidate() {
		// Reloads by the same identifier and reports a change only when updatedAt differs, so a
		// fetch that brings a new updatedAt returns true.
		String old = item.updatedAt;
		item = DayProgram.getFor(identifier);
		return !old.equals(item.updatedAt);
	}
}
