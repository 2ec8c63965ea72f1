/*
 * The beautify pen's line fill styles (0 plain, 1 gradient, 2 emboss, 3 blur) and slants (0 to 2),
 * indexed by the pen settings' style and slant indices.
 */
package com.caltevan.HwBeautify;

public class BeautifyDef {
    public static final int[] LINEFILLSTYLES = { 0, 1, 2, 3 };
    public static final int[] SLANTS = { 0, 1, 2 };
}
