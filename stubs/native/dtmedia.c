/*
 * Stand-in for the native media library behind com.valreVel.media.DTMediaMetadataRetriever, which
 * can't be had. It binds the retriever's JNI methods and hands each call to the Java tag reader
 * unnamed.NativeLibLoader (stubs/), which reads the tags from the file. Video frames are not
 * decoded. It also stands in for com.valreVel.media.TagEditor's tag-writing libraries, as far as the
 * metadata editor calls them: their calls go to the writer in unnamed.NativeLibLoader. TagEditor's own
 * System.loadLibrary names are not on the JVM's library path, so its methods bind here once
 * NativeLibLoader.load() has loaded this library (the first tag read does). build/resources.sh builds it
 * with the machine's gcc.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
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

/* TagEditor: a string argument or result goes through NativeLibLoader's writer under its field name. */
static void setField(JNIEnv *env, jobject self, const char *field, jstring value) {
    call(env, "tagSet", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V", self, (*env)->NewStringUTF(env, field), value);
}

JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_nativeCreate(JNIEnv *env, jobject self) {
    jfieldID handle = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeHandle", "J");
    if (handle != NULL) (*env)->SetLongField(env, self, handle, 1);
}

JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_nativeDispose(JNIEnv *env, jobject self) {
    call(env, "tagRelease", "(Ljava/lang/Object;)V", self);
}

JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_open(JNIEnv *env, jobject self, jstring path) {
    call(env, "tagOpen", "(Ljava/lang/Object;Ljava/lang/String;)V", self, path);
}

JNIEXPORT jboolean JNICALL Java_com_valreVel_media_TagEditor_save(JNIEnv *env, jobject self) {
    jclass writer = (*env)->FindClass(env, "unnamed/NativeLibLoader");
    jmethodID method = writer == NULL ? NULL : (*env)->GetStaticMethodID(env, writer, "tagSave", "(Ljava/lang/Object;)Z");
    return method == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, writer, method, self);
}

JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setTitle(JNIEnv *env, jobject self, jstring v) { setField(env, self, "title", v); }
JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setAlbum(JNIEnv *env, jobject self, jstring v) { setField(env, self, "album", v); }
JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setArtist(JNIEnv *env, jobject self, jstring v) { setField(env, self, "artist", v); }
JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setAlbumArtist(JNIEnv *env, jobject self, jstring v) { setField(env, self, "album_artist", v); }
JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setComposer(JNIEnv *env, jobject self, jstring v) { setField(env, self, "composer", v); }
JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setGenre(JNIEnv *env, jobject self, jstring v) { setField(env, self, "genre", v); }
JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setDiscString(JNIEnv *env, jobject self, jstring v) { setField(env, self, "disc", v); }

JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setTrack(JNIEnv *env, jobject self, jstring track, jint number) {
    setField(env, self, "track", track);
}

JNIEXPORT void JNICALL Java_com_valreVel_media_TagEditor_setYear(JNIEnv *env, jobject self, jint year) {
    char text[16];
    snprintf(text, sizeof text, "%d", (int) year);
    setField(env, self, "date", (*env)->NewStringUTF(env, text));
}

JNIEXPORT jstring JNICALL Java_com_valreVel_media_TagEditor_getTrackString(JNIEnv *env, jobject self) {
    return (jstring) call(env, "tagGet", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", self, (*env)->NewStringUTF(env, "track"));
}

JNIEXPORT jstring JNICALL Java_com_valreVel_media_TagEditor_getDiscString(JNIEnv *env, jobject self) {
    return (jstring) call(env, "tagGet", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;", self, (*env)->NewStringUTF(env, "disc"));
}
