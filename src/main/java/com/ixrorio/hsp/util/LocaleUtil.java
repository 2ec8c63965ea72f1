/*
 * Reads the country code of the default locale, for example "US" for en_US.
 */
package com.ixrorio.hsp.util;

import java.util.Locale;

/** The device's locale. */
public final class LocaleUtil {
    private LocaleUtil() {}

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
