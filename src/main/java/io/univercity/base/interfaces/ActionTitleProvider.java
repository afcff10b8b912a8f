/*
 * Maps an action id to the title shown for it.
 */
package io.univercity.base.interfaces;

public interface ActionTitleProvider {
	String getActionTitle(int actionId);
}
