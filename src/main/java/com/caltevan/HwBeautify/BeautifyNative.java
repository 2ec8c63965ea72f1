/*
 * Static JNI bridge to a native handwriting engine loaded from the CBJni library. Each public cb*
 * method forwards its arguments unchanged to a matching native method, and object results are cast
 * to ReturnInfo. The only Java-side state is engineInitialized, which cbInitEngine sets on a zero
 * return and cbCloseEngine clears. No wrapper checks that flag before calling native code, so
 * callers must consult cbIsEngineinitialized themselves.
 */
package com.caltevan.HwBeautify;

import android.content.res.AssetManager;
import android.util.Log;

public class BeautifyNative {
	static {
		// A load failure is caught and only logged, so class initialization still succeeds; any
		// native method called afterwards then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("CBJni");
		} catch (UnsatisfiedLinkError ule) {
			Log.e("CB::BeautifyNative",
					"WARNING: Could not load libjni_secime natives");
		}
	}

	/**
	 * Set only by cbInitEngine and cleared only by cbCloseEngine; it reflects what this class was
	 * told, not the native engine's actual state.
	 */
	static private boolean engineInitialized = false;

	static native int nativeCBInitEngine();

	static native void nativeCBCloseEngine();

	static native int nativeCBSetGHBSize(int size);

	static native int nativeCBSetPDBSize(int size);

	static native int nativeCBLoadGHB(int cs, byte[] pData);

	static native int nativeCBLoadPDB(int cs, byte[] pData);

	static native int nativeCBSetSlantValue(int value);

	static native int nativeCBGetSlantDir();

	static native int nativeCBLoadGHBEx(Object o);

	static native int nativeCBLoadPDBEx(Object o);

	static native int nativeCBSetCbRect(int dpi, int penWidth, int widgetWidth);

	static native int nativeCBSetLayout(int type, int size, int gap, int offset,
			int diff, int indent, int deci_len, int align, int avisable,
			int hvisable, int caoshu, int p_caoshu, int pleft_caoshu,
			int pright_caoshu, int pbegin_caoshu, int pend_caoshu);

	static native Object nativeCBRealtimeDraw(int[] points, int nPointNum,
			int[] infor, int size);

	static native Object nativeCBBeautifyText(int[] points, int nPointNum,
			int width, int paraNum, int flag, int iStyleId, int iSlantVal);

	public static int cbInitEngine() {
		// Only a return of 0 counts as success; any other code is returned as is and leaves the
		// flag at its previous value, which may still be true from an earlier init.
		int ret = nativeCBInitEngine();
		if (ret == 0)
			engineInitialized = true;
		return ret;
	}

	public static void cbCloseEngine() {
		nativeCBCloseEngine();
		// Cleared unconditionally after the native close, since that call returns no status to
		// check.
		engineInitialized = false;
	}

	/**
	 * set the slant value
	 */
	public static int cbSetSlantValue(int value) {
		return nativeCBSetSlantValue(value);
	}

	public static int cbGetSlantDirection() {
		return nativeCBGetSlantDir();
	}

	public static boolean cbIsEngineinitialized() {
		return engineInitialized;
	}

	static native int nativeCBSetStyle(int id);

	public static int cbSetStyle(int id) {
		return nativeCBSetStyle(id);
	}

	public static int cbSetGHBSize(int size) {
		return nativeCBSetGHBSize(size);
	}

	public static int cbSetPDBSize(int size) {
		return nativeCBSetPDBSize(size);
	}

	public static int cbLoadGHB(int cs, byte[] pData) {
		return nativeCBLoadGHB(cs, pData);
	}

	public static int cbLoadGHBEx(AssetManager manager) {
		// The AssetManager is passed as a plain Object, so the native side reads the data itself
		// instead of receiving a byte array as cbLoadGHB does.
		return nativeCBLoadGHBEx(manager);
	}

	public static int cbLoadPDB(int cs, byte[] pData) {
		return nativeCBLoadPDB(cs, pData);
	}

	public static int cbLoadPDBEx(AssetManager manager) {
		return nativeCBLoadPDBEx(manager);
	}

	public static int cbSetLayout(int type, int size, int gap, int offset,
			int diff, int indent, int deci_len, int align, int avisable,
			int hvisable, int caoshu, int p_caoshu, int pleft_caoshu,
			int pright_caoshu, int pbegin_caoshu, int pend_caoshu) {
		return nativeCBSetLayout(type, size, gap, offset, diff, indent,
				deci_len, align, avisable, hvisable, caoshu, p_caoshu,
				pleft_caoshu, pright_caoshu, pbegin_caoshu, pend_caoshu);
	}

	public static ReturnInfo cbBeautifyText(int[] points, int nPointNum,
			int width, int paraNum, int flag, int styleid, int slant) {
		// A null native result passes through the cast as null, while an object of any other class
		// throws ClassCastException here.
		return (ReturnInfo) nativeCBBeautifyText(points, nPointNum, width,
				paraNum, flag, styleid, slant);
	}

	public static int cbSetRect(int dpi, int penWidth, int widgetWidth) {
		return nativeCBSetCbRect(dpi, penWidth, widgetWidth);
	}

	public static ReturnInfo cbRealtimeDraw(int[] points, int nPointNum,
			int[] infor, int size) {
		return (ReturnInfo) nativeCBRealtimeDraw(points, nPointNum, infor, size);
	}

	/**
	 * Only this wrapper is synchronized on the class, so concurrent calls to it are serialized
	 * with each other but not with the other wrappers.
	 */
	public static synchronized ReturnInfo cbBeautifyStrokes(int[] points,
			int nPointNum, int[] infor, int size) {
		return (ReturnInfo) nativeCBBeautifyStrokes(points, nPointNum, infor,
				size);
	}

	public static int cbSetStyleParam(int paramIndex, int value) {
		return nativeCBSetStyleParam(paramIndex, value);
	}

	public static int cbGetStyleParam(int paramIndex, int value) {
		return nativeCBGetStyleParam(paramIndex, value);
	}

	public static int cbGetStyleParams(int iStyleId, int[] pCustomStyle) {
		int ret;
		// pCustomStyle must hold at least six elements, because the logging below reads indices 0
		// to 5 after the native call; a shorter array throws ArrayIndexOutOfBoundsException even
		// when the native call succeeded.
		ret = nativeCBGetStyleParams(iStyleId, pCustomStyle);

		Log.d("CB::BeautifyNative", "cbGetStyleParams, styleId = " + iStyleId);
		Log.d("CB::BeautifyNative", "cbGetStyleParams, " + "Caoshu = "
				+ pCustomStyle[0] + ",bimai = " + pCustomStyle[1]
				+ ",qingbi = " + pCustomStyle[2] + ",lianmian = "
				+ pCustomStyle[3] + ",kuandu = " + pCustomStyle[4]
				+ ",yiyang = " + pCustomStyle[5]);
		return ret;
	}

	static native int nativeCBSetStyleParam(int paramIndex, int value);

	static native int nativeCBGetStyleParams(int iStyleId,
			int[] pCustomStyle);

	static native int nativeCBGetStyleParam(int paramIndex, int value);

	static native Object nativeCBBeautifyStrokes(int[] points, int nPointNum,
			int[] infor, int size);

}
