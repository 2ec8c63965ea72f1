package com.ixrorio.hsp;

import android.net.Uri;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.webclient.hsp.GetPaycoSmsAuthInfoHandler;

/**
 * Requests that HSP web pages make by opening an {@code hsp://<command>?callback=<function>} URI. The page's answer is
 * the JavaScript call {@code <function>(<value>)}, handed to the caller to run in that page.
 */
public final class HSPWebClient {
    public interface HSPWebClientCB {
        void onResult(String javaScript, HSPResult result);
    }

    private static final String TAG = "HSPWebClient";
    private static final String SCHEME = "hsp";

    private HSPWebClient() {}

    public static boolean isSupportedURI(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        return uri != null && SCHEME.equals(uri.getScheme()) && GetPaycoSmsAuthInfoHandler.COMMAND.equals(uri.getHost());
    }

    public static void process(String url, HSPWebClientCB cb) {
        Log.d(TAG, "process " + url);
        if (!isSupportedURI(url)) {
            cb.onResult(null, HSPResult.getResult("WEBCLIENT", 4097, "Unsupported URI : " + url));
            return;
        }
        new GetPaycoSmsAuthInfoHandler(ResourceUtil.getActivity(), Uri.parse(url).getQueryParameter("callback"), cb);
    }
}
