/*
 * Opens the Info tab's buttons on an app already running on the drug list and checks what each one
 * leads to: the About text, the Explains payment table, the descriptions download with its
 * question, progress, result and error dialogs, the rate dialog with its stored answers and store
 * intent, and the recommended and licence screens. clickInInfo switches to the Info tab through
 * the navigation bar, clicks a button and runs one AppRunner round. openFromInfo then runs on
 * until a shown fragment of the wanted type fills the content section. Dialogs are taken from
 * Robolectric's latest AlertDialog. The stub server's request log shows whether a download took
 * place.
 */
package pl.draralia.leaflets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draralia.libmedntseries.fragments.RecommendedFragment;
import com.draralia.libmedntseries.recommended.RecommendedListViewDraralia;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.user_interface.fragments.AboutFragment;
import com.weldanor.utils.user_interface.fragments.ExplainsFragment;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.draralia.leaflets.adapters.DrugListAdapter;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.InfoFragmentDraralia;
import pl.draralia.leaflets.new_api.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 18: the screens and dialogs behind the Info tab's buttons. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Requests are matched by this path as a substring of each logged request.
     */
    private static final String DESCRIPTIONS = "/mobile/descriptions.php";
    /**
     * Created by start in each test; tearDown stops its server.
     */
    private AppRunner app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    private MainActivity main() {
        return (MainActivity) app.current();
    }

    /**
     * Launching to the list makes sure MainActivity and its navigation bar exist before any Info
     * button is used.
     */
    private void start(String extraSql) throws Exception {
        app = new AppRunner(extraSql);
        app.launchToList();
    }

    /** Opens the Info tab from the navigation bar and clicks one of its buttons. */
    private void clickInInfo(int button) {
        main().menuView.bInfo.performClick();
        // The wait needs the fragment's view as well, because the button is looked up in it.
        app.runUntil("the Info tab", 30000, () -> app.content() instanceof InfoFragmentDraralia && app.content().getView() != null);
        app.content().getView().findViewById(button).performClick();
        // One round lets the click's posted work run and hands any started activity to AppRunner
        // before the test reads the latest dialog.
        app.step();
    }

    private <T extends Fragment> T openFromInfo(int button, Class<T> type) {
        clickInInfo(button);
        // The condition asks for a shown view, not just a created one, so the fragment's content
        // is ready to assert.
        app.runUntil(type.getSimpleName(), 30000, () -> type.isInstance(app.content()) && app.content().getView() != null
                && app.content().getView().isShown());
        return type.cast(app.content());
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper after the click runs the button's listener and the dialog's dismissal
     * before the test goes on.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private long descriptionRequests() {
        // Counts every request that contains the descriptions path, so 0 means no download was
        // started and 1 means exactly one.
        return app.server.requests.stream().filter(r -> r.contains(DESCRIPTIONS)).count();
    }

    @Test
    public void aboutShowsAppVersionDatabaseDateRefundDateAndExtraText() throws Exception {
        start(null);
        AboutFragment about = openFromInfo(R.id.bAbout, AboutFragment.class);
        // The server's data version is in seconds and Date needs milliseconds, so it is multiplied
        // by 1000; for example 86400 becomes 86400000 ms, which formats as 1970-01-02 in UTC,
        // since the format uses the default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(Long.parseLong(app.server.getDataVersion()) * 1000L));
        // The expected text is the app_version string with "1.0" and, as its second argument, the
        // date, the refund caption, the refund list date and, after a newline, the extra text from
        // cfg.
        String expected = main().getString(R.string.app_version, "1.0", date
                + main().getString(R.string.compatibleWithRefundListForDay) + " " + app.server.getListDate()
                + "\nDane przykładowe serwera testowego.");
        assertEquals(View.VISIBLE, about.tvAppVer.getVisibility());
        assertEquals(expected, about.tvAppVer.getText().toString());
    }

    /** Without cfg extra_text the About text ends with the refund date, with no empty line or "null". */
    @Test
    public void aboutWithoutExtraTextEndsWithTheRefundDate() throws Exception {
        // Deleting the extra_text row checks the case where cfg has no extra text.
        start("DELETE FROM cfg WHERE key = 'extra_text'");
        String text = openFromInfo(R.id.bAbout, AboutFragment.class).tvAppVer.getText().toString();
        // The text is passed as the failure message, so a wrong ending shows the whole text.
        assertTrue(text, text.endsWith(" " + app.server.getListDate()));
    }

    /**
     * Explains opens with f_explains_draralia, which the fragment fills with the payment levels
     * (table xs) only; indications (table xp) are shown per version in this app.
     */
    @Test
    public void explainsListsThePaymentLevels() throws Exception {
        start(null);
        ExplainsFragment explains = openFromInfo(R.id.bExplains, ExplainsFragment.class);
        // Each child of the table is a row holding a name and a description.
        TableLayout payments = explains.getView().findViewById(R.id.paymentsList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < payments.getChildCount(); i++) {
            View row = payments.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.indicationItemName)).getText().toString());
            // Only the row named R has its description checked.
            if ("R".equals(names.get(i))) {
                assertEquals("Ryczałt.", ((TextView) row.findViewById(R.id.indicationItemDescr)).getText().toString());
            }
        }
        // The table's order is not checked: the names are sorted as strings, so "100%" comes
        // before "30%".
        names.sort(null);
        assertEquals(Arrays.asList("100%", "30%", "50%", "B", "CHB", "R"), names);
    }

    @Test
    public void descriptionsAskThenDownloadUnpackAndReplaceTheDatabase() throws Exception {
        start(null);
        clickInInfo(R.id.bDescr);
        AlertDialog question = latestDialog();
        assertEquals(main().getString(R.string.getDescriptionsAlertText), message(question));
        // Declining must close the dialog without any request to the server.
        press(question, DialogInterface.BUTTON_NEGATIVE);
        // The extra 300 ms gives any work that the decline might start time to reach the server
        // before the count is checked.
        app.runFor(300);
        assertFalse(question.isShowing());
        assertEquals(0, descriptionRequests());

        // The server now holds a database with one more drug group; the descriptions file is it.
        app.server.rebuild("INSERT INTO g VALUES (9, 'Zolpilab', 'Zolpidemum', 'N05CF02', 'Lab Farma', '1', '', 'Rp', 'C');"
                + "INSERT INTO g_search VALUES (9, 9);"
                + "INSERT INTO v VALUES (901, 9, 'Zolpilab', '10 mg', '20 tabl.', 'tabletki', 'Lab Farma', '9,99 zł', 1, NULL, 1, '', NULL);");
        // The question is asked again, and this time the positive button accepts it.
        clickInInfo(R.id.bDescr);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        String done = main().getString(R.string.captionsActual);
        // The wait ends only when the shown dialog carries the captionsActual text, not just any
        // dialog.
        app.runUntil("the result dialog", 30000, () -> latestDialog() != null && latestDialog().isShowing()
                && done.equals(message(latestDialog())));
        assertEquals(1, descriptionRequests());
        // ShadowDialog keeps every dialog that was shown, so the progress dialog is found even
        // though it is already dismissed.
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ProgressDialog;
        }
        assertTrue("progress dialog", progressShown);
        // The worker fragment, tagged with its class name, must be gone once the download has
        // finished.
        assertNull(main().getSupportFragmentManager().findFragmentByTag(InfoFragmentDraralia.HttpWorkerExtracterProc.class.getName()));
        // Group 9 exists only in the rebuilt server database, so finding it shows that the app's
        // database was replaced.
        assertEquals("Zolpilab", DataBase.getInstance(main()).executeQueryForString("SELECT name FROM g WHERE gid = 9"));

        // After the result dialog is closed, going back to search must reload the list from the
        // new database, which shows as an adapter entry for gid 9.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        main().menuView.bSearch.performClick();
        app.runUntil("the list with the new group", 30000, () -> {
            ListView list = app.content() instanceof DrugListFragment ? main().findViewById(R.id.listViewGroups) : null;
            return list != null && list.getAdapter() instanceof DrugListAdapter
                    && ((DrugListAdapter) list.getAdapter()).getDrugByGid(9) != null;
        });
    }

    /** A failed download shows the error dialog and leaves the database as it was; offline nothing is asked. */
    @Test
    public void descriptionsFailureKeepsTheDatabaseAndOfflineOnlyToasts() throws Exception {
        start(null);
        clickInInfo(R.id.bDescr);
        // The server stops after the question is shown but before it is accepted, so the download
        // fails.
        app.server.stop();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        String error = main().getString(R.string.captionsDownloadError);
        app.runUntil("the error dialog", 30000, () -> latestDialog() != null && latestDialog().isShowing()
                && error.equals(message(latestDialog())));
        // Clearing the held instance makes getInstance build a new one, so the count comes from
        // the stored database rather than from an object kept in memory.
        DataBase.instance = null;
        // The stock data has 8 groups, the 10 list rows less the 2 privileged copies; the failed
        // download added none.
        assertEquals("8", DataBase.getInstance(main()).executeQueryForString("SELECT COUNT(*) FROM g"));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        ConnectivityManager manager = (ConnectivityManager) main().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app has to treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        // After the reset, latestDialog stays null unless the next click shows a new dialog.
        ShadowAlertDialog.reset();
        clickInInfo(R.id.bDescr);
        // Offline, the click only shows the no-connection toast and opens no dialog.
        assertEquals(main().getString(R.string.noInternetConnectionText), ShadowToast.getTextOfLatestToast());
        assertNull(latestDialog());
    }

    @Test
    public void rateDialogNotNowStoresInstallDateAndRateNowOpensTheStore() throws Exception {
        start(null);
        clickInInfo(R.id.bRate);
        AlertDialog dialog = latestDialog();
        assertEquals(main().getString(R.string.rateCaption, main().getString(R.string.app_name)), message(dialog));
        // The time is taken before the press, so a stored INSTALL_DATE no earlier than it was
        // written by "not now".
        long before = System.currentTimeMillis();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        SharedPreferences preferences = main().getSharedPreferences(main().getPackageName(), Context.MODE_PRIVATE);
        assertTrue(preferences.getLong("INSTALL_DATE", 0) >= before);
        // "Not now" leaves RATE_QUESTION unset, so the question can be asked again later.
        assertFalse(preferences.contains("RATE_QUESTION"));
        assertFalse(dialog.isShowing());
        // A round after the dismissal lets the app settle before the dialog is opened again.
        app.step();

        clickInInfo(R.id.bRate);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The store intent is read straight from the activity's shadow, before an AppRunner step
        // would move it into otherApps.
        Intent store = shadowOf(main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent opens the store's details page for this app's own package name.
        assertEquals("market://details?id=" + main().getPackageName(), store.getDataString());
        assertTrue(preferences.getBoolean("RATE_QUESTION", false));

        // A device with no store app: the app stays and the answer is kept.
        preferences.edit().remove("RATE_QUESTION").commit();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity can handle, as on a device with no store app.
        shadowOf(main().getApplication()).checkActivities(true);
        // This round clears any start left over from the previous press before the dialog is
        // opened again.
        app.step();
        clickInInfo(R.id.bRate);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The answer is kept even though the store could not be opened.
        assertTrue(preferences.getBoolean("RATE_QUESTION", false));
    }

    @Test
    public void recommendedAndLicenceScreensOpen() throws Exception {
        start(null);
        RecommendedFragment recommended = openFromInfo(R.id.bRecommended, RecommendedFragment.class);
        // The recommended fragment's root view is the list view, which carries the title.
        RecommendedListViewDraralia list = (RecommendedListViewDraralia) recommended.getView();
        assertEquals(main().getString(R.string.lookAtOtherDrWidgetApps), list.title.getText().toString());

        SimpleViewFragment licence = openFromInfo(R.id.bLicense, SimpleViewFragment.class);
        // The layout to show is passed to the fragment under VIEW_KEY, and it must be the licence
        // layout.
        assertEquals(R.layout.l_licence_draralia, licence.getArguments().getInt("VIEW_KEY"));
        assertTrue(((ViewGroup) licence.getView()).getChildCount() > 0);
    }
}
