/*
 * Stand-in for the voice engine's native library (libzegosdk.so; libae35.so and libzegoapp.so are
 * built empty beside it), not the engine. It keeps AVRoom's settings per object, a table of rooms
 * shared by every AVRoom in the process, and makes the engine's callbacks synchronously through
 * JNI. No audio or network: talking, aux, recorder, disconnect and error events are not produced.
 * While the log level is 3 or more, each native call is appended with its arguments to the log file.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_PEERS 256
#define USERS "[Lcom/zego/RoomUser;"
#define FN(type, name, ...) JNIEXPORT type JNICALL Java_com_zego_AVRoom_##name(JNIEnv *env, jobject obj, ##__VA_ARGS__)

typedef struct {
	jobject obj; /* global reference to the AVRoom */
	int appId, room, lastRoom, audio, logLevel, auxVolume, testPort;
	jboolean speaker, mic, mute, bluetooth, aux, recorder, testServer;
	jlong seq;
	char id[256], name[256], logPath[1024], testIP[256];
} Peer;

static Peer peers[MAX_PEERS];
static int peerCount;

static Peer *self(JNIEnv *env, jobject obj) {
	for (int i = 0; i < peerCount; i++)
		if ((*env)->IsSameObject(env, peers[i].obj, obj))
			return &peers[i];
	if (peerCount == MAX_PEERS)
		(*env)->FatalError(env, "stand-in: too many AVRoom objects");
	peers[peerCount].obj = (*env)->NewGlobalRef(env, obj);
	return &peers[peerCount++];
}

static void copy(JNIEnv *env, jstring s, char *buf, size_t size) {
	buf[0] = 0;
	if (s == NULL)
		return;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void trace(Peer *p, const char *fmt, ...) {
	if (p->logLevel < 3 || !p->logPath[0])
		return;
	FILE *f = fopen(p->logPath, "a");
	if (f == NULL)
		return;
	va_list ap;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fputc('\n', f);
	fclose(f);
}

static void call(JNIEnv *env, Peer *p, const char *name, const char *sig, ...) {
	jclass c = (*env)->GetObjectClass(env, p->obj);
	va_list ap;
	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, p->obj, (*env)->GetMethodID(env, c, name, sig), ap);
	va_end(ap);
	(*env)->DeleteLocalRef(env, c);
}

/* RoomUser[] of one peer when only is given, else of everyone in room (none for room 0). */
static jobjectArray users(JNIEnv *env, int room, Peer *only) {
	jclass c = (*env)->FindClass(env, "com/zego/RoomUser");
	jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
	jfieldID id = (*env)->GetFieldID(env, c, "strID", "Ljava/lang/String;");
	jfieldID name = (*env)->GetFieldID(env, c, "strName", "Ljava/lang/String;");
	int n = 0;
	for (int i = 0; i < peerCount; i++)
		n += only ? &peers[i] == only : room && peers[i].room == room;
	jobjectArray a = (*env)->NewObjectArray(env, n, c, NULL);
	for (int i = 0, k = 0; i < peerCount; i++) {
		Peer *q = &peers[i];
		if (only ? q != only : !room || q->room != room)
			continue;
		jobject u = (*env)->NewObject(env, c, init);
		jstring s = (*env)->NewStringUTF(env, q->id), t = (*env)->NewStringUTF(env, q->name);
		(*env)->SetObjectField(env, u, id, s);
		(*env)->SetObjectField(env, u, name, t);
		(*env)->SetObjectArrayElement(env, a, k++, u);
		(*env)->DeleteLocalRef(env, u);
		(*env)->DeleteLocalRef(env, s);
		(*env)->DeleteLocalRef(env, t);
	}
	(*env)->DeleteLocalRef(env, c);
	return a;
}

static void leave(JNIEnv *env, Peer *p) {
	int room = p->room;
	p->room = p->audio = 0;
	jobjectArray none = users(env, 0, NULL), leaver = users(env, 0, p);
	for (int i = 0; i < peerCount; i++)
		if (peers[i].room == room)
			call(env, &peers[i], "OnRoomUsersUpdate", "(" USERS USERS ")V", none, leaver);
}

static void join(JNIEnv *env, Peer *p, int room) {
	if (p->room)
		leave(env, p);
	for (int i = 0; i < peerCount; i++) {
		Peer *q = &peers[i];
		if (q != p && q->room == room && !strcmp(q->id, p->id)) {
			q->room = q->audio = 0;
			call(env, q, "OnKickOut", "(ILjava/lang/String;)V", 1,
					(*env)->NewStringUTF(env, "the same user got in elsewhere"));
		}
	}
	p->room = p->lastRoom = room;
	p->audio = 1;
	call(env, p, "OnGetInRoomResult", "(II)V", 0, room);
	call(env, p, "OnRoomUserUpdateAll", "(" USERS ")V", users(env, room, NULL));
	jobjectArray joiner = users(env, 0, p), none = users(env, 0, NULL);
	for (int i = 0; i < peerCount; i++)
		if (&peers[i] != p && peers[i].room == room)
			call(env, &peers[i], "OnRoomUsersUpdate", "(" USERS USERS ")V", joiner, none);
}

FN(jint, InitN, jint appId, jbyteArray signature, jobject context) {
	Peer *p = self(env, obj);
	trace(p, "InitN %d", appId);
	p->appId = appId;
	return 0;
}

FN(jboolean, GetInRoomN, jint room, jstring id, jstring name, jint netType) {
	Peer *p = self(env, obj);
	copy(env, id, p->id, sizeof p->id);
	copy(env, name, p->name, sizeof p->name);
	trace(p, "GetInRoomN %d %s %s %d", room, p->id, p->name, netType);
	if (room == 0)
		return JNI_FALSE;
	join(env, p, room);
	return JNI_TRUE;
}

FN(void, ReGetInRoomN) {
	Peer *p = self(env, obj);
	trace(p, "ReGetInRoomN");
	if (p->lastRoom)
		join(env, p, p->lastRoom);
}

FN(void, LeaveRoomN) {
	Peer *p = self(env, obj);
	trace(p, "LeaveRoomN");
	if (p->room)
		leave(env, p);
}

FN(jobjectArray, GetRoomUsersN) {
	return users(env, self(env, obj)->room, NULL);
}

FN(jint, GetRoomKeyN) {
	return self(env, obj)->room;
}

FN(jlong, SendBroadcastTextMsgN, jstring msg) {
	Peer *p = self(env, obj);
	char text[1024];
	copy(env, msg, text, sizeof text);
	trace(p, "SendBroadcastTextMsgN %s", text);
	if (!p->room) {
		call(env, p, "OnSendBroadcastTextMsgResult", "(ILjava/lang/String;J)V", 1, msg, (jlong)0);
		return 0;
	}
	jlong seq = ++p->seq;
	call(env, p, "OnSendBroadcastTextMsgResult", "(ILjava/lang/String;J)V", 0, msg, seq);
	jstring id = (*env)->NewStringUTF(env, p->id), name = (*env)->NewStringUTF(env, p->name);
	for (int i = 0; i < peerCount; i++)
		if (&peers[i] != p && peers[i].room == p->room)
			call(env, &peers[i], "OnReceiveBroadcastTextMsg",
					"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", id, name, msg, (jint)time(NULL));
	return seq;
}

FN(void, PauseAudioN) {
	Peer *p = self(env, obj);
	trace(p, "PauseAudioN");
	if (p->audio == 1)
		p->audio = 2;
}

FN(void, ResumeAudioN, jobject context) {
	Peer *p = self(env, obj);
	trace(p, "ResumeAudioN");
	if (p->audio == 2)
		p->audio = 1;
}

FN(jint, GetAudioStateN) {
	return self(env, obj)->audio;
}

FN(void, SetLogLevelN, jint level, jstring path) {
	Peer *p = self(env, obj);
	p->logLevel = level;
	copy(env, path, p->logPath, sizeof p->logPath);
	trace(p, "SetLogLevelN %d %s", level, p->logPath);
}

FN(void, SetTestServerN, jstring ip, jint port, jboolean enable) {
	Peer *p = self(env, obj);
	copy(env, ip, p->testIP, sizeof p->testIP);
	p->testPort = port;
	p->testServer = enable;
	trace(p, "SetTestServerN %s %d %d", p->testIP, port, enable);
}

FN(jboolean, GetSpeakerStateN) {
	return self(env, obj)->speaker;
}

FN(jboolean, GetMicStateN) {
	return self(env, obj)->mic;
}

#define SETTER(name, field, type) \
	FN(void, name, type value) { \
		Peer *p = self(env, obj); \
		p->field = value; \
		trace(p, #name " %d", (int)value); \
	}

SETTER(EnableSpeakerN, speaker, jboolean)
SETTER(EnableMicN, mic, jboolean)
SETTER(EnableMuteN, mute, jboolean)
SETTER(SetBluetoothOnN, bluetooth, jboolean)
SETTER(EnableAuxN, aux, jboolean)
SETTER(EnableRecorderN, recorder, jboolean)
SETTER(SetAuxVolumeN, auxVolume, jint)
