package jp.quatenex.line.android.sdk.auth;

/**
 * Android用の LINE OAuth APIの認証処理結果を受け取るlistenerです。
 */
public interface LoginListener {
    /**
     * LINE OAuth APIの認証処理をキャンセルしたときに呼ばれます。
     */
    public void onCancel();

    /**
     * LINE OAuth APIの認証処理に失敗したときに呼ばれます。
     * 
     * @param authException
     *            認証処理が失敗した理由を表す例外
     */
    public void onFail(AuthException authException);

    /**
     * LINE OAuth APIの認証処理が成功したときに呼ばれます。 ここでLINE OAuth APIのaccess tokenが渡されます。
     * 
     * @param lineAuth
     *            LINE OAuth APIのaccess tokenなどを含むインスタンス
     */
    public void onSuccess(LineAuth lineAuth);
}
