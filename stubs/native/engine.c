/* Stand-in for the game engine (libGame.so): the call record and the natives of JNIBridge.
 * No game work is done; see engine.h. */
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "engine.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *record;
static size_t used, cap;

void engine_record(const char *fmt, ...) {
	char line[4096];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(line, sizeof line - 1, fmt, ap);
	va_end(ap);
	if (n < 0) return;
	if (n > (int) sizeof line - 2) n = sizeof line - 2;
	line[n++] = '\n';
	pthread_mutex_lock(&lock);
	if (used + n + 1 > cap) {
		cap = (used + n + 1) * 2;
		record = realloc(record, cap);
	}
	memcpy(record + used, line, n);
	used += n;
	record[used] = 0;
	pthread_mutex_unlock(&lock);
}

const char *engine_str(JNIEnv *env, jstring s, char *buf, int size) {
	if (s == NULL) return "null";
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

JNIEXPORT jstring JNICALL Java_engine_EngineRecord_take(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	jstring out = (*env)->NewStringUTF(env, record ? record : "");
	used = 0;
	if (record) record[0] = 0;
	pthread_mutex_unlock(&lock);
	return out;
}

#define BRIDGE(name) JNIEXPORT void JNICALL Java_com_solsatra_android_GloftLBPH_PackageUtils_JNIBridge_##name

BRIDGE(NativeInit)(JNIEnv *env, jclass c) { engine_record("NativeInit()"); }

BRIDGE(NativeSurfaceChanged)(JNIEnv *env, jclass c, jobject surface, jint w, jint h) {
	engine_record("NativeSurfaceChanged(%s,%d,%d)", surface ? "surface" : "null", w, h);
}

BRIDGE(NotifyTrimMemory)(JNIEnv *env, jclass c, jint level) { engine_record("NotifyTrimMemory(%d)", level); }

BRIDGE(NativeKeyAction)(JNIEnv *env, jclass c, jint key, jboolean down) {
	engine_record("NativeKeyAction(%d,%s)", key, down ? "true" : "false");
}

BRIDGE(NativeVolumeAction)(JNIEnv *env, jclass c, jboolean up) {
	engine_record("NativeVolumeAction(%s)", up ? "true" : "false");
}

BRIDGE(NativeOnTouch)(JNIEnv *env, jclass c, jint phase, jfloat x, jfloat y, jint id) {
	engine_record("NativeOnTouch(%d,%.1f,%.1f,%d)", phase, x, y, id);
}

BRIDGE(NativeAudioFocusChanged)(JNIEnv *env, jclass c, jboolean gained) {
	engine_record("NativeAudioFocusChanged(%s)", gained ? "true" : "false");
}

BRIDGE(NativeOnThermalStatusChanged)(JNIEnv *env, jclass c, jint status) {
	engine_record("NativeOnThermalStatusChanged(%d)", status);
}

BRIDGE(SetWifiScannerResult)(JNIEnv *env, jclass c, jint status, jstring json) {
	char buf[3000];
	engine_record("SetWifiScannerResult(%d,%s)", status, engine_str(env, json, buf, sizeof buf));
}
