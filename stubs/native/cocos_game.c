/*
 * Stand-in for the Cocos2d-x game's native side: implements every native method of
 * AdfurikunInterstitialActivityBridge, AdfurikunNativeAdActivityBridge and BellevioVideoModule.
 * Each hands its call, with its arguments, to org.cocos2dx.lib.NativeCalls.record as one line,
 * e.g. "AdfurikunInterstitialActivityBridge.onPrepareSuccess(APPID, true)".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define LINE_SIZE 1024

/* Appends text to line at *len, keeping the line within LINE_SIZE. */
static void append(char *line, int *len, const char *sep, const char *text)
{
    int n = snprintf(line + *len, LINE_SIZE - *len, "%s%s", sep, text);
    *len = *len + n < LINE_SIZE ? *len + n : LINE_SIZE - 1;
}

/*
 * Records "<call>(<args>)". types has one letter per argument that follows:
 * 's' jstring (null as "null"), 'b' jboolean ("true"/"false"), 'i' jint.
 */
static void record(JNIEnv *env, const char *call, const char *types, ...)
{
    char line[LINE_SIZE];
    char number[16];
    int len = 0;
    va_list args;

    append(line, &len, "", call);
    append(line, &len, "", "(");
    va_start(args, types);
    for (const char *t = types; *t != '\0'; t++) {
        const char *sep = t == types ? "" : ", ";
        if (*t == 's') {
            jstring s = va_arg(args, jstring);
            const char *chars = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
            append(line, &len, sep, chars == NULL ? "null" : chars);
            if (chars != NULL) {
                (*env)->ReleaseStringUTFChars(env, s, chars);
            }
        } else if (*t == 'b') {
            append(line, &len, sep, va_arg(args, int) ? "true" : "false");
        } else {
            snprintf(number, sizeof number, "%d", (int) va_arg(args, jint));
            append(line, &len, sep, number);
        }
    }
    va_end(args);
    append(line, &len, "", ")");

    jclass recorder = (*env)->FindClass(env, "org/cocos2dx/lib/NativeCalls");
    if (recorder == NULL) {
        return; /* NoClassDefFoundError is pending and is thrown on return */
    }
    jmethodID method = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;)V");
    if (method == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, recorder, method, (*env)->NewStringUTF(env, line));
}

/* AdfurikunInterstitialActivityBridge */

#define INTER(name) Java_jp_tjkapp_adfurikun_interstitial_cocos2dx_AdfurikunInterstitialActivityBridge_##name
#define INTER_CALL(name) "AdfurikunInterstitialActivityBridge." #name

JNIEXPORT void JNICALL INTER(onPrepareSuccess)(JNIEnv *env, jclass cls, jstring appId, jboolean isPrepared)
{
    record(env, INTER_CALL(onPrepareSuccess), "sb", appId, isPrepared);
}

JNIEXPORT void JNICALL INTER(onPrepareFailure)(JNIEnv *env, jclass cls, jstring appId, jint errorType)
{
    record(env, INTER_CALL(onPrepareFailure), "si", appId, errorType);
}

JNIEXPORT void JNICALL INTER(onStartPlaying)(JNIEnv *env, jclass cls, jstring appId, jstring adnetworkKey)
{
    record(env, INTER_CALL(onStartPlaying), "ss", appId, adnetworkKey);
}

JNIEXPORT void JNICALL INTER(onFailedPlaying)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, INTER_CALL(onFailedPlaying), "s", appId);
}

JNIEXPORT void JNICALL INTER(onFinishedPlaying)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, INTER_CALL(onFinishedPlaying), "s", appId);
}

JNIEXPORT void JNICALL INTER(onAdClose)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, INTER_CALL(onAdClose), "s", appId);
}

JNIEXPORT void JNICALL INTER(onClick)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, INTER_CALL(onClick), "s", appId);
}

/* AdfurikunNativeAdActivityBridge */

#define NATIVE(name) Java_jp_tjkapp_adfurikun_nativead_cocos2dx_AdfurikunNativeAdActivityBridge_##name
#define NATIVE_CALL(name) "AdfurikunNativeAdActivityBridge." #name

JNIEXPORT void JNICALL NATIVE(onNativeAdLoadFinish)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, NATIVE_CALL(onNativeAdLoadFinish), "s", appId);
}

JNIEXPORT void JNICALL NATIVE(onNativeAdLoadError)(JNIEnv *env, jclass cls, jstring appId, jint errorType)
{
    record(env, NATIVE_CALL(onNativeAdLoadError), "si", appId, errorType);
}

JNIEXPORT void JNICALL NATIVE(onNativeAdPlayStart)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, NATIVE_CALL(onNativeAdPlayStart), "s", appId);
}

JNIEXPORT void JNICALL NATIVE(onNativeAdPlayFinish)(JNIEnv *env, jclass cls, jstring appId, jboolean canReward)
{
    record(env, NATIVE_CALL(onNativeAdPlayFinish), "sb", appId, canReward);
}

JNIEXPORT void JNICALL NATIVE(onNativeAdPlayFail)(JNIEnv *env, jclass cls, jstring appId, jint errorType)
{
    record(env, NATIVE_CALL(onNativeAdPlayFail), "si", appId, errorType);
}

JNIEXPORT void JNICALL NATIVE(onNativeAdClicked)(JNIEnv *env, jclass cls, jstring appId)
{
    record(env, NATIVE_CALL(onNativeAdClicked), "s", appId);
}

/* BellevioVideoModule */

#define BELLEVIO(name) Java_com_bellevio_BellevioModule_BellevioVideoModule_##name
#define BELLEVIO_CALL(name) "BellevioVideoModule." #name

JNIEXPORT void JNICALL BELLEVIO(onVideoCancel)(JNIEnv *env, jclass cls)
{
    record(env, BELLEVIO_CALL(onVideoCancel), "");
}

JNIEXPORT void JNICALL BELLEVIO(onVideoCompletedSuccess)(JNIEnv *env, jclass cls)
{
    record(env, BELLEVIO_CALL(onVideoCompletedSuccess), "");
}

JNIEXPORT void JNICALL BELLEVIO(onVideoEnabled)(JNIEnv *env, jclass cls, jboolean value)
{
    record(env, BELLEVIO_CALL(onVideoEnabled), "b", value);
}
