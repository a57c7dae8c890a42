/* Stand-in for the game engine (libGame.so): the natives of the in-game promotion (IGP).
 * Records each call; see engine.h. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_solsatra_android2d_igp_IGP_nativeTrackEvent(JNIEnv *env, jclass c, jint adCode, jint responseNb,
		jstring trackLabel, jstring accessory, jint shift, jint rawId, jint cacheSize, jint fileSize) {
	char label[256], acc[256];
	engine_record("IGP.nativeTrackEvent(%d,%d,%s,%s,%d,%d,%d,%d)", adCode, responseNb, engine_str(env, trackLabel, label, sizeof label),
		engine_str(env, accessory, acc, sizeof acc), shift, rawId, cacheSize, fileSize);
}
