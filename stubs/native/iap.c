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

/* Links natives: what the engine knows of the federation and the CRM. Settings (Java system property,
 * else environment variable): iap.feed.file / IAP_FEED_FILE names the file holding the shop feed JSON
 * the engine hands over; iap.crm.url / IAP_CRM_URL the CRM address; iap.user.credential /
 * IAP_USER_CREDENTIAL the player's federation credential; iap.federation.offline /
 * IAP_FEDERATION_OFFLINE ("true") the federation state. Unset: null feed, empty strings, false. */
#include <stdlib.h>

#define LINKS(type, name) JNIEXPORT type JNICALL Java_com_solsatra_android2d_iap_Links_##name

static jstring iap_setting(JNIEnv *env, const char *prop, const char *var) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, prop));
	if (v == NULL && getenv(var) != NULL) v = (*env)->NewStringUTF(env, getenv(var));
	return v;
}

static jstring iap_text(JNIEnv *env, const char *prop, const char *var) {
	jstring v = iap_setting(env, prop, var);
	return v ? v : (*env)->NewStringUTF(env, "");
}

LINKS(jstring, NIAP_1GetCRMFeed)(JNIEnv *env, jclass c) {
	char path[1000];
	jstring setting = iap_setting(env, "iap.feed.file", "IAP_FEED_FILE");
	engine_record("NIAP_GetCRMFeed()");
	if (setting == NULL) return NULL;
	FILE *f = fopen(engine_str(env, setting, path, sizeof path), "rb");
	if (f == NULL) return NULL;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *buf = malloc(n + 1);
	buf[fread(buf, 1, n, f)] = 0;
	fclose(f);
	jstring out = (*env)->NewStringUTF(env, buf);
	free(buf);
	return out;
}

LINKS(jstring, NIAP_1GetCRMUrl)(JNIEnv *env, jclass c) {
	engine_record("NIAP_GetCRMUrl()");
	return iap_text(env, "iap.crm.url", "IAP_CRM_URL");
}

LINKS(jboolean, NIAP_1IsFederationOffline)(JNIEnv *env, jclass c) {
	char buf[16];
	engine_record("NIAP_IsFederationOffline()");
	return strcmp(engine_str(env, iap_setting(env, "iap.federation.offline", "IAP_FEDERATION_OFFLINE"), buf, sizeof buf), "true") == 0;
}

LINKS(jstring, NIAP_1GetUserCredential)(JNIEnv *env, jclass c) {
	engine_record("NIAP_GetUserCredential()");
	return iap_text(env, "iap.user.credential", "IAP_USER_CREDENTIAL");
}

LINKS(jboolean, NIAP_1FederationIsInitialized)(JNIEnv *env, jclass c) {
	engine_record("NIAP_FederationIsInitialized()");
	return JNI_FALSE;
}

#define LINKS_EMPTY(name, label) \
	LINKS(jstring, name)(JNIEnv *env, jclass c) { engine_record(label "()"); return (*env)->NewStringUTF(env, ""); }

LINKS_EMPTY(NIAP_1GetDeviceId, "NIAP_GetDeviceId")
LINKS_EMPTY(NIAP_1GetClientId, "NIAP_GetClientId")
LINKS_EMPTY(NIAP_1GetAnonymousCredential, "NIAP_GetAnonymousCredential")
LINKS_EMPTY(NIAP_1GetAccessToken, "NIAP_GetAccessToken")
LINKS_EMPTY(NIAP_1GetDatacenter, "NIAP_GetDatacenter")
LINKS_EMPTY(NIAP_1GetLastResponseTimestamp, "NIAP_GetLastResponseTimestamp")
