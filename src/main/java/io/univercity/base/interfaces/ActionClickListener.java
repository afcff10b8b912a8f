/*
 * Click listener that binds one model to an ActionCallback.
 */
package io.univercity.base.interfaces;

import android.view.View;

import io.univercity.api.models.Model;

public class ActionClickListener<T extends Model> implements View.OnClickListener {
	private final T actionable;
	private final ActionCallback<T> actionCallback;

	public ActionClickListener(T actionable, ActionCallback<T> actionCallback) {
		this.actionable = actionable;
		this.actionCallback = actionCallback;
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id serves as the action id, so one callback can tell apart several
		// buttons.
		actionCallback.onAction(actionable, v.getId());
	}
}
