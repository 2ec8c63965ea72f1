/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which is not served on Maven Central:
 * the token scope and upstream send, which it records (there is no GCM server to take it).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    /** Each upstream message sent: destination, message id and data. */
    public static final List<Object[]> sent = new ArrayList<Object[]>();

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        synchronized (sent) {
            sent.add(new Object[] { to, msgId, data });
        }
    }
}
