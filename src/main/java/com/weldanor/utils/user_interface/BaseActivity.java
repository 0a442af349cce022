package com.weldanor.utils.user_interface;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter;
import com.weldanor.utils.user_interface.progress_indicator.OnProgressListener;
import com.weldanor.utils.user_interface.progress_indicator.ProgressFragment;

import pl.draralia.leaflets.R;

/**
 * Base of the app's screens: the progress indicator around a fragment's load, the adverts from the
 * database (small banner in llAdvert, full-screen one in AdvertDialog), the question before closing
 * and the settings entry of the options menu.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnProgressListener, OnAdvertFilter {

    public static final String PROGRESS_TAG = ProgressFragment.class.getName();

    /**
     * Id of the options menu item that opens SettingsActivity.
     */
    public static final int SETTINGS_MENU_ID = Menu.FIRST;

    /**
     * Shown while a fragment's background task runs; set by setContent.
     */
    public ProgressFragment progressFragment = null;

    /**
     * The app's logo in the action bar, hidden by LogoLayoutChangeListener when squeezed.
     */
    public View logo = null;

    /**
     * Font size name (NORMAL, BIG, LARGE) whose theme the activity was created with.
     */
    public String activityTheme = null;

    /**
     * The small advert's view, or null for none.
     */
    public abstract View getSmallAdvert();

    /**
     * The full-screen advert's view, or null for none.
     */
    public abstract View getFullScreenAdvert();

    public abstract void navigate(BaseFragment newFragment, NavigationLevel nextLevel);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setContent(findViewById(android.R.id.content));
    }

    /**
     * Sets up what the base shows beside the layout put into view: the progress indicator (kept
     * across recreation) and the logo.
     */
    public void setContent(View view) {
        final FragmentManager fm = getSupportFragmentManager();
        progressFragment = (ProgressFragment) fm.findFragmentByTag(PROGRESS_TAG);
        if (progressFragment == null) {
            progressFragment = new ProgressFragment();
            fm.beginTransaction().add(view.getId(), progressFragment, PROGRESS_TAG).commit();
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final ImageView logoView = new ImageView(this);
            logoView.setImageResource(R.drawable.ic_launcher);
            logo = logoView;
            logo.addOnLayoutChangeListener(new LogoLayoutChangeListener(this));
            actionBar.setCustomView(logo);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public void onStartAction() {
        runOnUiThread(new BaseActivityShowProgressRunnable(this));
    }

    @Override
    public void onFinishAction() {
        runOnUiThread(new BaseActivityHideProgressRunnable(this));
    }

    /**
     * The fragment of the content section.
     */
    public Fragment getActiveFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Called when a fragment resumes, so the activity can bring its views in line with it.
     */
    public void onBaseFragmentResume() {
    }

    public void reloadActivityIfThemeIsNew(String newThemeName) {
        if (!newThemeName.equals(activityTheme)) {
            recreate();
        }
    }

    /**
     * The banner's view: its bitmap in an ImageView, or for a gif banner its gifHtml in a WebView;
     * a click goes to AdvertClickListener. Null when there is no banner.
     */
    public View advertFromBitmap(Banner banner, boolean fullScreen) {
        if (banner == null) {
            return null;
        }
        final View view;
        if (banner.gif) {
            final WebView webView = new WebViewLollipopFixed(this);
            webView.loadDataWithBaseURL(null, banner.gifHtml, "text/html", "utf-8", null);
            view = webView;
        } else {
            final ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(banner.banner);
            imageView.setAdjustViewBounds(true);
            view = imageView;
        }
        view.setOnClickListener(new AdvertClickListener(this, banner, fullScreen));
        return view;
    }

    /**
     * Puts advert into llAdvert and shows it, or hides llAdvert when there is no advert.
     */
    public void showAdvertFromDb(View advert, LinearLayout llAdvert) {
        if (llAdvert == null) {
            return;
        }
        llAdvert.removeAllViews();
        if (advert == null) {
            llAdvert.setVisibility(View.GONE);
            return;
        }
        if (advert.getParent() instanceof ViewGroup) {
            ((ViewGroup) advert.getParent()).removeView(advert);
        }
        llAdvert.addView(advert);
        llAdvert.setVisibility(View.VISIBLE);
    }

    public void setSmallAdvert() {
        runOnUiThread(new BaseActivityShowAdvertRunnable(this));
    }

    /**
     * Opens the banner's address when it has one.
     */
    public void onAdvertClicked(Banner advert, boolean isFullScreen) {
        if (advert.ourl != null && !advert.ourl.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advert.ourl)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The full-screen advert shows until it is closed or clicked, which clears DISPLAY_ADERT.
        if (getIntent().getBooleanExtra("DISPLAY_ADERT", false)
                && getSupportFragmentManager().findFragmentByTag(AdvertDialog.DIALOG_TAG) == null) {
            final View advert = getFullScreenAdvert();
            if (advert != null) {
                AdvertDialog.displayAdvert(getSupportFragmentManager(), advert);
            }
        }
    }

    /**
     * On the first level of an intent with ASK_BEFORE_CLOSE, back asks before closing; otherwise
     * the content fragment is told and the back stack pops.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && getIntent().getBooleanExtra("ASK_BEFORE_CLOSE", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(R.string.closeQuestion)
                    .setPositiveButton(R.string.yes, new BaseActivityFinishAffinityListener(this))
                    .setNegativeButton(R.string.no, DismissDialogListener.INSTANCE)
                    .show();
            return;
        }
        final Fragment fragment = getActiveFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        }
        super.onBackPressed();
    }

    /**
     * The options menu is built by onCreateOptionsMenu alone: NavigateActivity hands it to the
     * fragment of its menu renderer container, so the fragments are not asked a second time.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            return onCreateOptionsMenu(menu);
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, SETTINGS_MENU_ID, Menu.CATEGORY_SECONDARY, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SETTINGS_MENU_ID) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
