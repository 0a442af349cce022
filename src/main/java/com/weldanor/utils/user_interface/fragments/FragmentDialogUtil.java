/*
 * Wraps Android dialogs in retained, non-cancelable DialogFragments so they survive configuration
 * changes, and adds a static helper for a one-button info alert. Callers either hand a prepared
 * AlertDialog.Builder to convertAlertDialog, show a ProgressDialogFragment and push values through
 * setProgress, or show UserDialog to record the user type. The user type lives in default
 * SharedPreferences under "userType": UserDialog writes it and isDoctor reads it. The progress and
 * user dialogs forward their dismissal to the host activity when it implements
 * DialogInterface.OnDismissListener.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.TrackingApplication;

import pl.draralia.leaflets.R;

public abstract class FragmentDialogUtil {

	/**
	 * The builder must be ready before the fragment is shown, because onCreateDialog only calls
	 * create() on it.
	 */
	static public DialogFragment convertAlertDialog(AlertDialog.Builder builder) {

		final ConvertedDialog dialog = new ConvertedDialog();

		dialog.builder = builder;

		return dialog;

	}

	public static class ConvertedDialog extends DialogFragment {

		/**
		 * Kept across rotation through setRetainInstance; null only when the fragment was built
		 * without the factory.
		 */
		public AlertDialog.Builder builder;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setCancelable(false);
			setRetainInstance(true);

		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Without a builder an empty AlertDialog is shown rather than failing.
			if (builder == null) {
				builder = new AlertDialog.Builder(getActivity());
			}

			return builder.create();
		}

		@Override
		public void onDestroyView() {
			// Keeps the retained dialog from being dismissed when the view is recreated
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

	}

	public static class ProgressDialogFragment extends DialogFragment {

		public ProgressDialog progress = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setStyle(STYLE_NO_TITLE, 0);
			setRetainInstance(true);
			setCancelable(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// A new ProgressDialog is built each time the dialog is recreated, so the current
			// value is restored from the saved bundle below.
			progress = new ProgressDialog(getActivity());

			progress.setTitle(getString(R.string.app_name));
			progress.setIcon(R.drawable.ic_launcher);
			progress.setMessage(getString(R.string.downloadingAndUnzippingData));

			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			if (savedInstanceState != null)
				progress.setProgress(savedInstanceState.getInt("PROGRESS"));
			
			return progress;
		}

		/**
		 * Does nothing until onCreateDialog has created the dialog.
		 */
		public void setProgress(int x) {
			if (progress != null)
				progress.setProgress(x);
		}

		@Override
		public void onDestroyView() {
			// As in ConvertedDialog, clearing the dismiss message stops the retained dialog being
			// dismissed when its view is destroyed.
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			final FragmentActivity activity = getActivity();
			if (activity instanceof DialogInterface.OnDismissListener) {
				((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			
			// Saved under "PROGRESS" so onCreateDialog can restore it, e.g. 42 before rotation
			// shows 42 afterwards.
			outState.putInt("PROGRESS", progress.getProgress());
			
		}

	}

	public static class UserDialog extends DialogFragment {
		public static final String TAG = UserDialog.class.getName();

		public AlertDialog.Builder dialog;

		/**
		 * True only when the stored value is "1"; an unanswered question yields the default "" and
		 * so false.
		 */
		public static boolean isDoctor(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getString("userType", "").equals("1");
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			setRetainInstance(true);
			setCancelable(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Built only once, since the retained builder survives recreation of the dialog.
			if (dialog == null) {
				dialog = new AlertDialog.Builder(getActivity());

				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setTitle(R.string.userQuestionTitle);
				dialog.setMessage(R.string.userQuestion);

				// "No" uses the neutral slot and stores "2", so isDoctor returns false.
				dialog.setNeutralButton(R.string.no, (dialogInterface, i) -> {
					setUserType("2");
				});

				// "Yes" stores "1", the value isDoctor checks for.
				dialog.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
					setUserType("1");
				});
			}

			return dialog.create();
		}

		public final void setUserType(String userType) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("userType", userType);

			// Only "1" and "2" send a tracking event; any other value is stored without one.
			if (userType.equals("1")) {
				TrackingApplication.trackerEvent("Alert", "UserType_Question", "USER_TYPE_0");
			} else if (userType.equals("2")) {
				TrackingApplication.trackerEvent("Alert", "UserType_Question", "USER_TYPE_1");

			}
			// apply writes in the background, but the value is visible to isDoctor at once through
			// the same preferences object.
			editor.apply();
		}

		@Override
		public void onDestroyView() {
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			FragmentActivity activity = getActivity();
			if (activity instanceof DialogInterface.OnDismissListener) {
				((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
			}
		}

	}

	/**
	 * Shows the alert straight away; the OK button has no listener, so pressing it only closes the
	 * dialog.
	 */
	public static void showOneAnswerInfoDialogWithTitle(Context context, String title, CharSequence message, final DialogInterface.OnClickListener onLinkClickListener,final int gravity) {
		Context themeContext = new ContextThemeWrapper(context, R.style.PermissionsDialogTheme);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(themeContext);
		alertDialog.setMessage(message)
				.setTitle(title)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(themeContext.getString(R.string.ok), null).create();

		AlertDialog alert = alertDialog.show();

		// The message view exists only after show(), so gravity is applied here; findViewById can
		// return null, hence the check.
		TextView messageView = alert.findViewById(android.R.id.message);
		if (messageView != null) {
			messageView.setGravity(gravity);
		}

	}
}
