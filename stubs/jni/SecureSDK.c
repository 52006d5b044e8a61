/*
 * Stand-in for libSecureSDK, the native library behind com.fenratia.gkid.utils.SecureSDK, which can't
 * be had. The build compiles it with gcc into target/native/libSecureSDK.so (java.library.path).
 * decode hands back what it is given (the backend stand-in serves plain lesson data);
 * fingerprint returns a token made from its input: the hex FNV-1a 64 hash of the bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_fenratia_gkid_utils_SecureSDK_decode(JNIEnv *env, jclass cls, jobject assets, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    char *text = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) text);
    text[n] = 0;
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_fenratia_gkid_utils_SecureSDK_fingerprint(JNIEnv *env, jclass cls, jobject assets, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned long long hash = 1469598103934665603ULL;
    for (jsize i = 0; i < n; i++) {
        hash ^= (unsigned char) bytes[i];
        hash *= 1099511628211ULL;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    char token[17];
    snprintf(token, sizeof token, "%016llx", hash);
    return (*env)->NewStringUTF(env, token);
}
