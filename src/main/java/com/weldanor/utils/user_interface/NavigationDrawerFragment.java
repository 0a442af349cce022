/*
 * A fragment that wraps the activity's menu view in a ScrollView and wires the side DrawerLayout
 * to an ActionBarDrawerToggle. onAttach registers it on the host NavigateActivity, and any other
 * host is reported and rejected with an exception. NavigateActivity.setContentView fills menuView,
 * bgResource and showMenu, either before onCreateView runs or directly into an existing
 * mDrawerContent. onActivityCreated then finds the drawer views in the activity and creates the
 * toggle. The activity reads the public fields to close the drawer or switch to the arrow, and it
 * routes the menu key to onKeyDown.
 */
package com.weldanor.utils.user_interface;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.weldanor.utils.SentryUtils;

import java.util.HashMap;

import pl.draralia.leaflets.R;

/**
 * Menu
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set by the activity. When it is null, onCreateView returns an empty ScrollView.
     */
    public View menuView = null;
    /**
     * Stays transparent until the activity assigns a color.
     */
    public int bgResource = android.R.color.transparent;

    /**
     * Menu wysuwane z boku
     */
    public DrawerLayout mDrawerLayout;

    /**
     * View menu
     */
    public View mFragmentContainerView;

    /**
     * View opakowujący znajdujący się w menu
     */
    public ScrollView mDrawerContent;

    /**
     * Przełącznik ukrywania/pokazywania menu.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Both views are looked up by the activity's IDs. Without a drawer layout the method
            // returns early, so mDrawerToggle stays null, and callers check for that.
            mFragmentContainerView = getActivity().findViewById(R.id.navigation_drawer);
            mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        }
        if (mDrawerLayout == null) return;
        mDrawerLayout.setDrawerShadow(ContextCompat.getDrawable(mDrawerLayout.getContext(),
                R.drawable.drawer_shadow), GravityCompat.START);
        ActionBar actionBar = getActivity() != null ? ((AppCompatActivity) getActivity())
                .getSupportActionBar() : null;

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }// Ustawienie przełącznika ukrywania/pokazywania menu
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The indicator shows only if showMenu was already true at this point.
        mDrawerToggle.setDrawerIndicatorEnabled(showMenu);

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new NavigationDrawerSyncRunnable(this));

        // Registering the toggle as a listener makes the indicator follow the drawer as it opens
        // and closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Upewnij się, że aktywność dziedziczy po NavigateActivity
        if (context instanceof NavigateActivity) {
            NavigateActivity activity = (NavigateActivity) context;
            activity.navigationDrawerFragment = this;
        } else {
            ClassCastException error = new ClassCastException("Activity must extend BaseActivity.");
            HashMap<String, String> map = new HashMap<>();
            // The activity class name is attached only when the context is an Activity. The error
            // is logged and then thrown, so attaching under any other host fails.
            if (context instanceof Activity)
                map.put("Activity", ((Activity) context).getLocalClassName());
            SentryUtils.logSentryDefaultError(context, error, "Błąd",
                    "Aktywność musi dziedziczyć po BaseActivity", map);
            throw error;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is null when no drawer layout was found.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("menu", "create view");
        Context context = inflater.getContext();
        // A new container is made for each view creation.
        mDrawerContent = new ScrollView(context);
        if (menuView != null) {
            // A view made before still holds the menu view; it moves to the new container.
            if (menuView.getParent() != null) {
                ((ViewGroup) menuView.getParent()).removeView(menuView);
            }
            mDrawerContent.addView(menuView);
        }
        // ustaw tło menu
        mDrawerContent.setBackgroundResource(bgResource);
        return mDrawerContent;
    }

    public boolean onKeyDown(int keyCode) {
        // Returns true only for the menu key when a drawer layout exists. It opens the drawer if
        // closed and closes it if open.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Open or close the menu.
            if (mDrawerLayout != null) {
                if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Controls the drawer indicator when the toggle is created.
     */
    public boolean showMenu = false;
}
