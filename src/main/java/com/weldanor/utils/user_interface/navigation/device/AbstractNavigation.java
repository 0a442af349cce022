package com.weldanor.utils.user_interface.navigation.device;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draralia.libmedntseries.fragments.InfoFragment;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;

import java.util.ArrayList;
import java.util.List;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.FavouritiesDrugsFragment;

/**
 * Puts fragments into R.id.content by NavigationLevel. The level is the back stack's depth
 * (NavigateActivity.getCurrentLevel reads it so), and each transaction is tagged with the level's
 * name, so a full-screen level's tag holds "FULL".
 */
public abstract class AbstractNavigation implements Navigable {

    /**
     * Chosen once by NavigateActivity.onCreate and shared by every later activity.
     */
    public static Navigable device = null;

    /**
     * The activity navigated in; a new activity rebinds it.
     */
    public NavigateActivity context;

    /**
     * Class name of the bound activity, used as the log tag.
     */
    public String CLASS_NAME;

    public AbstractNavigation(NavigateActivity context) {
        this.context = context;
        this.CLASS_NAME = context.getClass().getName();
    }

    @Override
    public void navigate(BaseFragment newFragment, NavigationLevel nextLevel, boolean addToBackStack) {
        final FragmentManager fm = context.getSupportFragmentManager();
        final int depth = nextLevel.getLevel();
        // The first level never has a back stack entry, so its screen is left only by closing.
        final boolean withEntry = addToBackStack && depth > 0;
        // Leave depth - 1 entries before adding one, or depth entries when none is added.
        popToDepth(fm, withEntry ? depth - 1 : depth);
        Log.d(CLASS_NAME, String.format("navigate %s to %s", newFragment.getClass().getName(), nextLevel.name()));
        if (withEntry) {
            fm.beginTransaction().replace(R.id.content, newFragment, nextLevel.name())
                    .addToBackStack(nextLevel.name()).commit();
        } else {
            fm.beginTransaction().replace(R.id.content, newFragment, nextLevel.name()).commit();
        }
    }

    @Override
    public void navigate(BaseFragment newFragment, NavigationLevel nextLevel) {
        navigate(newFragment, nextLevel, true);
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    /**
     * Back goes through the activity, which pops one level or, on the first one, closes.
     */
    @Override
    public void onBackPressed() {
        context.onBackPressed();
    }

    @Override
    public void backToLevel(NavigationLevel level) {
        popToDepth(context.getSupportFragmentManager(), level.getLevel());
    }

    /**
     * Pops the back stack so that depth entries are left; nothing happens when it is not deeper.
     */
    private static void popToDepth(FragmentManager fm, int depth) {
        if (fm.getBackStackEntryCount() > depth) {
            fm.popBackStack(fm.getBackStackEntryAt(depth).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Every level shows in the one content section, so it is the section kept visible.
     */
    @Override
    public void hideInvisibleSections(NavigationLevel level) {
        final View content = context.findViewById(R.id.content);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<BaseFragment> getFragments() {
        final List<BaseFragment> fragments = new ArrayList<>();
        for (Fragment fragment : context.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                fragments.add((BaseFragment) fragment);
            }
        }
        return fragments;
    }

    @Override
    public Integer getMainFragmentId() {
        final Fragment fragment = context.getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof DrugListFragment) {
            return R.id.bSearch;
        } else if (fragment instanceof FavouritiesDrugsFragment) {
            return R.id.bFavourities;
        } else if (fragment instanceof InfoFragment) {
            return R.id.bInfo;
        }
        return null;
    }

    @Override
    public int getMenuRendererContainerId() {
        return R.id.content;
    }
}
