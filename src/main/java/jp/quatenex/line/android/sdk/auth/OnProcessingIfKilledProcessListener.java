/*
 * Holds one callback, onProcessing, with no arguments and no result attached.
 */
package jp.quatenex.line.android.sdk.auth;

/**
 * ログイン処理中にプロセスが破棄され、再生成された場合の通知用リスナーです。
 */
public interface OnProcessingIfKilledProcessListener {

    public void onProcessing();

}
