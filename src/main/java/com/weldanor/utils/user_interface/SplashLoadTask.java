/*
 * Holds the splash activity for a background loader task; only a constructor is defined.
 */
package com.weldanor.utils.user_interface;

public final class SplashLoadTask implements BackgroundLoader.BackgroungTask {
    private final AbstractSplashActivity activity;

    public SplashLoadTask(AbstractSplashActivity activity) {
        this.activity = activity;
    }
}
