/*
 * Runs the drug-leaflet screen. It compares the alert type saved in preferences under
 * OL_ALERT_TYPE with the one read from the embedded database. When they differ, it shows a start
 * screen and hides adverts and the action bar. getStartFragment picks the first fragment from
 * intent extras (GID_QUERY, VID_QUERY, FROM_APP_SHORTCUT) and, when the database reports
 * NOT_IN_DB, may start a database update. onCreate rebuilds launcher shortcuts from a local pinned
 * table, and each shortcut reopens this activity with GID_QUERY. Adverts come from the embedded
 * database and are offered only to users the dialog utility reports as doctors.
 */
package pl.draralia.leaflets.new_api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.AlertType;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.libmedntseries.fragments.InfoFragment;

import java.util.ArrayList;
import java.util.Arrays;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.db.DB;
import pl.draralia.leaflets.db.InternalDBHelper;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.StartScreenFragment;
import pl.draralia.leaflets.views.NavigationBarView;

public class MainActivity extends NavigateActivity {

    /**
     * Self reference, set again in onCreate; its runtime class is the target of every shortcut
     * intent built there.
     */
    public MainActivity classMain = this;

    /**
     * Null until shouldShowStartScreen() runs, which refreshes it from the database; NOT_IN_DB
     * turns off both advert kinds and makes getStartFragment consider a database update.
     */
    public AlertType alertTypeFromDb = null;
    public NavigationBarView menuView;
    /**
     * Result of shouldShowStartScreen() cached in onCreate and read by both advert methods, which
     * never re-query the database for it.
     */
    public boolean shouldShowStartScreen;

    /**
     * Looks up the name in table g for one gid; the cursor is closed by try-with-resources and
     * null is returned when no row matches.
     */
    public final String getDrugNameByGid(Context context, Integer gid) {
        try (Cursor cursor = DB.getInstance(this)
                .execute(context, String.format(Utils.PL, "SELECT g.name FROM g WHERE gid = %d", gid))) {
            // The count check short-circuits, so moveToFirst is only tried on a non-empty result.
            return cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public View getSmallAdvert() {
        Banner advert = null;
        // A null alertTypeFromDb passes this test, so the database alone does not block adverts
        // before the alert type has been read.
        if (FragmentDialogUtil.UserDialog.isDoctor(this) && alertTypeFromDb != AlertType.NOT_IN_DB) {
            final com.weldanor.utils.db.embeded.DB db = DB.getInstance(this);
            // Locking the database instance keeps the emptiness check, the lazy load and the
            // random pick on the shared static image list together.
            synchronized (db) {
                // tworzę kolejkę zdjęć, jeśli nie jest ona jeszcze zdefiniowana
                if (com.weldanor.utils.db.embeded.DB.images.isEmpty()) {
                    db.loadSmallAdverts(this);
                }
                if (!com.weldanor.utils.db.embeded.DB.images.isEmpty()) {
                    // Uniform pick over the loaded banners; with 3 images the index is 0, 1 or 2.
                    final int index = com.weldanor.utils.db.embeded.DB.random.nextInt(com.weldanor.utils.db.embeded.DB.images.size());
                    advert = com.weldanor.utils.db.embeded.DB.images.get(index);
                    if (advert.gid != null)
                        Log.d("ADVERT", String.format("gid %d", advert.gid));
                    if (advert.ourl != null)
                        Log.d("ADVERT", String.format("ourl %s", advert.ourl));
                    Log.d("ADVERT", "banner ");
                }
            }
        }

        // Called with a null banner too, for non-doctors, for NOT_IN_DB or when no images loaded;
        // a null view means there is nothing to show.
        final View view = advertFromBitmap(advert, false);
        if (view == null) return null;
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            // On the start screen the banner is collapsed to zero height and GONE; otherwise its
            // height is capped at 200.
            if (shouldShowStartScreen) {
                imageView.setMaxHeight(0);
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setMaxHeight(200);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }
        return view;
    }

    // full screen advert
    @Override
    public View getFullScreenAdvert() {
        // Stays false when the intent has no extras at all; with extras, a missing ADVERT_ON
        // counts as true.
        boolean hasAdvert = false;
        // no adverts when they are not in the database or when the start screen is shown
        if (alertTypeFromDb == AlertType.NOT_IN_DB || shouldShowStartScreen) return null;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hasAdvert = extras.getBoolean("ADVERT_ON", true);
        }
        if (hasAdvert && FragmentDialogUtil.UserDialog.isDoctor(this)) {
            final Banner bigAdvert = DB.getInstance(this).getBigAdvert(this);
            return advertFromBitmap(bigAdvert, true);
        } else return null;
    }

    /**
     * Besides returning the result, this refreshes alertTypeFromDb from the database. A missing
     * preference reads as NOT_IN_DB, so a database with any other alert type gives true. For
     * example, saved NOT_IN_DB and database WARNING differ, so the start screen is shown.
     */
    public final boolean shouldShowStartScreen() {
        final AlertType lastAlert = AlertType.getAlertTypeFromString
                (AppUtils.getPreferencesStringValue(this, "OL_ALERT_TYPE", AlertType.NOT_IN_DB.name()));
        alertTypeFromDb = DB.getInstance(this).getAlertTypeFromDb(this);
        Log.d("OL_ALERT_TYPE", String.format("%s %s, %s %s", getString(R.string.last), lastAlert, getString(R.string.newFromDb), alertTypeFromDb));
        return (lastAlert != alertTypeFromDb);
    }

    @Override
    public View getMenuView(LayoutInflater from, ViewGroup viewGroup, boolean isInEditMode) {
        menuView = new NavigationBarView(from.getContext());
        menuView.setNavigateListener(this);
        // Re-evaluated here rather than read from the cached field, which re-reads the database
        // alert type.
        if (shouldShowStartScreen()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                getSupportActionBar().setHomeButtonEnabled(false);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                getSupportActionBar().setHomeButtonEnabled(false);
            }
        }
        return menuView;
    }

    @Override
    public BaseFragment getStartFragment() {
        final Bundle bundle = new Bundle();
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editorPrefs = defaultSharedPreferences.edit();
        // Cleared every time the first fragment is chosen, including from onBackPressed and
        // onResume.
        editorPrefs.putBoolean("ASK_FOR_UPDATE", false);
        editorPrefs.apply();
        if (alertTypeFromDb == AlertType.NOT_IN_DB) {
            if (Utils.isNetworkAvailable(this)) {
                final SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
                final long savedTimeInMillis = preferences.getLong("LAST_CHECK_TIME", 0);
                final long current = System.currentTimeMillis();
                Log.d("DB_CHECK", String.format("poprzedni: %s, teraz jest: %s", Utils.STANDARD_DATE_FORMAT.format(savedTimeInMillis), Utils.STANDARD_DATE_FORMAT.format(current)));
                // Throttles update launches to one per 10 minutes (600000 ms). With no saved time
                // the default 0 always passes. The timestamp is stored before the launch, so an
                // update that does not finish is not retried inside the window.
                if ((current - savedTimeInMillis) >= 10 * 60 * 1000) {
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("LAST_CHECK_TIME", current);
                    editor.apply();
                    if (Utils.isNetworkAvailable(this)) {
                        final SharedPreferences.Editor edit = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).edit();
                        // Marks the update as started from the app, not from a notification.
                        edit.putBoolean("UPDATE_FROM_NOTIFICATION", false);
                        edit.putBoolean("UPDATE_FROM_APP", true);
                        edit.apply();
                        startActivity(UpdateActivity.getStartIntent(getApplicationContext(), MainActivity.class));
                    } else {
                        Toast.makeText(this, R.string.noInternetConnectionFound, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Offline with no database alert type: the user gets a dialog instead of an
                // update.
                FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(this, getString(R.string.lookOut), getString(R.string.TurnOnInternetToUpdateDb), null, Gravity.CENTER);
            }
        }

        if (shouldShowStartScreen()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                getSupportActionBar().setHomeButtonEnabled(false);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                getSupportActionBar().setHomeButtonEnabled(false);
            }
            // The start screen gets the still-empty bundle.
            StartScreenFragment startScreenFragment = new StartScreenFragment();
            startScreenFragment.setArguments(bundle);
            return startScreenFragment;
        } else {
            boolean comesFromShortCut = false;
            String drugName = "";
            // Stays -1 when no GID_QUERY extra exists; this is the value passed to the shortcut
            // tracking event.
            int gid = -1;
            boolean hasGidQuery = false;
            boolean hasVidQuery = false;
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                hasGidQuery = extras.containsKey("GID_QUERY");
                hasVidQuery = extras.containsKey("VID_QUERY");
                if (extras.containsKey("FROM_APP_SHORTCUT") && extras.getBoolean("FROM_APP_SHORTCUT"))
                    comesFromShortCut = true;
                if (extras.containsKey("DRUG_NAME")) {
                    drugName = extras.getString("DRUG_NAME");
                }

                if (hasGidQuery)
                    gid = extras.getInt("GID_QUERY");
            }
            if (comesFromShortCut) {
                TrackingApplication.trackerEvent("AppShortcuts", "WejscieWLek", drugName, gid);
            }

            BaseFragment startFragment;
            // VID_QUERY wins over GID_QUERY. Extras cannot be null here because both flags start
            // false and are only set from existing extras. Missing keys fall back to -1.
            if (hasVidQuery) {
                int gidQuery = extras.getInt("GID_QUERY", -1);
                int vidQuery = extras.getInt("VID_QUERY", -1);
                bundle.putInt("GID_QUERY", gidQuery);
                bundle.putInt("VID_QUERY", vidQuery);
                startFragment = DrugListFragment.newInstance(bundle);
            } else if (hasGidQuery) {
                bundle.putInt("GID_QUERY", extras.getInt("GID_QUERY", -1));
                startFragment = DrugListFragment.newInstance(bundle);
            } else {
                // No query extras: the list opens unfiltered with an empty bundle.
                startFragment = DrugListFragment.newInstance(new Bundle());
            }
            // The chosen fragment is navigated to before it is returned, so callers that only need
            // the side effect (onResume) may ignore the result.
            navigate(startFragment, NavigationLevel.FIRST);
            return startFragment;
        }
    }

    @Override
    public void navigate(BaseFragment fragment, NavigationLevel level) {
        // Each fragment gets this activity as advert filter, the keyboard is hidden, the shared
        // navigate listener shows it with the flag true, and the side menu is closed.
        fragment.onAdvertFilter = this;
        hideKeyboard();
        fragment.onAdvertFilter = this;
        this.navigateListener.navigate(fragment, level, true);
        closeMenu();
    }

    @Override
    public void onAdvertClicked(Banner advert, boolean isFullScreen) {
        super.onAdvertClicked(advert, isFullScreen);
        // A drug screen is opened when the banner has a gid, or when it has no outer URL. In the
        // second case GID_QUERY may be -1, which a null gid also gives.
        if (advert.gid != null && advert.gid != -1 || advert.ourl == null) {
            // Maps a null gid to -1, so a banner with no gid and no outer URL opens the activity
            // with GID_QUERY -1. A banner with gid 5 opens drug 5 even if it has an outer URL.
            final int gidFromAdvertObject = advert.gid != null ? advert.gid : -1;
            // uruchamiam nową aktywność w odpowiedzi na kliknięcie w reklamę
            final Intent intent = new Intent(this, SplashActivity.MAIN_CLASS);
            // Starts a fresh instance of SplashActivity.MAIN_CLASS, this activity by default,
            // without a transition animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("GID_QUERY", gidFromAdvertObject);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;

        final int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // At the root of the back stack, leaving the info screen returns to the first fragment
        // instead of closing the activity; every other case uses the default back handling.
        if (backStackEntryCount == 0) {
            if (getActiveFragment() instanceof InfoFragment) {
                consumed = true;
                navigate(getStartFragment(), NavigationLevel.FIRST);
                // The returned view is discarded.
                getSmallAdvert();
            }
        }

        if (!consumed)
            super.onBackPressed();
    }

    @Override
    public void onBaseFragmentResume() {
        // The id is used as a view id inside the menu bar, so it names one of its buttons.
        final Integer mainFragmentId = navigateListener.getMainFragmentId();
        if (menuView != null) {
            menuView.bSearch.setEnabled(true);
            menuView.bFav.setEnabled(true);
            menuView.bInfo.setEnabled(true);
            // the button of the currently shown main fragment stays disabled
            if (mainFragmentId != null) {
                menuView.findViewById(mainFragmentId).setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras, user type and advert flag are all in place before super.onCreate
        // runs.
        classMain = this;
        getIntent().putExtra("ASK_IF_IS_A_DOCTOR", false);
        final SharedPreferences.Editor userEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The stored user type is forced to "1" on every launch.
        userEditor.putString("userType", "1");
        userEditor.apply();
        AbstractSplashActivity.putAdvertFlag(getIntent());
        super.onCreate(savedInstanceState);
        // alertTypeFromDb is filled by this call too.
        shouldShowStartScreen = shouldShowStartScreen();
        if (shouldShowStartScreen) {
            // The start screen turns off the full-screen advert and the close confirmation; the
            // normal list asks before closing.
            getIntent().putExtra("ADVERT_ON", false);
            getIntent().putExtra("ASK_BEFORE_CLOSE", false);
        } else {
            getIntent().putExtra("ASK_BEFORE_CLOSE", true);
        }
        final SharedPreferences.Editor searchEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        searchEditor.putBoolean("search_availableYes", false);
        searchEditor.apply();
        final Bundle extras = getIntent().getExtras();
        // An intent carrying CLOSE_KEY finishes at once and skips the shortcut rebuild.
        if (extras != null && extras.containsKey("CLOSE_KEY")) {
            finish();
            return;
        }
        // If the embedded database is not open, an update is run and the instance reopened on the
        // UI thread.
        if (!DataBase.isOpen(this, DataBase.getInstance(this))) {
            runOnUiThread(() -> {
                Utils.doUpdate(this);
                DataBase.getInstance(this);
            });
        }
        // app shortcuts for pinned drugs
        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N_MR1)) {
            final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // Shortcuts are rebuilt only while none are registered, so an existing set is left as
            // it is.
            if (shortcutManager != null && shortcutManager.getDynamicShortcuts().isEmpty()) {
                final InternalDBHelper helper = InternalDBHelper.getInstance(this);
                final SQLiteDatabase database = helper.database;
                String pinnedGids = "";
                if (database != null) {
                    // Creates the pinned table on first use so the query below has a table to
                    // read.
                    if (!AppUtils.isTableExists(database, "pinned")) {
                        helper.database.beginTransaction();
                        helper.database.execSQL("CREATE TABLE pinned (gid BIGINT PRIMARY KEY UNIQUE NOT NULL);\n");
                        helper.database.setTransactionSuccessful();
                        helper.database.endTransaction();
                    }
                    try (Cursor cursor = helper.database.query(false, "pinned", null, null, null, null, null, null, null)) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // Each row appends ",gid"; rows 12 and 40 give ",12,40", which the
                                // trimming below turns into "12,40".
                                pinnedGids = String.format("%s,%s", pinnedGids, cursor.getString(cursor.getColumnIndex("gid")));
                            }
                        }
                    }
                    if (pinnedGids.endsWith(",")) {
                        pinnedGids = pinnedGids.substring(0, pinnedGids.length() - 1);
                    }
                    if (pinnedGids.startsWith(",")) {
                        pinnedGids = pinnedGids.substring(1);
                    }
                    Log.d("PINNED_GIDS", pinnedGids);
                }
                final ShortcutManager manager = getSystemService(ShortcutManager.class);
                if (manager != null) {
                    manager.removeAllDynamicShortcuts();
                }
                final ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
                // Empty pieces are skipped, so with no pinned rows an empty shortcut list is set.
                for (String gidText : new ArrayList<>(Arrays.asList(pinnedGids.split(",")))) {
                    if (!gidText.equals("")) {
                        final Intent shortcutIntent = new Intent(this, classMain.getClass());
                        final Integer gid = Integer.valueOf(gidText);
                        final String drugName = getDrugNameByGid(this, gid);
                        shortcutIntent.putExtra("GID_QUERY", gid);
                        shortcutIntent.putExtra("ADVERT_ON", false);
                        shortcutIntent.putExtra("FROM_APP_SHORTCUT", true);
                        shortcutIntent.putExtra("DRUG_NAME", drugName);
                        shortcutIntent.setAction(Intent.ACTION_VIEW);
                        // The shortcut id is the resource prefix followed by the gid, so
                        // re-pinning the same drug yields the same id; the label is the name from
                        // getDrugNameByGid.
                        shortcuts.add(new ShortcutInfo.Builder(this,
                                String.format(Utils.PL, "%s%d", getString(R.string.shortcutPrefix), gid))
                                .setIntent(shortcutIntent).setShortLabel(drugName)
                                .setIcon(Icon.createWithResource(this, R.drawable.go_to_drug)).build());
                    }
                }
                if (manager != null) {
                    manager.setDynamicShortcuts(shortcuts);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure the embedded database instance exists before the menu buttons are refreshed.
        DataBase.getInstance(this);

        // update buttons
        onBaseFragmentResume();

        closeMenu();

        // restart after a finished database update
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is consumed once, so the activity is recreated a single time per finished
        // update.
        if (preferences.getBoolean("UPDATE_FINISHED", false)) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("UPDATE_FINISHED", false);
            editor.apply();
            recreate();
        }

        // restart from shortcut
        final Bundle extras = getIntent().getExtras();
        final boolean comesFromShortCut = extras != null && extras.containsKey("FROM_APP_SHORTCUT") && extras.getBoolean("FROM_APP_SHORTCUT");
        if (comesFromShortCut) {
            // Removing the flag stops later resumes from navigating to the start fragment again;
            // getStartFragment navigates by itself, so its result is unused.
            getIntent().removeExtra("FROM_APP_SHORTCUT");
            getStartFragment();
        }
    }

    @Override
    public void reloadActivityIfThemeIsNew(final String newThemeName) {
        // A changed theme relaunches the activity with the same intent, keeping its extras.
        if (!newThemeName.equals(activityTheme)) {
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

}
