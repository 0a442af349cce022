/*
 * Navigation depth levels 0 to 5 in a normal form and, from level 1 upward, a full-screen form. At
 * class load the constants are split into two maps keyed by level, one map per form, and every
 * lookup reads those maps. Stepping past level 5, or asking for a full-screen level 0, gives null.
 */
package com.weldanor.utils.user_interface.enums;

import java.util.Map;
import java.util.TreeMap;

public enum NavigationLevel {
     FIRST(0, false), FIRST_BACKABLE(0, false), SECOND(1, false),SECOND_FULL_SCREEN(1, true),
    THIRD(2,false),THIRD_FULL_SCREEN(2,true), FOURTH(3,false),FOURTH_FULL_SCREEN(3,true),
    FIFTH(4,false),FIFTH_FULL_SCREEN(4,true),
    SIXTH(5,false),SIXTH_FULL_SCREEN(5,true);
    private static final Map<Integer, NavigationLevel> levelMapping;
    private static final Map<Integer, NavigationLevel> levelFullScreenMapping;
    static {
        levelMapping = new TreeMap<>();
        levelFullScreenMapping = new TreeMap<>();
        for(NavigationLevel l : NavigationLevel.values()) {
            if (l.isWithFullScreen()) {
                levelFullScreenMapping.put(l.getLevel(), l);
            } else {
                // FIRST and FIRST_BACKABLE share key 0, so FIRST_BACKABLE, which comes later in
                // declaration order, replaces FIRST in the normal map.
                levelMapping.put(l.getLevel(), l);
            }
        }
    }



    public int level;
    public boolean withFullScreen;

    NavigationLevel(int level, boolean withFullScreen) {
        this.level = level;
        this.withFullScreen = withFullScreen;
    }

    /**
     * Stays in the current constant's own form: THIRD_FULL_SCREEN gives FOURTH_FULL_SCREEN, and
     * SIXTH gives null because there is no key 6.
     */
    public static NavigationLevel getNextLevel(NavigationLevel currentLevel) {
        if(currentLevel == null) {
            return levelMapping.get(0);
        }
        if(currentLevel.isWithFullScreen()) {
            return  levelFullScreenMapping.get(currentLevel.getLevel() + 1);
        } else {
            return  levelMapping.get(currentLevel.getLevel() + 1);
        }
    }

    /**
     * The caller chooses the form instead, so SECOND with fullScreen set to true gives
     * THIRD_FULL_SCREEN.
     */
    public static NavigationLevel getNextLevel(NavigationLevel currentLevel, boolean fullScreen) {
        if(currentLevel == null) {
            return levelMapping.get(0);
        }
        if(fullScreen) {
            return  levelFullScreenMapping.get(currentLevel.getLevel() + 1);
        } else {
            return  levelMapping.get(currentLevel.getLevel() + 1);
        }
    }

    /**
     * A level-0 constant is returned unchanged. Any other level steps down within its own form, so
     * SECOND_FULL_SCREEN gives null.
     */
    public static NavigationLevel getPreviousLevel(NavigationLevel currentLevel) {
        if(currentLevel == null) {
            return levelMapping.get(0);
        } else if (currentLevel.getLevel() == 0) {
            return currentLevel;
        }

        if(currentLevel.isWithFullScreen()) {
            return  levelFullScreenMapping.get(currentLevel.getLevel() - 1);
        } else {
            return  levelMapping.get(currentLevel.getLevel() - 1);
        }
    }

    /**
     * Here the caller chooses the form, so THIRD_FULL_SCREEN with false gives SECOND.
     */
    public static NavigationLevel getPreviousLevel(NavigationLevel currentLevel, boolean fullScreen) {
        if(currentLevel == null) {
            return levelMapping.get(0);
        } else if (currentLevel.getLevel() == 0) {
            return currentLevel;
        }

        if(fullScreen) {
            return  levelFullScreenMapping.get(currentLevel.getLevel() - 1);
        } else {
            return  levelMapping.get(currentLevel.getLevel() - 1);
        }
    }

    /**
     * For example, parse(0, false) gives FIRST_BACKABLE, while parse(0, true) or any id outside 0
     * to 5 gives null.
     */
    public static NavigationLevel parse(int id, boolean withFullScreen) {
        if(withFullScreen) {
            return levelFullScreenMapping.get(id);
        }  else {
            return levelMapping.get(id);
        }
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithFullScreen() {
        return withFullScreen;
    }
}
