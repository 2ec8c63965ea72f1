/*
 * Stand-in for the native handwriting-beautify engine "CBJni" that BeautifyNative loads (it cannot
 * be had). It keeps the style, style parameters and slant it is given and answers them back, takes
 * the data loads, sizes and layout without using them, and returns the strokes it gets as they are:
 * the outline it writes is the input points, stroke by stroke, each ended by the pair 65535,0, with
 * no beautification.
 */
#include <jni.h>

#define PARAM_COUNT 8
#define STROKE_END 65535

static int style;
static int styleParams[PARAM_COUNT];
static int slant;

/* A ReturnInfo built through its no-argument constructor, with the given result and contour count. */
static jobject returnInfo(JNIEnv *env, jint result, jint contours) {
	jclass cls = (*env)->FindClass(env, "com/caltevan/HwBeautify/ReturnInfo");
	jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "resultValue", "I"), result);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "contourNum", "I"), contours);
	return info;
}

/* Copies nPointNum x,y pairs of points into infor, as far as both arrays reach, and counts the strokes. */
static jobject copyStrokes(JNIEnv *env, jintArray points, jint nPointNum, jintArray infor, jint size) {
	jsize count = 2 * nPointNum;
	if (count > (*env)->GetArrayLength(env, points)) count = (*env)->GetArrayLength(env, points);
	if (count > size) count = size;
	if (count > (*env)->GetArrayLength(env, infor)) count = (*env)->GetArrayLength(env, infor);
	count -= count % 2;
	jint *in = (*env)->GetIntArrayElements(env, points, NULL);
	jint *out = (*env)->GetIntArrayElements(env, infor, NULL);
	jint strokes = 0;
	for (jsize i = 0; i < count; i += 2) {
		out[i] = in[i];
		out[i + 1] = in[i + 1];
		if (in[i] == STROKE_END && in[i + 1] == 0) strokes++;
	}
	(*env)->ReleaseIntArrayElements(env, points, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, infor, out, 0);
	return returnInfo(env, 0, strokes);
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBInitEngine(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBCloseEngine(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetGHBSize(JNIEnv *env, jclass cls, jint size) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetPDBSize(JNIEnv *env, jclass cls, jint size) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBLoadGHB(JNIEnv *env, jclass cls, jint cs, jbyteArray data) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBLoadPDB(JNIEnv *env, jclass cls, jint cs, jbyteArray data) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBLoadGHBEx(JNIEnv *env, jclass cls, jobject assets) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBLoadPDBEx(JNIEnv *env, jclass cls, jobject assets) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetSlantValue(JNIEnv *env, jclass cls, jint value) {
	slant = value;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBGetSlantDir(JNIEnv *env, jclass cls) {
	return slant;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetCbRect(JNIEnv *env, jclass cls, jint dpi, jint penWidth, jint widgetWidth) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetLayout(JNIEnv *env, jclass cls,
		jint type, jint size, jint gap, jint offset, jint diff, jint indent, jint deciLen, jint align,
		jint avisable, jint hvisable, jint caoshu, jint pCaoshu, jint pleftCaoshu, jint prightCaoshu,
		jint pbeginCaoshu, jint pendCaoshu) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetStyle(JNIEnv *env, jclass cls, jint id) {
	style = id;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBSetStyleParam(JNIEnv *env, jclass cls, jint index, jint value) {
	if (index < 0 || index >= PARAM_COUNT) return -1;
	styleParams[index] = value;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBGetStyleParam(JNIEnv *env, jclass cls, jint index, jint value) {
	return index < 0 || index >= PARAM_COUNT ? -1 : styleParams[index];
}

/* Answers the kept parameters, whichever style is asked for. */
JNIEXPORT jint JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBGetStyleParams(JNIEnv *env, jclass cls, jint styleId, jintArray out) {
	jsize count = (*env)->GetArrayLength(env, out);
	(*env)->SetIntArrayRegion(env, out, 0, count < PARAM_COUNT ? count : PARAM_COUNT, styleParams);
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBRealtimeDraw(JNIEnv *env, jclass cls, jintArray points, jint nPointNum, jintArray infor, jint size) {
	return copyStrokes(env, points, nPointNum, infor, size);
}

JNIEXPORT jobject JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBBeautifyStrokes(JNIEnv *env, jclass cls, jintArray points, jint nPointNum, jintArray infor, jint size) {
	return copyStrokes(env, points, nPointNum, infor, size);
}

/* Recognises no text: the result carries no characters and no contours. */
JNIEXPORT jobject JNICALL Java_com_caltevan_HwBeautify_BeautifyNative_nativeCBBeautifyText(JNIEnv *env, jclass cls, jintArray points, jint nPointNum,
		jint width, jint paraNum, jint flag, jint styleId, jint slantValue) {
	return returnInfo(env, 0, 0);
}
