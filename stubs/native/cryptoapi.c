/* Stand-in for the native "cryptoapi" library, which can't be had: the 32-bit FNV-1 hash that
 * CryptoApi.fnv1_32 declares. */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jint JNICALL Java_com_mitavel_security_jni_CryptoApi_fnv1_132(JNIEnv *env, jclass cls,
		jbyteArray buf, jint len) {
	jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
	uint32_t hash = 2166136261u;
	for (jint i = 0; i < len; i++) {
		hash *= 16777619u;
		hash ^= (uint8_t) bytes[i];
	}
	(*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
	return (jint) hash;
}
