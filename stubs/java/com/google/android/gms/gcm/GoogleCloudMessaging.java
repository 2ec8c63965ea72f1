/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which is not served on Maven Central:
 * the token scope and upstream send, which goes nowhere (there is no GCM server to take it).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
    }
}
