/*
 * Lets a component handle a back press and report whether it did.
 */
package io.univercity.base.interfaces;

public interface BackEnabledCallback {
	boolean onBackPressed();
}
