/*
 * Hands authentication off to an external app through an intent and keeps the state needed to
 * resume afterwards in one private SharedPreferences file. Before the launch, startLine stores the
 * channel ID, OTP ID, OTP, the calling activity's class name and the current SDK settings. When
 * the result intent comes back, getAndSaveLineAuthInfo parses its data URI and stores the status,
 * request token and OTP ID in the same file. The getSaved* readers and restoreSdkConfig let code
 * that runs after the return rebuild that state, and clearSavedInfo wipes the whole file. All
 * members are static and the class cannot be instantiated.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;

/**
 * LINEアプリとの連携処理を提供します.
 * 
 * 
 */
public final class LineConnector {
    /** 一時保存する認証情報の識別ID. */
    private static final String SHARED_PREF_NAME = "tempAuthInfo";
    /** 一時認証情報のキー名（チャネルID）. */
    private static final String KEY_AUTH_CHANNEL_ID = "channelId";
    /** 一時認証情報のキー名（OTP ID）. */
    private static final String KEY_AUTH_OTP_ID = "otpId";
    /** 一時認証情報のキー名（OTP）. */
    private static final String KEY_AUTH_OTP = "otp";
    /** 一時認証情報のキー名（アクティビティクラス名）. */
    private static final String KEY_AUTH_ACTIVITY_CLASS_NAME = "activityClassName";

    /** LINE認証状態のキー名. */
    private static final String KEY_LINE_AUTH_STATUS = "lineAuthStatus";
    /** LINEリクエストトークンキー名. */
    private static final String KEY_LINE_AUTH_REQUEST_TOKEN = "lineAuthReqToken";
    /** LINE認証のOTP IDのキー名. */
    private static final String KEY_LINE_AUTH_OTP_ID = "lineAuthOtpId";
    /** LINE設定情報（ノーマルのGateway Host）のキー名. */
    private static final String KEY_CONFIG_GATEWAY_HOST = "channelGatewayHost";
    /** LINE設定情報（Channel Hostのキー名）. */
    private static final String KEY_CONFIG_HOST = "channelHost";
    /** LINE設定情報（デバッグフラグ）のキー名. */
    private static final String KEY_CONFIG_DEBUG = "debug";
    /** LINE設定情報（プログレスバー表示するか否か）のキー名. */
    private static final String KEY_CONFIG_USE_PROGRESS = "useProgress";

    /**
     * Utility class のため、コンストラクタはprivateにする.
     */
    private LineConnector() {

    }

    /**
     * LINEアプリ起動前に保存した認証情報をクリアします.
     * 
     * @param context アプリケーションコンテキスト
     */
    public static final void clearSavedInfo(Context context) {
        if (Log.isLoggable("LineSDK", Log.DEBUG)) {
            Log.d("LineSDK", "LineConnector#clearSavedInfo");
        }
        SharedPreferences prefs = getSavedInfoPreStartLine(context);
        SharedPreferences.Editor editor = prefs.edit();
        // clear() removes both the pre-launch values and the returned result values, because all
        // of them live in the one file.
        editor.clear();
        // commit() writes synchronously, so a read that follows sees the emptied file.
        editor.commit();
    }

    /**
     * LINEアプリから返却された情報を取得し、Preferencesに保存します.
     * 
     * @param context アプリケーションコンテキスト
     * @param intent LINEアプリから返却されたインテント
     * @return LINE認証情報
     */
    public static final LineAuthInfo getAndSaveLineAuthInfo(Context context, Intent intent) {
        // LineAuthInfo parses the intent's data URI. The result is persisted before it is
        // returned, so getSavedLineAuthInfo can produce it again later.
        LineAuthInfo lai = new LineAuthInfo(intent.getData());

        saveLineAuthInfo(context, lai);

        return lai;
    }

    /**
     * アプリケーションのPreferencesから、アクティビティクラス名を取り出します.
     * 
     * @param pref SharedPreferences
     * @return LINEログインを実行したアクティビティのクラス名
     */
    public static final String getSavedActivityClassName(SharedPreferences pref) {
        // Expects the preferences from getSavedInfoPreStartLine. Like the other single-value
        // readers, it returns null if startLine has not stored the key or clearSavedInfo has
        // removed it.
        return pref.getString(KEY_AUTH_ACTIVITY_CLASS_NAME, null);
    }

    /**
     * アプリケーションのPreferencesから、チャネルIDを取り出します.
     * 
     * @param pref SharedPreferences
     * @return チャネルID
     */
    public static final String getSavedChannelId(SharedPreferences pref) {
        return pref.getString(KEY_AUTH_CHANNEL_ID, null);
    }

    /**
     * アプリケーションのPreferencesに保存されたLINE認証情報を取得します.
     * 
     * @param context アプリケーションコンテキスト
     * @return LINE認証情報を格納したSharedPreferences
     */
    public static final SharedPreferences getSavedInfoPreStartLine(Context context) {
        // Every reader and writer in this class goes through this one file name, so they share a
        // single store. MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * アプリケーションのPreferencesに保存されたLINE認証情報を取得します.
     * 
     * @param context アプリケーションコンテキスト
     * @return LINE認証情報。取得できなかった場合はnull
     */
    public static final LineAuthInfo getSavedLineAuthInfo(Context context) {
        LineAuthInfo lai = null;

        SharedPreferences pref = getSavedInfoPreStartLine(context);

        String status = pref.getString(KEY_LINE_AUTH_STATUS, null);
        String reqToken = pref.getString(KEY_LINE_AUTH_REQUEST_TOKEN, null);
        String otpId = pref.getString(KEY_LINE_AUTH_OTP_ID, null);

        // All three values must be present. If any one is missing, for example after
        // clearSavedInfo or before a result has been saved, the method returns null rather than a
        // partial object.
        if (status != null && reqToken != null && otpId != null) {
            lai = new LineAuthInfo(status, reqToken, otpId);
        }

        return lai;
    }

    /**
     * アプリケーションのPreferencesから、OTP文字列を取り出します.
     * 
     * @param pref SharedPreferences
     * @return OTP文字列
     */
    public static final String getSavedOtp(SharedPreferences pref) {
        return pref.getString(KEY_AUTH_OTP, null);
    }

    /**
     * アプリケーションのPreferencesから、OTP ID文字列を取り出します.
     * 
     * @param pref SharedPreferences
     * @return OTP ID文字列
     */
    public static final String getSavedOtpId(SharedPreferences pref) {
        return pref.getString(KEY_AUTH_OTP_ID, null);
    }

    /**
     * SDK設定を更新します.
     * 
     * @param pref SharedPreferences
     */
    public static final void restoreSdkConfig(SharedPreferences pref) {
        if (Log.isLoggable("LineSDK", Log.DEBUG)) {
            Log.d("LineSDK", "LineConnector#restoreSdkConfig");
        }

        String gatewayHost = pref.getString(KEY_CONFIG_GATEWAY_HOST, null);
        // Only a saved non-null host overwrites the current config; a missing key leaves the
        // in-memory value as it is.
        if (gatewayHost != null) {
            LineSdkConfig.setChannelGatewayHost(gatewayHost);
        }
        String clientHost = pref.getString(KEY_CONFIG_HOST, null);
        if (clientHost != null) {
            LineSdkConfig.setChannelHost(clientHost);
        }
        boolean debug = pref.getBoolean(KEY_CONFIG_DEBUG, false);
        // These flags can only be switched on here. A saved false, or an absent key (which reads
        // as false), leaves the current value alone, so this never turns debug or progress off.
        if (debug) {
            LineSdkConfig.setDebug(debug);
        }
        boolean useProgress = pref.getBoolean(KEY_CONFIG_USE_PROGRESS, false);
        if (useProgress) {
            LineSdkConfig.setUseProgress(useProgress);
        }
    }

    /**
     * OTPと認証後のコールバックパラメータ等の情報を保存します.
     * 
     * @param context アプリケーションコンテキスト
     * @param channelId チャネルID
     * @param otpId OTP Id
     * @param otp OTP
     * @param activityClassName 認証実行アクティビティのクラス名
     */
    private static final void saveAuthInfo(Context context, String channelId, String otpId,
            String otp, String activityClassName) {
        if (Log.isLoggable("LineSDK", Log.DEBUG)) {
            Log.d("LineSDK", "LineConnector#saveAuthInfo");
        }

        SharedPreferences pref = getSavedInfoPreStartLine(context);

        SharedPreferences.Editor editor = pref.edit();

        // These sit beside the result keys in the same file, so clearSavedInfo also removes them.
        editor.putString(KEY_AUTH_CHANNEL_ID, channelId);
        editor.putString(KEY_AUTH_OTP_ID, otpId);
        editor.putString(KEY_AUTH_OTP, otp);
        editor.putString(KEY_AUTH_ACTIVITY_CLASS_NAME, activityClassName);

        // SDKの設定を保存
        editor.putString(KEY_CONFIG_GATEWAY_HOST, LineSdkConfig.getChannelGatewayHost());
        // A null host passed to putString acts as removing the key, and restoreSdkConfig then
        // skips it.
        editor.putString(KEY_CONFIG_HOST, LineSdkConfig.getChannelHost());
        editor.putBoolean(KEY_CONFIG_DEBUG, LineSdkConfig.isDebug());
        editor.putBoolean(KEY_CONFIG_USE_PROGRESS, LineSdkConfig.isUseProgress());

        // Written synchronously inside startLine before the intent is launched, so the values are
        // already stored when control returns from the external app.
        editor.commit();
    }

    /**
     * LINEアプリから返却された認証情報を保存します.
     * 
     * @param context アプリケーションコンテキスト
     * @param lai LINE認証情報
     */
    private static final void saveLineAuthInfo(Context context, LineAuthInfo lai) {
        if (Log.isLoggable("LineSDK", Log.DEBUG)) {
            Log.d("LineSDK", "LineConnector#saveLineAuthInfo");
        }

        SharedPreferences pref = getSavedInfoPreStartLine(context);

        SharedPreferences.Editor editor = pref.edit();

        // The values are stored exactly as the getters return them. A null value removes its key,
        // which makes getSavedLineAuthInfo return null.
        editor.putString(KEY_LINE_AUTH_STATUS, lai.getStatus());
        editor.putString(KEY_LINE_AUTH_REQUEST_TOKEN, lai.getRequestToken());
        editor.putString(KEY_LINE_AUTH_OTP_ID, lai.getOtpId());

        editor.commit();
    }

    /**
     * LINEアプリを起動して、LINE認証を開始します.
     * 
     * 本メソッドで起動するActivityには
     * <code>FLAG_ACTIVITY_NO_ANIMATION</code>を指定します.
     * 
     * @param activity LINEアプリを起動するActivity
     * @param authScheme 認証用スキーマ
     * @param channelId チャネルID
     * @param otpId OTP ID
     * @param otp OTP
     * @param listener ログインリスナ
     * @throws Exception LINEアプリの起動に失敗した場合
     */
    public static final void startLine(
            Activity activity,
            String authScheme,
            String channelId,
            String otpId,
            String otp,
            final LoginListener listener)
            throws Exception {

        // The extras carry the channel ID, the OTP ID, this app's package and the scheme to answer
        // on. The OTP itself is not put in the intent; it is only stored locally.
        Intent intent = new Intent("jp.quatenex.line.android.intent.action.APPAUTH");
        intent.putExtra("channelId", channelId);
        intent.putExtra("otpId", otpId);
        intent.putExtra("appPackage", activity.getPackageName());
        intent.putExtra("authScheme", authScheme);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // 認証情報を一時保存
        saveAuthInfo(activity.getApplicationContext(),
                channelId, otpId, otp,
                activity.getClass().getName());

        // State is saved before this block, so it is already in place even if startActivity
        // throws. notifyPreStartLine sees the fully built intent before the launch.
        try {
            LoginListenerHelper.notifyPreStartLine(listener, intent);

            activity.startActivity(intent);

        } catch (Exception e) {
            // The exception is rethrown unchanged to the caller after the finally block runs.
            throw e;
        } finally {
            // Runs whether or not startActivity threw, so every pre-launch notification is
            // followed by a post-launch one.
            LoginListenerHelper.notifyPostStartLine(listener);
        }

    }
}
