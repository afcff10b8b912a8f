/*
 * Callback for a web client: it starts intents and takes intercepted local content, returning a
 * flag.
 */
package io.univercity.base.interfaces;

import android.content.Intent;

import io.univercity.base.providers.LocalContentProvider;

public interface InterceptedWebCallback {
	void startActivity(Intent intent);
	boolean onInterceptedContent(LocalContentProvider.Wrapped content);
}
