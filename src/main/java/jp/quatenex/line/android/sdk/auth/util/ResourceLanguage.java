/*
 * The SDK's few user-facing texts, in Japanese or English by the default locale's language.
 */
package jp.quatenex.line.android.sdk.auth.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ResourceLanguage {

    /**
     * Both tables hold the same two keys.
     */
    private static final Map<String, String> JA = new HashMap<String, String>();

    private static final Map<String, String> EN = new HashMap<String, String>();

    static {
        JA.put("linesdk_loading", "読み込み中...");
        JA.put("linesdk_err_login_fail", "ログインに失敗しました。");
        EN.put("linesdk_loading", "Loading...");
        EN.put("linesdk_err_login_fail", "Login failed.");
    }

    public static String getString(final String key) {
        // The default locale is read on each call, so a locale change takes effect at once; "ja"
        // picks Japanese, any other language English, and an unknown key returns null.
        return ("ja".equals(Locale.getDefault().getLanguage()) ? JA : EN).get(key);
    }

    private ResourceLanguage() {
    }

}
