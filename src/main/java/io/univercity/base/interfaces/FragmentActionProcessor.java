/*
 * Handles an action id chosen for any model, with no type parameter.
 */
package io.univercity.base.interfaces;

import io.univercity.api.models.Model;

public interface FragmentActionProcessor {
	void onAction(Model item, int actionId);
}
