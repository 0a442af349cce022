/*
 * Checks each kind of start screen that appears before the drug list, as chosen by the alert_type
 * row of the database's cfg table. startScreen sets that row through AppRunner, launches with the
 * database in place and waits for the start screen fragment. enter types a PWZ number and presses
 * the button only when it is enabled, and waitForList waits until the drug list has rows. The
 * tests then read back what was stored: the PWZ in the OPISY preferences, the user type through
 * AppUtils and the remembered alert type.
 */
package pl.draralia.leaflets;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.UserType;

import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.StartScreenFragment;
import pl.draralia.leaflets.new_api.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the start screen the database's cfg alert_type asks for, then the list. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private AppRunner app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /**
     * Builds the SQL that AppRunner applies to the database; type is pasted in as text and only
     * gets the fixed names used here.
     */
    private static String alertType(String type) {
        return "UPDATE cfg SET val='" + type + "' WHERE key='alert_type'";
    }

    /** Launches with the database in place and waits for the start screen. */
    private Activity startScreen(String type) throws Exception {
        app = new AppRunner(alertType(type));
        app.launchWithDatabase();
        // Both the fragment and its view are required, because the tests reach the start screen's
        // widgets through the activity.
        app.runUntil("the start screen", 30000, () -> app.content() instanceof StartScreenFragment
                && app.content().getView() != null);
        return app.current();
    }

    private void waitForList() {
        app.runUntil("the drug list", 30000, () -> {
            // The list counts only when DrugListFragment is active and its adapter has at least
            // one row, so an empty adapter keeps waiting.
            ListView list = app.content() instanceof DrugListFragment ? app.current().findViewById(R.id.listViewGroups) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
    }

    private Button enter(Activity activity, String pwz) {
        EditText field = activity.findViewById(R.id.pwzEditText);
        field.setText(pwz);
        Button button = activity.findViewById(R.id.imADoctorButton);
        // Reset here so a null toast after enter means no error was shown for this number.
        ShadowToast.reset();
        // A disabled button is not clicked; returning it lets a test check whether the input
        // enabled it.
        if (button.isEnabled()) button.performClick();
        return button;
    }

    @Test
    public void pwzScreenRejectsAWrongNumberAndContinuesWithAValidOne() throws Exception {
        Activity activity = startScreen("PWZ");
        // By the rule below, 4·1 + 2·2 + 5·3 + 7·4 + 4·5 + 1·6 = 77, and 77 mod 11 = 0, which is
        // not the first digit 5. The number is refused and the screen stays.
        enter(activity, "5425741");
        assertEquals(activity.getString(R.string.notValidPwz), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The same digits ending in 0 sum to 71, and 71 mod 11 = 5, which matches the first digit.
        // The list opens and the number is stored as USER_PWZ.
        enter(activity, "5425740");
        assertNull(ShadowToast.getTextOfLatestToast());
        waitForList();
        assertEquals("5425740", activity.getSharedPreferences("OPISY", 0).getString("USER_PWZ", null));
        assertEquals(UserType.DOCTOR, AppUtils.getUserType(activity));
    }

    /** The check digit rule: 7 digits, no leading 0, first digit = weighted sum of the rest mod 11. */
    @Test
    public void pwzCheckDigitRule() throws Exception {
        Activity activity = startScreen("PWZ");
        // fewer than 7 digits keep the button off
        assertFalse(enter(activity, "542574").isEnabled());
        String notValid = activity.getString(R.string.notValidPwz);
        // 0000011 sums to 11, mod 11 = 0, but a number never starts with 0; then wrong check digits
        for (String wrong : new String[]{"0000011", "1234567", "9425740"}) {
            assertTrue(wrong, enter(activity, wrong).isEnabled());
            assertEquals(wrong, notValid, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
        // 1·0 + 2·0 + 3·0 + 4·0 + 5·1 + 6·0 = 5
        enter(activity, "5000010");
        assertNull(ShadowToast.getTextOfLatestToast());
        // A valid number raises no toast and makes the activity showing the start screen finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doctorPatientBoxesChooseTheUserTypeThenTheListOpens() throws Exception {
        Activity activity = startScreen("DOCTOR_PATIENT");
        CheckBox doctor = activity.findViewById(R.id.imADoctorCheckbox);
        CheckBox patient = activity.findViewById(R.id.imNotADoctorCheckbox);
        // The doctor box starts ticked, and the stored type already matches it before any click.
        assertTrue(doctor.isChecked());
        assertFalse(patient.isChecked());
        assertEquals(UserType.DOCTOR, AppUtils.getUserType(activity));

        // The two boxes act as a pair: ticking one unticks the other, and the stored type changes
        // with each click.
        patient.performClick();
        assertFalse(doctor.isChecked());
        assertEquals(UserType.PATIENT, AppUtils.getUserType(activity));
        doctor.performClick();
        assertFalse(patient.isChecked());
        assertEquals(UserType.DOCTOR, AppUtils.getUserType(activity));
        // unticking the ticked box ticks the other one, and the stored type follows the ticked box
        doctor.performClick();
        assertTrue(patient.isChecked());
        assertEquals(UserType.PATIENT, AppUtils.getUserType(activity));
        patient.performClick();
        assertTrue(doctor.isChecked());
        assertEquals(UserType.DOCTOR, AppUtils.getUserType(activity));
        // Doctor was ticked after the previous click, so this click leaves patient ticked for the
        // continue button.
        patient.performClick();

        activity.findViewById(R.id.imADoctorButton).performClick();
        waitForList();
        assertEquals(UserType.PATIENT, AppUtils.getUserType(activity));
        // The start screen's activity is finishing or already destroyed once the list has taken
        // over.
        assertTrue(activity.isFinishing() || activity.isDestroyed());
    }

    @Test
    public void doctorScreenContinuesAsDoctorAndIsNotShownAgain() throws Exception {
        Activity activity = startScreen("DOCTOR");
        // The DOCTOR layout has no PWZ field.
        assertNull(activity.findViewById(R.id.pwzEditText));
        activity.findViewById(R.id.imADoctorButton).performClick();
        waitForList();
        assertEquals(UserType.DOCTOR, AppUtils.getUserType(activity));
        // The alert type is saved under OL_ALERT_TYPE, and the current MainActivity's
        // shouldShowStartScreen is false, so the screen is not shown again.
        assertEquals("DOCTOR", AppUtils.getPreferencesStringValue(activity, "OL_ALERT_TYPE", null));
        assertFalse(((MainActivity) app.current()).shouldShowStartScreen);
    }
}
