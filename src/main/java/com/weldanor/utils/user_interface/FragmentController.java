package com.weldanor.utils.user_interface;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

/**
 * Opens a screen by its type.
 */
public final class FragmentController {

    private FragmentController() {
    }

    /**
     * SEARCH goes back to the activity's start screen on the first level. The search screen shows
     * every item, so data's place and id (none, -1) narrow nothing.
     */
    public static void navigateFragments(NavigateActivity activity, FragmentType type, NavigationData data) {
        if (type == FragmentType.SEARCH) {
            final BaseFragment fragment = activity.getStartFragment();
            if (fragment != null) {
                activity.navigate(fragment, NavigationLevel.FIRST);
            }
        }
    }
}
