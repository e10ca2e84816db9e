/*
 * Stand-in for the game engine (libtos.so), which is not part of this project.
 * Every native method that the Java code declares is here; each prints one line with its name and
 * its arguments through Java's System.out, so that a run or a test can see what reached the engine.
 * mainRend answers a frame rate of 60.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Appends ", text" (or "text" at the start) to the line. */
static void add(char *line, const char *text)
{
    size_t n = strlen(line);
    snprintf(line + n, 2048 - n, "%s%s", line[n - 1] == '(' ? "" : ", ", text);
}

static void addString(JNIEnv *env, char *line, jstring s)
{
    if (s == NULL) {
        add(line, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    add(line, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void addInt(char *line, jint value)
{
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    add(line, text);
}

static void end(JNIEnv *env, char *line)
{
    strncat(line, ")", 2047 - strlen(line));
    say(env, line);
}

#define START(name) char line[2048]; snprintf(line, sizeof line, "%s(", name)
#define FN(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name

/* jp.jalrito.memories.MainActivity */
FN(jp_jalrito_memories_MainActivity, SetActivityJavaObject)(JNIEnv *env, jobject self)
{ START("MainActivity.SetActivityJavaObject"); end(env, line); }

FN(jp_jalrito_memories_MainActivity, SetGpuName)(JNIEnv *env, jobject self, jstring name)
{ START("SetGpuName"); addString(env, line, name); end(env, line); }

FN(jp_jalrito_memories_MainActivity, SetFileDir)(JNIEnv *env, jobject self, jstring data, jstring doc,
                                                jstring tmp, jstring cache)
{
    START("SetFileDir");
    addString(env, line, data); addString(env, line, doc); addString(env, line, tmp); addString(env, line, cache);
    end(env, line);
}

FN(jp_jalrito_memories_MainActivity, SetDeviceData)(JNIEnv *env, jobject self, jstring dev, jstring os,
                                                   jstring adid, jstring mac, jstring imei, jstring imsi)
{
    START("SetDeviceData");
    addString(env, line, dev); addString(env, line, os); addString(env, line, adid);
    addString(env, line, mac); addString(env, line, imei); addString(env, line, imsi);
    end(env, line);
}

FN(jp_jalrito_memories_MainActivity, mainTerm)(JNIEnv *env, jobject self)
{ START("mainTerm"); end(env, line); }

FN(jp_jalrito_memories_MainActivity, OnResume)(JNIEnv *env, jobject self)
{ START("MainActivity.OnResume"); end(env, line); }

FN(jp_jalrito_memories_MainActivity, OnSuspend)(JNIEnv *env, jobject self)
{ START("MainActivity.OnSuspend"); end(env, line); }

FN(jp_jalrito_memories_MainActivity, setTouch)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{ START("MainActivity.setTouch"); addInt(line, id); addInt(line, x); addInt(line, y); end(env, line); }

/* jp.jalrito.memories.ActivityGroupActivity */
FN(jp_jalrito_memories_ActivityGroupActivity, setTouch)(JNIEnv *env, jobject self, jint act, jint x, jint y)
{ START("setTouch"); addInt(line, act); addInt(line, x); addInt(line, y); end(env, line); }

FN(jp_jalrito_memories_ActivityGroupActivity, SetMainTouchOn)(JNIEnv *env, jobject self)
{ START("SetMainTouchOn"); end(env, line); }

FN(jp_jalrito_memories_ActivityGroupActivity, SetActivityJavaObject)(JNIEnv *env, jobject self)
{ START("ActivityGroupActivity.SetActivityJavaObject"); end(env, line); }

/* jp.jalrito.memories.sound.SoundActivity */
FN(jp_jalrito_memories_sound_SoundActivity, OnResume)(JNIEnv *env, jobject self)
{ START("SoundActivity.OnResume"); end(env, line); }

FN(jp_jalrito_memories_sound_SoundActivity, OnSuspend)(JNIEnv *env, jobject self)
{ START("SoundActivity.OnSuspend"); end(env, line); }

/* jp.jalrito.memories.GLRenderer */
FN(jp_jalrito_memories_GLRenderer, mainInit)(JNIEnv *env, jobject self, jint width, jint height, jstring zip)
{ START("mainInit"); addInt(line, width); addInt(line, height); addString(env, line, zip); end(env, line); }

JNIEXPORT jfloat JNICALL Java_jp_jalrito_memories_GLRenderer_mainRend(JNIEnv *env, jobject self)
{
    START("mainRend");
    end(env, line);
    return 60.0f;
}

/* jp.jalrito.memories.network */
FN(jp_jalrito_memories_network_DownloadService, FileReciveError)(JNIEnv *env, jobject self, jint id, jint type)
{ START("FileReciveError"); addInt(line, id); addInt(line, type); end(env, line); }

FN(jp_jalrito_memories_network_DownloadProgressBroadcastReceiver, FileReciveProgress)(
    JNIEnv *env, jobject self, jint percent, jint total, jint size, jint id, jint added)
{
    START("FileReciveProgress");
    addInt(line, percent); addInt(line, total); addInt(line, size); addInt(line, id); addInt(line, added);
    end(env, line);
}

FN(jp_jalrito_memories_network_DownloadProgressBroadcastReceiver, FileReciveComplete)(JNIEnv *env, jobject self,
                                                                                      jint id)
{ START("FileReciveComplete"); addInt(line, id); end(env, line); }

/* cn.cyledor.memories.ServerSelectNetworkHandlerJNI; the servers are joined by " | " */
FN(cn_cyledor_memories_ServerSelectNetworkHandlerJNI, sendServerListResult)(JNIEnv *env, jclass cls, jint code,
                                                                           jstring info, jobjectArray servers)
{
    START("sendServerListResult");
    addInt(line, code);
    addString(env, line, info);
    if (servers == NULL) {
        add(line, "null");
    } else {
        add(line, "[");
        jsize count = (*env)->GetArrayLength(env, servers);
        for (jsize i = 0; i < count; i++) {
            if (i > 0) strncat(line, " | ", 2047 - strlen(line));
            jstring server = (jstring)(*env)->GetObjectArrayElement(env, servers, i);
            const char *chars = (*env)->GetStringUTFChars(env, server, NULL);
            strncat(line, chars, 2047 - strlen(line));
            (*env)->ReleaseStringUTFChars(env, server, chars);
        }
        strncat(line, "]", 2047 - strlen(line));
    }
    end(env, line);
}
