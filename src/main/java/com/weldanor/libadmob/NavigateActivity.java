/*
 * Decides whether an AdMob banner should replace the app's own advert area, and wires that banner
 * into the layout. isShouldShowAdMob makes the decision: a database alert type overrides
 * everything else, and for Polish-language users the answer is cached in default shared
 * preferences after the first database lookup. setContent creates and loads the banner at most
 * once per activity instance, guarded by isAdvertStarted, and attaches it to the adMobAdvert
 * container. onResume and setSmallAdvert re-evaluate the decision later and switch between the
 * banner container and the database advert, and onDestroy releases the banner.
 */
package com.weldanor.libadmob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.AlertType;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.util.ArrayList;
import java.util.List;

import pl.draralia.leaflets.R;

public abstract class NavigateActivity extends com.weldanor.utils.user_interface.NavigateActivity {

    /**
     * Created in setContent and stays null if the banner was never needed, which is why onDestroy
     * and setContent check it for null.
     */
    public AdView mAdView;
    /**
     * Holds the last result of isShouldShowAdMob, refreshed in onResume, setContent and
     * setSmallAdvert.
     */
    public boolean isAdMobVisible = false;
    /**
     * Set once the banner has been created and loaded, so a later setContent call does not build a
     * second AdView.
     */
    public boolean isAdvertStarted = false;

    /**
     * Returns false when the database reports any alert type other than NOT_IN_DB, and true for
     * non-Polish languages. Otherwise it returns the cached SHOULD_SHOW_ADMOB preference, filling
     * that cache from the database on first use.
     */
    public final boolean isShouldShowAdMob() {
		if (DB.getInstance(this).getAlertTypeFromDb(this) != AlertType.NOT_IN_DB) {
            return false;
        }
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isShouldShowAdMob;
	    DB db = DB.getInstance(this);
        if (Utils.languageIsPolish()) {
            //jezeli nie ma ustawień preferencji to sprawdzam w bazie czy pokazać admoba, a wynik zapisuję w preferencjach
    
            if (!prefs.contains("SHOULD_SHOW_ADMOB")) {
                // On the first call no value is cached, so the database answer is stored and later
                // calls skip the lookup. apply writes to disk in the background, but the in-memory
                // preferences see the value at once.
                isShouldShowAdMob = db.shouldShowAdMob(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SHOULD_SHOW_ADMOB", isShouldShowAdMob);
                editor.apply();
            } else {
                //ale jezeli jest w preferencjach to biorę nie z bazy, ale z preferencji
                if (AppUtils.isDrugBaseDraralia(this)){
                    // The key is known to exist in this branch, so the stored value is returned
                    // rather than the database default. All four branches read the same key.
                    isShouldShowAdMob = prefs.getBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(this));
                } else if ( AppUtils.isDrugBaseLeaflets(this)){
                    isShouldShowAdMob = prefs.getBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(this));
                } else if (AppUtils.isCenyLekow(this)) {
                    isShouldShowAdMob = prefs.getBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(this));
                }
                else
                    isShouldShowAdMob = prefs.getBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(this));
            }
        } else {
            // Outside Polish the banner is always wanted, unless the alert-type check above has
            // already returned false.
            isShouldShowAdMob = true;
        }
	    return isShouldShowAdMob;
	}

    /**
     * Override onCreate method from super class.
     *
     * @param savedInstanceState android.os.Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     *  Destroy mAdView for clean up.
     */
    @Override
    public void onDestroy() {
        // The listener is cleared and the view destroyed before the superclass teardown. The null
        // check covers activities that never showed a banner.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference or the database may have changed while the activity was paused, so the
        // decision is recomputed before the advert area is refreshed.
        isAdMobVisible = isShouldShowAdMob();
        setSmallAdvert();
    }

    /**
     * Setting content by methods from parent class. Start init Ads if AdMob should be shown.
     */
    public void setContent(View view) {
        // The superclass sets the content view first, so the findViewById calls below can find the
        // advert containers.
        super.setContent(view);
        isAdMobVisible = isShouldShowAdMob();

        // isAdvertStarted limits SDK initialisation and banner creation to one run per activity
        // instance, even if setContent is called again.
        if (isAdMobVisible && !isAdvertStarted) // Check isAdMobVisible again because has been new config maybe
        {
            OnInitializationCompleteListener initializationCompleteListener  = new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // nothing to do after initialization
                }
            };

            // The completion callback does nothing, so the code below does not wait for
            // initialisation to finish.
            MobileAds.initialize(this, initializationCompleteListener);


            isAdvertStarted = true;
                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                String banner_ad_unit_id = getString(R.string.banner_ad_unit_id);
                // An empty production ad unit id falls back to the test ad unit resource.
                if (banner_ad_unit_id.isEmpty()){
                    banner_ad_unit_id = getString(R.string.banner_ad_unit_id_test);
                }
                mAdView.setAdUnitId(banner_ad_unit_id);

                // Both lists stay empty, so the request configuration registers no test devices.
                List<String> testDeviceIds = new ArrayList<String>();
                List<String> deviceIds = new ArrayList<String>();
                deviceIds.clear();
                deviceIds.addAll(testDeviceIds);
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(deviceIds).build();
                MobileAds.setRequestConfiguration(configuration);

                AdRequest adRequest = new AdRequest.Builder().build();
                adRequest.isTestDevice(this);
                mAdView.loadAd(adRequest);
        }


        // When the banner is wanted, the app's own llAdvert container is hidden and the
        // adMobAdvert container is shown. Each lookup is null-checked because a layout may lack
        // either container.
        if (isAdMobVisible){
            LinearLayout linearLayoutAdvert = findViewById(R.id.llAdvert);
            if (linearLayoutAdvert != null) {
                linearLayoutAdvert.setVisibility(View.GONE);
            }
            LinearLayout linearLayoutAdMobAdvert = findViewById(R.id.adMobAdvert);
            if (linearLayoutAdMobAdvert != null && linearLayoutAdMobAdvert.getRootView()!=null) {
                linearLayoutAdMobAdvert.setVisibility(View.VISIBLE);
                // A view that already has a parent cannot be added to another ViewGroup. Attaching
                // the banner only while it is detached also stops a repeated setContent from
                // adding it twice.
                if (mAdView != null && mAdView.getParent() == null) {
                    linearLayoutAdMobAdvert.addView(mAdView);
                }
                if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setSmallAdvert() {
        // Runs the view work on the UI thread, so this override can be invoked from any thread.
        runOnUiThread(() -> {
            View smallAdvert = null;
            // Only users the dialog utility reports as doctors get the small advert view; for
            // everyone else null is passed on to showAdvertFromDb.
            if (FragmentDialogUtil.UserDialog.isDoctor(NavigateActivity.this)) {
                smallAdvert = getSmallAdvert();
            }

            LinearLayout linearLayoutAdvert = findViewById(R.id.llAdvert);

             //jezeli w międzyczasie z pobieranych preferencji ustawi się wartość, spradzam jeszcze raz
            isAdMobVisible = isShouldShowAdMob();

            // A database alert type takes priority and shows the database advert.
            // isShouldShowAdMob returns false in that case, so the AdMob branch is reached only
            // when the type is NOT_IN_DB.
            if (DB.getInstance(NavigateActivity.this).getAlertTypeFromDb(NavigateActivity.this) != AlertType.NOT_IN_DB) {
                showAdvertFromDb(smallAdvert,linearLayoutAdvert);
            } else if (isAdMobVisible) {
                if (linearLayoutAdvert != null) {
                    linearLayoutAdvert.setVisibility(View.GONE);
                }
                // The banner itself is attached in setContent; this branch only switches container
                // visibility.
                View linearLayoutAdMobAdvert = findViewById(R.id.adMobAdvert);
                if (linearLayoutAdMobAdvert != null && linearLayoutAdMobAdvert.getRootView()!=null) {
                    linearLayoutAdMobAdvert.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // When neither an alert type nor AdMob applies, the database advert is shown as
                // the fallback.
                showAdvertFromDb(smallAdvert,linearLayoutAdvert);
            }
        });
    }


}
