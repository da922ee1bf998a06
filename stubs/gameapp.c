/*
 * Stand-in for libgameapp, the game's C++ engine, which is not part of this
 * repository. One function for each native method of cn.galtatro.cos.GameRenderer:
 * each prints its name and arguments to stderr and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNIEXPORT void JNICALL Java_cn_galtatro_cos_GameRenderer_##name

#define NOARGS(name) \
	FN(name)(JNIEnv *env, jobject self) { fprintf(stderr, "gameapp: " #name "()\n"); }

#define STRARG(name) \
	FN(name)(JNIEnv *env, jobject self, jstring s) { \
		const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL; \
		fprintf(stderr, "gameapp: " #name "(%s)\n", c ? c : "null"); \
		if (c) (*env)->ReleaseStringUTFChars(env, s, c); \
	}

NOARGS(ShowHttpLoading)
NOARGS(CloseHttpLoading)
NOARGS(OnReturnToMain)
NOARGS(OnMotionOver)
NOARGS(renderFrame)
NOARGS(initGame)
NOARGS(releaseGame)
NOARGS(onResume)
NOARGS(onPause)
NOARGS(onStop)
NOARGS(setChatCancel)
NOARGS(setUserHead)
STRARG(setUcSid)
STRARG(setEditResult)
STRARG(setChannelUserName)
STRARG(setDlToken)
STRARG(sendChatMsg)
STRARG(setApkFile)
STRARG(setFilesDir)
STRARG(setCacheDir)
STRARG(setSDCardDir)

FN(onKeyDown)(JNIEnv *env, jobject self, jint keyCode) {
	fprintf(stderr, "gameapp: onKeyDown(%d)\n", keyCode);
}

FN(setLanguage)(JNIEnv *env, jobject self, jint isChinese) {
	fprintf(stderr, "gameapp: setLanguage(%d)\n", isChinese);
}

FN(resizeWindow)(JNIEnv *env, jobject self, jint width, jint height) {
	fprintf(stderr, "gameapp: resizeWindow(%d, %d)\n", width, height);
}

FN(onTouchDown)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y, jint taps) {
	fprintf(stderr, "gameapp: onTouchDown(%d, %.1f, %.1f, %d)\n", id, x, y, taps);
}

FN(onTouchUp)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y, jint taps) {
	fprintf(stderr, "gameapp: onTouchUp(%d, %.1f, %.1f, %d)\n", id, x, y, taps);
}

FN(onTouchMove)(JNIEnv *env, jobject self, jint count, jfloatArray xs,
		jfloatArray ys, jintArray ids) {
	fprintf(stderr, "gameapp: onTouchMove(%d", count);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	jint *p = (*env)->GetIntArrayElements(env, ids, NULL);
	for (int i = 0; i < count; i++)
		fprintf(stderr, ", [%d: %.1f, %.1f]", p[i], x[i], y[i]);
	fprintf(stderr, ")\n");
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, ids, p, JNI_ABORT);
}

FN(onNativeImageLoaded)(JNIEnv *env, jobject self, jint w, jint h, jintArray data) {
	fprintf(stderr, "gameapp: onNativeImageLoaded(%d, %d, %d pixels)\n", w, h,
			(*env)->GetArrayLength(env, data));
}
