/* Stand-in for the game engine (libGame.so): the push tracking natives of SimplifiedAndroidUtils. See engine.h. */
#include "engine.h"

#define PN(name) JNICALL Java_com_solsatra_android_GloftLBPH_PushNotification_SimplifiedAndroidUtils_##name

JNIEXPORT void PN(nativeSendPNDataToTracking)(JNIEnv *env, jclass c, jint type, jstring message) {
	char buf[1024];
	engine_record("nativeSendPNDataToTracking(%d,%s)", type, engine_str(env, message, buf, sizeof buf));
}

JNIEXPORT void PN(nativeResetPNDataTracking)(JNIEnv *env, jclass c) { engine_record("nativeResetPNDataTracking()"); }
