/*
 * Robolectric tests that drive the whole app through an AppRunner, built from SQL that edits the
 * bundled database's cfg and o tables. Each test must call installDatabase, then launch, then poll
 * with runUntil until a screen condition holds before it inspects views. The first test follows a
 * doctor from the start screen to the full-screen advert dialog, then to a drug's versions list,
 * and finally to the small banner's view intent. The second test checks that the AdMob container
 * is shown and the database banner is hidden. The runner and the saved default locale are fields,
 * so tearDown can undo both.
 */
package pl.draralia.leaflets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Locale;

import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.StartScreenFragment;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;
import pl.draralia.leaflets.new_api.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the database's adverts for a doctor, their clicks, and the AdMob place. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    /**
     * Set by each test. tearDown stops it only when a test got far enough to create it.
     */
    private AppRunner app;
    /**
     * Captured when the test instance is created, so a test that changes the default locale does
     * not leak it into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        if (app != null) app.stop();
    }

    /**
     * A doctor (cfg alert_type DOCTOR) gets the full-screen advert (its drug, gid 1) and the small
     * banner (an address), even with show_admod on; the big one opens its drug, the small one its address.
     */
    @Test
    public void doctorsAdvertsOpenTheirDrugAndAddress() throws IOException {
        // This SQL edits the database before it is installed. It sets alert_type to DOCTOR and
        // show_admod to true, and deletes row id 1 from table o.
        app = new AppRunner("UPDATE cfg SET val = 'DOCTOR' WHERE key = 'alert_type';"
                + "UPDATE cfg SET val = 'true' WHERE key = 'show_admod';"
                + "DELETE FROM o WHERE id = 1;");
        app.installDatabase();
        app.launch();
        app.runUntil("the doctor's start screen", 30000, () -> app.current() instanceof MainActivity
                && ((MainActivity) app.current()).getActiveFragment() instanceof StartScreenFragment
                && app.current().findViewById(R.id.imADoctorButton) != null);
        MainActivity start = (MainActivity) app.current();
        start.findViewById(R.id.imADoctorButton).performClick();

        // The start activity must be replaced. getView stays null until the dialog has built its
        // layout, so the wait also requires a non-null view.
        app.runUntil("the full-screen advert", 30000, () -> app.current() != start
                && app.current() instanceof MainActivity && advertDialog(app.current()) != null
                && advertDialog(app.current()).getView() != null);
        MainActivity main = (MainActivity) app.current();
        assertTrue(main.getActiveFragment() instanceof DrugListFragment);
        LinearLayout small = main.findViewById(R.id.llAdvert);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adMobAdvert).getVisibility());

        // The full-screen advert is the first child of the dialog's llContent and must be an
        // ImageView to count as the picture.
        View big = ((LinearLayout) advertDialog(main).getView().findViewById(R.id.llContent)).getChildAt(0);
        assertTrue(big instanceof ImageView);
        big.performClick();
        app.runUntil("the advert's drug", 30000, () -> app.current() != main && app.current() instanceof MainActivity
                && ((MainActivity) app.current()).getActiveFragment() instanceof VersionsListFragment);
        MainActivity drug = (MainActivity) app.current();
        // The advert's gid, 1, reaches both the new activity's GID_QUERY extra and the fragment's
        // GID_KEY argument. The default -1 makes a missing extra fail.
        assertEquals(1, drug.getIntent().getIntExtra("GID_QUERY", -1));
        assertEquals(1, drug.getActiveFragment().getArguments().getInt("GID_KEY"));
        // The dialog must be gone from the previous activity. DISPLAY_ADERT defaults to true, so
        // the check fails unless the extra was explicitly set to false.
        assertNull(advertDialog(main));
        assertFalse(main.getIntent().getBooleanExtra("DISPLAY_ADERT", true));

        // The banner fills later than the list appears, so the test waits for exactly one child
        // before clicking it.
        app.runUntil("the small advert", 10000, () -> ((LinearLayout) drug.findViewById(R.id.llAdvert)).getChildCount() == 1);
        ((LinearLayout) drug.findViewById(R.id.llAdvert)).getChildAt(0).performClick();
        // Robolectric records started intents on the application's shadow. The banner click must
        // have started an ACTION_VIEW intent.
        Intent address = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, address.getAction());
        assertEquals("https://www.example.com/lekarze", address.getDataString());
    }

    /** With cfg show_admod on and no alert_type, the AdMob place shows instead of the database's. */
    @Test
    public void adMobPlaceShowsWhenTheDatabaseSaysSoAndHasNoAlert() throws IOException {
        // Sets the default locale to Utils.PL for this test only. tearDown restores it.
        Locale.setDefault(Utils.PL);
        app = new AppRunner("DELETE FROM cfg WHERE key = 'alert_type';"
                + "UPDATE cfg SET val = 'true' WHERE key = 'show_admod';");
        app.installDatabase();
        app.launch();
        // No alert type makes MainActivity run the update first, which opens MainActivity again.
        app.runUntil("the drug list", 30000, () -> app.stack.size() == 2 && app.current() instanceof MainActivity
                && ((MainActivity) app.current()).getActiveFragment() instanceof DrugListFragment
                && app.server.requests.stream().anyMatch(r -> r.contains("/mobile/db_version.php")));
        // Keeps the app running 200 more so the advert containers settle before they are read.
        app.runFor(200);
        Activity main = app.current();
        // Still two activities, so the extra running caused no further restart.
        assertEquals(2, app.stack.size());
        LinearLayout adMob = main.findViewById(R.id.adMobAdvert);
        assertEquals(View.VISIBLE, adMob.getVisibility());
        assertTrue(adMob.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, main.findViewById(R.id.llAdvert).getVisibility());
    }

    /**
     * Returns null when no fragment is registered under AdvertDialog.DIALOG_TAG. The cast requires
     * a MainActivity.
     */
    private static Fragment advertDialog(Activity activity) {
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(AdvertDialog.DIALOG_TAG);
    }
}
