package pl.draralia.leaflets.fragments;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.UserType;

public final class _$$Lambda$StartScreenFragment$fT2EGenntqylqVCexPh4d5gi8c4 implements CompoundButton.OnCheckedChangeListener {
    public final StartScreenFragment f$0;
    public final CheckBox f$1;

    public _$$Lambda$StartScreenFragment$fT2EGenntqylqVCexPh4d5gi8c4(StartScreenFragment startScreenFragment, CheckBox checkBox) {
        this.f$0 = startScreenFragment;
        this.f$1 = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Keeps the paired box in the opposite state. PATIENT is stored only when this box became
        // checked; the paired box's listener stores its own type otherwise.
        this.f$1.setChecked(!z);
        if (z) AppUtils.setUserType(this.f$0.getActivity(), UserType.PATIENT);
    }
}
