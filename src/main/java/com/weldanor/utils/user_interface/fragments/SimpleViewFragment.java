/*
 * Fragment that shows one whole layout, its resource id passed as an integer through newInstance
 * and stored under "VIEW_KEY". On resume it tells the host NavigateActivity whether to draw
 * navigation as an arrow, and a back press reloads the advert.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;

public class SimpleViewFragment extends BaseFragment {

    /**
     * key is a layout resource id inflated by onCreateView.
     */
    static public SimpleViewFragment newInstance(int key) {

        SimpleViewFragment fragment = new SimpleViewFragment();

        Bundle arg = new Bundle();

        fragment.setArguments(arg);

        arg.putInt("VIEW_KEY", key);

        return fragment;

    }


    @Override
    public void onBackPressed() {
        reloadAdvert();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {

            // Missing "VIEW_KEY" gives 0, which is not a valid layout id.
            int key = getArguments().getInt("VIEW_KEY");

            View view = inflater.inflate(getArguments() != null ? getArguments().getInt("VIEW_KEY", key) : key, container, false);

            Utils.hideKeyboard(view, getActivity());

            return view;
        }

        // Reached only when the fragment was not created through newInstance.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {

            // These two app variants always show the arrow; other variants show it on phones and
            // not on tablets. The cast needs a NavigateActivity host.
            if (AppUtils.isDrugBaseLeaflets(getActivity()) || AppUtils.isApp(getActivity(), UpdateUtils.Application.DR_100_PATIENT)) {

                ((NavigateActivity) getActivity()).showNavigationAsArrow(true);

            } else {

                ((NavigateActivity) getActivity()).showNavigationAsArrow(!Utils.isTablet(getActivity()));

            }
        }

    }
}
