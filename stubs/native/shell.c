/* Stand-in for the game engine (libGame.so): natives of the start and core classes (shell area).
 * Each records its call and returns a neutral value; see engine.h. */
#include "engine.h"

#define PKG(cls, name) JNICALL Java_com_solsatra_android_GloftLBPH_##cls##_##name

JNIEXPORT void PKG(PackageUtils_AndroidUtils, NativeOnResume)(JNIEnv *env, jclass c) { engine_record("NativeOnResume()"); }

JNIEXPORT void PKG(PackageUtils_AndroidUtils, NativeOnPause)(JNIEnv *env, jclass c) { engine_record("NativeOnPause()"); }

JNIEXPORT void PKG(PackageUtils_UtilsNetworkStateReceiver, NativeNetworkStateChanged)(JNIEnv *env, jclass c, jint connected) {
	engine_record("NativeNetworkStateChanged(%d)", connected);
}

JNIEXPORT void PKG(PackageUtils_UtilsBatteryStateReceiver, NativeBatteryStateChanged)(JNIEnv *env, jclass c, jint percent, jboolean charging) {
	engine_record("NativeBatteryStateChanged(%d,%s)", percent, charging ? "true" : "false");
}

JNIEXPORT void PKG(GLUtils_controller_StandardHIDController, NativeControllerKey)(JNIEnv *env, jclass c, jint device, jint key, jboolean down) {
	engine_record("NativeControllerKey(%d,%d,%s)", device, key, down ? "true" : "false");
}

JNIEXPORT void PKG(GLUtils_controller_StandardHIDController, NativeControllerAxis)(JNIEnv *env, jclass c, jint device, jint axis, jfloat value) {
	engine_record("NativeControllerAxis(%d,%d,%.2f)", device, axis, value);
}

JNIEXPORT void PKG(GLUtils_controller_HidControllerPlugin, NativeControllerConnected)(JNIEnv *env, jclass c, jint device, jboolean connected) {
	engine_record("NativeControllerConnected(%d,%s)", device, connected ? "true" : "false");
}

JNIEXPORT void PKG(GLUtils_Tracking, init)(JNIEnv *env, jclass c) { engine_record("Tracking.init()"); }

JNIEXPORT void PKG(GLUtils_Tracking, setFlag)(JNIEnv *env, jclass c, jint flag) { engine_record("Tracking.setFlag(%d)", flag); }

JNIEXPORT void PKG(GLUtils_Tracking, onLaunchGame)(JNIEnv *env, jclass c, jint type) { engine_record("Tracking.onLaunchGame(%d)", type); }

JNIEXPORT void PKG(GLUtils_VirtualKeyboard, NativeKeyboardText)(JNIEnv *env, jclass c, jstring text, jboolean done) {
	char buf[1024];
	engine_record("NativeKeyboardText(%s,%s)", engine_str(env, text, buf, sizeof buf), done ? "true" : "false");
}

/* The engine would look for the text in the file; the stand-in finds nothing, the same on every host. */
JNIEXPORT jboolean PKG(PackageUtils_EmulatorDetector, NativeReadFileContent)(JNIEnv *env, jclass c, jstring path, jstring text) {
	char p[512], t[256];
	engine_record("NativeReadFileContent(%s,%s)", engine_str(env, path, p, sizeof p), engine_str(env, text, t, sizeof t));
	return JNI_FALSE;
}
