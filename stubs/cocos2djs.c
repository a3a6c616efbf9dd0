/*
 * Stand-in for the Cocos2d-x engine's native library libcocos2djs: one function for each native
 * method that the Java side calls. Each logs its name and arguments through android.util.Log under
 * the tag "cocos2djs". nativeShouldStartLoadWithUrl lets every url load, and nativeSetVerification
 * makes its code from its arguments.
 */
#include <jni.h>
#include <stdio.h>

#define TAG "cocos2djs"

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, line));
}

static void logCall(JNIEnv *env, const char *name, jstring a, jstring b) {
    char line[2048];
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : "null";
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (sb) {
        snprintf(line, sizeof line, "%s(%s, %s)", name, sa, sb);
    } else {
        snprintf(line, sizeof line, "%s(%s)", name, sa);
    }
    if (a) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    logLine(env, line);
}

static void logInt(JNIEnv *env, const char *name, jint value) {
    char line[256];
    snprintf(line, sizeof line, "%s(%d)", name, value);
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_GameSocial_nativeBeginInsertAccountData(JNIEnv *env, jclass c) {
    logLine(env, "nativeBeginInsertAccountData()");
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_GameSocial_nativeInsertAccountData(JNIEnv *env, jclass c, jstring key, jstring value) {
    logCall(env, "nativeInsertAccountData", key, value);
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_GameSocial_nativeEndInsertAccountData(JNIEnv *env, jclass c) {
    logLine(env, "nativeEndInsertAccountData()");
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_GameSocial_getCustomerServiceMsg(JNIEnv *env, jclass c, jint count) {
    logInt(env, "getCustomerServiceMsg", count);
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_FCWebView_nativeDidFinishLoad(JNIEnv *env, jclass c, jstring idi) {
    logCall(env, "nativeDidFinishLoad", idi, NULL);
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_FCWebView_nativeCloseWebview(JNIEnv *env, jclass c, jstring idi) {
    logCall(env, "nativeCloseWebview", idi, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_mitanor_goodlucky_FCWebView_nativeShouldStartLoadWithUrl(JNIEnv *env, jclass c, jstring idi, jstring url) {
    logCall(env, "nativeShouldStartLoadWithUrl", idi, url);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_mitanor_goodlucky_FCWebView_nativeSetVerification(JNIEnv *env, jclass c, jstring ch, jstring mac) {
    unsigned long hash = 5381;
    char code[64];
    const char *s;
    logCall(env, "nativeSetVerification", ch, mac);
    jstring parts[2] = { ch, mac };
    for (int k = 0; k < 2; k++) {
        if (!parts[k]) continue;
        s = (*env)->GetStringUTFChars(env, parts[k], NULL);
        for (const char *p = s; *p; p++) hash = hash * 33 + (unsigned char) *p;
        (*env)->ReleaseStringUTFChars(env, parts[k], s);
    }
    snprintf(code, sizeof code, "%08lx", hash & 0xffffffffUL);
    return (*env)->NewStringUTF(env, code);
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_DreamWebView_nativeCloseLayer(JNIEnv *env, jclass c) {
    logLine(env, "nativeCloseLayer()");
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_FCUtlJni_nativeSetPhonePath(JNIEnv *env, jclass c, jstring path) {
    logCall(env, "nativeSetPhonePath", path, NULL);
}

JNIEXPORT void JNICALL Java_com_mitanor_goodlucky_FCUtlJni_nativeSetPhoneBinAry(JNIEnv *env, jclass c, jbyteArray bytes, jint len) {
    char line[256];
    snprintf(line, sizeof line, "nativeSetPhoneBinAry(%d bytes, %d)", (int) (*env)->GetArrayLength(env, bytes), len);
    logLine(env, line);
}
