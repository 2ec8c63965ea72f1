/*
 * Result holder that the native beautify and draw calls return, built only in-package.
 */
package com.caltevan.HwBeautify;

public class ReturnInfo {
	public int resultValue;
   	public short retOffsetX;
   	public short retOffsetY;
   	public short retUnicodeNum;
   	public int contourNum;

   	ReturnInfo() {}
}
