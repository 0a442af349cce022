/*
 * Uses a recommended-apps list built in code as this fragment's whole view. The list's text is set
 * to the default_text_color resource and its background to white, and the recoloring reaches the
 * title and every row built in the constructor.
 */
package com.draralia.libmedntseries.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.libmedntseries.recommended.RecommendedListViewDraralia;

import pl.draralia.leaflets.R;

public class RecommendedFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecommendedListViewDraralia list = new RecommendedListViewDraralia(getActivity());
        list.setTextColorResource(R.color.default_text_color);
        list.setBackgroundResource(R.color.white);
        return list;
    }
}
