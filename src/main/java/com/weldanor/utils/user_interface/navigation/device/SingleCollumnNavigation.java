package com.weldanor.utils.user_interface.navigation.device;

import com.weldanor.utils.user_interface.NavigateActivity;

/**
 * Phones and other normal screens: one column. The layout has the one content section, so screens go there as in AbstractNavigation.
 */
public class SingleCollumnNavigation extends AbstractNavigation {

    public SingleCollumnNavigation(NavigateActivity context) {
        super(context);
    }
}
