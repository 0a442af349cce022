/*
 * Picks a start screen from the alert type stored in the embedded database and sets the user type
 * to match. DOCTOR and PWZ inflate their own layouts and set DOCTOR. DOCTOR_PATIENT shows two
 * checkboxes with the doctor one checked, and each checkbox's listener is given the other. Any
 * other type saves its name to preferences, turns off the doctor check, restarts MainActivity and
 * returns no view. A PWZ field, where the layout has one, enables the confirm button only at seven
 * or more characters.
 */
package pl.draralia.leaflets.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.weldanor.utils.AlertType;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.UserType;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.new_api.MainActivity;

public class StartScreenFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AlertType savedAlertType = null;

        // Reset first, so the user type stays NO_TYPE unless a case below sets it.
        AppUtils.setUserType(getActivity(), UserType.NO_TYPE);

        final DB db = DB.getInstance(getActivity());
        savedAlertType = db.getAlertTypeFromDb(getActivity());


        View view = null;
        switch (savedAlertType) {
            case DOCTOR:
                view = inflater.inflate(R.layout.start_screen_doctor, container, false);
                AppUtils.setUserType(getActivity(), UserType.DOCTOR);
                break;
            case DOCTOR_PATIENT:
                view = inflater.inflate(R.layout.start_screen_doctor_patient, container, false);

                final CheckBox imADoctorBtn = view.findViewById(R.id.imADoctorCheckbox);
                final CheckBox imNotADoctorBtn = view.findViewById(R.id.imNotADoctorCheckbox);

                // The doctor checkbox starts checked, and the user type is set to DOCTOR to match
                // it.
                imADoctorBtn.setChecked(true);
                AppUtils.setUserType(getActivity(), UserType.DOCTOR);
                imNotADoctorBtn.setChecked(false);

                imADoctorBtn.setOnCheckedChangeListener(new StartScreenFragmentDoctorCheckListener(this, imNotADoctorBtn));

                imNotADoctorBtn.setOnCheckedChangeListener(new StartScreenFragmentPatientCheckListener(this, imADoctorBtn));
                break;
            case PWZ:
                view = inflater.inflate(R.layout.start_screen_pwz, container, false);
                AppUtils.setUserType(getActivity(), UserType.DOCTOR);
                break;
            default:
                if (getActivity() != null)
                    AppUtils.setPreferencesStringValue((MainActivity) getActivity(), "OL_ALERT_TYPE", savedAlertType.name());

                AppUtils.setPreferencesBooleanValue(getActivity(), "OL_SHOULD_CHECK_IS_DOCTOR", false);
                AppUtils.setUserType(getActivity(), UserType.NO_TYPE);

                final Intent intent = new Intent(getActivity(), MainActivity.class);

                // The current activity is finished before a fresh MainActivity starts; view stays
                // null, so onCreateView returns null.
                getActivity().finish();
                startActivity(intent);
                break;
        }

        if (view != null) {
            // Each of the three inflated layouts must contain imADoctorButton, since it is used
            // without a check; the PWZ field may be absent.
            Button imADoctorButton = view.findViewById(R.id.imADoctorButton);
            final EditText pwzEditText = view.findViewById(R.id.pwzEditText);

            if (pwzEditText != null) {
                pwzEditText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Checked on every edit: with 6 characters the button is disabled, and
                        // with 7 or more it is enabled.
                        if (pwzEditText.getText().length() < 7) {
                            imADoctorButton.setEnabled(false);
                        } else {
                            imADoctorButton.setEnabled(true);
                        }
                    }
                });
            }

            // The confirm listener receives the PWZ field, which is null for layouts without one.
            imADoctorButton.setOnClickListener(new StartScreenFragmentConfirmClickListener(this, pwzEditText));
        }

        return view;
    }
}
