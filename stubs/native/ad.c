/* Stand-in for the native "ad" library, which can't be had: matches an APK's class names against
 * a plain-text ad database. Each database line is "class-name prefix<TAB>name;behaviours"; a match
 * returns the records "name;behaviours" of every prefix found, joined with '#' (see AdInfo). */
#include <jni.h>
#include "db.h"

JNIEXPORT jlong JNICALL Java_com_mitavel_security_jni_AdEngine_initDb(JNIEnv *env, jobject obj,
		jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	TextDb *db = db_load(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return (jlong) (intptr_t) db;
}

/* content is a batch of class names, each preceded by ';' */
JNIEXPORT jstring JNICALL Java_com_mitavel_security_jni_AdEngine_matchDb(JNIEnv *env, jobject obj,
		jlong handle, jstring content) {
	TextDb *db = (TextDb *) (intptr_t) handle;
	const char *names = (*env)->GetStringUTFChars(env, content, NULL);
	size_t cap = 1, len = 0;
	char *out = calloc(1, 1);
	for (int i = 0; i < db->count; i++) {
		char *tab = strchr(db->lines[i], '\t');
		if (!tab) continue;
		size_t plen = tab - db->lines[i];
		int found = 0;
		for (const char *s = names; s && *s && !found; s = strchr(s + 1, ';')) {
			found = strncmp(s + 1, db->lines[i], plen) == 0;
		}
		if (!found) continue;
		size_t rlen = strlen(tab + 1);
		out = realloc(out, cap += rlen + 1);
		if (len) out[len++] = '#';
		memcpy(out + len, tab + 1, rlen + 1);
		len += rlen;
	}
	(*env)->ReleaseStringUTFChars(env, content, names);
	jstring result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

JNIEXPORT void JNICALL Java_com_mitavel_security_jni_AdEngine_cleanDb(JNIEnv *env, jobject obj,
		jlong handle) {
	db_free((TextDb *) (intptr_t) handle);
}
