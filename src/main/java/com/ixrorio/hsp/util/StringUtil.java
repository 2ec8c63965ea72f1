/*
 * Small text helpers: an emptiness test that treats null as empty, UTF-8 byte length, and reading
 * a whole stream as UTF-8 text.
 */
package com.ixrorio.hsp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {}

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The text's length in UTF-8 bytes. */
    public static int getTextByteLength(String text) {
        // Counts bytes rather than chars, so "é" counts as 2 and null as 0.
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Reads a UTF-8 stream to its end. */
    public static String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // The > 0 test stops at -1 (end of stream) and also on a zero-length read. Decoding once
        // at the end keeps a character split across chunks whole. The stream stays open for the
        // caller to close.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
