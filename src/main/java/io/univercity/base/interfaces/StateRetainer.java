/*
 * Saves state into a bundle and restores it, with restore returning an int.
 */
package io.univercity.base.interfaces;

import android.os.Bundle;

public interface StateRetainer {
	void onSaveInstanceState(Bundle instanceState);
	int onRestoreInstanceState(Bundle instanceState);
}
