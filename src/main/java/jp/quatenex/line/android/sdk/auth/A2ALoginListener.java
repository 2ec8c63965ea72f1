/*
 * Callbacks reported during an app-to-app login. onPreStartLine receives the intent about to start
 * LINE, and onReceiveResultFromLine gets the parsed LineAuthInfo.
 */
package jp.quatenex.line.android.sdk.auth;

import android.content.Intent;

import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;

public interface A2ALoginListener {

    /**
     * a2aログインの為、LINEを起動した後に呼ばれます。
     */
    public void onPostStartLine();

    /**
     * a2aログインの為、LINEを起動する直前に呼ばれます。
     */
    public void onPreStartLine(Intent intent);

    public void onReceiveResultFromLine(LineAuthInfo lineAuthInfo);

}
