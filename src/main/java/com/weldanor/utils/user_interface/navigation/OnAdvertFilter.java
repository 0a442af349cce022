package com.weldanor.utils.user_interface.navigation;

/**
 * The activity that decides which advert a fragment shows. BaseFragment keeps it and reloads the
 * small advert through it (the implementation is BaseActivity).
 */
public interface OnAdvertFilter {
}
