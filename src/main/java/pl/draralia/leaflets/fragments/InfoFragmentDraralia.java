/*
 * Adds a description-download action to the info screen and runs that download as a background
 * task. A bDescr click asks for confirmation only when the network is available, and otherwise
 * shows a short toast. The nested task shows a progress dialog, fetches a URL over HTTP GET and
 * hands the stream to a BZIP extractor, which reports progress back through setProgress to the
 * dialog. When the task ends, the result goes to DescrUtil and the progress dialog is swapped for
 * a success or error message. onDestroy cancels a task that is still running.
 */
package pl.draralia.leaflets.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.libmedntseries.fragments.InfoFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.utils.DescrUtil;
import pl.draralia.leaflets.utils.OnProgressListener;
import pl.draralia.leaflets.utils.Util;

public class InfoFragmentDraralia extends InfoFragment implements UpdateService.Callback {
    /**
     * Kept so onDestroy can cancel a download that has not finished; it stays null until
     * execUpdate runs.
     */
    public HttpWorkerExtracterProc proc = null;

    @Override
    public void callback(Object fragment) {
        // Any object that is not a BaseFragment throws ClassCastException here; a valid one is
        // pushed at navigation level SECOND.
        BaseFragment frag = (BaseFragment) fragment;
        getActivityBase().navigate(frag, NavigationLevel.SECOND);
    }

    @Override
    public void onClick(View v) {
        // Only the description button is handled here; every other view id goes to InfoFragment's
        // own handling.
        if (v.getId() == R.id.bDescr) {
            if (Utils.isNetworkAvailable(getActivity()))
            {
                DialogFragment fragment = FragmentDialogUtil.convertAlertDialog(new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.getDescriptionAlertTitle)
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage(R.string.getDescriptionsAlertText)
                        .setPositiveButton(R.string.yes, new InfoFragmentDraraliaDescrYesListener(this))
                        .setNegativeButton(R.string.no, new InfoFragmentDraraliaDescrNoListener(this))
                );
                // getActivity is null once the fragment is detached, and then the dialog is built
                // but never shown.
                if (getActivity() != null) {
                    fragment.show(getActivity().getSupportFragmentManager(), "ASK_FOR_UPDATE_TAG");
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.noInternetConnectionText), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the base class's onUnknownButtonListener field refers to
        // this fragment.
        onUnknownButtonListener = this;
    }

    private void execUpdate() {
        // The host is cast to NavigateActivity, so it must be one; the task holds it only through
        // a WeakReference.
        proc = new HttpWorkerExtracterProc(new DescrUtil(getActivity()), (NavigateActivity) getActivity());
        proc.execute(UpdateUtils.Application.getUpdateDescrUrl(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker thread, and a task that has already finished is left
        // alone.
        if (proc != null && proc.getStatus() != AsyncTask.Status.FINISHED) {
            proc.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NavigateActivity activity = (NavigateActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(false);
        }
    }

    public static class HttpWorkerExtracterProc extends AsyncTask<String, Integer, Boolean> implements OnProgressListener<Integer> {
        /**
         * Used as the tag of the progress dialog; the result dialog uses TAG + "1" so the two tags
         * differ.
         */
        public final String TAG = HttpWorkerExtracterProc.class.getName();
        public final DescrUtil proc;
        public WeakReference<NavigateActivity> weakActivity;
        public FragmentDialogUtil.ProgressDialogFragment progress = null;

        public HttpWorkerExtracterProc(final DescrUtil proc,
                                final NavigateActivity activity) {
            this.proc = proc;

            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            progress = new FragmentDialogUtil.ProgressDialogFragment();
            // Runs on the main thread before doInBackground; commitAllowingStateLoss lets the
            // dialog be added even after the activity has saved its state.
            FragmentManager fragmentManager = weakActivity.get().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.add(progress, TAG);
            transaction.commitAllowingStateLoss();
        }

        @Override
        public Boolean doInBackground(final String... params) {
            InputStream is = null;

            // Only the first parameter is read, as the address to download from.
            final String url = params[0];

            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                con.setRequestMethod("GET");
                con.connect();

                // Any status other than 200 skips extraction and returns FALSE without logging.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = con.getInputStream();

                    // This task is passed as the progress listener, so each value the extractor
                    // reports arrives in setProgress below.
                    Util.extractBZIPFile(weakActivity.get(), is, this);
                    is.close();

                    return Boolean.TRUE;
                }
            } catch (final IOException ex) {
                // IO failures are logged and reported with the requested URL attached, then fall
                // through to return FALSE.
                Log.e("http", "IO InfoFragmentDraralia error", ex);
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("url", url);
                SentryUtils.logSentryHttpError(weakActivity.get(), ex, "Pobieranie opisów", "Błąd przy pobieraniu opisów", hashMap);
            } finally {
                // The connection is closed on success, on a non-200 status and on an exception
                // alike.
                if (con != null) {
                    con.disconnect();
                }
            }

            return Boolean.FALSE;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            progress.dismiss();
        }

        @Override
        public void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);

            //noinspection ConstantConditions
            progress.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(final Boolean result) {
            // DescrUtil receives the result first; the message then shown is captionsActual for
            // TRUE and captionsDownloadError for FALSE.
            proc.onPostExecute(result);

            final AlertDialog.Builder builder = new AlertDialog.Builder(weakActivity.get());
            builder.setMessage(result ? R.string.captionsActual : R.string.captionsDownloadError);
            builder.setPositiveButton(R.string.ok, InfoFragmentDraraliaDescrResultListener.INSTANCE);

            final FragmentManager fragmentManager = weakActivity.get().getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Removing the progress dialog and adding the result dialog in one transaction
                // swaps them in a single commit.
                transaction.remove(progress);
                transaction.add(FragmentDialogUtil.convertAlertDialog(builder), TAG + "1");
                transaction.commitAllowingStateLoss();
            }
        }

        @Override
        public void setProgress(final Integer progress) {
            // Called from the extractor on the worker thread; publishProgress forwards the value
            // to onProgressUpdate on the main thread.
            this.publishProgress(progress);
        }
    }
}
