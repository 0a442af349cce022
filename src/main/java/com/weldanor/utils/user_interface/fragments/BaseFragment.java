/*
 * Base class for screens whose data is loaded off the main thread once and kept across rotation.
 * onCreate retains top-level fragments, so startTask and asyncResult survive recreation.
 * onActivityCreated either starts AsyncFragment, which calls the subclass's doInBackground on a
 * worker thread and then its onPostExecute on the UI thread, or replays the cached result. A
 * hosting activity that implements OnProgressListener is told when loading starts and ends. After
 * each delivery, and on resume or back, the small advert is shown through onAdvertFilter when it
 * is set; it must then be a BaseActivity.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter;
import com.weldanor.utils.user_interface.progress_indicator.OnProgressListener;

import pl.draralia.leaflets.R;

public abstract class BaseFragment extends Fragment {

	public OnProgressListener onProgressListener = null;
	/**
	 * Holds the last delivered result. It stays null until AsyncFragment has handed a result to a
	 * live view.
	 */
	public Object asyncResult = null;
	public AsyncFragment startTask = null;

	public OnAdvertFilter onAdvertFilter = null;
	/**
	 * Lets a subclass's onPostExecute tell AsyncFragment that it already showed the advert itself.
	 */
	public boolean advertDisplayed = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		if(activity != null) {
			TrackingApplication.trackerReport(activity, this, "");
			activity.invalidateOptionsMenu();
		}
		
		if(activity instanceof OnProgressListener) {
			this.onProgressListener = ((OnProgressListener)  activity);
		}
		else {
			Log.w(BaseFragment.class.getName(), String.format("Activity: %s is not a instanceof %s", activity, OnProgressListener.class.getName()));
		}
		
		// Fragment may be reused after device rotation, but we don't
		// have to recreate data (especially don't again start Task)
		if(this.startTask == null || this.asyncResult == null) {
			this.startTask = new AsyncFragment();
			this.startTask.execute();
		}
		else {
			// Replays the cached result into the new view. onRestoreFragmentState runs only when
			// the activity is being restored from saved state.
			onPostExecute(asyncResult);
            if(savedInstanceState != null) {
                onRestoreFragmentState();
            }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Child fragments can't be retained, so only top-level fragments keep their fields.
		if(getParentFragment() == null) {
			setRetainInstance(true);
		}
	}
	
	public void onBackPressed() {
		this.reloadAdvert();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.emptymenu, menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(true) also interrupts the worker thread, and onCancelled then ends the progress
		// indicator.
		if (this.startTask != null && this.startTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.startTask.cancel(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		final Bundle args = getArguments();
		if(args != null) {
			// The arguments are saved under ARGUMENTS_KEY as well as in the fragment's own copy.
			outState.putBundle("ARGUMENTS_KEY", args);
		}
	}

	public BaseActivity getActivityBase() {
		return (BaseActivity) getActivity();
	}
	
    public void onRestoreFragmentState() {
    	
    }

	/**
	 * Runs on the worker thread. Subclasses return the data that their onPostExecute expects.
	 */
	public Object doInBackground() {
		return new Object();
	}

	@Override
	public void onResume() {
	    // Clears the stored drug for adverts before the activity is notified and the advert is
	    // reloaded.
	    if (getActivity() != null && getActivity() instanceof NavigateActivity) {
	            Log.d("SET_DR_AD", "null");
                AppUtils.setPreferencesStringValue(getActivity(), "DRUG_FOR_ADVERT", null);
	        }

		super.onResume();

		// Precondition: the hosting activity is a BaseActivity.
		getActivityBase().onBaseFragmentResume();

		this.reloadAdvert();

		final BaseActivity activity = getActivityBase();
		if(activity instanceof NavigateActivity) {
			((NavigateActivity) activity).getCurrentLevel(false);
		}
	}

	public void reloadAdvert() {
		// The flag is reset first and set again only when a filter is present, so without a filter
		// it stays false.
		this.advertDisplayed = false;
		if(this.onAdvertFilter != null) {
			((BaseActivity) this.onAdvertFilter).setSmallAdvert();
			this.advertDisplayed = true;
		}
	}

	public void onPostExecute(Object result) {

	}

	/**
	 * Told by NavigateActivity when a started activity returns; nothing to do by default.
	 */
	public void onActivityResult() {

	}
	
	public class AsyncFragment extends AsyncTask<Void, Void, Object> {
		
		@Override
		public Object doInBackground(Void... params) {
			Log.v(BaseFragment.class.getName(), "doInBackground");
			return BaseFragment.this.doInBackground();
		}

		@Override
		public void onPreExecute() {
			if(onProgressListener != null) {
				onProgressListener.onStartAction();
			}
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			if(onProgressListener != null) {
				onProgressListener.onFinishAction();
			}
		}
		
		@Override
		public void onPostExecute(Object result) {
			// If the view or the activity is gone, nothing is delivered and asyncResult stays
			// unset, so the next onActivityCreated starts a fresh task.
			if(BaseFragment.this.getView() != null && getActivity() != null) {
				BaseFragment.this.advertDisplayed = false;
				BaseFragment.this.onPostExecute(result);
				// Shows the advert only when the subclass didn't already do so during delivery.
				if(BaseFragment.this.onAdvertFilter != null && !BaseFragment.this.advertDisplayed) {
					((BaseActivity) BaseFragment.this.onAdvertFilter).setSmallAdvert();
					BaseFragment.this.advertDisplayed = true;
				}
				BaseFragment.this.asyncResult = result;
				if(onProgressListener != null) {
					onProgressListener.onFinishAction();
				}
			}
		}
	}
}
