/*
 * Confirm-button handler for the start screen. It copies the alert type from the embedded DB into
 * preferences and clears DB.images. It then validates and stores an optional PWZ typed into the
 * text field, clears the doctor-check flag and logs the user type. Finally it either runs the
 * update and shows the drug list, or restarts MainActivity.
 */
package pl.draralia.leaflets.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.AlertType;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.UserType;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

import org.apache.commons.lang3.StringUtils;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.new_api.MainActivity;

public final class StartScreenFragmentConfirmClickListener implements View.OnClickListener {
    public final StartScreenFragment startScreenFragment;
    public final EditText editText;

    public StartScreenFragmentConfirmClickListener(StartScreenFragment startScreenFragment, EditText editText) {
        this.startScreenFragment = startScreenFragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        // The alert type is read before the activity null check, but it is saved under
        // OL_ALERT_TYPE only when the activity is present.
        AlertType alertType = DB.getInstance(startScreenFragment.getActivity()).getAlertTypeFromDb(startScreenFragment.getActivity());
        if (startScreenFragment.getActivity() != null) {
            MainActivity activity = (MainActivity) startScreenFragment.getActivity();
            AppUtils.setPreferencesStringValue(activity, "OL_ALERT_TYPE", alertType.name());
        }
        Log.d("NEW_USER_TYPE", AppUtils.getUserType(startScreenFragment.getActivity()).name());
        DB.images.clear();
        // An invalid PWZ returns before apply, so this click writes nothing to the OPISY
        // preferences.
        SharedPreferences.Editor editor = startScreenFragment.getActivity().getSharedPreferences("OPISY", 0).edit();
        if (editText != null) {
            CharSequence pwz = editText.getText();
            // Null or empty text starts as not digits-only, so validation fails without entering
            // the loop.
            boolean digitsOnly = !StringUtils.isEmpty(pwz);
            for (int index = 0; digitsOnly && index < pwz.length(); index++) {
                if (!Character.isDigit(pwz.charAt(index))) {
                    digitsOnly = false;
                }
            }
            // A PWZ number has 7 digits; the first one equals the position-weighted sum of the other six modulo 11
            boolean valid = false;
            // The leading-zero test rejects every number whose check digit is 0.
            if (digitsOnly && pwz.length() == 7 && !pwz.toString().startsWith("0")) {
                int checkDigit = Character.getNumericValue(pwz.charAt(0));
                int weightedSum = 0;
                // For 3123456 the sum is 1*1+2*2+3*3+4*4+5*5+6*6 = 91, and 91 % 11 = 3, which
                // matches the first digit. A remainder of 10 can never equal a single digit.
                for (int position = 1; position < pwz.length(); position++) {
                    weightedSum += Character.getNumericValue(pwz.charAt(position)) * position;
                }
                valid = weightedSum % 11 == checkDigit && Integer.parseInt(pwz.toString()) != 0;
            }
            if (!valid) {
                Toast.makeText(startScreenFragment.getActivity(), startScreenFragment.getString(R.string.notValidPwz), Toast.LENGTH_SHORT).show();
                return;
            }
            editor.putString("USER_PWZ", editText.getText().toString());
        }
        // This is written even when editText is null, in which case the PWZ step is skipped.
        editor.putBoolean("OL_SHOULD_CHECK_IS_DOCTOR", false);
        editor.apply();
        // Only the doctor and patient types are tracked; any other type logs no event.
        if (AppUtils.getUserType(startScreenFragment.getActivity()) == UserType.DOCTOR) {
            TrackingApplication.trackerEvent("Alert", "UserType_Question", "USER_TYPE_0");
        } else if (AppUtils.getUserType(startScreenFragment.getActivity()) == UserType.PATIENT) {
            TrackingApplication.trackerEvent("Alert", "UserType_Question", "USER_TYPE_1");
        }
        Bundle arguments = startScreenFragment.getArguments();
        // With FROM_UPDATE set, the update runs and the drug list replaces this screen at the
        // first level. Otherwise the activity is finished and a new MainActivity is started.
        if (arguments != null && arguments.getBoolean("FROM_UPDATE", false)) {
            Utils.doUpdate(startScreenFragment.getActivity());
            DrugListFragment drugListFragment = DrugListFragment.newInstance(new Bundle());
            ((NavigateActivity) startScreenFragment.getActivity()).navigate(drugListFragment, NavigationLevel.FIRST);
        } else {
            Intent intent = new Intent(startScreenFragment.getActivity(), MainActivity.class);
            startScreenFragment.getActivity().finish();
            startScreenFragment.startActivity(intent);
        }
    }
}
