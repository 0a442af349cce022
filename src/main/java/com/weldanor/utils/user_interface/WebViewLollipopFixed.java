/*
 * A WebView that, only on API levels 21 and 22, is built with a context from
 * createConfigurationContext using an empty Configuration. Other levels use the given context.
 */
package com.weldanor.utils.user_interface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

public class WebViewLollipopFixed extends WebView {
    public WebViewLollipopFixed(Context context) {
        super(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ?
                context.createConfigurationContext(new Configuration()) : context);
    }
}
