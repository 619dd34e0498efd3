/*
 * Stand-in for the native media library behind com.valreVel.media.DTMediaMetadataRetriever, which
 * can't be had. It binds the retriever's JNI methods and hands each call to the Java tag reader
 * unnamed.NativeLibLoader (stubs/), which reads the tags from the file. Video frames are not
 * decoded. build/resources.sh builds it with the machine's gcc.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

/* Calls the reader's static method; a void one ("...)V") gives NULL. A Java exception stays pending. */
static jobject call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass reader = (*env)->FindClass(env, "unnamed/NativeLibLoader");
    if (reader == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, reader, name, sig);
    if (method == NULL) return NULL;
    jobject result = NULL;
    va_list args;
    va_start(args, sig);
    if (sig[strlen(sig) - 1] == 'V') (*env)->CallStaticVoidMethodV(env, reader, method, args);
    else result = (*env)->CallStaticObjectMethodV(env, reader, method, args);
    va_end(args);
    return result;
}

JNIEXPORT void JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_nativeInitialize(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_nativeSetIcuDir(JNIEnv *env, jclass cls, jstring path) {}

JNIEXPORT jlong JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_nativeCreate(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_nativeDispose(JNIEnv *env, jobject self) {
    call(env, "release", "(Ljava/lang/Object;)V", self);
}

JNIEXPORT void JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_nativeSetDataSource(JNIEnv *env, jobject self, jstring path, jstring headers) {
    call(env, "open", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", self, path, headers);
}

JNIEXPORT jstring JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_extractMetadata(JNIEnv *env, jobject self, jstring key) {
    return (jstring) call(env, "extract", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", self, key);
}

JNIEXPORT jbyteArray JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_getEmbeddedPicture(JNIEnv *env, jobject self) {
    return (jbyteArray) call(env, "picture", "(Ljava/lang/Object;)[B", self);
}

JNIEXPORT jbyteArray JNICALL Java_com_valreVel_media_DTMediaMetadataRetriever_getFrameAtTime(JNIEnv *env, jobject self, jlong time) {
    return NULL;
}
