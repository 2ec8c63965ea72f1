/*
 * Wraps Android SharedPreferences files whose names start with the fixed base "com.ixrorio.hsp".
 * The name may be followed by a dot and a suffix: the game number from HSPCore, a service id, any
 * string, or the app's package name. Overloads without a Context use ResourceUtil.getContext().
 * Each write goes through an editor and commits on the calling thread. Reads return "" for a
 * missing string and false for a missing boolean. Each clear method removes every key of one file
 * only, leaving the other files untouched.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;

public final class PreferenceUtil {
    /*
     *SharedPreferenceのユーティリティ
     */
    
    private static final String TAG = "PreferenceUtil";
    private final static String HSP_SHARED_PREFERENCES_NAME = "com.ixrorio.hsp";
    /**
     * Shared static copy of the game number. The per-game getters refresh it on each call, so it
     * holds the latest value HSPCore reported.
     */
    private static String GAME_NO;

    /**
     * Private, so the class is used only through its static methods.
     */
    private PreferenceUtil() {
        GAME_NO = String.valueOf(HSPCore.getInstance().getGameNo());
    }

    /**
     * SharedPreferencesを取得する
     *
     * @return SharedPreferencesオブジェクト
     */
    public static SharedPreferences getPreferences() {
        // The base file with no suffix, kept apart from every suffixed file, and private to this
        // app.
        return ResourceUtil.getContext().getSharedPreferences(HSP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /*
     * 게임 번호별로 나누어서 preference 취득
     */
    public static SharedPreferences getPreferencesWithGameNo() {
        // HSPCore.getInstance() is not null-checked here, so HSPCore must be set up first. For
        // example, game number 123 selects the file "com.ixrorio.hsp.123".
        GAME_NO = String.valueOf(HSPCore.getInstance().getGameNo());
        return ResourceUtil.getContext().getSharedPreferences(HSP_SHARED_PREFERENCES_NAME+"."+GAME_NO, Context.MODE_PRIVATE);
    }

    /*
     * 게임 번호별로 나누어서 preference 취득
     */
    public static SharedPreferences getPreferencesWithGameNo(Context context)
    {
        // Same naming as the overload above, but it uses the caller's context instead of
        // ResourceUtil's.
        GAME_NO = String.valueOf(HSPCore.getInstance().getGameNo());
        return context.getSharedPreferences(HSP_SHARED_PREFERENCES_NAME+"."+GAME_NO, Context.MODE_PRIVATE);
    }

    /*
     * 서비스 ID별로 나누어서 preference 취득
     */
    public static SharedPreferences getPreferencesWithServiceId(Context context,String serviceId)
    {
        // Plain string concatenation, so a null serviceId selects the file "com.ixrorio.hsp.null".
        return context.getSharedPreferences(HSP_SHARED_PREFERENCES_NAME+"."+serviceId, Context.MODE_PRIVATE);
    }

    /*
     * 지정한 문자열별로 나누어서 preference 취득
     */
    public static SharedPreferences getPreferencesWithString(Context context, String suffix)
    {
        return context.getSharedPreferences(HSP_SHARED_PREFERENCES_NAME+"."+suffix, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencesWithPackageNm(Context context)
    {
        Log.i( TAG, "getPreferencesWithPackageNm : " + context.getPackageName() );
        // For example, the package "com.example.game" selects "com.ixrorio.hsp.com.example.game".
        return context.getSharedPreferences(HSP_SHARED_PREFERENCES_NAME+"."+context.getPackageName(), Context.MODE_PRIVATE);
    }
    
    /**
     * 指定のキーの語句で値を保存する
     *
     * @param prefs SharedPreferencesオブジェクト
     * @param key　キーの語句
     * @param value 値
     */
    public static void savePreference(SharedPreferences prefs, String key, String value) {
        Log.i(TAG, "savePreference key : " + key + " value : " + value);
        SharedPreferences.Editor editor = prefs.edit();
        // The write happens only if an editor was returned. commit writes to disk before
        // returning.
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    /**
     * 指定のキーの語句の値を返す
     *
     * @param prefs SharedPreferencesオブジェクト
     * @param key　キーの語句
     * @return 値
     */
    public static String getPreference(SharedPreferences prefs, String key) {
        Log.i(TAG, "getPreference key : " + key);
        // A key that was never saved reads as the empty string, so an empty stored value cannot be
        // told apart from a missing one.
        return prefs.getString(key, "");
    }
    
    /**
     * 指定のSharedPreferencesの値を初期化する
     *
     * @param prefs SharedPreferencesオブジェクト
     */
    public static void clearPrefereces(SharedPreferences prefs) {
        Log.i(TAG, "clearPrefereces");
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            // Removes every key in the given file only.
            editor.clear();
            editor.commit();
        }
    }
    
    /**
     * 指定のキーの語句で値を保存する
     *
     * @param key　キーの語句
     * @param value 値
     */
    public static void savePreference(String key, String value) {
        Log.i(TAG, "savePreference key : " + key + " value : " + value);
        // Writes to the base file, so the value is not visible through the per-game, per-service
        // or per-package getters.
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    /**
     * 指定のキーの語句の値を返す
     *
     * @param key　キーの語句
     * @return 値
     */
    public static String getValPreference(String key) {
        Log.i(TAG, "getPreference key : " + key);
        SharedPreferences prefs = getPreferences();
        
        // Reads the base file, pairing with the two-argument savePreference.
        return prefs.getString(key, "");
    }

    /**
     * 指定のキーの語句で値を保存する
     *
     * @param key キーの語句
     * @param value 値
     */
    public static void savePreferenceWithPackg(String key, String value) {
        Log.i(TAG, "savePreference key : " + key + " value : " + value);
        // Writes to the package-named file read by getValPreferenceWithPackg.
        SharedPreferences prefs = getPreferencesWithPackageNm( ResourceUtil.getContext() );
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 指定のキーの語句で値を保存する
     *
     * @param key キーの語句
     * @param value 値
     */
    public static void savePreferenceWithString(Context context, String suffix, String key, String value) {
        Log.i(TAG, "savePreference key : " + key + " value : " + value);
        // Reads must pass the same suffix to getValPreferenceWithString to reach this file.
        SharedPreferences prefs = getPreferencesWithString( context, suffix );
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    /**
     * 指定のキーの語句の値を返す
     *
     * @param key　キーの語句
     * @return 値
     */
    public static String getValPreferenceWithString(Context context, String suffix, String key) {
        Log.i(TAG, "getPreference key : " + key);
        SharedPreferences prefs = getPreferencesWithString(context, suffix);

        return prefs.getString(key, "");
    }

    /**
     * 指定のキーの語句で値を保存する
     *
     * @param key キーの語句
     * @param value 値
     */
    public static void savePreferenceWithPackg(String key, boolean value) {
        Log.i(TAG, "savePreference key : " + key + " value : " + value);
        SharedPreferences prefs = getPreferencesWithPackageNm( ResourceUtil.getContext() );
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            // Stored as a boolean, so read it back with getBooleanValPreferenceWithPackg.
            // SharedPreferences.getString throws ClassCastException on a key that holds a boolean.
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 指定のキーの語句の値を返す
     *
     * @param key　キーの語句
     * @return 値
     */
    public static String getValPreferenceWithPackg(String key) {
        Log.i(TAG, "getPreference key : " + key);
        SharedPreferences prefs = getPreferencesWithPackageNm( ResourceUtil.getContext() );

        // Returns "" when the key is missing from the package-named file.
        return prefs.getString(key, "");
    }

    /**
     * 指定のキーの語句の値を返す
     *
     * @param key　キーの語句
     * @return 값
     */
    public static boolean getBooleanValPreferenceWithPackg(String key) {
        Log.i(TAG, "getPreference key : " + key);
        SharedPreferences prefs = getPreferencesWithPackageNm( ResourceUtil.getContext() );

        // A key that was never saved reads as false.
        return prefs.getBoolean(key, false);
    }
    
    /**
     * 指定のpakg로 생성된 SharedPreferencesの値を初期化する
     */
    public static void clearPreferecesWithPackg() {
        Log.i(TAG, "clearPrefereces");
        // Clears only the package-named file. The base and per-game files keep their keys.
        SharedPreferences prefs = getPreferencesWithPackageNm( ResourceUtil.getContext() );
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }    
    
    /**
     * 기본 SharedPreferencesの値を初期化する
     */
    public static void clearPrefereces() {
        Log.i(TAG, "clearPrefereces");
        // Clears only the base file. The suffixed files keep their keys.
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }   
}
