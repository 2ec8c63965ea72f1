/*
 * Answers a web page's request for an SMS code. The constructor registers an HSPSmsReceiver for
 * incoming SMS on the activity and hands it this handler. sendResultToWeb then returns the code to
 * the page as a call of the page's named function through the web client callback.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.app.Activity;
import android.content.IntentFilter;
import android.provider.Telephony;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient.HSPWebClientCB;
import com.ixrorio.hsp.util.HSPSmsReceiver;

import org.json.JSONObject;

/** {@code hsp://getPaycoSmsAuthInfo?callback=<function>}: waits for the PAYCO SMS and hands its code to the page. */
public class GetPaycoSmsAuthInfoHandler {
    public static final String COMMAND = "getPaycoSmsAuthInfo";

    private final String callback;
    private final HSPWebClientCB cb;

    public GetPaycoSmsAuthInfoHandler(Activity activity, String callback, HSPWebClientCB cb) {
        this.callback = callback;
        this.cb = cb;
        activity.registerReceiver(new HSPSmsReceiver(activity, this), new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void sendResultToWeb(String code) {
        // JSONObject.quote makes the code a quoted, escaped string literal, so callback "onSms"
        // with code 1234 sends onSms("1234") with a success result in the WEBCLIENT domain.
        cb.onResult(callback + "(" + JSONObject.quote(code) + ")", HSPResult.getSuccessResult("WEBCLIENT"));
    }
}
