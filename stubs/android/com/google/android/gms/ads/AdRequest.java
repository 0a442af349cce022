/*
 * Stand-in for the AdMob SDK's AdRequest. No device is a test device for this stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {
    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
