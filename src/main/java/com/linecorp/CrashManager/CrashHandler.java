/*
 * Loads the native library when the class loads and forwards a login id and activity lifecycle
 * events to its native methods. setContext keeps only the first non-null context and calls
 * initEvent with it. setMid or setMemberNo records an id. Whichever of context and id arrives
 * second triggers recvLEvent. After that, pause, destroy and focus-loss events are forwarded,
 * while resume and stop are forwarded whether or not login is complete.
 */
package com.linecorp.CrashManager;

import android.content.Context;
import android.util.Log;

public class CrashHandler {
	static {
		System.loadLibrary("linearmor");
		Log.i("AirWrapper", "1.5.2");
	}
	
	public static native void recvLEvent(Object context, String id);
	public static native int recvWEvent();
	public static native void recvPEvent();
	public static native void recvDEvent();
	public static native int recvREvent();
	public static native void recvSEvent();
	public static native void initEvent(Object context);

	private static long memberNo;
	private static String mid = null;
	private static Context ctx = null;
	/**
	 * True only once both an id and a context are held; it gates every recvLEvent, recvWEvent,
	 * recvPEvent and recvDEvent call.
	 */
	public static boolean checkLogin() {
		if(mid != null && ctx != null) {
			return true;
		}
		
		return false;
	}
	
	private static void sendLogin(Context context, String id) {
		recvLEvent(context, id);
	}
	
	public static void setContext(Context context) {
		// A null context is ignored, and later calls are ignored because ctx is already set, so
		// initEvent runs at most once.
		if(context != null && ctx == null) {
			ctx = context;
			
			initEvent(ctx);
			
			if(checkLogin()) {
				sendLogin(ctx, mid);
			}
		}
	}
	
	
	public static void setMemberNo(long newMemberNo) {
		// memberNo starts at 0, so -1, 0 on the first call, and a repeated number are all ignored;
		// 42 becomes mid "42".
		if (newMemberNo != -1 && newMemberNo != memberNo) {
			memberNo = newMemberNo;
			setMid(Long.toString(memberNo));
		}
	}
		
	public static void setMid(String newMid) {
		// A null or empty id leaves the previous id in place.
		if(newMid == null || newMid.equals("")) return;
		// Passing the current id again does not resend the login.
		if (mid == null || !mid.equals(newMid)) {
			mid = newMid;
			if (checkLogin()) {
				sendLogin(ctx, mid);
			}
		}
	}
	
	public static void sendEventOnResume() {
		recvREvent();
	}
	
	public static void sendEventOnStop() {
		recvSEvent();
	}
	
	public static void sendEventOnFocusChanged(boolean hasFocus) {
		if(checkLogin()) {
			// Only focus loss is forwarded; the int from recvWEvent is discarded.
			if (!hasFocus) {
				recvWEvent();
			}
		}
	}
	
	public static void sendEventOnPause() {
		if(checkLogin()) {
			recvPEvent();
		}
	}
	
	public static void sendEventOnDestroy() {
		if(checkLogin()) {
			recvDEvent();
		}
	}
}
