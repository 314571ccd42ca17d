/* Stand-in for the native "avcore" virus-scan library, which can't be had. The virus database is
 * plain text: its first line is the version, each further line "name<TAB>hex byte signature". A
 * scan reports whether a file holds any signature; getLastResult names the match. */
#include <jni.h>
#include "db.h"

typedef struct { TextDb *db; char last[256]; } Engine;

static jstring version_of(JNIEnv *env, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	TextDb *db = db_load(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	jstring v = (*env)->NewStringUTF(env, db && db->count ? db->lines[0] : "");
	db_free(db);
	return v;
}

JNIEXPORT jlong JNICALL Java_com_mitavel_security_jni_AvCore_init(JNIEnv *env, jclass cls,
		jstring vDbPath, jstring nDbPath) {
	const char *p = (*env)->GetStringUTFChars(env, vDbPath, NULL);
	TextDb *db = db_load(p);
	(*env)->ReleaseStringUTFChars(env, vDbPath, p);
	if (!db) return 0;
	Engine *e = calloc(1, sizeof(Engine));
	e->db = db;
	return (jlong) (intptr_t) e;
}

JNIEXPORT jstring JNICALL Java_com_mitavel_security_jni_AvCore_getNDbVersion(JNIEnv *env,
		jclass cls, jstring path) {
	return version_of(env, path);
}

JNIEXPORT jstring JNICALL Java_com_mitavel_security_jni_AvCore_getVDbVersion(JNIEnv *env,
		jclass cls, jstring path) {
	return version_of(env, path);
}

JNIEXPORT jstring JNICALL Java_com_mitavel_security_jni_AvCore_getLastResult(JNIEnv *env,
		jclass cls, jlong handle) {
	return (*env)->NewStringUTF(env, ((Engine *) (intptr_t) handle)->last);
}

JNIEXPORT void JNICALL Java_com_mitavel_security_jni_AvCore_destroy(JNIEnv *env, jclass cls,
		jlong handle) {
	Engine *e = (Engine *) (intptr_t) handle;
	db_free(e->db);
	free(e);
}

JNIEXPORT jboolean JNICALL Java_com_mitavel_security_jni_AvCore_scanFile(JNIEnv *env, jclass cls,
		jlong handle, jstring path) {
	Engine *e = (Engine *) (intptr_t) handle;
	e->last[0] = 0;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!f) return JNI_FALSE;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	rewind(f);
	unsigned char *data = malloc(size > 0 ? size : 1);
	size = (long) fread(data, 1, size, f);
	fclose(f);
	jboolean found = JNI_FALSE;
	for (int i = 1; i < e->db->count && !found; i++) {
		char *tab = strchr(e->db->lines[i], '\t');
		if (!tab) continue;
		size_t slen = strlen(tab + 1) / 2;
		unsigned char *sig = malloc(slen + 1);
		for (size_t k = 0; k < slen; k++) sscanf(tab + 1 + 2 * k, "%2hhx", &sig[k]);
		for (long k = 0; slen && k + (long) slen <= size && !found; k++) {
			found = memcmp(data + k, sig, slen) == 0;
		}
		if (found) snprintf(e->last, sizeof e->last, "%.*s", (int) (tab - e->db->lines[i]), e->db->lines[i]);
		free(sig);
	}
	free(data);
	return found;
}
