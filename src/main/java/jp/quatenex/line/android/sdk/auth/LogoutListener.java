/*
 * Receives the result of a logout: cancelled, failed with an AuthException, or succeeded with no
 * payload.
 */
package jp.quatenex.line.android.sdk.auth;

public interface LogoutListener {
    /**
     * ログアウト処理をキャンセルしたときに呼ばれます。
     */
    public void onCancel();

    /**
     * ログアウトの処理に失敗したときに呼ばれます。
     * 
     * @param authException
     *            認証処理が失敗した理由を表す例外
     */
    public void onFail(AuthException authException);

    /**
     * ログアウトの処理が成功したときに呼ばれます。
     */
    public void onSuccess();
}
