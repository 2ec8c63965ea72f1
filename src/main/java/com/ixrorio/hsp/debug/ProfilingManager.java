/*
 * Times named steps: a start records the clock under the name, and the matching end removes it and
 * logs the milliseconds since.
 */
package com.ixrorio.hsp.debug;

import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Logs how long a named step took. */
public final class ProfilingManager {
    private static final String TAG = "ProfilingManager";
    private static final Map<String, Long> sStarts = new HashMap<String, Long>();

    private ProfilingManager() {}

    public static synchronized void startTimeMeasure(String name) {
        sStarts.put(name, System.currentTimeMillis());
    }

    public static synchronized void endTimeMeasure(String name) {
        // An end with no start logs nothing, and a repeated start overwrites the earlier one.
        Long start = sStarts.remove(name);
        if (start != null) {
            Log.d(TAG, name + " : " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
