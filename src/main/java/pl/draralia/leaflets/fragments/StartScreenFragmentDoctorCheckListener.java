package pl.draralia.leaflets.fragments;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.UserType;

public final class StartScreenFragmentDoctorCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final StartScreenFragment startScreenFragment;
    public final CheckBox pairedBox;

    public StartScreenFragmentDoctorCheckListener(StartScreenFragment startScreenFragment, CheckBox pairedBox) {
        this.startScreenFragment = startScreenFragment;
        this.pairedBox = pairedBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Keeps the paired box in the opposite state. DOCTOR is stored only when this box became
        // checked; the paired box's listener stores its own type otherwise.
        this.pairedBox.setChecked(!isChecked);
        if (isChecked) AppUtils.setUserType(this.startScreenFragment.getActivity(), UserType.DOCTOR);
    }
}
