/*
 * Stand-in for the camera SDK behind com.caldatra.dev (libipcsdk), used by the legacy
 * (LegacyCameraSession) and P2P (P2pCameraSession) sessions.
 *
 * OpenCamera connects to the camera at the address the sessions pass (the 1st argument, or the
 * 7th when the 1st is empty, and the 8th as port; user and password are the 9th and 10th) and
 * logs in with the stand-in camera protocol: over TCP it sends "LOGIN <user> <password>\n"; the
 * camera answers "OK\n" (event 5, camera open) or any other line (event 26, open failed) and keeps
 * the connection open while it is online; when it closes it, the session-break event follows (32,
 * or 3 for the P2P stream type 3). No answer at the address: OpenCamera returns 0.
 * The camera's output is made here: 10 pictures a second as 320x240 BMP frames (colour gradient
 * and a moving bar, with pan/tilt, presets, zoom and flip applied) and, while listening, a 440 Hz
 * triangle tone as 8 kHz 16-bit PCM. The stand-in camera keeps no recordings.
 */
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define SLOTS 64
#define WIDTH 320
#define HEIGHT 240
#define FRAME_MS 100
#define SAMPLE_RATE 8000
#define TIMEOUT_MS 3000
#define STEP 4
#define MAX_EVENTS 16

typedef struct {
    int used;
    unsigned gen;
    int fd;
    int online;
    int p2p;
    int events[MAX_EVENTS];
    int head, count;
    int break_reported;
    int listening, talking;
    int frame_no;
    long long next_frame, next_audio;
    long sample_no;
    int pan_x, pan_y, move_x, move_y, flip, zoom;
} camera_t;

static camera_t cams[SLOTS];
static unsigned next_gen = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void sleep_ms(long long ms) {
    if (ms > 0) usleep((useconds_t) (ms * 1000));
}

/* Sleeps until t; returns t, or now when the reader fell behind. */
static long long wait_until(long long t) {
    long long now = now_ms();
    if (t <= now) return now - t > FRAME_MS ? now : t;
    sleep_ms(t - now);
    return t;
}

/* The camera of a handle, or NULL; call with lock held. */
static camera_t *find(jlong h) {
    long slot = (long) (h & 0xff);
    if (h <= 0 || slot >= SLOTS) return NULL;
    if (!cams[slot].used || cams[slot].gen != (unsigned) (h >> 8)) return NULL;
    return &cams[slot];
}

static void push_event(camera_t *c, int ev) {
    if (c->count < MAX_EVENTS) {
        c->events[(c->head + c->count) % MAX_EVENTS] = ev;
        c->count++;
    }
}

static int connect_to(const char *host, int port) {
    struct addrinfo hints, *res, *ai;
    char service[16];
    struct timeval tv = { TIMEOUT_MS / 1000, 0 };
    int fd = -1;
    if (host == NULL || *host == 0 || port <= 0) return -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* Sends the login; returns 1 when the camera answers "OK". */
static int login(int fd, const char *user, const char *pwd) {
    char line[512];
    size_t n = 0;
    int len = snprintf(line, sizeof line, "LOGIN %s %s\n", user ? user : "", pwd ? pwd : "");
    if (len <= 0 || len >= (int) sizeof line || send(fd, line, (size_t) len, MSG_NOSIGNAL) != len) return 0;
    while (n < sizeof line - 1) {
        char ch;
        if (recv(fd, &ch, 1, 0) != 1) return 0;
        if (ch == '\n') break;
        line[n++] = ch;
    }
    line[n] = 0;
    if (n > 0 && line[n - 1] == '\r') line[n - 1] = 0;
    return strcmp(line, "OK") == 0;
}

static jlong open_camera(const char *host, int port, const char *user, const char *pwd, int p2p) {
    int fd = connect_to(host, port), ok, slot;
    jlong handle = 0;
    if (fd < 0) return 0;
    ok = login(fd, user, pwd);
    pthread_mutex_lock(&lock);
    for (slot = 0; slot < SLOTS && cams[slot].used; slot++);
    if (slot < SLOTS) {
        camera_t *c = &cams[slot];
        memset(c, 0, sizeof *c);
        c->used = 1;
        c->gen = next_gen++;
        c->fd = ok ? fd : -1;
        c->online = ok;
        c->p2p = p2p;
        c->zoom = 1;
        c->next_frame = c->next_audio = now_ms();
        push_event(c, ok ? 5 : 26);
        handle = ((jlong) c->gen << 8) | slot;
    }
    pthread_mutex_unlock(&lock);
    if (!ok || handle == 0) close(fd);
    return handle;
}

static char *utf(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

JNIEXPORT jlong JNICALL Java_com_caldatra_dev_OpenCamera(JNIEnv *env, jobject self, jstring strAddress, jint nPort,
        jstring strUser, jint nUserEncode, jstring strPasswd, jint nPasswdEncode, jstring strAlias, jint nAliasEncode,
        jstring strRecordServer, jstring strMediaServer, jint nChnNo, jint nStreamType, jint nOverTime) {
    char *address = utf(env, strAddress), *alias = utf(env, strAlias);
    char *user = utf(env, strRecordServer), *pwd = utf(env, strMediaServer);
    const char *host = address != NULL && *address ? address : alias;
    jlong h = open_camera(host, nAliasEncode, user, pwd, nStreamType == 3);
    free(address); free(alias); free(user); free(pwd);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_caldatra_dev_OpenCameraV2(JNIEnv *env, jobject self, jstring ServerIP, jstring ServerPort,
        jstring ServerName, jstring DeviceID, jint streamType, jint chn) {
    char *ip = utf(env, ServerIP), *port = utf(env, ServerPort), *id = utf(env, DeviceID);
    jlong h = open_camera(ip, port ? atoi(port) : 0, id, "", streamType == 3);
    free(ip); free(port); free(id);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_caldatra_dev_OpenCameraByDistribute(JNIEnv *env, jobject self, jstring strServerIP,
        jstring strServerPort, jstring strDeviceID, jstring pswd) {
    char *ip = utf(env, strServerIP), *port = utf(env, strServerPort), *id = utf(env, strDeviceID), *pwd = utf(env, pswd);
    jlong h = open_camera(ip, port ? atoi(port) : 0, id, pwd, 1);
    free(ip); free(port); free(id); free(pwd);
    return h;
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_CloseCamera(JNIEnv *env, jobject self, jlong h) {
    int fd = -1, result = 0;
    camera_t *c;
    pthread_mutex_lock(&lock);
    c = find(h);
    if (c != NULL) {
        fd = c->fd;
        c->used = 0;
        c->online = 0;
        result = 1;
    }
    pthread_mutex_unlock(&lock);
    if (fd >= 0) close(fd);
    return result;
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_GetEventNotify(JNIEnv *env, jobject self, jlong h) {
    camera_t *c;
    int fd, ev = -1, gone = 0;
    struct pollfd pfd;
    pthread_mutex_lock(&lock);
    c = find(h);
    if (c != NULL && c->count > 0) {
        ev = c->events[c->head];
        c->head = (c->head + 1) % MAX_EVENTS;
        c->count--;
        pthread_mutex_unlock(&lock);
        return ev;
    }
    fd = c != NULL && c->online ? c->fd : -1;
    pthread_mutex_unlock(&lock);
    if (fd < 0) {
        sleep_ms(20);
        return -1;
    }
    pfd.fd = fd;
    pfd.events = POLLIN;
    pfd.revents = 0;
    if (poll(&pfd, 1, 20) > 0) {
        char buf[256];
        ssize_t n = recv(fd, buf, sizeof buf, MSG_DONTWAIT);
        gone = n == 0 || (pfd.revents & (POLLHUP | POLLERR | POLLNVAL)) != 0;
    }
    if (gone) {
        pthread_mutex_lock(&lock);
        c = find(h);
        if (c != NULL && !c->break_reported) {
            c->break_reported = 1;
            c->online = 0;
            ev = c->p2p ? 3 : 32;
        }
        pthread_mutex_unlock(&lock);
    }
    return ev;
}

/* One picture as a 24-bit BMP file. */
static void draw_bmp(unsigned char *bmp, int frame_no, int pan_x, int pan_y, int flip, int zoom) {
    int row = WIDTH * 3, size = 54 + row * HEIGHT, bar = (frame_no * 8) % WIDTH, x, y;
    unsigned char *p = bmp + 54;
    memset(bmp, 0, 54);
    bmp[0] = 'B'; bmp[1] = 'M';
    bmp[2] = size & 0xff; bmp[3] = (size >> 8) & 0xff; bmp[4] = (size >> 16) & 0xff;
    bmp[10] = 54; bmp[14] = 40;
    bmp[18] = WIDTH & 0xff; bmp[19] = WIDTH >> 8;
    bmp[22] = HEIGHT & 0xff; bmp[23] = HEIGHT >> 8;
    bmp[26] = 1; bmp[28] = 24;
    for (y = HEIGHT - 1; y >= 0; y--) { /* rows go bottom up */
        int sy = flip ? HEIGHT - 1 - y : y;
        int gy = ((sy / zoom + pan_y) % HEIGHT + HEIGHT) % HEIGHT;
        for (x = 0; x < WIDTH; x++) {
            int gx = ((x / zoom + pan_x) % WIDTH + WIDTH) % WIDTH;
            if (x >= bar && x < bar + 24) {
                p[0] = p[1] = p[2] = 0xff;
            } else {
                p[0] = 0x40;                          /* blue */
                p[1] = (unsigned char) (gy * 255 / HEIGHT); /* green */
                p[2] = (unsigned char) (gx * 255 / WIDTH);  /* red */
            }
            p += 3;
        }
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_caldatra_dev_GetVideoData(JNIEnv *env, jobject self, jlong h) {
    camera_t *c;
    long long due;
    int frame_no = 0, pan_x = 0, pan_y = 0, flip = 0, zoom = 1, size = 54 + WIDTH * 3 * HEIGHT;
    unsigned char *bmp;
    jbyteArray out;
    pthread_mutex_lock(&lock);
    c = find(h);
    if (c == NULL || !c->online) {
        pthread_mutex_unlock(&lock);
        sleep_ms(20);
        return (*env)->NewByteArray(env, 0);
    }
    due = c->next_frame;
    c->next_frame += FRAME_MS;
    c->pan_x += c->move_x;
    c->pan_y += c->move_y;
    frame_no = c->frame_no++;
    pan_x = c->pan_x; pan_y = c->pan_y; flip = c->flip; zoom = c->zoom;
    pthread_mutex_unlock(&lock);
    due = wait_until(due);
    pthread_mutex_lock(&lock);
    c = find(h);
    if (c != NULL && c->next_frame < due + FRAME_MS) c->next_frame = due + FRAME_MS;
    pthread_mutex_unlock(&lock);
    bmp = malloc((size_t) size);
    if (bmp == NULL) return (*env)->NewByteArray(env, 0);
    draw_bmp(bmp, frame_no, pan_x, pan_y, flip, zoom);
    out = (*env)->NewByteArray(env, size);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *) bmp);
    free(bmp);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_caldatra_dev_GetAudioData(JNIEnv *env, jobject self, jlong h, jint nLen) {
    camera_t *c;
    int samples = nLen / 2 > 0 ? nLen / 2 : 1, i;
    long first;
    long long due;
    jshort *pcm;
    jbyteArray out;
    pthread_mutex_lock(&lock);
    c = find(h);
    if (c == NULL || !c->online || !c->listening) {
        pthread_mutex_unlock(&lock);
        sleep_ms(20);
        return (*env)->NewByteArray(env, 0);
    }
    due = c->next_audio;
    c->next_audio += samples * 1000LL / SAMPLE_RATE;
    first = c->sample_no;
    c->sample_no += samples;
    pthread_mutex_unlock(&lock);
    due = wait_until(due);
    pthread_mutex_lock(&lock);
    c = find(h);
    if (c != NULL && c->next_audio < due) c->next_audio = due + samples * 1000LL / SAMPLE_RATE;
    pthread_mutex_unlock(&lock);
    pcm = malloc(sizeof(jshort) * (size_t) samples);
    if (pcm == NULL) return (*env)->NewByteArray(env, 0);
    for (i = 0; i < samples; i++) {
        int phase = (int) (((first + i) * 440) % SAMPLE_RATE);
        pcm[i] = (jshort) (phase < SAMPLE_RATE / 2 ? phase * 4 - 8000 : 24000 - phase * 4); /* little-endian host */
    }
    out = (*env)->NewByteArray(env, samples * 2);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, samples * 2, (const jbyte *) pcm);
    free(pcm);
    return out;
}

/* Sets a field of an open camera; returns 1, or 0 for a closed handle. */
#define WITH_CAMERA(h, stmt) do { \
    camera_t *c; int r = 0; \
    pthread_mutex_lock(&lock); \
    c = find(h); \
    if (c != NULL) { stmt; } \
    pthread_mutex_unlock(&lock); \
    return r; \
} while (0)

JNIEXPORT jint JNICALL Java_com_caldatra_dev_StartListenIn(JNIEnv *env, jobject self, jlong h) {
    WITH_CAMERA(h, if (c->online) { c->listening = 1; c->next_audio = now_ms(); push_event(c, 9); r = 1; });
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_StopListenIn(JNIEnv *env, jobject self, jlong h) {
    WITH_CAMERA(h, c->listening = 0; r = 1);
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_StartTalk(JNIEnv *env, jobject self, jlong h) {
    WITH_CAMERA(h, if (c->online) { c->talking = 1; push_event(c, 12); r = 1; });
}

/* The camera plays the voice data; returns the bytes it took. */
JNIEXPORT jint JNICALL Java_com_caldatra_dev_SendVoiceData(JNIEnv *env, jobject self, jlong h, jbyteArray data, jint nLen) {
    WITH_CAMERA(h, if (c->online && c->talking && data != NULL) { jint len = (*env)->GetArrayLength(env, data); r = nLen < len ? nLen : len; });
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_StopTalk(JNIEnv *env, jobject self, jlong h) {
    WITH_CAMERA(h, c->talking = 0; r = 1);
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_setImgFlip(JNIEnv *env, jobject self, jlong h, jint nConfig) {
    WITH_CAMERA(h, c->flip = nConfig != 0; r = 1);
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_PTZZoom(JNIEnv *env, jobject self, jlong h, jint nZoom) {
    WITH_CAMERA(h, c->zoom = nZoom < 1 ? 1 : nZoom > 4 ? 4 : nZoom; r = 1);
}

/* Pan/tilt: 2 up, 0 down, 6 left, 4 right, 1 stop, as the sessions send them. */
JNIEXPORT jint JNICALL Java_com_caldatra_dev_PTZCtrlStandard(JNIEnv *env, jobject self, jlong h, jint nCmd, jint nSpeed) {
    WITH_CAMERA(h,
        r = 1;
        switch (nCmd) {
            case 2: c->move_x = 0; c->move_y = -STEP; break;
            case 0: c->move_x = 0; c->move_y = STEP; break;
            case 6: c->move_x = -STEP; c->move_y = 0; break;
            case 4: c->move_x = STEP; c->move_y = 0; break;
            case 1: c->move_x = 0; c->move_y = 0; break;
            default: r = 0; break;
        });
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_PTZCtrlPreset(JNIEnv *env, jobject self, jlong h, jint nCmd, jint nIndex) {
    WITH_CAMERA(h, c->move_x = c->move_y = 0; c->pan_x = nCmd * WIDTH / 8; c->pan_y = 0; r = 1);
}

/* The stand-in camera keeps no recordings. */
JNIEXPORT jint JNICALL Java_com_caldatra_dev_VODGetRecordTotalTime(JNIEnv *env, jobject self, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_caldatra_dev_VODStopPlayRecord(JNIEnv *env, jobject self, jlong h) {
    WITH_CAMERA(h, r = 1);
}

/* No password change was asked of the camera. */
JNIEXPORT jint JNICALL Java_com_caldatra_dev_VODGetModifyPasswordResult(JNIEnv *env, jobject self, jlong h) {
    return 0;
}
