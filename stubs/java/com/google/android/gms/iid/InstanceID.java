/*
 * Stand-in for Google Play services' InstanceID (GCM registration tokens), which is not served on
 * Maven Central. It hands out one random token per app and sender, the same one until it is
 * deleted, and keeps which app holds each token, so a GCM server stand-in can deliver to it.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {
    /** "package/sender" → token, and token → package. */
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Map<String, String> packages = new HashMap<String, String>();

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String sender, String scope, Bundle options) throws IOException {
        if (sender == null || sender.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (tokens) {
            String token = tokens.get(packageName + "/" + sender);
            if (token == null) {
                token = sender + ":" + UUID.randomUUID();
                tokens.put(packageName + "/" + sender, token);
                packages.put(token, packageName);
            }
            return token;
        }
    }

    public void deleteToken(String sender, String scope) throws IOException {
        synchronized (tokens) {
            packages.remove(tokens.remove(packageName + "/" + sender));
        }
    }

    /** The app a token was handed to, or null once it is deleted. */
    public static String getPackageOfToken(String token) {
        synchronized (tokens) {
            return packages.get(token);
        }
    }
}
