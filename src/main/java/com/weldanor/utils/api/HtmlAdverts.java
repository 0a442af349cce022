/*
 * Fetches a response body with an HTTP GET on a background thread. On a 200 status it passes the
 * body through AppUtils.calculateHtmlAdvertsLink and loads the result into a WebView as text/html.
 * The context and WebView are held weakly, so a collected WebView just skips the page load.
 * doInBackground records the outcome in responseType, and onPostExecute and both Sentry helpers
 * read that field afterwards, so it must be set before either helper runs.
 */
package com.weldanor.utils.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

@SuppressLint("StaticFieldLeak")
public class HtmlAdverts extends AsyncTask<String, Void, String> {

	/* ################### stałe ################### */
	public final boolean fullAdvert;
	public final WeakReference<Context> weakContext;
	public final WeakReference<WebView> webView;
	/* ################### zmienne ################### */
	public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

	public HtmlAdverts(Context context, WebView webView, boolean fullAdvert) {
		this.weakContext = new WeakReference<>(context);
		this.webView = new WeakReference<>(webView);
		this.fullAdvert = fullAdvert;
	}

	@Override
	public String doInBackground(String... parameterToSend) {
		// A null or empty argument array returns null before any network check; only the first
		// argument is used as the URL.
		if (ArrayUtils.isEmpty(parameterToSend)) {
			return null;
		}
		if (!Utils.isNetworkAvailable(weakContext.get())) {
			responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
			return null;
		}
		String url = parameterToSend[0];
		Log.d("HTML_ADVERT_URL", url);
		HttpURLConnection conn;
		String json = null;
		try {
			//execute the request
			URL urlKey = new URL(url);
			conn = (HttpURLConnection) urlKey.openConnection();
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestMethod("GET");
			conn.connect();
			StringBuilder sb = new StringBuilder();
			int httpResult = conn.getResponseCode();
			// Only 200 counts as success. Any other status falls to the error branch: for example
			// 204 ends as UNKNOWN_ERROR_TOKEN and is logged.
			if (httpResult == HttpURLConnection.HTTP_OK) {
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = br.readLine()) != null) {
						// readLine strips line terminators, so each line is re-joined with "\n"; a
						// body "a\r\nb" becomes "a\nb\n".
						sb.append(line).append("\n");
					}
				}
				json = sb.toString();
				responseType = ApiTokenValues.SUCCESS_TOKEN;
				Log.d("HTML_ADVERT_JSON_RESP", json);
			}
			else {
				if (httpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
					responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
					logSentryError(url);
				} else {
					// For example 502 and 504 give SERVER_ERROR_TOKEN, and so does 403 through the
					// next test; 404 is in neither list and gives UNKNOWN_ERROR_TOKEN.
					if (httpResult == HttpURLConnection.HTTP_BAD_GATEWAY
							|| httpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
					) {
						responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
					} else if (httpResult == HttpURLConnection.HTTP_BAD_REQUEST
							|| httpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT
							|| httpResult == HttpURLConnection.HTTP_FORBIDDEN
							|| httpResult == HttpURLConnection.HTTP_INTERNAL_ERROR
							|| httpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
						responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
					} else {
						responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
					}
					// Logged after responseType is assigned, so the report carries the final
					// value.
					logSentryError(url);
				}
				conn.disconnect();
				Log.d("HTML_ADVERT_RESP", conn.getResponseMessage());
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
			catchSentryError(url, e);
		} catch (IOException e) {
			e.printStackTrace();
			responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
			catchSentryError(url, e);
		} catch (Exception e) {
			e.printStackTrace();
			responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
			catchSentryError(url, e);
		}
		// Null on every path except a 200 response whose body was read.
		return json;
	}

	/**
	 * Reports a caught exception tagged with the URL and the current responseType, so callers set
	 * responseType first.
	 */
	public final void catchSentryError(String errorUrl, Exception e) {
		HashMap<String, String> tags = new HashMap<>();
		tags.put("url", errorUrl);
		tags.put("responseType", responseType.name());
		SentryUtils.logSentryHttpError(weakContext.get(), e, "Reklamy",
				"Błąd pobierania reklam html", tags
		);
	}

	/**
	 * Reports a failed status with no exception, using the responseType name as the message.
	 */
	public final void logSentryError(String errorUrl) {
		HashMap<String, String> tags = new HashMap<>();
		tags.put("url", errorUrl);
		tags.put("responseType", responseType.name());
		SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Reklamy",
				"Błąd pobierania reklam html", tags
		);
	}

	@Override
	public void onPostExecute(String json) {
		// Only the SUCCESS_TOKEN path has a non-null json here.
		if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
			String link = AppUtils.calculateHtmlAdvertsLink(weakContext.get(), json, fullAdvert);
			// get() returns null once the WebView has been collected, and then nothing is shown.
			if (webView != null && webView.get() != null) {
				webView.get().loadDataWithBaseURL(null, link, "text/html", "utf-8", null);
			}
		}
	}

}
