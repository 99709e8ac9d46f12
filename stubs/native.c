/* Stand-in for libnative, the audio engine that NativeController calls through JNI.
 * It "discovers" the APBs listed in the JSON file named by the system property stub.apbs
 * (the format Apb.getApbsFromJson reads), keeps the state that the calls set, and prints one
 * line for each call that changes it. It connects to nothing and plays no sound. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_fendador_afaudiolib_bll_colleagues_NativeController_##name

static char *apbs;          /* the list's text; NULL when there is none */
static char host[64];       /* the current host's address; empty when there is none */
static int state, paused, buffered;
static long channel;

static void say(JNIEnv *env, const char *format, ...)
{
    char line[256];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static char *read_list(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "stub.apbs"));
    if (path == NULL)
        return NULL;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL)
        return NULL;
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    rewind(file);
    char *text = calloc(size + 1, 1);
    fread(text, 1, size, file);
    fclose(file);
    return text;
}

/* Copies the string value of "key" found in [from, to) into out; returns 0 when there is none. */
static int value(const char *from, const char *to, const char *key, char *out, size_t size)
{
    char quoted[40];
    snprintf(quoted, sizeof quoted, "\"%s\"", key);
    const char *found = strstr(from, quoted);
    if (found == NULL || (to != NULL && found >= to))
        return 0;
    const char *start = strchr(found + strlen(quoted), '"');
    if (start == NULL || (to != NULL && start >= to))
        return 0;
    size_t length = strcspn(++start, "\"");
    if (length >= size)
        length = size - 1;
    memcpy(out, start, length);
    out[length] = '\0';
    return 1;
}

/* Copies "key" of the device at the current host into out; returns 0 when there is none. */
static int device_value(const char *key, char *out, size_t size)
{
    char address[64];
    const char *device = apbs != NULL ? strstr(apbs, "\"config\"") : NULL;
    while (device != NULL) {
        const char *next = strstr(device + 1, "\"config\"");
        if (value(device, next, "ipaddress", address, sizeof address) && strcmp(address, host) == 0)
            return value(device, next, key, out, size);
        device = next;
    }
    return 0;
}

static jstring text_or_null(JNIEnv *env, int found, const char *text)
{
    return found ? (*env)->NewStringUTF(env, text) : NULL;
}

JNIEXPORT void FN(nativeInit)(JNIEnv *env, jclass controller, jlong sampleRate, jlong bufferSize)
{
    free(apbs);
    apbs = read_list(env);
    host[0] = '\0';
    state = apbs != NULL && value(apbs, NULL, "ipaddress", host, sizeof host) ? 1 : 1000;
    paused = 0;
    say(env, "native: init %ld Hz, %ld frames: state %d, host %s", (long) sampleRate, (long) bufferSize, state, host);
    jmethodID callback = (*env)->GetStaticMethodID(env, controller, "nativeDiscoveryCallback", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, controller, callback, (*env)->NewStringUTF(env, apbs != NULL ? apbs : ""));
}

JNIEXPORT void FN(nativeDestroy)(JNIEnv *env, jclass controller)
{
    free(apbs);
    apbs = NULL;
    host[0] = '\0';
    state = paused = buffered = 0;
    channel = 0;
    say(env, "native: destroy");
}

JNIEXPORT void FN(nativeAudioPause)(JNIEnv *env, jclass controller)
{
    paused = 1;
    say(env, "native: pause");
}

JNIEXPORT void FN(nativeAudioResume)(JNIEnv *env, jclass controller)
{
    paused = 0;
    say(env, "native: resume");
}

JNIEXPORT jint FN(nativeGetState)(JNIEnv *env, jclass controller)
{
    return state;
}

JNIEXPORT jstring FN(nativeGetSerialNumber)(JNIEnv *env, jclass controller)
{
    char serial[64];
    return text_or_null(env, device_value("waioSerialNumber", serial, sizeof serial), serial);
}

JNIEXPORT jstring FN(nativeGetHost)(JNIEnv *env, jclass controller)
{
    return text_or_null(env, host[0] != '\0', host);
}

JNIEXPORT jstring FN(nativeGetDiscoveredApbs)(JNIEnv *env, jclass controller)
{
    return (*env)->NewStringUTF(env, apbs != NULL ? apbs : "");
}

JNIEXPORT jboolean FN(nativeIsDiscoveryFinished)(JNIEnv *env, jclass controller)
{
    return state != 0;
}

JNIEXPORT jboolean FN(nativeHasAudio)(JNIEnv *env, jclass controller)
{
    return state == 1 && !paused;
}

JNIEXPORT void FN(nativeSetBufferSize)(JNIEnv *env, jclass controller, jint bufferSizeMs)
{
    buffered = bufferSizeMs;
    say(env, "native: buffer %d ms", buffered);
}

JNIEXPORT void FN(nativeSetChannel)(JNIEnv *env, jclass controller, jlong apbChannel)
{
    channel = apbChannel;
    say(env, "native: channel %ld", channel);
}

JNIEXPORT jboolean FN(nativeSetHost)(JNIEnv *env, jclass controller, jstring address, jint apbChannel)
{
    const char *text = (*env)->GetStringUTFChars(env, address, NULL);
    snprintf(host, sizeof host, "%s", text);
    (*env)->ReleaseStringUTFChars(env, address, text);
    channel = apbChannel;
    say(env, "native: setHost %s channel %ld", host, channel);
    return JNI_TRUE;
}

JNIEXPORT jint FN(nativeBuffered)(JNIEnv *env, jclass controller)
{
    return buffered;
}

JNIEXPORT jint FN(nativeGetAudioMode)(JNIEnv *env, jclass controller)
{
    char mode[16];
    return device_value("waioMode", mode, sizeof mode) && strcmp(mode, "mono") == 0 ? 1 : 2;
}
