/*
 * Shows an advert view full-screen inside a dialog that has a close button. displayAdvert is the
 * entry point: it dismisses any dialog already under the same tag, hands the view over through a
 * field and shows the new dialog. onCreateView then places that view into the content layout, and
 * onDestroyView removes it again. Closing records "DISPLAY_ADERT" as false both in the hosting
 * activity's intent and in preferences. An IllegalStateException while showing is reported and
 * logged instead of being thrown.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.SentryUtils;

import java.util.HashMap;

import pl.draralia.leaflets.R;

public class AdvertDialog extends DialogFragment {

    public final static String DIALOG_TAG =  AdvertDialog.class.getName();

    public LinearLayout llContent = null;
    public View advert = null;

    /**
     * Only one advert dialog is kept: an earlier one found under DIALOG_TAG is dismissed first.
     */
    public static void displayAdvert(final FragmentManager fm, final View advert) {
        final AdvertDialog advertDialog = (AdvertDialog) fm.findFragmentByTag(DIALOG_TAG);
        if(advertDialog != null) {
            advertDialog.dismiss();
        }

        final AdvertDialog dialog = new AdvertDialog();
        // The view is passed in a field, not in arguments, so a dialog recreated by the system has
        // no advert and shows only the close button.
        dialog.advert = advert;

        dialog.show(fm, DIALOG_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // The fragment is not retained, so the advert held in the field is dropped with the
        // instance on configuration changes.
        setRetainInstance(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireContext(), getTheme());
        dialog.getWindow().setBackgroundDrawableResource(R.color.advertDialogBackground);
        // Touches outside the dialog don't dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.advert_view, container,false);

        final ImageButton ibClose = view.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    getActivity().getIntent().putExtra("DISPLAY_ADERT", false);
                }
                AppUtils.setPreferencesBooleanValue(getActivity(), "DISPLAY_ADERT", false);

                dismiss();
            }
        });

        if(this.advert != null) {
            this.llContent = view.findViewById(R.id.llContent);

            // A WebView gets a transparent background so the dialog's background colour shows
            // through, and it is sized to wrap its content.
            if(this.advert instanceof WebView) {
                final WebView wvAdvert = (WebView) this.advert;
                wvAdvert.setBackgroundColor(Color.TRANSPARENT);

                this.llContent.addView(wvAdvert, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            else {
                this.llContent.addView(this.advert);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);

            if(getActivity() != null) {
                getActivity().getIntent().putExtra("DISPLAY_ADERT", false);
            }
            AppUtils.setPreferencesBooleanValue(getActivity(), "DISPLAY_ADERT", false);
        }

        super.onDestroyView();

        // The advert is detached after the view is destroyed. A view can have only one parent, so
        // without this it couldn't be added to another container later.
        if(this.llContent != null) {
            this.llContent.removeAllViews();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the activity has saved its state throws IllegalStateException. This is
        // caught, reported with the tag and logged, and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        }
        catch (IllegalStateException e) {
            final HashMap<String, String> tags = new HashMap<String, String>();
            tags.put("tag", tag);

            SentryUtils.logSentryDefaultError(getActivity(), e, "Reklamy", "Błąd wyświetlania reklamy", tags);
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }
}
