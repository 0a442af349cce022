/*
 * Downloads a PDF from a URL into the app's external Downloads folder under one fixed file name,
 * showing a spinner dialog while it runs. onPreExecute shows the dialog on the main thread.
 * doInBackground fetches the URL on a worker thread and records the outcome in responseType.
 * onPostExecute then dismisses the dialog and shows the screen or toast that matches that outcome.
 * responseType is the only state passed from the worker thread to the main thread, and the context
 * is held weakly so the task does not keep a finished activity alive.
 */
package pl.draralia.leaflets.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

import pl.draralia.leaflets.R;

public class GetFile extends AsyncTask {
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it exists whenever onPostExecute
     * gets past the activity check.
     */
    public ProgressDialog progressDialog;
    public final WeakReference<Context> weakContext;
    /**
     * Starts as unknown error, so a run that never assigns it ends in the unknown-error toast;
     * this happens when storage is unmounted or the content type matches neither branch.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetFile(Context context) {
        super();
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    public void onPostExecute(Object object) {
        // The activity may be gone by now (left or rotated), and its dialog window with it.
        if (!(weakContext.get() instanceof Activity) || ((Activity) weakContext.get()).isDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        // UNAUTHORIZED_TOKEN, set for an unknown host, has no branch of its own and ends in the
        // final else with the unknown-error toast.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.no_connection_no_patient_card), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            ((NavigateActivity) weakContext.get()).onBackPressed();
            SimpleViewFragment fragment = SimpleViewFragment.newInstance(R.layout.no_leaflet_fragment);
            ((NavigateActivity) weakContext.get()).navigate(fragment, NavigationLevel.THIRD_FULL_SCREEN);
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.no_connection_no_patient_card), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        } else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
        } else {
            handleUnknownError();
        }
    }

    public final void handleUnknownError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknown_error_not_no_patient_card), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(weakContext.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(weakContext.get().getString(R.string.wait));
        progressDialog.setMessage(weakContext.get().getString(R.string.getting_pdf));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Expects params to be a String[] with the URL first. A null or empty array skips all work
        // and returns null with responseType unchanged.
        if (!ArrayUtils.isEmpty((String[]) params)) {
            // Here the toast is posted and null returned, but responseType stays unknown, so
            // onPostExecute also shows the unknown-error toast.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Toasts must be shown from the main thread
                final Context context = weakContext.get();
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, context.getString(R.string.cant_write_external_storage), Toast.LENGTH_LONG).show());
            } else if (Utils.isNetworkAvailable(weakContext.get())) {
                String urlStr = ((String[]) params)[0];
                // Always "ulotka.pdf", so each download overwrites the previous one.
                String filename = String.format("%s.pdf","ulotka");
                File pdfFile = new File(weakContext.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
                String contentType = "";
                try {
                    // The regex matches a single backslash, so for example "a\b\c.pdf" becomes
                    // "a/b/c.pdf".
                    urlStr = urlStr.replaceAll("\\\\", "/");
                    URL url = new URL(urlStr);
                    Log.d("GET_FILE_URL", urlStr);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();//connect
                    c.connect();
                    // HttpURLConnection throws FileNotFoundException here for error statuses such
                    // as 404, which maps to SPECIAL_ERROR below; other I/O failures map to
                    // SERVER_ERROR_TOKEN.
                    InputStream is = c.getInputStream();
                    Log.d("GET_FILE_RESP", String.format("%d: %s",c.getResponseCode(), c.getResponseMessage()));
                    // Matched exactly below, so a value with parameters such as "application/json;
                    // charset=utf-8" takes neither branch. A missing header makes equals throw,
                    // and the last catch maps that to unknown error.
                    contentType = c.getContentType();
                    if (contentType.equals("application/pdf")) {
                        // Both streams are closed on every path, a failed read or write included.
                        try (FileOutputStream fos = new FileOutputStream(pdfFile); InputStream in = is) {
                            // read returns -1 at end of stream, so the loop stops there and never
                            // writes a negative length.
                            byte[] data = new byte[1024];
                            int read;
                            //Read the pdf file as an input stream
                            while ((read = in.read(data)) > 0) {
                                // After cancel(), AsyncTask calls onCancelled instead of
                                // onPostExecute, so none of the outcome handling runs; the partly
                                // written file stays on disk.
                                if (isCancelled()) {
                                    c.disconnect();
                                    return null;
                                }
                                //Write out the PDF to the OutputStream out file
                                fos.write(data, 0, read);
                            }
                        }
                        // Set only after the whole body has been copied, so a failed copy ends in
                        // one of the catches instead.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                    } else if (contentType.equals("application/json")) {
                        StringBuilder result = new StringBuilder();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line).append("\n");
                        }
                        reader.close();
                        JSONObject json = new JSONObject(result.toString());
                        // Defaults to false, so a missing or non-boolean "status" is logged and
                        // then handled as a failed response.
                        Boolean status = false;
                        try {
                            status = json.getBoolean("status");
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.logSentryError(weakContext.get(), urlStr, "status", e);
                        }
                        if (!status) {
                            String message = AppUtils.getString(weakContext.get(), urlStr, json, "message");
                            Log.d("GET_FILE_RESP", message);
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            // This overload reads the response code and can throw IOException,
                            // which the catch below then records as a server error.
                            logSentryError(urlStr, c, result, contentType);
                        }
                    }
                    c.disconnect();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlStr, e, contentType);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    logSentryError(urlStr, e, contentType);
                } catch (IOException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(urlStr, e, contentType);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(urlStr, e, contentType);
                }
                // Returned on every path that reached the network, including failures, so the file
                // may be missing or left over from an earlier download.
                return pdfFile;
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return null;
    }
    /**
     * Sends an HTTP failure report that includes the URL (if any), the status code and message,
     * the body read so far, the content type and the outcome name; the outcome name also serves as
     * the report's title.
     */
    public final void logSentryError(String url, HttpURLConnection c, StringBuilder result, String contentType) throws IOException {
        HashMap<String, String> errors = new HashMap<>();
        if (url != null) {
            errors.put("url", url);
        }
        errors.put("Kod błędu", String.valueOf(c.getResponseCode()));
        errors.put("Treść błędu", c.getResponseMessage());
        errors.put("info", result.toString());
        errors.put("typ pliku", contentType);
        errors.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(
                this.weakContext.get(),
                responseType.name(),
                "Dokumenty",
                "Błąd pobierania dokumentów",
                errors
        );
    }

    /**
     * Same report without the HTTP details; the exception is passed in place of the title.
     */
    public final void logSentryError(String url, Exception e, String contentType) {
        HashMap<String, String> errors = new HashMap<>();
        if (url != null) {
            errors.put("url", url);
        }
        errors.put("typ pliku", contentType);
        errors.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(
                this.weakContext.get(),
                e,
                "Dokumenty",
                "Błąd pobierania dokumentów",
                errors
        );
    }
}
