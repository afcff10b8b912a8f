/*
 * Shows the drawer's list of pages and passes taps to the host activity. onAttach keeps the
 * activity as the callback target. onCreateView inflates the list and makes this fragment the
 * click listener of each direct child. setUp must run before isDrawerOpen, setItemSelected's
 * caller's drawer use or any click, because it sets the drawer and container view those methods
 * read. setItemSelected marks the one child whose action id matches.
 */
package io.univercity.base.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.univercity.base.R;
import io.univercity.base.widget.NavigationDrawerItem;

/**
 * The drawer's list of pages. A tap on an item closes the drawer and hands the item's action id
 * to the host activity.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * onClick ignores the boolean this returns, so an implementation's answer has no effect on
     * closing the drawer.
     */
    public static interface NavigationDrawerCallbacks {
        boolean onNavigationDrawerItemSelected(int actionId);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ViewGroup items;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        items = (ViewGroup) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Only direct children get the listener. Each must be a NavigationDrawerItem, since
        // onClick and setItemSelected cast every child to it.
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(this);
        }
        return items;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs an attached activity; the view found here is the one closeDrawer and isDrawerOpen
        // act on.
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void setItemSelected(int actionId) {
        for (int i = 0; i < items.getChildCount(); i++) {
            NavigationDrawerItem item = (NavigationDrawerItem) items.getChildAt(i);
            // A matching id selects the item and every other item is deselected; an id matching
            // none clears them all.
            item.setSelected(item.getActionId() == actionId);
        }
    }

    @Override
    public void onClick(View view) {
        // The drawer is asked to close before the callback runs.
        drawerLayout.closeDrawer(fragmentContainerView);
        callbacks.onNavigationDrawerItemSelected(((NavigationDrawerItem) view).getActionId());
    }
}
