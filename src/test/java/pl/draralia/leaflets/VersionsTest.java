/*
 * Robolectric tests that drive the leaflet app from its drug list into a group's versions screen
 * and on to favourites, home-screen shortcuts, leaflets, the indication dialog and the INN filter.
 * Each test builds an AppRunner over the seeded database, sometimes changed by one extra SQL
 * statement, then taps real rows and boxes. Assertions read public fragment fields, the
 * ShortcutManager, InternalDBHelper, shadow toasts and dialogs, and the requests the runner's
 * server recorded. Every wait goes through app.runUntil with a description and a 30-second limit,
 * so each tap must be followed by its wait before asserting.
 */
package pl.draralia.leaflets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import pl.draralia.leaflets.adapters.DrugListAdapter;
import pl.draralia.leaflets.db.DB;
import pl.draralia.leaflets.db.InternalDBHelper;
import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.FavouritiesDrugsFragment;
import pl.draralia.leaflets.fragments.details_fragments.LeafPreviewFragment;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;
import pl.draralia.leaflets.new_api.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 12: a group's versions and what its screen leads to. */
@RunWith(RobolectricTestRunner.class)
public class VersionsTest {
    /**
     * Seeded group ids: Omeprazon has the single version 501 and Paraceton the versions 601 and
     * 602, as the tests below assert.
     */
    private static final int OMEPRAZON = 5;
    private static final int PARACETON = 6;

    /**
     * Set by openList and stays null until a test opens the list, which is why tearDown checks it.
     */
    private AppRunner app;

    @After
    public void tearDown() {
        // The executor override is set through a static call, so it is cleared after every test;
        // otherwise a test that held back tasks could leave later tests' AsyncTasks queued in a
        // list nobody runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        if (app != null) app.stop();
    }

    /**
     * The cast assumes the runner's current activity is MainActivity; any other activity throws
     * ClassCastException.
     */
    private MainActivity main() {
        return (MainActivity) app.current();
    }

    private DrugListAdapter openList() throws Exception {
        return openList(null);
    }

    /**
     * extraSql is handed to AppRunner so a test can alter seeded rows or drop a column before the
     * list loads; null leaves the seed as it is.
     */
    private DrugListAdapter openList(String extraSql) throws Exception {
        app = new AppRunner(extraSql);
        return app.launchToList().adapter;
    }

    /** Taps the list row of the group, as the user does, and waits for its versions. */
    private VersionsListFragment openVersions(DrugListAdapter adapter, int gid) {
        // Rows are built through adapter.getView with the real ListView as parent, so the click
        // reaches the listener the adapter sets on llRow.
        ListView list = app.current().findViewById(R.id.listViewGroups);
        for (int position = 0; position < adapter.getCount(); position++) {
            DrugGroup group = (DrugGroup) adapter.getItem(position);
            // Special entries may share an id with a real group, so only a non-special group with
            // the id is tapped; if none matches, nothing is clicked and the wait that follows
            // cannot be met.
            if (group.id == gid && !group.special) {
                adapter.getView(position, null, list).findViewById(R.id.llRow).performClick();
                break;
            }
        }
        return awaitVersions();
    }

    private VersionsListFragment awaitVersions() {
        // The fragment alone is not enough: its adapter must exist and hold at least one version,
        // so a screen still loading is never returned.
        app.runUntil("the versions screen", 30000, () -> app.content() instanceof VersionsListFragment
                && ((VersionsListFragment) app.content()).drugAdapter != null
                && ((VersionsListFragment) app.content()).drugAdapter.getCount() > 0);
        return (VersionsListFragment) app.content();
    }

    /** The row of the version with this id, as the versions list draws it. */
    private View versionRow(VersionsListFragment versions, int vid) {
        // Linear search by version id over the adapter; a missing id throws AssertionError naming
        // it, so the test fails with a clear message.
        for (int position = 0; position < versions.drugAdapter.getCount(); position++) {
            if (((DrugVersion) versions.drugAdapter.getItem(position)).id == vid) {
                return versions.drugAdapter.getView(position, null, versions.drugsListView);
            }
        }
        throw new AssertionError("no version " + vid);
    }

    /**
     * Assumes the view with this id is a TextView; reads its text as a plain String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ShortcutManager shortcuts() {
        return AppRunner.context().getSystemService(ShortcutManager.class);
    }

    @Test
    public void versionsScreenShowsEachVersionsDetails() throws Exception {
        VersionsListFragment versions = openVersions(openList(), OMEPRAZON);
        assertEquals(1, versions.drugAdapter.getCount());
        View row = versionRow(versions, 501);
        assertEquals("Omeprazon", text(row, R.id.drugName));
        assertEquals("kapsułki dojelitowe", text(row, R.id.kind));
        assertEquals("20 mg", text(row, R.id.dose));
        assertEquals("28 kaps.", text(row, R.id.box));
        assertEquals("Omeprazolum", text(row, R.id.inn));
        assertEquals("Polmed Generics", text(row, R.id.company));
        assertEquals("Wskazania pozarejestracyjne", text(row, R.id.indic));
    }

    @Test
    public void starTogglesTheFavouriteAndTheFavouritesTabListsIt() throws Exception {
        VersionsListFragment versions = openVersions(openList(), OMEPRAZON);
        // The star box sits in the fragment's own view, not in a list row; its click writes the
        // favourite through InternalDBHelper.
        CheckBox star = versions.view.findViewById(R.id.cbFav);
        assertFalse(star.isChecked());
        star.performClick();
        assertTrue(InternalDBHelper.getInstance(main()).checkIfIsFav(OMEPRAZON));

        // Switching to the favourites tab; the wait needs its adapter built before the count is
        // read.
        main().menuView.bFav.performClick();
        app.runUntil("the favourites", 30000, () -> app.content() instanceof FavouritiesDrugsFragment
                && ((FavouritiesDrugsFragment) app.content()).adapter != null);
        FavouritiesDrugsFragment favourites = (FavouritiesDrugsFragment) app.content();
        assertEquals(1, favourites.adapter.getCount());
        assertEquals("Omeprazon", ((DrugGroup) favourites.adapter.getItem(0)).name);

        // openVersions accepts any DrugListAdapter, so the group can be reopened from the
        // favourites list as well.
        versions = openVersions(favourites.adapter, OMEPRAZON);
        star = versions.view.findViewById(R.id.cbFav);
        assertTrue(star.isChecked());
        star.performClick();
        assertFalse(InternalDBHelper.getInstance(main()).checkIfIsFav(OMEPRAZON));
        // After unstarring, going back must reload the favourites so the list drops to zero
        // entries.
        main().onBackPressed();
        app.runUntil("the favourites again", 30000, () -> app.content() instanceof FavouritiesDrugsFragment
                && app.content().getView() != null);
        assertEquals(0, ((FavouritiesDrugsFragment) app.content()).adapter.getCount());
    }

    @Test
    public void pinBoxAddsAndRemovesTheDrugsShortcut() throws Exception {
        VersionsListFragment versions = openVersions(openList(), OMEPRAZON);
        CheckBox pin = versions.view.findViewById(R.id.cbShort);
        assertEquals(View.VISIBLE, pin.getVisibility());
        pin.performClick();
        // The shortcut id is the shortcutPrefix string followed by the group id, e.g. the prefix
        // followed by 5 for Omeprazon.
        String id = main().getString(R.string.shortcutPrefix) + OMEPRAZON;
        List<ShortcutInfo> dynamic = shortcuts().getDynamicShortcuts();
        assertEquals(1, dynamic.size());
        assertEquals(id, dynamic.get(0).getId());
        assertEquals("Omeprazon", dynamic.get(0).getShortLabel().toString());
        assertTrue(InternalDBHelper.getInstance(main()).checkIfIsPinned(OMEPRAZON));
        assertEquals(main().getString(R.string.removeShortcut), pin.getText().toString());
        // Pinning also shows a dialog; only its presence is checked.
        assertNotNull(ShadowAlertDialog.getLatestDialog());

        // The second click reverses all three effects: the dynamic shortcut, the stored pin and
        // the box label.
        pin.performClick();
        assertTrue(shortcuts().getDynamicShortcuts().isEmpty());
        assertFalse(InternalDBHelper.getInstance(main()).checkIfIsPinned(OMEPRAZON));
        assertEquals(main().getString(R.string.addShortcut), pin.getText().toString());
    }

    @Test
    public void mainActivityRebuildsShortcutsAndAShortcutOpensItsDrug() throws Exception {
        VersionsListFragment versions = openVersions(openList(), PARACETON);
        ((CheckBox) versions.view.findViewById(R.id.cbShort)).performClick();
        // Clearing the dynamic shortcuts leaves only the stored pin, so any shortcut seen later
        // must have been rebuilt by the new MainActivity.
        shortcuts().removeAllDynamicShortcuts();

        app.start(new Intent(AppRunner.context(), MainActivity.class));
        app.runUntil("the new main screen", 30000, () -> app.content() != null);
        List<ShortcutInfo> dynamic = shortcuts().getDynamicShortcuts();
        assertEquals(1, dynamic.size());
        Intent intent = dynamic.get(0).getIntent();
        // The rebuilt shortcut's intent carries the group id under GID_QUERY and the
        // FROM_APP_SHORTCUT flag; -1 and false are defaults that would fail these checks.
        assertEquals(PARACETON, intent.getIntExtra("GID_QUERY", -1));
        assertTrue(intent.getBooleanExtra("FROM_APP_SHORTCUT", false));

        app.start(intent);
        versions = awaitVersions();
        assertEquals(PARACETON, versions.groupId);
        // Starting that intent opens Paraceton's versions directly, with both of its versions
        // listed.
        assertEquals(2, versions.drugAdapter.getCount());

        // A shortcut whose drug a newer database no longer holds opens the list.
        app.start(new Intent(intent).putExtra("GID_QUERY", 99));
        app.runFor(500);
        assertTrue(app.content() instanceof DrugListFragment);
    }

    @Test
    public void tappingAVersionWithALeafletDownloadsAndShowsIt() throws Exception {
        // Storage must be mounted for the leaflet to be downloaded; leafletErrorPaths shows the
        // unmounted case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VersionsListFragment versions = openVersions(openList(), PARACETON);
        versionRow(versions, 601).performClick();
        app.runUntil("the leaflet", 30000, () -> app.content() instanceof LeafPreviewFragment
                && ((LeafPreviewFragment) app.content()).pdfView.getPageCount() > 0);
        LeafPreviewFragment leaflet = (LeafPreviewFragment) app.content();
        assertEquals(View.GONE, leaflet.progressBarLoader.getVisibility());
        assertEquals(View.VISIBLE, leaflet.pdfView.getVisibility());
        // The database stores the leaflet as ulotki\paraceton_500.pdf and the server sees
        // /ulotki/paraceton_500.pdf, so the backslash becomes a slash in the request path.
        assertTrue(app.server.requests.stream().anyMatch(r -> r.contains("/ulotki/paraceton_500.pdf")));
    }

    @Test
    public void versionWithoutALeafletShowsTheNoLeafletScreenAndOfflineTheDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VersionsListFragment versions = openVersions(openList(), PARACETON);
        // Version 602 has no leaflet in the seed, so its tap opens a SimpleViewFragment whose
        // VIEW_KEY argument names the no-leaflet layout.
        versionRow(versions, 602).performClick();
        app.runUntil("the no-leaflet screen", 30000, () -> app.content() instanceof SimpleViewFragment);
        assertEquals(R.layout.no_leaflet_fragment, app.content().getArguments().getInt("VIEW_KEY"));

        main().onBackPressed();
        versions = awaitVersions();
        ConnectivityManager connectivity = (ConnectivityManager) main().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping 601, which has a leaflet, shows the connect dialog and
        // keeps the versions screen instead of opening the leaflet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        versionRow(versions, 601).performClick();
        // One step lets the dialog be shown before it is read.
        app.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main().getString(R.string.toSeeLeafletConnect), shadowOf(dialog).getMessage().toString());
        assertTrue(app.content() instanceof VersionsListFragment);
    }

    @Test
    public void tappingTheIndicationShowsItsDialog() throws Exception {
        VersionsListFragment versions = openVersions(openList(), OMEPRAZON);
        versionRow(versions, 501).findViewById(R.id.indic).performClick();
        app.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog title is the indicationTitle string with the indication's name appended
        // directly after it.
        assertEquals(main().getString(R.string.indicationTitle) + "Wskazania pozarejestracyjne",
                shadowOf(dialog).getTitle().toString());
        assertEquals("Lek refundowany także we wskazaniach pozarejestracyjnych.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tappingTheInnFiltersTheListByIt() throws Exception {
        VersionsListFragment versions = openVersions(openList(), PARACETON);
        versionRow(versions, 601).findViewById(R.id.inn).performClick();
        // The INN tap opens DrugListFragment with the INN as argument; the wait ends once exactly
        // one group is listed.
        app.runUntil("the list by INN", 30000, () -> app.content() instanceof DrugListFragment
                && ((DrugListFragment) app.content()).adapter != null
                && ((DrugListFragment) app.content()).adapter.getCount() == 1);
        DrugListFragment list = (DrugListFragment) app.content();
        assertEquals("Paracetamolum", list.getArguments().getString("INN"));
        assertEquals("Paraceton", ((DrugGroup) list.adapter.getItem(0)).name);
        // Waiting again and rechecking the count makes sure no later load replaces the filtered
        // list with a longer one.
        app.runFor(500);
        assertEquals(1, list.adapter.getCount());
    }

    /** Dynamic and manifest shortcuts together stop at 4: a fifth pin is refused and unticked. */
    @Test
    public void pinIsRefusedWhenFourShortcutsExist() throws Exception {
        // The list is opened first so main() has an activity to serve as context for the
        // ShortcutInfo builders.
        DrugListAdapter adapter = openList();
        List<ShortcutInfo> four = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            four.add(new ShortcutInfo.Builder(main(), "other" + i).setShortLabel("other" + i)
                    .setIntent(new Intent(Intent.ACTION_VIEW)).build());
        }
        shortcuts().setDynamicShortcuts(four);
        VersionsListFragment versions = openVersions(adapter, OMEPRAZON);
        CheckBox pin = versions.view.findViewById(R.id.cbShort);
        // Reset so the latest toast can only come from the pin click below.
        ShadowToast.reset();
        pin.performClick();
        assertEquals(main().getString(R.string.cantAddMoreShortcuts), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isChecked());
        assertFalse(InternalDBHelper.getInstance(main()).checkIfIsPinned(OMEPRAZON));
        assertEquals(4, shortcuts().getDynamicShortcuts().size());
    }

    /** A leaflet whose download ends after its screen opened (here: held back) is shown then; a failed one shows none. */
    @Test
    public void slowLeafletIsShownWhenItsDownloadEndsAndAFailedOneIsNot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives 602 a leaflet path too; the Java string escapes the backslash, so the SQL stores a
        // single one, matching the seeded paths.
        VersionsListFragment versions = openVersions(openList("UPDATE v SET leaflet='ulotki\\paraceton_50.pdf' WHERE vid=602"), PARACETON);
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is collected in held instead of run, so the leaflet screen opens while
        // its download has not yet happened.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        versionRow(versions, 601).performClick();
        // Waiting for held to be non-empty makes sure the download task was queued before it is
        // released.
        app.runUntil("the leaflet screen", 30000, () -> app.content() instanceof LeafPreviewFragment && !held.isEmpty());
        // The override is removed before running the held tasks, so any task they start runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        app.runUntil("the leaflet", 30000, () -> ((LeafPreviewFragment) app.content()).pdfView.getPageCount() > 0);
        assertEquals(View.GONE, ((LeafPreviewFragment) app.content()).progressBarLoader.getVisibility());

        main().onBackPressed();
        versions = awaitVersions();
        // Points the server property at loopback port 1, so the next leaflet download fails, which
        // the error toast checked below depends on.
        System.setProperty("weldanor.server", "http://127.0.0.1:1");
        ShadowToast.reset();
        versionRow(versions, 602).performClick();
        // Waits for exactly one toast, the download error, since the counter was reset just
        // before.
        app.runUntil("the error toast", 30000, () -> ShadowToast.shownToastCount() == 1);
        assertEquals(main().getString(R.string.no_connection_no_patient_card), ShadowToast.getTextOfLatestToast());
        // A failed download loads no file, so the page count stays zero.
        assertEquals(0, ((LeafPreviewFragment) app.content()).pdfView.getPageCount());
    }

    /** Storage not mounted: nothing is downloaded, two toasts; a leaflet the server lacks: the no-leaflet screen. */
    @Test
    public void leafletErrorPaths() throws Exception {
        // Storage state is not set here, so the first tap meets unmounted storage; 602's leaflet
        // is changed to a file the server lacks for the second half.
        VersionsListFragment versions = openVersions(openList("UPDATE v SET leaflet='ulotki\\brak.pdf' WHERE vid=602"), PARACETON);
        ShadowToast.reset();
        versionRow(versions, 601).performClick();
        app.runUntil("the storage toasts", 30000, () -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast(main().getString(R.string.cant_write_external_storage)));
        assertTrue(ShadowToast.showedToast(main().getString(R.string.unknown_error_not_no_patient_card)));
        LeafPreviewFragment leaflet = (LeafPreviewFragment) app.content();
        assertEquals(0, leaflet.pdfView.getPageCount());
        // Nothing loaded: the progress bar stays visible and no .pdf request reached the server.
        assertEquals(View.VISIBLE, leaflet.progressBarLoader.getVisibility());
        assertFalse(app.server.requests.stream().anyMatch(r -> r.contains(".pdf")));

        main().onBackPressed();
        versions = awaitVersions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        versionRow(versions, 602).performClick();
        app.runUntil("the no-leaflet screen", 30000, () -> app.content() instanceof SimpleViewFragment);
        assertEquals(R.layout.no_leaflet_fragment, app.content().getArguments().getInt("VIEW_KEY"));
        // This time the download was tried and the server lacked the file, which leads to the
        // no-leaflet screen.
        assertTrue(app.server.requests.stream().anyMatch(r -> r.contains("/ulotki/brak.pdf")));
    }

    /** Back on a group's versions its sections are not doubled; a reused row shows an empty dose as empty. */
    @Test
    public void versionsShownAgainAndReusedRowsShowTheirOwnData() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Version 602 gets an empty dose so a reused row must clear the dose of the previous
        // version.
        VersionsListFragment versions = openVersions(openList("UPDATE v SET dose='' WHERE vid=602"), PARACETON);
        versionRow(versions, 602).performClick();
        app.runUntil("the no-leaflet screen", 30000, () -> app.content() instanceof SimpleViewFragment);
        main().onBackPressed();
        versions = awaitVersions();
        // A single section P after coming back shows the sections were rebuilt, not appended to
        // the earlier ones.
        assertEquals("[P]", Arrays.toString(versions.drugAdapter.getSections()));
        // The order of the two versions is not fixed, so the position of 602 is found by id: if
        // 602 is first, empty is 0 and 601's row is drawn at position 1.
        int empty = versions.drugAdapter.getItemId(0) == 602 ? 0 : 1;
        View row = versions.drugAdapter.getView(1 - empty, null, versions.drugsListView);
        assertEquals("500 mg", text(row, R.id.dose));
        // 601's row, showing 500 mg, is passed as convertView for 602; the dose must become empty,
        // not keep 500 mg.
        versions.drugAdapter.getView(empty, row, versions.drugsListView);
        assertEquals("", text(row, R.id.dose));
    }

    /** Loading every version: each keeps its own id, with its indication and leaflet from the database. */
    @Test
    public void loadingAllVersionsReadsEachIdIndicationAndLeaflet() throws Exception {
        openList();
        // The list is opened only to get an activity; passing null for the group loads the
        // versions of every group.
        List<DrugVersion> all = DB.getInstance(main()).loadDrugVersion(main(), null);
        assertEquals(13, all.stream().mapToInt(version -> version.id).distinct().count());
        DrugVersion omeprazon = all.stream().filter(version -> version.id == 501).findFirst().get();
        assertEquals(18, omeprazon.indication.id);
        assertEquals("Wskazania pozarejestracyjne", omeprazon.indication.name);
        assertEquals("Lek refundowany także we wskazaniach pozarejestracyjnych.", omeprazon.indication.descr);
        // The leaflet path is read as stored, with its backslash.
        assertEquals("ulotki\\paraceton_500.pdf", all.stream().filter(version -> version.id == 601).findFirst().get().leaflet);
    }

    /** A database whose table v has no leaflet column: a group's versions and a link to a version still open. */
    @Test
    public void databaseWithoutALeafletColumn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without the leaflet column, tapping a version still opens a screen, the no-leaflet one.
        VersionsListFragment versions = openVersions(openList("ALTER TABLE v DROP COLUMN leaflet"), PARACETON);
        versionRow(versions, 601).performClick();
        app.runUntil("the no-leaflet screen", 30000, () -> app.content() instanceof SimpleViewFragment);
        // A start intent naming both group and version; the back stack then holds two entries, the
        // group's versions under the version's screen.
        MainActivity deep = (MainActivity) app.start(new Intent(AppRunner.context(), MainActivity.class).putExtra("GID_QUERY", OMEPRAZON).putExtra("VID_QUERY", 501));
        app.runUntil("the version over its group", 30000, () -> deep.getActiveFragment() instanceof SimpleViewFragment
                && deep.getSupportFragmentManager().getBackStackEntryCount() == 2);
    }

    /** A group without an INN shows the no-INN text on its list row and versions, whose tap does nothing. */
    @Test
    public void groupWithoutInnShowsNoInnText() throws Exception {
        // Omeprazon, group 5, loses its INN.
        DrugListAdapter adapter = openList("UPDATE g SET inn=NULL WHERE gid=5");
        ListView list = app.current().findViewById(R.id.listViewGroups);
        String noInn = main().getString(R.string.noInnText);
        // Relies on Omeprazon's list row being at position 6 in the seeded order.
        assertEquals(noInn, text(adapter.getView(6, null, list), R.id.inn));
        VersionsListFragment versions = openVersions(adapter, OMEPRAZON);
        View row = versionRow(versions, 501);
        assertEquals(noInn, text(row, R.id.inn));
        row.findViewById(R.id.inn).performClick();
        // Runs for a while and checks the versions screen is still shown, so the tap on a missing
        // INN opened nothing.
        app.runFor(300);
        assertTrue(app.content() instanceof VersionsListFragment);
    }
}
