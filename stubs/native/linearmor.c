/*
 * Stand-in for the native crash and event library "linearmor" that CrashHandler loads (it cannot be
 * had). Each JNI entry point records the call on standard error; the two that return a value
 * answer 0.
 */
#include <jni.h>
#include <stdio.h>

static void record(const char *event) {
	fprintf(stderr, "linearmor %s\n", event);
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_linecorp_CrashManager_CrashHandler_recvLEvent(JNIEnv *env, jclass cls, jobject context, jstring id) {
	const char *text = id ? (*env)->GetStringUTFChars(env, id, NULL) : NULL;
	fprintf(stderr, "linearmor recvLEvent %s\n", text ? text : "(null)");
	fflush(stderr);
	if (text) (*env)->ReleaseStringUTFChars(env, id, text);
}

JNIEXPORT jint JNICALL Java_com_linecorp_CrashManager_CrashHandler_recvWEvent(JNIEnv *env, jclass cls) {
	record("recvWEvent");
	return 0;
}

JNIEXPORT void JNICALL Java_com_linecorp_CrashManager_CrashHandler_recvPEvent(JNIEnv *env, jclass cls) {
	record("recvPEvent");
}

JNIEXPORT void JNICALL Java_com_linecorp_CrashManager_CrashHandler_recvDEvent(JNIEnv *env, jclass cls) {
	record("recvDEvent");
}

JNIEXPORT jint JNICALL Java_com_linecorp_CrashManager_CrashHandler_recvREvent(JNIEnv *env, jclass cls) {
	record("recvREvent");
	return 0;
}

JNIEXPORT void JNICALL Java_com_linecorp_CrashManager_CrashHandler_recvSEvent(JNIEnv *env, jclass cls) {
	record("recvSEvent");
}

JNIEXPORT void JNICALL Java_com_linecorp_CrashManager_CrashHandler_initEvent(JNIEnv *env, jclass cls, jobject context) {
	record("initEvent");
}
