package com.weldanor.utils.user_interface.interfaces;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.List;

/**
 * Moves between screens by NavigationLevel. The level is the depth of the back stack: navigating
 * to a level leaves that many entries, so FIRST leaves none.
 */
public interface Navigable {

    void navigate(BaseFragment newFragment, NavigationLevel nextLevel, boolean addToBackStack);

    void navigate(BaseFragment newFragment, NavigationLevel nextLevel);

    void navigateBack();

    void onBackPressed();

    /**
     * Pops the back stack until level's depth is left.
     */
    void backToLevel(NavigationLevel level);

    /**
     * Shows the sections used at level and hides the others; null stands for the first level.
     */
    void hideInvisibleSections(NavigationLevel level);

    List<BaseFragment> getFragments();

    /**
     * The id of the navigation-bar button whose screen shows, or null when another screen shows.
     */
    Integer getMainFragmentId();

    /**
     * The container whose fragment builds the options menu.
     */
    int getMenuRendererContainerId();
}
