/* Stand-in for the game engine's in-app purchase callbacks (IAP_CallBack natives); see engine.h. */
#include <stdio.h>
#include <string.h>
#include "engine.h"

#define IAPCB(name) JNIEXPORT void JNICALL Java_com_solsatra_android2d_iap_IAP_1CallBack_##name

IAPCB(NIAP_1GetSubscriptionStatusCB)(JNIEnv *env, jclass c, jstring result) {
	char buf[2000];
	engine_record("NIAP_GetSubscriptionStatusCB(%s)", engine_str(env, result, buf, sizeof buf));
}

static void record_items(JNIEnv *env, const char *name, jobjectArray items) {
	char all[3000] = "", buf[1000];
	int n = items ? (*env)->GetArrayLength(env, items) : 0;
	for (int i = 0; i < n; i++) {
		jstring s = (*env)->GetObjectArrayElement(env, items, i);
		snprintf(all + strlen(all), sizeof all - strlen(all), "%s%s", i ? "," : "", engine_str(env, s, buf, sizeof buf));
	}
	engine_record("%s([%s])", name, all);
}

IAPCB(NIAP_1GetListItemsRestoreCB)(JNIEnv *env, jclass c, jobjectArray items) { record_items(env, "NIAP_GetListItemsRestoreCB", items); }

IAPCB(NIAP_1GetListInfoRestoreCB)(JNIEnv *env, jclass c, jobjectArray items) { record_items(env, "NIAP_GetListInfoRestoreCB", items); }

IAPCB(NIAP_1OnPurchaseRequestCancelCallback)(JNIEnv *env, jclass c) { engine_record("NIAP_OnPurchaseRequestCancelCallback()"); }

IAPCB(NIAP_1OnReLoadFeedCallback)(JNIEnv *env, jclass c) { engine_record("NIAP_OnReLoadFeedCallback()"); }

IAPCB(NIAP_1OnPurchaseRequestSentCallback)(JNIEnv *env, jclass c) { engine_record("NIAP_OnPurchaseRequestSentCallback()"); }

IAPCB(NIAP_1GetLimitsValidationCB)(JNIEnv *env, jclass c, jboolean ok) {
	engine_record("NIAP_GetLimitsValidationCB(%s)", ok ? "true" : "false");
}

IAPCB(NIAP_1OnLimitRequestCallback)(JNIEnv *env, jclass c, jstring productId) {
	char buf[1000];
	engine_record("NIAP_OnLimitRequestCallback(%s)", engine_str(env, productId, buf, sizeof buf));
}
