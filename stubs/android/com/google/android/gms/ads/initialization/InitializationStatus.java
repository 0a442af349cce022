/*
 * Stand-in for the AdMob SDK's InitializationStatus.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
