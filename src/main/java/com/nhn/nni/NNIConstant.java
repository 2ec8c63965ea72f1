package com.nhn.nni;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Constants of the NNI client: its version and package type, the client type that tells a release
 * build ("real") from others, and the count of wake lock references held for requests that await
 * a reply.
 */
public class NNIConstant {
    public static final String PACKAGE_TYPE = "GLOBAL";
    public static final int VERSION_CODE = 1;
    public static final String CLIENT_TYPE = "real";

    public static AtomicInteger wakeLockRefCount = new AtomicInteger();

    public static String getClientType(Context context) {
        return CLIENT_TYPE;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
