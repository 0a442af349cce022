/*
 * Runs the app through AppRunner and checks how MainActivity starts and moves between screens: the
 * splash opening the list without a database download, the drawer and the bar buttons, back with
 * its close question, navigation levels that follow the fragment back stack, a deep link to a
 * version, the progress indicator and the big font setting. Drawer changes are animated, so their
 * waits call frame, which advances the looper clock and draws the window on each poll. One test
 * holds AsyncTask work in a list; tearDown restores the executor first, so later tests run tasks
 * normally even when that test fails.
 */
package pl.draralia.leaflets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draralia.libmedntseries.fragments.InfoFragment;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.SettingsActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.SettingsFragment;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.FavouritiesDrugsFragment;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;
import pl.draralia.leaflets.new_api.MainActivity;
import pl.draralia.leaflets.new_api.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 20: the start, the navigation bar, the drawer, back, levels, progress and font size. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private AppRunner app;

    @After
    public void tearDown() {
        // The executor is restored before the server stops, and this is harmless when no override
        // was set.
        ShadowPausedAsyncTask.overrideExecutor(null);
        if (app != null) app.stop();
    }

    /** Job 1: with the database in place the splash opens MainActivity on the list, with one search item. */
    @Test
    public void splashOpensTheListWithOneSearchItemInTheActionBar() throws IOException {
        app = new AppRunner();
        // With the database installed before launch, the app has no reason to download it, which
        // the check on database.php confirms.
        app.installDatabase();
        Activity splash = app.launch();
        // The launcher intent's activity is the splash screen, not MainActivity.
        assertTrue(splash instanceof SplashActivity);
        MainActivity main = toList();
        // The splash finishes once it has handed over to MainActivity.
        assertTrue(splash.isFinishing());
        assertFalse(app.server.requests.stream().anyMatch(r -> r.contains("/mobile/database.php")));
        Menu menu = actionBar(main).getMenu();
        // Counting rather than finding checks that the search item and the settings item each
        // appear exactly once.
        assertEquals(1, count(menu, R.id.svSearch));
        assertEquals(1, count(menu, BaseActivity.SETTINGS_MENU_ID));
    }

    /** Job 20: the drawer opens from the action bar; each bar button opens its screen, disables itself and closes the drawer. */
    @Test
    public void barButtonsInTheDrawerOpenTheirScreens() throws IOException {
        MainActivity main = launchToList();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The button of the screen already shown is disabled, so on the list bSearch starts
        // disabled.
        assertFalse(main.menuView.bSearch.isEnabled());
        // The arrays are paired by index: button i must open screen i, and the order ends on
        // Search, which brings the list back.
        Button[] buttons = {main.menuView.bFav, main.menuView.bInfo, main.menuView.bSearch};
        Class<?>[] screens = {FavouritiesDrugsFragment.class, InfoFragment.class, DrugListFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // The drawer is opened through the toolbar's navigation button, as a user would tap
            // it.
            navigationButton(actionBar(main)).performClick();
            // frame always returns true, so in this condition it only advances and draws the
            // drawer's slide before isDrawerOpen is checked.
            runUntil("the drawer open", () -> frame(main) && drawer.isDrawerOpen(GravityCompat.START));
            Button button = buttons[i];
            Class<?> screen = screens[i];
            button.performClick();
            runUntil(screen.getSimpleName(), () -> frame(main) && screen.isInstance(main.getActiveFragment())
                    && !button.isEnabled() && !drawer.isDrawerOpen(GravityCompat.START));
            for (Button other : buttons) {
                // After each switch only the current screen's button is disabled.
                assertEquals(other != button, other.isEnabled());
            }
            // Bar buttons replace the screen without adding back stack entries.
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    /** Job 20: back on the first level asks before closing; no stays, yes closes; Info goes back to the list first. */
    @Test
    public void backOnTheFirstLevelAsksBeforeClosing() throws IOException {
        MainActivity main = launchToList();
        main.menuView.bInfo.performClick();
        runUntil("the info screen", () -> main.getActiveFragment() instanceof InfoFragment);
        // Back from Info returns to the list first and shows no dialog.
        main.onBackPressed();
        runUntil("the list again", () -> main.getActiveFragment() instanceof DrugListFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on the list, at the first level, asks the close question.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.closeQuestion), shadowOf(dialog).getMessage().toString());
        // "No" must leave the same MainActivity on top, not finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 100 ms give the dismissal and any posted work time to run before the checks.
        app.runFor(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertSame(main, app.current());

        main.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Each back press builds a new dialog instead of showing the old one again.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After "yes" the activity is finishing; this step also lets AppRunner take it off the
        // stack.
        app.step();
        assertTrue(main.isFinishing());
    }

    /** Levels: a row opens SECOND (back returns without asking), a bar button from there goes back to FIRST, a version deep link opens that version over its group. */
    @Test
    public void levelsFollowTheBackStack() throws IOException {
        MainActivity main = launchToList();
        // Opening a row adds a back stack entry, which puts the app on the second level.
        clickGroup(main, "Amoksilab");
        runUntil("the versions screen", () -> main.getActiveFragment() instanceof VersionsListFragment);
        assertEquals(NavigationLevel.SECOND, main.getCurrentLevel(false));
        // Away from the list, the Search button is enabled again.
        assertTrue(main.menuView.bSearch.isEnabled());
        main.onBackPressed();
        runUntil("the list again", () -> main.getActiveFragment() instanceof DrugListFragment);
        // Back from the second level pops to the list without asking, and the back stack is empty.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        clickGroup(main, "Amoksilab");
        runUntil("the versions screen", () -> main.getActiveFragment() instanceof VersionsListFragment);
        // A bar button on the second level clears the back stack and returns to the first level.
        main.menuView.bFav.performClick();
        runUntil("favourites", () -> main.getActiveFragment() instanceof FavouritiesDrugsFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // The deep link asks for group 1 and its version 102; without the SINGLE_TOP flag
        // AppRunner stops the old MainActivity and stacks a new one.
        Intent deepLink = new Intent(main, MainActivity.class).putExtra("GID_QUERY", 1).putExtra("VID_QUERY", 102);
        MainActivity deep = (MainActivity) app.start(deepLink);
        // Two entries are expected: the group's versions, then the version itself on top.
        runUntil("the version over its group", () -> deep.getActiveFragment() instanceof SimpleViewFragment
                && deep.getSupportFragmentManager().getBackStackEntryCount() == 2);
        assertEquals(NavigationLevel.THIRD_FULL_SCREEN, deep.getCurrentLevel(false));
        // Going back to SECOND pops only the version entry, leaving one.
        deep.backToLevel(NavigationLevel.SECOND);
        runUntil("the second level", () -> deep.getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertEquals(NavigationLevel.SECOND, deep.getCurrentLevel(false));
    }

    /** The progress indicator shows while a screen's task runs and hides when it ends. */
    @Test
    public void progressShowsWhileAScreenLoads() throws IOException {
        MainActivity main = launchToList();
        // The progress indicator is the view of the fragment tagged PROGRESS_TAG.
        View progress = main.getSupportFragmentManager().findFragmentByTag(BaseActivity.PROGRESS_TAG).getView();
        assertEquals(View.GONE, progress.getVisibility());
        List<Runnable> held = new ArrayList<>();
        // With the executor overridden, AsyncTask work is only added to the list, so the
        // favourites task stays pending and the progress stays visible.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main.menuView.bFav.performClick();
        runUntil("the favourites task", () -> !held.isEmpty());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The override is removed before the held work runs, so any task it starts in turn runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held work runs on the test thread, and its results reach the screen as the following
        // rounds step the looper.
        held.forEach(Runnable::run);
        runUntil("the progress hidden", () -> progress.getVisibility() == View.GONE);
    }

    /** Job 20: Settings from the options menu, font size BIG, and MainActivity comes back with AppBigFontTheme. */
    @Test
    public void bigFontSizeReloadsMainActivityWithTheBigTheme() throws IOException {
        MainActivity main = launchToList();
        // With the default font size the theme's small text appearance is the AppCompat Small
        // style.
        assertEquals(androidx.appcompat.R.style.TextAppearance_AppCompat_Small, textAppearanceSmall(main));
        MenuItem item = actionBar(main).getMenu().findItem(BaseActivity.SETTINGS_MENU_ID);
        assertEquals(main.getString(R.string.settings), item.getTitle().toString());
        // Selecting Settings starts SettingsActivity, which AppRunner picks up on its next round.
        main.onOptionsItemSelected(item);
        runUntil("the settings", () -> app.current() instanceof SettingsActivity
                && ((SettingsFragment) ((SettingsActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView().getChildCount() > 0);
        SettingsActivity settings = (SettingsActivity) app.current();
        RecyclerView rows = ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // The first preference row is taken to be the font size choice, which opens a list dialog.
        rows.getChildAt(0).performClick();
        app.runFor(100);
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position of "BIG" in the values array is also its row in the dialog's list.
        int big = Arrays.asList(main.getResources().getStringArray(R.array.font_size_values)).indexOf("BIG");
        choices.performItemClick(choices.getChildAt(big), big, big);
        // Back from Settings must bring a new MainActivity whose content already has a fragment,
        // while the old one finishes.
        settings.onBackPressed();
        runUntil("a new MainActivity", () -> app.current() instanceof MainActivity && app.current() != main
                && ((MainActivity) app.current()).getActiveFragment() != null);
        assertTrue(main.isFinishing());
        // With BIG the theme's small text appearance resolves to the Medium style.
        assertEquals(androidx.appcompat.R.style.TextAppearance_AppCompat_Medium, textAppearanceSmall(app.current()));
    }

    /** Time passes and the screen draws a frame, which moves the drawer's slide. */
    private static boolean frame(Activity activity) {
        // Idling for 50 ms moves the paused looper's clock forward, which drives the drawer's
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size, which needs a laid-out view:
        // createBitmap rejects a zero width or height.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Returning true lets frame lead a condition joined with && without deciding it.
        return true;
    }

    private static int textAppearanceSmall(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs false, value.data keeps the style resource id the attribute points at,
        // which is compared with the R.style ids.
        activity.getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, value, false);
        return value.data;
    }

    private void runUntil(String what, BooleanSupplier condition) {
        // The waits in this class use 20 seconds.
        app.runUntil(what, 20000, condition);
    }

    /** Taps the list row of the named group. */
    private void clickGroup(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.listViewGroups);
        // Only laid-out children are searched, so the group has to be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.llRow);
            TextView groupName = list.getChildAt(i).findViewById(R.id.groupName);
            // Rows whose layout is hidden, such as a privileged copy in a short list, are skipped,
            // and the first visible match is tapped.
            if (row.getVisibility() == View.VISIBLE && name.contentEquals(groupName.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private MainActivity launchToList() throws IOException {
        app = new AppRunner();
        app.installDatabase();
        app.launch();
        return toList();
    }

    /** Runs the app until MainActivity lists drugs (a changed alert type first restarts it). */
    private MainActivity toList() {
        // The list counts as ready once the top activity is a MainActivity whose list has an
        // adapter with at least one row.
        app.runUntil("the drug list", 30000, () -> {
            Activity top = app.current();
            ListView list = top instanceof MainActivity ? top.findViewById(R.id.listViewGroups) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // A further 100 ms of rounds lets work queued just after the list appeared run before the
        // test goes on.
        app.runFor(100);
        return (MainActivity) app.current();
    }

    private static Toolbar actionBar(Activity activity) {
        return activity.findViewById(androidx.appcompat.R.id.action_bar);
    }

    private static int count(Menu menu, int id) {
        int n = 0;
        // Each item with the id is counted, so a duplicate shows as 2.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id) n++;
        }
        return n;
    }

    private static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is recognised by having the toolbar's own navigation content
            // description, and an exact match is required.
            if (child instanceof ImageButton && toolbar.getNavigationContentDescription() != null
                    && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                return (ImageButton) child;
            }
        }
        throw new AssertionError("no navigation button");
    }
}
