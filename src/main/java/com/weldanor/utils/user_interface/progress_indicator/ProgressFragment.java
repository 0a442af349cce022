/*
 * Holds a progress indicator that starts hidden and is shown or hidden by callers through
 * setVisibility. The instance is retained across configuration changes, and its view is hidden
 * once the activity is created. setVisibility does nothing while no view exists, so calls made
 * before the view is created have no effect.
 */
package com.weldanor.utils.user_interface.progress_indicator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.draralia.leaflets.R;

public class ProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_indicator, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setVisibility(false);
    }

    public void setVisibility(boolean visible){
        View view = getView();
        if(view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
