/*
 * Reports an item the user could not find to a server as a JSON POST, made off the UI thread, and
 * shows the outcome on screen. The fields carry the name, type and optional email. The caller
 * executes the task with the request URL as the first string. doInBackground stores the outcome in
 * reslutToken and stamps time, and onPostExecute and logSentryError read them afterwards. The
 * context is held weakly, and onPostExecute casts it to Activity, FragmentActivity and
 * NavigateActivity, so it must be an activity of those types.
 */
package com.weldanor.libsendnoitem;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

import pl.draralia.leaflets.R;

public class SendNoItem extends AsyncTask {
	public final WeakReference<Context> weakContext;
	public String noName;
	public String email;
	/**
	 * Stays null when no URL is passed, and onPostExecute then shows the error toast.
	 */
	public ApiTokenValues reslutToken = null;
	public NoItemTypes type;
    /**
     * Set just before the body is built. A failure before that point, such as a malformed URL,
     * makes logSentryError report a null send_date.
     */
    public String time;
	public SendNoItem(final Context context, final String noName, NoItemTypes type, String email)
	{
		this.weakContext = new WeakReference<>(context);
		this.noName = noName;
		this.type = type;
		this.email = email;
	}

	// Server-side application id, keyed by the position of the current application in its enum
	public final int appIdToSend() {
		// Any ordinal not listed gives 0. Because the mapping is keyed by position, reordering the
		// enum changes which id is sent.
		switch (UpdateUtils.Application.fromContext(weakContext.get()).ordinal()) {
			case 1:
				return 4;
			case 2:
				return 11;
			case 3:
				return 13;
			case 8:
				return 16;
			case 9:
				return 6;
			case 10:
				return 5;
			case 12:
				return 7;
			case 18:
				return 8;
			case 28:
				return 12;
			case 29:
				return 9;
			case 30:
				return 10;
			case 31:
				return 22;
		}
		return 0;
	}

	@Override
	public Object doInBackground(Object[] objects) {
		// The task is executed with a String array, so the varargs arrive as String[]. A null or
		// empty array skips all work.
		if(!ArrayUtils.isEmpty((String[])objects))
		{
			// Offline, no connection is opened and the result is the no-connection token.
			if(!Utils.isNetworkAvailable(weakContext.get())){
				reslutToken = ApiTokenValues.NO_INTERNET_CONNECTION;
			}
			else {
				String URL = ((String[])objects)[0];
				Log.d("SEND_NO_ITEM_URL", URL);
				HttpURLConnection conn = null;
				try {
					URL url = new URL(URL);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestMethod("POST");
					JSONObject mJSONObject = new JSONObject();
					mJSONObject.put("system_kind", "Android");
					mJSONObject.put("app_kind", appIdToSend());
					mJSONObject.put("request", noName);
					// The request type is the enum constant's name in lower case.
					mJSONObject.put("request_type", type.name().toLowerCase());
					time = Utils.STANDARD_DATE_FORMAT_WITHOUT_SECS.format(System.currentTimeMillis());
					mJSONObject.put("send_date", time);
					// The fragment passes "" when no email was entered, so the field is left out
					// of the body.
					if (!email.isEmpty()) {
						mJSONObject.put("email", email);
					}
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(out, StandardCharsets.UTF_8));


					writer.write(mJSONObject.toString());
					writer.flush();

					StringBuilder jsonString = new StringBuilder();
					JSONObject jObj;
					// This call completes the request and blocks until the server answers.
					int responseCode = conn.getResponseCode();
					// Only 200 reads the body. A 200 whose body is not a JSON object throws, and
					// the general catch turns it into the unknown-error token.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
						String line;
						while ((line = reader.readLine()) != null) {
							jsonString.append(line);
							jsonString.append("\n");
						}
						reader.close();
						jObj = new JSONObject(jsonString.toString());
						reslutToken = ApiTokenValues.SUCCESS_TOKEN;
						Log.d("SEND_NO_ITEM_JSON_RESP", jObj.toString());
					} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						reslutToken = ApiTokenValues.UNAUTHORIZED_TOKEN;
					} else {
						// 400, 403, 408, 500, 502, 503 and 504 count as server errors. Any other
						// code, such as 404, is an unknown error.
						if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY
								|| responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
								|| responseCode == HttpURLConnection.HTTP_BAD_REQUEST
								|| responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
								|| responseCode == HttpURLConnection.HTTP_FORBIDDEN
								|| responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
								|| responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
							reslutToken = ApiTokenValues.SERVER_ERROR_TOKEN;
						else
							reslutToken = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
					}

					out.close();
					conn.disconnect();
					Log.d("SEND_NO_ITEM_RESP", String.format("%d: %s", conn.getResponseCode(), conn.getResponseMessage()));
				} catch (UnknownHostException e) {
					e.printStackTrace();
					reslutToken = ApiTokenValues.NO_INTERNET_CONNECTION;
					logSentryError(URL, e);
				} catch (IOException e) {
					e.printStackTrace();
					reslutToken = ApiTokenValues.SERVER_ERROR_TOKEN;
					logSentryError(URL, e);
				} catch (Exception e) {
					e.printStackTrace();
					reslutToken = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
					logSentryError(URL, e);
				} finally {
					// Also on a failed write or read, so the connection and its streams are released.
					if (conn != null)
						conn.disconnect();
				}

            }
        }
        return null;
    }

    public final void logSentryError(String URL, Exception e) {
        HashMap<String, String> errorContent = new HashMap<>();
        errorContent.put("url", URL);
        errorContent.put("system_kind", "Android");
        errorContent.put("app_kind", String.valueOf(appIdToSend()));
        errorContent.put("request", noName);
        errorContent.put("request_type", type.name().toLowerCase());
        errorContent.put("send_date", time);
        if (!email.isEmpty()) {
            errorContent.put("email", email);
        }
        SentryUtils.logSentryHttpError(weakContext.get(), e, "Błąd wysyłania danych",
                "Błąd wysyłania informacji o brakującym elemencie", errorContent);
    }

	@Override
	public void onPostExecute(final Object resp) {
		// Runs on the UI thread. Only a success token shows the confirmation dialog; every other
		// token shows the same toast. Nothing is shown once the screen is gone.
		final Context context = weakContext.get();
		// A cleared reference or a finishing activity ends here before any UI work.
		if(context == null || ((Activity) context).isFinishing())
			return;
		if(reslutToken == ApiTokenValues.SUCCESS_TOKEN){
			final FragmentActivity activity = (FragmentActivity) context;
			if(activity.getSupportFragmentManager().isStateSaved()) {
				// The back stack cannot change after onStop, so the answer is shown when the
				// activity resumes.
				activity.getLifecycle().addObserver(new LifecycleEventObserver() {
					@Override
					public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
						if(event == Lifecycle.Event.ON_RESUME) {
							// The observer removes itself before re-running, so the delayed answer
							// is shown once, on the first resume.
							source.getLifecycle().removeObserver(this);
							onPostExecute(resp);
						}
					}
				});
				return;
			}
			FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(context, context.getString(R.string.sendem),
					context.getString(R.string.dataWasSended), null, Gravity.CENTER);
            UpdateUtils.Application app = UpdateUtils.Application.fromContext(context);
            // These three applications close the activity. The others navigate back to the first
            // level instead.
            if(app==UpdateUtils.Application.INTERACT || app==UpdateUtils.Application.INTERACT_APTEKARZ  || app==UpdateUtils.Application.ICD10)
            {
                ((Activity) context).finish();
            }
            else{
                NavigateActivity navAct = ((NavigateActivity)context);
                navAct.navigateListener.backToLevel(NavigationLevel.FIRST);
                navAct.navigateListener.hideInvisibleSections(NavigationLevel.getPreviousLevel(NavigationLevel.FIRST));
            }
		}
		else
		{
			if(resp!=null)
				Log.d("SEND_NO_ITEM",(String)resp);
			Toast.makeText(context, context.getString(R.string.unexpectedError), Toast.LENGTH_LONG).show();
		}
	}
	
}
