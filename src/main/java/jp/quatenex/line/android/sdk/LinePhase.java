/*
 * Names the three server environments that LineSdkConfig.setHosts maps to host pairs.
 */
package jp.quatenex.line.android.sdk;

public enum LinePhase {
    BETA,
    RC,
    REAL
}
