/*
 * String checks the SDK uses: a null string counts as empty.
 */
package jp.quatenex.line.android.sdk.commons;

public final class StringUtils {

    public static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(final String value) {
        return !isEmpty(value);
    }

    private StringUtils() {
    }

}
