/* Stand-in for the game engine's demo-unlocker natives (SMSGLOT3 tracking, DemoUnlock callback); see engine.h. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_solsatra_android2d_demounlocker_SMSGLOT3_nativeTrackEvent(JNIEnv *env, jclass c, jint eventId, jstring params) {
	char buf[3000];
	engine_record("SMSGLOT3.nativeTrackEvent(%d,%s)", (int) eventId, engine_str(env, params, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_com_solsatra_android2d_demounlocker_DemoUnlock_nativePixtelCallBack(JNIEnv *env, jclass c) {
	engine_record("DemoUnlock.nativePixtelCallBack()");
}
