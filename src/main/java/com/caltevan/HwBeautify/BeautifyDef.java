/*
 * Values of the beautify pen's effect settings, indexed by the setting panel's choices: the line
 * fill styles (0 plain, 1 gradient, 2 emboss, 3 blur, as BeautifySprite draws them) and the slants
 * (0 to 2, as the engine takes them).
 */
package com.caltevan.HwBeautify;

public class BeautifyDef {
	public static final int[] LINEFILLSTYLES = { 0, 1, 2, 3 };
	public static final int[] SLANTS = { 0, 1, 2 };
}
