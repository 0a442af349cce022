/*
 * An abstract activity that hosts a content area and a side drawer menu, and hands most navigation
 * to a shared Navigable stored in AbstractNavigation.device. onCreate applies the font theme from
 * preferences and sets the one allowed layout, which makes setContentView build the subclass's
 * menu view and place it in the drawer fragment. It then creates or reuses the navigation object,
 * shows the start fragment when the content area is empty, and on a fresh start schedules a
 * repeating UpdateService alarm. onResume binds the shared navigation object and
 * UpdateService.onUpdateListener to this activity again, and onDestroy cancels the alarm only when
 * the activity that is finishing is still the listener.
 */
package com.weldanor.utils.user_interface;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;
import com.weldanor.utils.user_interface.navigation.device.LargeNavigation;
import com.weldanor.utils.user_interface.navigation.device.SingleCollumnNavigation;
import com.weldanor.utils.user_interface.navigation.device.XLargeNavigation;

import java.util.List;

import pl.draralia.leaflets.R;

/**
 * Aktywność nawigująca
 */
public abstract class NavigateActivity extends BaseActivity implements Navigable, UpdateService.OnUpdateListener {

    /**
     * Set in onCreate to the shared AbstractNavigation.device. Most Navigable methods here forward
     * to it, so they must only be called after onCreate has assigned it.
     */
    public Navigable navigateListener = null;

    /**
     * Set by NavigationDrawerFragment.onAttach and looked up again in setContentView. It stays
     * null when the layout holds no drawer fragment, which is why every use checks it.
     */
    public NavigationDrawerFragment navigationDrawerFragment = null;

    /**
     * Holds the result of getMenuView from setContentView. When it is null no drawer content is
     * installed, and the home button is not routed to the drawer toggle.
     */
    public View menuView;

    /**
     * Called once per setContentView with a null parent and false. Returning null leaves the
     * drawer untouched.
     */
    public abstract View getMenuView(LayoutInflater inflater, ViewGroup parent, boolean isMenuVisible);

    /**
     * Zamyka menu, jeśli jest otwarte
     */
    public void closeMenu() {
        // Each link is checked because mDrawerLayout is only assigned in the drawer fragment's
        // onActivityCreated, and only when the layout has a drawer.
        if (navigationDrawerFragment != null && navigationDrawerFragment.mDrawerLayout != null
                && navigationDrawerFragment.mDrawerLayout.isDrawerOpen(navigationDrawerFragment.mFragmentContainerView)) {
            navigationDrawerFragment.mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void backToLevel(NavigationLevel level) {
        // The level to hide sections for comes from NavigationLevel.getPreviousLevel applied to
        // the target level, not from the target itself.
        navigateListener.backToLevel(level);
        navigateListener.hideInvisibleSections(NavigationLevel.getPreviousLevel(level));
    }

    /**
     * Pobiera aktualny poziom w hierarchi nawigacji
     *
     * @param forFragmentManeger czy pominąć ostatni wpis stosu wstecz
     * @return enum - poziom nawigacji
     */
    public NavigationLevel getCurrentLevel(boolean forFragmentManeger) {
        // For example, with 3 back-stack entries, forFragmentManeger true gives 2 and false gives
        // 3.
        int s = getSupportFragmentManager().getBackStackEntryCount() - (forFragmentManeger ? 1 : 0);
        // The content fragment is cast to BaseFragment, so R.id.content must only ever hold
        // BaseFragment instances.
        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        boolean isFull = f != null && f.getTag() != null && f.getTag().contains("FULL");
        // parse combines the entry count with whether the content fragment's tag contains "FULL".
        // It may return null, and in that case nothing is logged.
        NavigationLevel level = NavigationLevel.parse(s, isFull);
        if (level != null) Log.d("NAVIGATION_LEVEL", level.name());
        return level;
    }

    @Override
    public List<BaseFragment> getFragments() {
        return navigateListener.getFragments();
    }


    @Override
    public Integer getMainFragmentId() {
        return navigateListener.getMainFragmentId();
    }

    @Override
    public int getMenuRendererContainerId() {
        return navigateListener.getMenuRendererContainerId();
    }

    @Override
    public void hideInvisibleSections(NavigationLevel level) {
        navigateListener.hideInvisibleSections(level);
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The keyboard is hidden before the swap and the drawer is closed after it. This activity is
     * set as the new fragment's onAdvertFilter before the navigation object adds the fragment.
     */
    @Override
    public void navigate(BaseFragment newFragment, NavigationLevel nextLevel, boolean addToBackStack) {
        hideKeyboard();
        // set filter func da
        newFragment.onAdvertFilter = this;
        navigateListener.navigate(newFragment, nextLevel, addToBackStack);
        closeMenu();
    }

    /**
     * The same steps as the three-argument overload, with addToBackStack always true.
     */
    @Override
    public void navigate(BaseFragment newFragment, NavigationLevel nextLevel) {
        hideKeyboard();
        // set filter func da
        newFragment.onAdvertFilter = this;
        navigateListener.navigate(newFragment, nextLevel, true);
        closeMenu();
    }

    @Override
    public void navigateBack() {
        navigateListener.onBackPressed();
    }

    public abstract BaseFragment getStartFragment();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each fragment gets the argument-free onActivityResult before the result reaches the
        // superclass.
        List<BaseFragment> fragments = navigateListener.getFragments();
        for (BaseFragment fragment : fragments) {
            fragment.onActivityResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first, so the level read afterwards reflects the state after
        // the pop. Full-screen levels and a null level skip the section refresh.
        super.onBackPressed();
        NavigationLevel currentLevel;
        // odswierz widocznosc sekcji
        if (getCurrentLevel(false) != null && !getCurrentLevel(false).isWithFullScreen()) {
            currentLevel = getCurrentLevel(false);
            navigateListener.hideInvisibleSections(currentLevel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ustaw size
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView so that the inflated layout uses it. "BIG"
        // and "LARGE" pick their own themes, and any other value gets AppTheme.
        activityTheme = prefs.getString("font_size", "NORMAL");
        if (activityTheme != null) {
            switch (activityTheme) {
                case "BIG":
                    setTheme(R.style.AppBigFontTheme);
                    break;
                case "LARGE":
                    setTheme(R.style.AppLargeFontTheme);
                    break;
                default:
                    setTheme(R.style.AppTheme);
                    break;
            }
        }
        // This goes through the override below, which also builds and installs the menu view.
        setContentView(R.layout.activity_main_activity);

        // A value of 1 forces one column. A value of 2 gives LargeNavigation only on large or
        // xlarge screens, and anything else falls back to screen size. For example, 2 on an xlarge
        // screen gives LargeNavigation, while 0 on the same screen gives XLargeNavigation.
        int navType = UpdateUtils.Application.fromContext(this).getNavigationColumnCount();
        int size = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);
        Navigable deviceType;
        // The static device outlives activity instances, so it is created only once. Later
        // activities reuse it and rebind its context and CLASS_NAME to themselves.
        if (AbstractNavigation.device == null) {
            if (navType == 1) {
                deviceType = new SingleCollumnNavigation(this);
            } else if (navType == 2 && (size == Configuration.SCREENLAYOUT_SIZE_LARGE
                    || size == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                deviceType = new LargeNavigation(this);
            } else {
                switch (size) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        deviceType = new LargeNavigation(this);
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        deviceType = new XLargeNavigation(this);
                        break;
                    default:
                        deviceType = new SingleCollumnNavigation(this);
                        break;
                }
            }
            AbstractNavigation.device = deviceType;
            deviceType.hideInvisibleSections(null);
        } else {
            deviceType = AbstractNavigation.device;
            ((AbstractNavigation) deviceType).context = this;
            ((AbstractNavigation) deviceType).CLASS_NAME = getClass().getName();
        }
        // The forwarding methods use the static device, whether it was just created or reused.
        navigateListener = AbstractNavigation.device;
        NavigationLevel currentLevel = getCurrentLevel(false);
        navigateListener.hideInvisibleSections(currentLevel);

        // pokaż domyślne okienko
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
        // After recreation the fragment manager restores the content fragment, so the start
        // fragment is only added when R.id.content is empty.
        if (baseFragment == null) {
            BaseFragment fragment = getStartFragment();
            if (fragment != null) {
                navigate(fragment, NavigationLevel.FIRST);
            }
        }

        // uruchom cykliczną aktualizację
        if (savedInstanceState == null) {
            Log.d("UPDATE_SERVICE", "Uruchomiono UpdateService");
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(this, UpdateService.class);
            Utils.updateService = PendingIntent.getService(this, 0, alarmIntent, 0);
            if (alarmMgr != null) {
                alarmMgr.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        600000L,
                        Utils.updateService);
            }
            UpdateService.onUpdateListener = this;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Option menu creation is forwarded to whichever fragment sits in the navigation object's
        // menu renderer container. The superclass result is returned unchanged.
        boolean result = super.onCreateOptionsMenu(menu);
        if (navigateListener == null) return result;
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                navigateListener.getMenuRendererContainerId());
        if (fragment != null) {
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        return result;
    }

    @Override
    public void onDestroy() {
        Log.d("UPDATE_SERVICE", "Zatrzymano UpdateService");
        // Cancels the repeating alarm through the PendingIntent stored in onCreate, only when the
        // listening activity finishes: a recreated one and a newer one keep it.
        if (Utils.updateService != null && isFinishing() && UpdateService.onUpdateListener == this) {
            AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                alarmMgr.cancel(Utils.updateService);
            }
        }
        // The static listener is cleared only if it still points here, so a newer activity that
        // registered in its onResume keeps it.
        if (UpdateService.onUpdateListener == this) {
            UpdateService.onUpdateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The drawer gets the key first. It consumes only the menu key, and only when a drawer
        // layout exists.
        boolean openMenu = navigationDrawerFragment != null && navigationDrawerFragment.onKeyDown(keyCode);
        return openMenu || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In arrow mode the home button acts as back. Otherwise home toggles the drawer when both
        // a menu view and a toggle exist, and other items go to the menu renderer fragment and
        // then to the superclass. The method returns true in every branch.
        if (item.getItemId() == android.R.id.home && navigationAsArrow) {
            onBackPressed();
        } else {
            boolean isMenuSelected = false;
            if (navigationDrawerFragment != null && item.getItemId() == android.R.id.home
                    && menuView != null && navigationDrawerFragment.mDrawerToggle != null) {
                navigationDrawerFragment.mDrawerToggle.onOptionsItemSelected(item);
                isMenuSelected = true;
            }
            if (!isMenuSelected) {
                if (navigateListener != null) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(
                            navigateListener.getMenuRendererContainerId());
                    if (fragment != null) {
                        fragment.onOptionsItemSelected(item);
                    }
                }
                super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The shared navigation object may still be bound to another activity, so it is rebound
        // here. The casts require it to be an AbstractNavigation.
        String fontSize = prefs.getString("font_size", "NORMAL");
        ((AbstractNavigation) navigateListener).context = this;
        ((AbstractNavigation) navigateListener).CLASS_NAME = getClass().getName();
        // This activity also becomes the update listener each time it resumes.
        UpdateService.onUpdateListener = this;

        if (fontSize != null) {
            // The current font_size preference is handed to reloadActivityIfThemeIsNew.
            reloadActivityIfThemeIsNew(fontSize);
        }


    }

    @Override
    public void setContentView(View view) {
        // Views cannot be set directly; only a layout resource ID is accepted.
        throw new IllegalArgumentException(getString(R.string.notSupportCustomLayout));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // This delegates to the single-argument overload, so it throws as well.
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated before the check, so its fragments, including the drawer
        // fragment, already exist when the lookup below runs.
        super.setContentView(layoutResID);

        // Accepted only for activity_main_activity, or any layout when AppUtils.isCenyLekow(this) is
        // true.
        if (layoutResID != R.layout.activity_main_activity && !AppUtils.isCenyLekow(this)) {
            throw new IllegalArgumentException(getString(R.string.notSupportCustomLayout));
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        menuView = getMenuView(inflater, null, false);
        if (menuView != null) {
            // The fields are set so that the drawer fragment's onCreateView can use them if its
            // view does not exist yet. If mDrawerContent already exists, the old views are removed
            // and the menu view is added directly.
            navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);
            if (navigationDrawerFragment != null) {
                Log.i("menu", "set view");
                navigationDrawerFragment.showMenu = menuView != null;
                navigationDrawerFragment.menuView = menuView;
                navigationDrawerFragment.bgResource = R.color.menu_bg;
                if (navigationDrawerFragment.mDrawerContent != null) {
                    navigationDrawerFragment.mDrawerContent.removeAllViews();
                    if (menuView != null) {
                        navigationDrawerFragment.mDrawerContent.addView(menuView);
                    }
                    navigationDrawerFragment.mDrawerContent.setBackgroundResource(R.color.menu_bg);
                }
            }
        }


    }

    public void showNavigationAsArrow(boolean show) {
        // true hides the drawer indicator and enables the action bar's up arrow. false re-enables
        // the indicator but leaves the action bar's up setting as it is.
        if (show) {
            if (navigationDrawerFragment != null && navigationDrawerFragment.mDrawerToggle != null) {
                navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            navigationAsArrow = true;
        } else {
            if (navigationDrawerFragment != null && navigationDrawerFragment.mDrawerToggle != null) {
                navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
            navigationAsArrow = false;
        }
    }

    /**
     * Read by onOptionsItemSelected to decide whether home means back.
     */
    public boolean navigationAsArrow = false;
}
