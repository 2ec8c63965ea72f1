/*
 * Holds the outcome of one login in a single static slot keyed by a long. Code that starts after
 * the original listener is gone can look the outcome up or attach a new listener.
 * newLineAuthFuture replaces whatever future was current, while getCurrentFuture and
 * clearCurrentFuture act only when the key matches. Each of setLineAuth, setAuthException and
 * setCanceled ends processing, records the outcome, calls the attached listener outside the lock,
 * and then detaches it.
 */
package jp.quatenex.line.android.sdk.auth;

import android.util.Log;

import jp.quatenex.line.android.sdk.LineSdkConst;

public class LineAuthFuture {

    private static LineAuthFuture currentFuture;

    /**
     * A key mismatch, such as a newer future created in between, leaves the slot untouched. The
     * check is repeated inside the lock because another thread may replace the future between the
     * two checks.
     */
    public static final void clearCurrentFuture(final long key) {
        if (currentFuture == null || currentFuture.key != key) {
            return;
        }
        synchronized (LineAuthFuture.class) {
            if (currentFuture == null || currentFuture.key != key) {
                return;
            }
            currentFuture = null;
        }
    }

    public static final LineAuthFuture getCurrentFuture(final long key) {
        if (currentFuture == null || currentFuture.key != key) {
            return null;
        }
        synchronized (LineAuthFuture.class) {
            if (currentFuture == null || currentFuture.key != key) {
                return null;
            }
            return currentFuture;
        }
    }

    /**
     * Always replaces the current future, so any earlier one can no longer be reached by key.
     */
    public static final LineAuthFuture newLineAuthFuture(final long key) {
        synchronized (LineAuthFuture.class) {
            currentFuture = new LineAuthFuture(key);
        }
        return currentFuture;
    }

    private AuthException authException;

    private boolean isCanceled;

    private boolean isFailed;

    /**
     * Starts true and turns false on the first outcome; nothing sets it back.
     */
    private boolean isProcessing = true;

    private boolean isSuccess;

    private LineAuth lineAuth;

    private final long key;

    private LoginListener loginListener;

    private LineAuthFuture(final long key) {
        this.key = key;
    }

    public final void clearLoginListener() {
        loginListener = null;
    }

    public final AuthException getAuthException() {
        return authException;
    }

    public final LineAuth getLineAuth() {
        return lineAuth;
    }

    public final boolean isCanceled() {
        return isCanceled;
    }

    public final boolean isFailed() {
        return isFailed;
    }

    public final boolean isProcessing() {
        return isProcessing;
    }

    public final boolean isSuccess() {
        return isSuccess;
    }

    public final void setAuthException(final AuthException exception) {
        // The listener is read under the lock but called after it, so no lock is held while it
        // runs. Exceptions it throws are logged and swallowed.
        final LoginListener listener;
        synchronized (this) {
            authException = exception;
            isProcessing = false;
            isFailed = true;
            listener = loginListener;
        }
        if (listener != null) {
            try {
                listener.onFail(exception);
            } catch (final Exception e) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.d(LineSdkConst.LOG_TAG, "failed LoginListener#onFail()", e);
                }
            }
        }
        // The listener is detached after notifying, so it is called at most once through this
        // future.
        clearLoginListener();
    }

    public final void setCanceled() {
        final LoginListener listener;
        synchronized (this) {
            isProcessing = false;
            isCanceled = true;
            listener = loginListener;
        }
        if (listener != null) {
            try {
                listener.onCancel();
            } catch (final Exception e) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.d(LineSdkConst.LOG_TAG, "failed LoginListener#onCancel()", e);
                }
            }
        }
        clearLoginListener();
    }

    public final void setLineAuth(final LineAuth auth) {
        final LoginListener listener;
        synchronized (this) {
            lineAuth = auth;
            isProcessing = false;
            isSuccess = true;
            listener = loginListener;
        }
        if (listener != null) {
            try {
                listener.onSuccess(auth);
            } catch (final Exception e) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.d(LineSdkConst.LOG_TAG, "failed LoginListener#onSuccess()", e);
                }
            }
        }
        clearLoginListener();
    }

    /**
     * Returns false once an outcome has been recorded, so a late caller must read the getters
     * instead. A true result means the listener was attached while still processing. A second call
     * replaces the first listener.
     */
    public final boolean setLoginListenerIfProcessing(final LoginListener listener) {
        if (!isProcessing) {
            return false;
        }
        synchronized (this) {
            if (!isProcessing) {
                return false;
            }
            loginListener = listener;
        }
        return true;
    }

}
