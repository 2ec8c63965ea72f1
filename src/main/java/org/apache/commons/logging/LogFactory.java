/*
 * Supplies one shared adapter that sends every message to Android Logcat under a single tag,
 * whatever class asks for a log. Throwables are handed to printStackTrace instead of Logcat's
 * throwable overloads, so the stack trace does not appear under the tag.
 */
package org.apache.commons.logging;

public class LogFactory {

	/**
	 * Trace maps to verbose priority, and both warn and fatal map to warning priority. A null
	 * message object throws NullPointerException from toString, and so does a null throwable in
	 * the two-argument forms.
	 */
	public static class DummyLog implements Log {
		static final String logTag = "MRSConnector";

		public void debug(Object obj) {
			android.util.Log.d(logTag, obj.toString() );
		}

		public void debug(Object obj, Throwable e) {
			android.util.Log.d(logTag, obj.toString() );
			e.printStackTrace();
		}

		public void error(Object obj) {
			android.util.Log.e(logTag, obj.toString() );
		}

		public void error(Object obj, Throwable e) {
			android.util.Log.e(logTag, obj.toString() );
			e.printStackTrace();
		}

		public void fatal(Object obj) {
			android.util.Log.w(logTag, obj.toString() );
		}

		public void fatal(Object obj, Throwable e) {
			android.util.Log.w(logTag, obj.toString() );
			e.printStackTrace();
		}

		public void info(Object obj) {
			android.util.Log.i(logTag, obj.toString() );
		}

		public void info(Object obj, Throwable e) {
			android.util.Log.i(logTag, obj.toString() );
			e.printStackTrace();
		}

		/**
		 * Every level check returns true, so callers that guard costly message building always
		 * build the message.
		 */
		public boolean isDebugEnabled() {
			return true;
		}

		public boolean isErrorEnabled() {
			return true;
		}

		public boolean isFatalEnabled() {
			return true;
		}

		public boolean isInfoEnabled() {
			return true;
		}

		public boolean isTraceEnabled() {
			return true;
		}

		public boolean isWarnEnabled() {
			return true;
		}

		public void trace(Object obj) {
			android.util.Log.v(logTag, obj.toString() );
		}

		public void trace(Object obj, Throwable e) {
			android.util.Log.v(logTag, obj.toString() );
			e.printStackTrace();
		}

		public void warn(Object obj) {
			android.util.Log.w(logTag, obj.toString() );
		}

		public void warn(Object obj, Throwable e) {
			android.util.Log.w(logTag, obj.toString() );
			e.printStackTrace();
		}
	}

	/**
	 * A single stateless instance handed to every caller.
	 */
	static Log dummyLog = new DummyLog();

	// Every class shares the same Logcat-backed log.
	public static Log getLog(Class clazz) {
		return dummyLog;
	}

	public static Log getLog(String name) {
		return dummyLog;
	}
}
