package com.weldanor.utils.user_interface.navigation.device;

import com.weldanor.utils.user_interface.NavigateActivity;

/**
 * Extra large screens. The layout has the one content section, so screens go there as in AbstractNavigation.
 */
public class XLargeNavigation extends AbstractNavigation {

    public XLargeNavigation(NavigateActivity context) {
        super(context);
    }
}
