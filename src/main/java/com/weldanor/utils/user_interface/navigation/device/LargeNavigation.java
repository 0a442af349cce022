package com.weldanor.utils.user_interface.navigation.device;

import com.weldanor.utils.user_interface.NavigateActivity;

/**
 * Large screens. The layout has the one content section, so screens go there as in AbstractNavigation.
 */
public class LargeNavigation extends AbstractNavigation {

    public LargeNavigation(NavigateActivity context) {
        super(context);
    }
}
