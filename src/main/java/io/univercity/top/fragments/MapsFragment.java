/*
 * Reuses the base maps fragment unchanged under this package.
 */
package io.univercity.top.fragments;

public class MapsFragment extends io.univercity.base.fragments.MapsFragment {
}
