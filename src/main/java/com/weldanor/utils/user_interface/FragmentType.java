package com.weldanor.utils.user_interface;

/**
 * Screens FragmentController can open.
 */
public enum FragmentType {
    /**
     * The search screen, the first level's start screen.
     */
    SEARCH
}
