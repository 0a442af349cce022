/*
 * Stand-in for the AdMob SDK's AdListener: the type AdView.setAdListener takes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
