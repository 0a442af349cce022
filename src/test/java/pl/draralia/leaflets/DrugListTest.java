/*
 * Opens the drug list on a fresh AppRunner and checks what it shows: the order of groups, the
 * letter sections, row headers and backgrounds, the search filter, the reset action and taps on a
 * row's INN. Each test may pass SQL that changes the stub server's data before the app downloads
 * nothing and reads the installed database. openList waits until the list fragment has its
 * adapter, its search view and the reset menu item, because search and reset need all three.
 * Filtering publishes later, so any action that changes the list goes through awaitChange, which
 * counts DataSetObserver calls while AppRunner steps the looper.
 */
package pl.draralia.leaflets;

import android.database.DataSetObserver;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.draralia.leaflets.adapters.DrugListAdapter;
import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.new_api.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the drug list, its letter sections, search, reset and the privileged companies' groups. */
@RunWith(RobolectricTestRunner.class)
public class DrugListTest {
    /**
     * Stays null if a test fails before openList creates it, which is why tearDown checks it.
     */
    private AppRunner app;

    @After
    public void tearDown() {
        // Stopping the server also clears the server address property, so the next test's
        // AppRunner starts from a clean setting.
        if (app != null) app.stop();
    }

    /**
     * extraSql goes to the AppRunner constructor and on to the stub server; null keeps the stock
     * data.
     */
    private DrugListAdapter openList(String extraSql) throws Exception {
        app = new AppRunner(extraSql);
        app.launchWithDatabase();
        app.runUntil("the drug list with its search", 30000, () -> {
            DrugListFragment list = fragment();
            // menu() is read from the current activity on each poll, so the condition stays false
            // until the toolbar exists and its menu holds the reset item.
            return list != null && list.adapter != null && list.searchView != null && menu() != null
                    && menu().findItem(R.id.resetSearchButt) != null;
        });
        // Tests keep using this adapter, which holds only while the same fragment stays in the
        // content section.
        return fragment().adapter;
    }

    /**
     * Returns null rather than throwing while the top activity is not a live MainActivity or the
     * content is another fragment, so runUntil conditions can poll it at any time.
     */
    private DrugListFragment fragment() {
        if (!(app.current() instanceof MainActivity) || app.current().isFinishing()) return null;
        Object content = ((MainActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.content);
        return content instanceof DrugListFragment ? (DrugListFragment) content : null;
    }

    /** The action bar's menu, as the app built it. */
    private Menu menu() {
        // The toolbar is found by the appcompat action bar id; null when the current layout has
        // none.
        Toolbar bar = app.current().findViewById(androidx.appcompat.R.id.action_bar);
        return bar == null ? null : bar.getMenu();
    }

    /** Types into the list's search field and waits for the filter to publish. */
    private List<String> search(String text) {
        // The adapter is taken before the query so the observer and the later read of names use
        // the same adapter.
        DrugListAdapter adapter = fragment().adapter;
        // Passing false sets the text without submitting it, so only the typed-text path of the
        // filter runs.
        awaitChange(adapter, () -> fragment().searchView.setQuery(text, false));
        return names(adapter);
    }

    private void awaitChange(DrugListAdapter adapter, Runnable action) {
        // A one-element array lets the anonymous observer increment a count that the lambda below
        // can read.
        int[] changes = {0};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        // Registering before the action means a notification that arrives during the action itself
        // is still counted.
        adapter.registerDataSetObserver(observer);
        action.run();
        // Any one onChanged call ends the wait; the limit here is 10 seconds instead of the 30
        // used for opening.
        app.runUntil("the filtered list", 10000, () -> changes[0] > 0);
        // Unregistering keeps each awaitChange counting only the changes of its own action.
        adapter.unregisterDataSetObserver(observer);
    }

    private static List<String> names(DrugListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A "*" marks special groups, so the privileged copy and the plain row of the same group
        // show as "Amoksilab*" and "Amoksilab".
        for (DrugGroup group : adapter.filteredDrugs) names.add(group.name + (group.special ? "*" : ""));
        return names;
    }

    /**
     * getView with a null convertView builds a new row for the position, so rows can be checked
     * whether or not they are on screen.
     */
    private View row(int position) {
        ListView list = app.current().findViewById(R.id.listViewGroups);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden TextView yields null, so a row with no section header compares equal to null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static int background(View row) {
        // Robolectric's drawable shadow reports the resource id the background was created from,
        // which is compared with the R.drawable ids.
        return shadowOf(row.findViewById(R.id.llRow).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsSectionsSearchesByNameAndInnPartAndResets() throws Exception {
        DrugListAdapter adapter = openList(null);
        // Lab Farma (cfg positioning_company) is privileged: its groups lead, under "*", highlighted
        assertEquals(List.of("Amoksilab*", "Metforlab*", "Amoksilab", "Ibuwel", "Ibuwel", "Metforlab",
                "Omeprazon", "Paraceton", "Ramiprex", "Ramiprex HCT"), names(adapter));
        assertEquals("[*, A, I, M, O, P, R]", java.util.Arrays.toString(adapter.getSections()));
        // Row 0 is the first privileged copy and carries the "*" header.
        assertEquals("*", text(row(0), R.id.sectionName));
        assertEquals(R.drawable.content_background_special, background(row(0)));
        // Row 2 opens the "A" section and, as asserted, still uses the special background.
        assertEquals("A", text(row(2), R.id.sectionName));
        assertEquals(R.drawable.content_background_special, background(row(2)));
        // Row 4 is the second Ibuwel: the "I" header is on row 3, so this row has none, and it
        // uses the plain background.
        assertEquals(null, text(row(4), R.id.sectionName));
        assertEquals(R.drawable.content_background, background(row(4)));
        assertEquals("Welnea Pharma", text(row(4), R.id.company));

        // "ibu" matches both Ibuwel groups by name, and no privileged copy appears in the result.
        assertEquals(List.of("Ibuwel", "Ibuwel"), search("ibu"));
        // "hydrochloro" matches only through an INN part of the combination group.
        assertEquals(List.of("Ramiprex HCT"), search("hydrochloro"));

        assertTrue(menu().findItem(R.id.resetSearchButt).isVisible());
        // The reset item is triggered through the menu, and the test waits for the list to publish
        // again.
        awaitChange(adapter, () -> menu().performIdentifierAction(R.id.resetSearchButt, 0));
        // All 10 entries return, privileged copies included.
        assertEquals(10, adapter.getCount());
        assertEquals("", fragment().searchView.getQuery().toString());
    }

    /** The filter: case-insensitive prefix of the name, of the whole INN or of a trimmed "+" part. */
    @Test
    public void searchMatchesOnlyPrefixesOfNameInnAndInnParts() throws Exception {
        openList(null);
        // Upper case still matches, and both the privileged copy and the plain row match.
        assertEquals(List.of("Amoksilab*", "Amoksilab"), search("AMOXI"));
        assertEquals(List.of("Ramiprex", "Ramiprex HCT"), search("ramiprilum"));
        // The trailing " +" still prefixes only the combination's whole INN, which leaves one
        // group.
        assertEquals(List.of("Ramiprex HCT"), search("ramiprilum +"));
        // Text found inside a name, an INN or a part, but not at its start, matches nothing.
        assertEquals(List.of(), search("prex"));
        assertEquals(List.of(), search("cillinum"));
        assertEquals(List.of(), search("thiazidum"));
        // with under 10 rows the privileged copy is hidden, its plain row shows
        search("metf");
        // Row 0, the privileged copy, is gone and row 1, the plain row, is visible.
        assertEquals(View.GONE, row(0).findViewById(R.id.llRow).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.llRow).getVisibility());
    }

    /** Names that do not start with a letter come last, under "0-9"; no positioning company, no "*". */
    @Test
    public void digitNamesComeLastUnderTheirOwnSection() throws Exception {
        // Clearing positioning_company removes the privileged copies; the added group 9, with its
        // search row and one version, has a name that starts with a digit.
        DrugListAdapter adapter = openList("UPDATE cfg SET val='' WHERE key='positioning_company';"
                + "INSERT INTO g VALUES (9, '5-Aminolab', 'Mesalazinum', 'A07EC02', 'Lab Farma', '1', '', 'Rp', 'B');"
                + "INSERT INTO g_search VALUES (9, 0);"
                + "INSERT INTO v (vid, gid, name, dose, box, kind, company) VALUES (901, 9, '5-Aminolab', '500 mg', '30 tabl.', 'tabletki', 'Lab Farma')");
        // Nine entries, none starred, with the digit name after every letter name.
        assertEquals(List.of("Amoksilab", "Ibuwel", "Ibuwel", "Metforlab", "Omeprazon", "Paraceton",
                "Ramiprex", "Ramiprex HCT", "5-Aminolab"), names(adapter));
        assertEquals("[A, I, M, O, P, R, 0-9]", java.util.Arrays.toString(adapter.getSections()));
        // Row 8, the last, carries the "0-9" header.
        assertEquals("0-9", text(row(8), R.id.sectionName));
        // With no positioning company, the Lab Farma group's row uses the plain background.
        assertEquals(R.drawable.content_background, background(row(0)));
        // both Ibuwel groups share a name, so they show with their kind
        assertFalse(text(row(1), R.id.groupName).equals("Ibuwel"));
    }

    /** Only the second of two same-named groups is privileged: the list still opens. */
    @Test
    public void privilegedGroupAfterASameNamedPlainOne() throws Exception {
        // Group 3 gets the company Solo, and Solo becomes the positioning company, so only that
        // group is privileged.
        DrugListAdapter adapter = openList("UPDATE g SET company='Solo' WHERE gid=3;"
                + "UPDATE cfg SET val='Solo' WHERE key='positioning_company'");
        // Only the privileged group's copy leads under "*"; every other row, including that
        // group's own plain row, keeps its place.
        assertEquals(List.of("Ibuwel*", "Amoksilab", "Ibuwel", "Ibuwel", "Metforlab", "Omeprazon",
                "Paraceton", "Ramiprex", "Ramiprex HCT"), names(adapter));
    }

    /** Tapping a row's INN on the list filters the list by that whole INN. */
    @Test
    public void tappingARowsInnFiltersByIt() throws Exception {
        // Row 8 of the full list is Ramiprex.
        DrugListAdapter adapter = openList(null);
        // Tapping its INN filters by the whole INN, which also matches the combination whose INN
        // starts with it.
        awaitChange(adapter, () -> row(8).findViewById(R.id.inn).performClick());
        assertEquals(List.of("Ramiprex", "Ramiprex HCT"), names(adapter));
        // In the two-row result, row 1 is Ramiprex HCT, and tapping its INN leaves only that
        // group.
        awaitChange(adapter, () -> row(1).findViewById(R.id.inn).performClick());
        assertEquals(List.of("Ramiprex HCT"), names(adapter));
    }
}
