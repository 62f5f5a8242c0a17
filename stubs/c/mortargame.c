/*
 * Stand-in for the native game engine libmortargame: the real engine is not in this project.
 * It implements every JNI native declared by the com.taltatia.mortar Java classes with plain
 * state only (a settings table, the licence flag set from Java, message handles and the quit
 * flag). Each call logs one line through android.util.Log.i, tag "mortargame", as Name(args).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define OK (!(*env)->ExceptionCheck(env))   /* no Java exception pending */

/* Writes String.valueOf(o), or Arrays.toString for arrays, via Arrays.deepToString(new Object[]{o}). */
static void put_obj(JNIEnv *env, FILE *f, jobject o)
{
    if (!OK)
        return;
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray box = (*env)->NewObjectArray(env, 1, object, o);
    jmethodID m = (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;");
    jstring s = (*env)->CallStaticObjectMethod(env, arrays, m, box);
    if (OK)
    {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        fprintf(f, "%.*s", (int) strlen(c) - 2, c + 1);   /* drop the wrapping [ ] */
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, box);
    (*env)->DeleteLocalRef(env, object);
    (*env)->DeleteLocalRef(env, arrays);
}

/* Writes a result object's declared fields as {name=value, ...} through reflection. */
static void put_fields(JNIEnv *env, FILE *f, jobject o)
{
    if (o == NULL)
    {
        fputs("null", f);
        return;
    }
    jclass field = (*env)->FindClass(env, "java/lang/reflect/Field");
    jmethodID decl = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"),
            "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
    jmethodID getName = (*env)->GetMethodID(env, field, "getName", "()Ljava/lang/String;");
    jmethodID synth = (*env)->GetMethodID(env, field, "isSynthetic", "()Z");
    jmethodID access = (*env)->GetMethodID(env, field, "setAccessible", "(Z)V");
    jmethodID get = (*env)->GetMethodID(env, field, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jobjectArray fields = (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, o), decl);
    if (!OK)
        return;
    jsize n = (*env)->GetArrayLength(env, fields);
    const char *sep = "";
    fputc('{', f);
    for (jsize i = 0; i < n && OK; i++)
    {
        jobject fd = (*env)->GetObjectArrayElement(env, fields, i);
        if (!(*env)->CallBooleanMethod(env, fd, synth) && OK)
        {
            (*env)->CallVoidMethod(env, fd, access, JNI_TRUE);
            jobject name = OK ? (*env)->CallObjectMethod(env, fd, getName) : NULL;
            jobject value = OK ? (*env)->CallObjectMethod(env, fd, get, o) : NULL;
            fputs(sep, f);
            put_obj(env, f, name);
            fputc('=', f);
            put_obj(env, f, value);
            sep = ", ";
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, value);
        }
        (*env)->DeleteLocalRef(env, fd);
    }
    fputc('}', f);
}

/*
 * Logs Name(args). fn is the JNI function name (__func__); the Java name is the part after its
 * last '_', less the '1' of an escaped "native_" prefix. sig gives one letter per argument:
 * Z boolean, I int, J long, F float, D double, O object or array, R result object (fields),
 * C C string.
 */
static void logcall(JNIEnv *env, const char *fn, const char *sig, ...)
{
    const char *name = strrchr(fn, '_') + 1;
    char *buf = NULL;
    size_t len = 0;
    FILE *f = open_memstream(&buf, &len);
    va_list ap;
    va_start(ap, sig);
    fprintf(f, "%s(", name[0] == '1' ? name + 1 : name);
    for (const char *t = sig; *t; t++)
    {
        if (t != sig)
            fputs(", ", f);
        switch (*t)
        {
            case 'Z': fputs(va_arg(ap, int) ? "true" : "false", f); break;
            case 'I': fprintf(f, "%d", va_arg(ap, int)); break;
            case 'J': fprintf(f, "%lld", (long long) va_arg(ap, jlong)); break;
            case 'F':
            case 'D': fprintf(f, "%g", va_arg(ap, double)); break;
            case 'O': put_obj(env, f, va_arg(ap, jobject)); break;
            case 'R': put_fields(env, f, va_arg(ap, jobject)); break;
            case 'C': fputs(va_arg(ap, const char *), f); break;
        }
    }
    va_end(ap);
    fputc(')', f);
    fclose(f);
    jclass log = !OK ? NULL : (*env)->FindClass(env, "android/util/Log");
    if (log != NULL)
    {
        jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        jstring tag = (*env)->NewStringUTF(env, "mortargame");
        jstring line = (*env)->NewStringUTF(env, buf);
        (*env)->CallStaticIntMethod(env, log, i, tag, line);
        (*env)->DeleteLocalRef(env, tag);
        (*env)->DeleteLocalRef(env, line);
        (*env)->DeleteLocalRef(env, log);
    }
    free(buf);
    /* Logging is best effort: a Java exception raised while logging is printed and cleared. */
    if (!OK)
        (*env)->ExceptionDescribe(env);
}

/* Returns a malloc'd copy of a Java string, "null" for null. */
static char *cstr(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return strdup("null");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

#define UNPAREN(...) __VA_ARGS__
#define JNI(ret, f) JNIEXPORT ret JNICALL Java_com_taltatia_mortar_##f
/* A native that only logs: no arguments, or a signature, a parameter list and the arguments. */
#define LOG0(f) JNI(void, f)(JNIEnv *env, jobject self) { logcall(env, __func__, ""); }
#define LOGN(f, sig, params, ...) \
    JNI(void, f)(JNIEnv *env, jobject self, UNPAREN params) { logcall(env, __func__, sig, __VA_ARGS__); }
#define LOG(...) logcall(env, __func__, __VA_ARGS__)

/* ---- NativeGameLib: state ---- */

struct setting { char *key; int value; struct setting *next; };
struct message { jlong id; char *text; struct message *next; };
static struct setting *settings;
static struct message *messages;
static jlong lastMessageId;
static int licensed, quitConfirmed;

static struct setting *find_setting(const char *key)
{
    struct setting *s = settings;
    while (s != NULL && strcmp(s->key, key) != 0)
        s = s->next;
    return s;
}

JNI(jint, NativeGameLib_native_1getSettingValue)(JNIEnv *env, jclass c, jstring key)
{
    LOG("O", key);
    char *k = cstr(env, key);
    pthread_mutex_lock(&lock);
    struct setting *s = find_setting(k);
    int v = s != NULL ? s->value : 0;
    pthread_mutex_unlock(&lock);
    free(k);
    return v;
}

JNI(jboolean, NativeGameLib_native_1setSettingValue)(JNIEnv *env, jclass c, jstring key, jint value)
{
    LOG("OI", key, value);
    char *k = cstr(env, key);
    pthread_mutex_lock(&lock);
    struct setting *s = find_setting(k);
    if (s == NULL)
    {
        s = malloc(sizeof *s);
        s->key = k;
        s->next = settings;
        settings = s;
    }
    else
        free(k);
    s->value = value;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNI(jint, NativeGameLib_native_1getSettingControl)(JNIEnv *env, jclass c, jstring key)
{
    LOG("O", key);
    return 0;
}

JNI(jstring, NativeGameLib_native_1getSettingDescription)(JNIEnv *env, jclass c, jstring key)
{
    LOG("O", key);
    return key;
}

JNI(void, NativeGameLib_native_1SetAppLicensed)(JNIEnv *env, jclass c, jboolean isLicensed)
{
    LOG("Z", isLicensed);
    pthread_mutex_lock(&lock);
    licensed = isLicensed;
    pthread_mutex_unlock(&lock);
}

JNI(jboolean, NativeGameLib_native_1GetIsAppLicensed)(JNIEnv *env, jclass c)
{
    LOG("");
    pthread_mutex_lock(&lock);
    jboolean r = licensed ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return r;
}

JNI(void, NativeGameLib_native_1confirmQuitRequest)(JNIEnv *env, jclass c, jboolean isYes)
{
    LOG("Z", isYes);
    pthread_mutex_lock(&lock);
    quitConfirmed |= isYes;
    pthread_mutex_unlock(&lock);
}

JNI(jboolean, NativeGameLib_native_1gameRequestedQuit)(JNIEnv *env, jclass c)
{
    LOG("");
    pthread_mutex_lock(&lock);
    jboolean r = quitConfirmed ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return r;
}

JNI(jboolean, NativeGameLib_native_1gameRequestedRestart)(JNIEnv *env, jclass c) { LOG(""); return JNI_FALSE; }
JNI(jboolean, NativeGameLib_native_1step)(JNIEnv *env, jclass c) { LOG(""); return JNI_TRUE; }
JNI(jboolean, NativeGameLib_native_1onResumeStep)(JNIEnv *env, jclass c) { LOG(""); return JNI_TRUE; }
JNI(jboolean, NativeGameLib_native_1keyboardProcessDone)(JNIEnv *env, jclass c) { LOG(""); return JNI_TRUE; }
JNI(jint, NativeGameLib_native_1GLESVersion)(JNIEnv *env, jclass c) { LOG(""); return 2; }

JNI(jstring, NativeGameLib_native_1GetDeviceID)(JNIEnv *env, jclass c)
{
    LOG("");
    return (*env)->NewStringUTF(env, "stand-in-device-id");
}

/* ---- NativeGameLib: messages ---- */

JNI(jlong, NativeGameLib_native_1CreateMessage)(JNIEnv *env, jclass c, jstring type, jstring subType, jstring content)
{
    LOG("OOO", type, subType, content);
    char *t = cstr(env, type), *s = cstr(env, subType), *x = cstr(env, content);
    struct message *m = malloc(sizeof *m);
    if (asprintf(&m->text, "type=%s, subType=%s, content=%s", t, s, x) < 0)
        m->text = NULL;
    free(t);
    free(s);
    free(x);
    pthread_mutex_lock(&lock);
    m->id = ++lastMessageId;
    m->next = messages;
    messages = m;
    pthread_mutex_unlock(&lock);
    return m->id;
}

/* Appends ", key=value" to the message with this id; an unknown id is ignored. */
static void add_value(JNIEnv *env, jlong id, jstring key, const char *value)
{
    char *k = cstr(env, key);
    pthread_mutex_lock(&lock);
    for (struct message *m = messages; m != NULL; m = m->next)
    {
        char *t;
        if (m->id == id && m->text != NULL && asprintf(&t, "%s, %s=%s", m->text, k, value) >= 0)
        {
            free(m->text);
            m->text = t;
        }
    }
    pthread_mutex_unlock(&lock);
    free(k);
}

JNI(void, NativeGameLib_native_1AddStringValueToMessage)(JNIEnv *env, jclass c, jlong id, jstring key, jstring value)
{
    LOG("JOO", id, key, value);
    char *v = cstr(env, value);
    add_value(env, id, key, v);
    free(v);
}

JNI(void, NativeGameLib_native_1AddIntValueToMessage)(JNIEnv *env, jclass c, jlong id, jstring key, jlong value)
{
    LOG("JOJ", id, key, value);
    char v[32];
    snprintf(v, sizeof v, "%lld", (long long) value);
    add_value(env, id, key, v);
}

JNI(void, NativeGameLib_native_1AddDoubleValueToMessage)(JNIEnv *env, jclass c, jlong id, jstring key, jdouble value)
{
    LOG("JOD", id, key, value);
    char v[32];
    snprintf(v, sizeof v, "%g", value);
    add_value(env, id, key, v);
}

/* Logs "id: {text}" and frees the handle; an unknown handle logs just the id. */
JNI(void, NativeGameLib_native_1DispatchMessage)(JNIEnv *env, jclass c, jlong id)
{
    struct message *found = NULL;
    pthread_mutex_lock(&lock);
    for (struct message **p = &messages; *p != NULL; p = &(*p)->next)
        if ((*p)->id == id)
        {
            found = *p;
            *p = found->next;
            break;
        }
    pthread_mutex_unlock(&lock);
    if (found == NULL)
    {
        LOG("J", id);
        return;
    }
    char *line;
    if (asprintf(&line, "%lld: {%s}", (long long) id, found->text ? found->text : "") >= 0)
    {
        LOG("C", line);
        free(line);
    }
    free(found->text);
    free(found);
}

/* ---- NativeGameLib: log only ---- */

LOGN(NativeGameLib_native_1threadEntry, "J", (jlong javaVM), javaVM)
LOGN(NativeGameLib_native_1touchEvent, "IJIFFFF",
        (jint loop, jlong time, jint pointer, jfloat x, jfloat y, jfloat tx, jfloat ty),
        loop, time, pointer, x, y, tx, ty)
LOGN(NativeGameLib_native_1keyEvent, "IZZI", (jint loop, jboolean down, jboolean hasUnicode, jint ch),
        loop, down, hasUnicode, ch)
LOGN(NativeGameLib_native_1motionEvent, "IIFF", (jint loop, jint action, jfloat x, jfloat y), loop, action, x, y)
LOGN(NativeGameLib_native_1onGameControllerAttach, "IO", (jint loop, jstring message), loop, message)
LOGN(NativeGameLib_native_1onGameControllerDetach, "I", (jint loop), loop)
LOGN(NativeGameLib_native_1onViewInsetsUpdated, "IIII", (jint top, jint left, jint bottom, jint right),
        top, left, bottom, right)
LOG0(NativeGameLib_native_1onPause)
LOGN(NativeGameLib_native_1onResume, "OIIZ", (jintArray pixels, jint w, jint h, jboolean save), pixels, w, h, save)
LOG0(NativeGameLib_native_1onFocusRetrieved)
LOG0(NativeGameLib_native_1onFocusLost)
LOG0(NativeGameLib_native_1pauseAudioSL)
LOG0(NativeGameLib_native_1resumeAudioSL)
LOG0(NativeGameLib_native_1saveOnExit)
LOGN(NativeGameLib_native_1keyboardUpdateText, "OIIII",
        (jstring text, jint from, jint to, jint composingFrom, jint composingTo),
        text, from, to, composingFrom, composingTo)
LOG0(NativeGameLib_native_1keyboardProcessCancelled)
LOGN(NativeGameLib_native_1locationCallback, "DD", (jdouble latitude, jdouble longitude), latitude, longitude)
LOGN(NativeGameLib_native_1userRewardPointsCallback, "I", (jint points), points)
LOGN(NativeGameLib_native_1userRewardSubmittedCallback, "I", (jint points), points)
LOGN(NativeGameLib_native_1SystemInit, "IIO", (jint w, jint h, jstring s), w, h, s)
LOG0(NativeGameLib_native_1GameInit)
LOGN(NativeGameLib_native_1SetStartupTexture, "OIIZ", (jintArray pixels, jint w, jint h, jboolean bilinear),
        pixels, w, h, bilinear)
LOGN(NativeGameLib_native_1InitFileManager, "OOOOZ",
        (jstring read, jstring save, jstring cache, jstring bundle, jboolean expansion),
        read, save, cache, bundle, expansion)
LOG0(NativeGameLib_native_1InitDeviceProperties)

/* ---- Other classes ---- */

LOGN(MortarDialog_ButtonWasPressedNative, "II", (jint id, jint buttonId), id, buttonId)
LOG0(YoutubeEmbedded_FinishedLoading)

LOG0(GooglePlaySignIn_OnSignInStarted)
LOG0(GooglePlaySignIn_OnSignInFailed)
LOG0(GooglePlaySignIn_OnSignInSuccess)
LOG0(GooglePlaySignIn_OnManualSignInStarted)
LOG0(GooglePlaySignIn_OnManualSignInFailed)
LOG0(GooglePlaySignIn_OnManualSignInSuccess)
LOGN(GooglePlaySignIn_OnSignOutCompleted, "Z", (jboolean success), success)

LOGN(GooglePlayLeaderboardsManager_OnLoadedScore, "IR", (jint reqId, jobject result), reqId, result)
LOGN(GooglePlaySnapshotManager_OnSnapshotOpened, "IR", (jint id, jobject result), id, result)
LOGN(GooglePlaySnapshotManager_OnSnapshotCommitted, "IR", (jint id, jobject result), id, result)

LOG0(GooglePlayPurchaseV2Service_OnPendingPurchasesEnded)
LOGN(GooglePlayPurchaseV2Service_OnPurchaseResult, "OOZZO",
        (jstring productId, jstring token, jboolean cancelled, jboolean pending, jstring error),
        productId, token, cancelled, pending, error)
LOGN(GooglePlayPurchaseV2Service_OnPurchaseRestored, "O", (jstring productId), productId)
LOGN(GooglePlayPurchaseV2Service_OnPurchaseRestoreCompleted, "O", (jstring error), error)
LOGN(GooglePlayPurchaseV2Service_OnProductsInfo, "OOOOOOJ",
        (jobjectArray ids, jobjectArray titles, jfloatArray prices, jobjectArray priceStrings,
         jobjectArray symbols, jstring error, jlong requestId),
        ids, titles, prices, priceStrings, symbols, error, requestId)

JNI(jboolean, Provider_1HelpshiftBackend_GetFullPrivacy)(JNIEnv *env, jclass c) { LOG(""); return JNI_FALSE; }
JNI(jint, Provider_1HelpshiftBackend_GetMetadataCount)(JNIEnv *env, jclass c) { LOG(""); return 0; }
JNI(jint, Provider_1HelpshiftBackend_GetUserTagCount)(JNIEnv *env, jclass c) { LOG(""); return 0; }
JNI(jstring, Provider_1HelpshiftBackend_GetMetadataKey)(JNIEnv *env, jclass c, jint i)
{
    LOG("I", i);
    return (*env)->NewStringUTF(env, "");
}
JNI(jstring, Provider_1HelpshiftBackend_GetMetadataValue)(JNIEnv *env, jclass c, jint i)
{
    LOG("I", i);
    return (*env)->NewStringUTF(env, "");
}
JNI(jstring, Provider_1HelpshiftBackend_GetUserTag)(JNIEnv *env, jclass c, jint i)
{
    LOG("I", i);
    return (*env)->NewStringUTF(env, "");
}
LOG0(Provider_1HelpshiftBackend_OnSessionBegan)
LOG0(Provider_1HelpshiftBackend_OnSessionEnded)
LOG0(Provider_1HelpshiftBackend_OnNewConversationStarted)
LOG0(Provider_1HelpshiftBackend_UpdateMetadata)

JNI(jboolean, Provider_1IronsourceMediationBackend_OfferwallCreditsEarned)(JNIEnv *env, jclass c,
        jint credits, jint total, jboolean totalFlag)
{
    LOG("IIZ", credits, total, totalFlag);
    return JNI_TRUE;
}
LOG0(Provider_1IronsourceMediationBackend_RewardedAdClicked)
LOGN(Provider_1IronsourceMediationBackend_RewardedAdLoaded, "Z", (jboolean loaded), loaded)
LOG0(Provider_1IronsourceMediationBackend_RewardEarned)
LOG0(Provider_1IronsourceMediationBackend_RewardedAdClosed)
LOGN(Provider_1IronsourceMediationBackend_OfferwallLoaded, "Z", (jboolean available), available)
LOGN(Provider_1IronsourceMediationBackend_OfferwallClosed, "Z", (jboolean viewed), viewed)
LOG0(Provider_1IronsourceMediationBackend_InterstitialAdClicked)
LOGN(Provider_1IronsourceMediationBackend_InterstitialAdLoaded, "Z", (jboolean loaded), loaded)
LOGN(Provider_1IronsourceMediationBackend_InterstitialAdClosed, "Z", (jboolean viewed), viewed)
