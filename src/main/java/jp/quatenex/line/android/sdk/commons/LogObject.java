/*
 * A logger bound to one tag, over android.util.Log. The SDK keeps one in LineSdkConst.LOG.
 */
package jp.quatenex.line.android.sdk.commons;

import android.util.Log;

public final class LogObject {

    private final String tag;

    public LogObject(final String tag) {
        this.tag = tag;
    }

    public void verbose(final String message) {
        Log.v(tag, message);
    }

    public void debug(final String message, final Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public void error(final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
    }

}
