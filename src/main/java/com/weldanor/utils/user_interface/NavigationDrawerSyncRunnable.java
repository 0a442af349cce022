/*
 * Runnable that syncs the drawer toggle with the drawer's state, reading mDrawerToggle when it
 * runs rather than when it is built.
 */
package com.weldanor.utils.user_interface;

public final class NavigationDrawerSyncRunnable implements Runnable {
    private final NavigationDrawerFragment fragment;

    public NavigationDrawerSyncRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.mDrawerToggle.syncState();
    }
}
