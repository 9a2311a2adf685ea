/* Pixel conversions for rs.lib.gl.TextureUtil. */
#include <jni.h>

JNIEXPORT void JNICALL Java_rs_lib_gl_TextureUtil_convert_1argb_1to_1rgba(JNIEnv *env, jclass cls, jintArray pixels, jint blend) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    unsigned int br = (blend >> 16) & 0xff, bg = (blend >> 8) & 0xff, bb = blend & 0xff;
    for (jsize i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p[i];
        unsigned char *out = (unsigned char *) &p[i];
        out[0] = (unsigned char) (((c >> 16) & 0xff) * br / 255);
        out[1] = (unsigned char) (((c >> 8) & 0xff) * bg / 255);
        out[2] = (unsigned char) ((c & 0xff) * bb / 255);
        out[3] = (unsigned char) (c >> 24);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}

static void get_channel(JNIEnv *env, jintArray argb, jbyteArray out, int shift) {
    jsize n = (*env)->GetArrayLength(env, argb);
    jint *p = (*env)->GetIntArrayElements(env, argb, NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    for (jsize i = 0; i < n; i++) {
        b[i] = (jbyte) ((((unsigned int) p[i]) >> shift) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    (*env)->ReleaseIntArrayElements(env, argb, p, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_rs_lib_gl_TextureUtil_get_1alpha_1channel(JNIEnv *env, jclass cls, jintArray argb, jbyteArray alpha) {
    get_channel(env, argb, alpha, 24);
}

JNIEXPORT void JNICALL Java_rs_lib_gl_TextureUtil_get_1red_1channel(JNIEnv *env, jclass cls, jintArray argb, jbyteArray red) {
    get_channel(env, argb, red, 16);
}
