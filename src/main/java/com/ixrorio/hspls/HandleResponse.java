/*
 * Immutable pair of a sign-in server's result code and text, set once in the constructor and only
 * read afterwards.
 */
package com.ixrorio.hspls;

/** A sign-in server's answer code and text. */
public class HandleResponse {
    private final int resultCode;
    private final String resultString;

    public HandleResponse(int resultCode, String resultString) {
        this.resultCode = resultCode;
        this.resultString = resultString;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultString() {
        return resultString;
    }
}
