/*
 * Receives a model together with the id of the action chosen.
 */
package io.univercity.base.interfaces;

import io.univercity.api.models.Model;

public interface ActionCallback<T extends Model> {
	void onAction(T item, int actionId);
}
