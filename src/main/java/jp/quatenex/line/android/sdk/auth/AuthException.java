/*
 * Checked exception for the SDK's parameter, network and authentication failures. It carries a
 * Type so callers can branch without parsing messages. It also has an optional default error
 * message, set separately from the detail message.
 */
package jp.quatenex.line.android.sdk.auth;

/**
 * LineSdkの引数チェックや認証に失敗した場合に発行される例外クラスです。
 */
public class AuthException extends Exception {
    // どのエラーなのかを判別するための独自に定義するタイトルです。
    public enum Type {
        ILLEGAL_PARAMETER, // Channel認証を行うパラメータが不足しています。
        NETWORK_ERROR, // オフライン時やCHANNEL_HOSTに接続できない時などに発行されます。
        LINE_AUTH_FAIL, // LINEでの認証に失敗しました。
        INTERNAL_ERROR, // 予期しない内部エラーです。
        UNKNOWN_ERROR // 未定義のエラーです。
    }

    private static final long serialVersionUID = -7731932459403517743L;

    /**
     * Null until setDefaultErrorMessage is called; it is independent of getMessage().
     */
    protected String defaultErrMsg;

    /**
     * Set by every constructor and never changed afterwards, though it is null if a caller passes
     * null.
     */
    protected final Type type;

    public AuthException(final Type type) {
        this.type = type;
    }

    public AuthException(final Type type, final String detailMessage) {
        super(detailMessage);
        this.type = type;
    }

    public AuthException(final Type type, final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
        this.type = type;
    }

    public AuthException(final Type type, final Throwable throwable) {
        super(throwable);
        this.type = type;
    }

    public String getDefaultErrorMessage() {
        return defaultErrMsg;
    }

    /**
     * どういった種類の例外かを取得する
     * 
     * @return エラー種別
     */
    public Type getType() {
        return type;
    }

    public void setDefaultErrorMessage(final String defaultErrorMessage) {
        defaultErrMsg = defaultErrorMessage;
    }

}
