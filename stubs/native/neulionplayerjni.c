/*
 * Stand-in for libneulionplayerjni_8, the native HLS player behind garlavo.playcontrol.GarlavoPlayer
 * (the device library is not available here). It reads what a player reads before decoding: the
 * media playlist handed to jni_setDataSource, fetched over HTTP (segments, durations, EXT-X-ENDLIST,
 * EXT-X-BITRATE), and the fMP4 init section that its EXT-X-MAP names (track sizes and the audio
 * format). It decodes nothing and fetches no media segment: its clock runs on time (or on the audio
 * clock that Java reports), jni_writeAudio hands out silence in the stream's audio format, and it
 * posts the events a player posts (prepared, buffering, playing, end...).
 *
 * Each player has a worker thread that fetches, posts the events and watches for the end. Callbacks
 * into Java are made with no lock of this file held, because they call back in (playAudio ->
 * jni_setAudioBufferBytes, stopAudio -> jni_updatePosition).
 *
 * Built with: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *             -o libneulionplayerjni_8.so neulionplayerjni.c -lpthread
 */
#include <jni.h>

#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define STANDIN_VERSION 1
#define MAX_PLAYERS 64
#define MAX_FETCH (4 * 1024 * 1024)

/* Notify codes of IGarlavoPlayer.playerNotifyIF. */
enum {
    NOTIFY_PLAYING = 0, NOTIFY_BUFFERING = 1, NOTIFY_PREPARED = 2, NOTIFY_PREPAREFAILED = 3,
    NOTIFY_NOVIDEODISP = 4, NOTIFY_NOAUDIODISP = 5, NOTIFY_HAVEVIDEODISP = 6,
    NOTIFY_HAVEAUDIODISP = 7, NOTIFY_REACHEND = 8, NOTIFY_SETSURFACE = 10
};

typedef struct {
    jobject weak;               /* global ref to the WeakReference given to setup; passed back */
    pthread_t worker;
    pthread_mutex_t lock;       /* guards everything below */
    pthread_mutex_t audio_lock; /* orders the playAudio and stopAudio callbacks */
    pthread_cond_t cond;
    int quit;

    char *url;                  /* media playlist */
    int want_prepare, preparing, prepared, aborted;
    int sock;                   /* socket of the fetch in progress, or -1 */

    /* From the playlist. */
    int live;
    int nsegments;
    int64_t *seg_start;         /* start of each segment, us */
    int64_t duration;           /* us */
    int64_t target;             /* us */
    int bitrate;                /* bps */
    /* From the init section. */
    int has_video, has_audio, width, height, channels, bits, rate;
    /* Fetch counters. */
    int downloads;
    int64_t downloaded;
    int download_speed;         /* B/s of the last fetch */

    /* Playback. */
    int started;                /* asked to play (jni_isPlaying) */
    int want_play;              /* the worker has still to start it */
    int running;                /* the clock runs */
    int want_seek_notify;
    int audio_started;          /* playAudio sent and no stopAudio since */
    int64_t anchor_media, anchor_wall;
    int64_t pending_seek;       /* a seek made before the prepare ended, or -1 */
    int want_stop_audio;
    int audio_clock;            /* Java reports the audio clock */
    int64_t notify_delta;
    int audio_buffer_bytes;
    int64_t write_pos;          /* media time of the next audio byte handed out, us */
} Player;

static JavaVM *g_vm;
static jmethodID g_post_event, g_play_audio, g_stop_audio;
static jclass g_class;
static jfieldID f_context, f_seek_start, f_seek_end, f_audio_dts, f_playinfo, f_downinfo;
static jfieldID pi_parse_id, pi_playing_time, pi_last_video_pts, pi_last_audio_pts, pi_download_id,
        pi_stream_bitrate, pi_download_speed, pi_download_size, pi_audio_position;
static jfieldID di_download_id, di_total_number;

static pthread_mutex_t g_table_lock = PTHREAD_MUTEX_INITIALIZER;
static Player *g_players[MAX_PLAYERS];

static int64_t now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000 + ts.tv_nsec / 1000;
}

/* ---- HTTP ---- */

/* GETs an http:// URL into a NUL-terminated buffer. Returns the body length, or -1. */
static long http_get(Player *p, const char *url, char **body) {
    char host[256], port[8] = "80";
    const char *path, *hp;
    size_t hl;
    struct addrinfo hints, *res = NULL;
    struct timeval tv = { 10, 0 };
    char *buf = NULL, *sep;
    size_t len = 0, cap = 0;
    long status = -1, ret = -1;
    int64_t start = now_us();
    int s;

    if (strncmp(url, "http://", 7) != 0) {
        return -1;
    }
    hp = url + 7;
    path = strchr(hp, '/');
    hl = path ? (size_t) (path - hp) : strlen(hp);
    if (hl == 0 || hl >= sizeof(host)) {
        return -1;
    }
    memcpy(host, hp, hl);
    host[hl] = '\0';
    if ((sep = strchr(host, ':')) != NULL) {
        *sep = '\0';
        snprintf(port, sizeof(port), "%s", sep + 1);
    }
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        return -1;
    }
    s = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (s < 0) {
        freeaddrinfo(res);
        return -1;
    }
    setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    pthread_mutex_lock(&p->lock);
    p->sock = s;
    pthread_mutex_unlock(&p->lock);
    if (connect(s, res->ai_addr, res->ai_addrlen) == 0) {
        char req[2048];
        int n = snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n",
                path ? path : "/", host);
        if (n > 0 && n < (int) sizeof(req) && send(s, req, n, 0) == n) {
            for (;;) {
                ssize_t r;
                if (len + 4097 > cap) {
                    char *grown;
                    cap = cap ? cap * 2 : 16384;
                    if (cap > MAX_FETCH || (grown = realloc(buf, cap)) == NULL) {
                        break;
                    }
                    buf = grown;
                }
                r = recv(s, buf + len, cap - len - 1, 0);
                if (r <= 0) {
                    if (r == 0) {
                        status = 0;
                    }
                    break;
                }
                len += r;
            }
        }
    }
    pthread_mutex_lock(&p->lock);
    p->sock = -1;
    pthread_mutex_unlock(&p->lock);
    close(s);
    freeaddrinfo(res);

    if (status == 0 && buf != NULL) {
        char *head_end;
        buf[len] = '\0';
        head_end = strstr(buf, "\r\n\r\n");
        if (sscanf(buf, "HTTP/%*d.%*d %ld", &status) == 1 && status == 200 && head_end != NULL) {
            int64_t took = now_us() - start;
            ret = (long) (len - (head_end + 4 - buf));
            memmove(buf, head_end + 4, ret + 1);
            *body = buf;
            buf = NULL;
            pthread_mutex_lock(&p->lock);
            p->downloads++;
            p->downloaded += ret;
            p->download_speed = (int) (ret * 1000000LL / (took > 0 ? took : 1));
            pthread_mutex_unlock(&p->lock);
        }
    }
    free(buf);
    return ret;
}

/* Resolves a URI of a playlist against the playlist's URL. The result is malloc'ed. */
static char *resolve(const char *base, const char *uri) {
    size_t keep;
    char *out;
    if (strstr(uri, "://") != NULL) {
        return strdup(uri);
    }
    if (uri[0] == '/') {
        const char *slash = strchr(base + 7, '/');
        keep = slash ? (size_t) (slash - base) : strlen(base);
    } else {
        const char *q = strchr(base, '?');
        const char *slash = base + (q ? (size_t) (q - base) : strlen(base));
        while (slash > base && *slash != '/') {
            slash--;
        }
        keep = (size_t) (slash - base) + 1;
    }
    out = malloc(keep + strlen(uri) + 1);
    memcpy(out, base, keep);
    strcpy(out + keep, uri);
    return out;
}

/* ---- fMP4 init section ---- */

typedef struct {
    char kind[5];
    int width, height, channels, bits, rate;
} Track;

static uint32_t be32(const unsigned char *b) {
    return ((uint32_t) b[0] << 24) | ((uint32_t) b[1] << 16) | ((uint32_t) b[2] << 8) | b[3];
}

static int be16(const unsigned char *b) {
    return (b[0] << 8) | b[1];
}

/* Walks the boxes down to tkhd (track size), hdlr (track kind) and stsd (audio sample entry). */
static void walk_boxes(Player *p, const unsigned char *b, size_t n, Track *t) {
    size_t off = 0;
    while (off + 8 <= n) {
        uint32_t size = be32(b + off);
        const char *type = (const char *) b + off + 4;
        const unsigned char *d = b + off + 8;
        size_t dn;
        if (size < 8 || size > n - off) {
            break;
        }
        dn = size - 8;
        if (memcmp(type, "trak", 4) == 0) {
            Track track;
            memset(&track, 0, sizeof(track));
            walk_boxes(p, d, dn, &track);
            if (strcmp(track.kind, "vide") == 0 && !p->has_video) {
                p->has_video = 1;
                p->width = track.width;
                p->height = track.height;
            } else if (strcmp(track.kind, "soun") == 0 && !p->has_audio && track.rate > 0) {
                p->has_audio = 1;
                p->channels = track.channels;
                p->bits = track.bits;
                p->rate = track.rate;
            }
        } else if (memcmp(type, "moov", 4) == 0 || memcmp(type, "mdia", 4) == 0
                || memcmp(type, "minf", 4) == 0 || memcmp(type, "stbl", 4) == 0) {
            walk_boxes(p, d, dn, t);
        } else if (t != NULL && memcmp(type, "tkhd", 4) == 0) {
            /* Width and height (16.16) follow the matrix: at 76, or 88 in a version 1 box. */
            size_t at = d[0] == 1 ? 88 : 76;
            if (dn >= at + 8) {
                t->width = (int) (be32(d + at) >> 16);
                t->height = (int) (be32(d + at + 4) >> 16);
            }
        } else if (t != NULL && memcmp(type, "hdlr", 4) == 0 && dn >= 12) {
            memcpy(t->kind, d + 8, 4);
        } else if (t != NULL && memcmp(type, "stsd", 4) == 0 && strcmp(t->kind, "soun") == 0
                && dn >= 8 + 36) {
            /* The first entry follows version, flags and the count: channels at 24, sample size at
             * 26 and the rate (16.16) at 32 of an audio sample entry. */
            const unsigned char *e = d + 8;
            t->channels = be16(e + 24);
            t->bits = be16(e + 26);
            t->rate = (int) (be32(e + 32) >> 16);
        }
        off += size;
    }
}

/* ---- playlist ---- */

/* Reads a media playlist into p. Returns the URI of its EXT-X-MAP (malloc'ed), "" without one, or
 * NULL when the text is not a media playlist. */
static char *parse_playlist(Player *p, char *text) {
    char *line, *save = NULL, *map = NULL;
    int64_t total = 0, pending = -1;
    int bitrate_kbps = 0, n = 0, cap = 0, endlist = 0;
    int64_t *starts = NULL;

    if (strncmp(text, "#EXTM3U", 7) != 0) {
        return NULL;
    }
    for (line = strtok_r(text, "\r\n", &save); line != NULL; line = strtok_r(NULL, "\r\n", &save)) {
        if (strncmp(line, "#EXTINF:", 8) == 0) {
            pending = (int64_t) (strtod(line + 8, NULL) * 1000000);
        } else if (strncmp(line, "#EXT-X-TARGETDURATION:", 22) == 0) {
            p->target = (int64_t) atol(line + 22) * 1000000;
        } else if (strncmp(line, "#EXT-X-BITRATE:", 15) == 0) {
            bitrate_kbps = atoi(line + 15);
        } else if (strncmp(line, "#EXT-X-ENDLIST", 14) == 0) {
            endlist = 1;
        } else if (strncmp(line, "#EXT-X-MAP:", 11) == 0 && map == NULL) {
            char *uri = strstr(line, "URI=\"");
            char *end = uri ? strchr(uri + 5, '"') : NULL;
            if (end != NULL) {
                map = strndup(uri + 5, end - uri - 5);
            }
        } else if (line[0] != '#' && pending >= 0) {
            if (n == cap) {
                cap = cap ? cap * 2 : 32;
                starts = realloc(starts, cap * sizeof(int64_t));
            }
            starts[n++] = total;
            total += pending;
            pending = -1;
        }
    }
    if (n == 0) {
        free(starts);
        free(map);
        return NULL;
    }
    free(p->seg_start);
    p->seg_start = starts;
    p->bitrate = 0;
    p->nsegments = n;
    p->duration = total;
    p->live = !endlist;
    if (bitrate_kbps > 0) {
        p->bitrate = bitrate_kbps * 1000;
    }
    return map ? map : strdup("");
}

/* ---- Java callbacks ---- */

static JNIEnv *attached_env(void) {
    JNIEnv *env = NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    }
    return env;
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void post_event(JNIEnv *env, Player *p, int code, int a, int b) {
    (*env)->CallStaticVoidMethod(env, g_class, g_post_event, p->weak, code, a, b);
    clear_exception(env);
}

static void stop_audio(JNIEnv *env, Player *p) {
    int was;
    pthread_mutex_lock(&p->audio_lock);
    pthread_mutex_lock(&p->lock);
    was = p->audio_started;
    p->audio_started = 0;
    pthread_mutex_unlock(&p->lock);
    if (was) {
        (*env)->CallStaticVoidMethod(env, g_class, g_stop_audio, p->weak);
        clear_exception(env);
    }
    pthread_mutex_unlock(&p->audio_lock);
}

/* ---- clock ---- */

static int64_t position_locked(Player *p) {
    int64_t pos = p->anchor_media;
    if (p->running) {
        int64_t elapsed = now_us() - p->anchor_wall;
        /* With an audio clock, no report for two periods means the audio is held (paused). */
        if (p->audio_clock && p->notify_delta > 0 && elapsed > 2 * p->notify_delta) {
            elapsed = 2 * p->notify_delta;
        }
        pos += elapsed;
    }
    if (!p->live && pos > p->duration) {
        pos = p->duration;
    }
    return pos;
}

/* Live playback starts three target durations before the end of the window. */
static int64_t live_edge(Player *p) {
    int64_t edge = p->duration - 3 * p->target;
    return edge > 0 ? edge : 0;
}

/* ---- worker ---- */

/* Fetches and reads the playlist and its init section, then posts SETSURFACE and PREPARED, or
 * PREPAREFAILED. */
static void do_prepare(JNIEnv *env, Player *p) {
    char *url, *text = NULL, *map = NULL, *init = NULL;
    long init_len = -1;
    int ok = 0, aborted;

    pthread_mutex_lock(&p->lock);
    url = p->url ? strdup(p->url) : NULL;
    pthread_mutex_unlock(&p->lock);

    if (url != NULL && http_get(p, url, &text) >= 0) {
        pthread_mutex_lock(&p->lock);
        p->has_video = p->has_audio = 0;
        p->width = p->height = p->channels = p->bits = p->rate = 0;
        map = parse_playlist(p, text);
        pthread_mutex_unlock(&p->lock);
        if (map != NULL && map[0] != '\0') {
            char *map_url = resolve(url, map);
            init_len = http_get(p, map_url, &init);
            free(map_url);
            if (init_len >= 0) {
                pthread_mutex_lock(&p->lock);
                walk_boxes(p, (unsigned char *) init, (size_t) init_len, NULL);
                pthread_mutex_unlock(&p->lock);
            }
        }
        ok = map != NULL && (map[0] == '\0' || init_len >= 0);
    }
    free(url);
    free(text);
    free(map);
    free(init);

    pthread_mutex_lock(&p->lock);
    p->preparing = 0;
    aborted = p->aborted || p->quit;
    p->prepared = ok && !aborted;
    if (p->prepared) {
        int64_t start = p->live ? live_edge(p) : 0;
        if (p->pending_seek >= 0) {
            start = p->pending_seek < p->duration || p->live ? p->pending_seek : p->duration;
            p->pending_seek = -1;
        }
        p->anchor_media = p->write_pos = start;
        p->anchor_wall = now_us();
    } else {
        p->started = p->want_play = 0;
    }
    pthread_cond_broadcast(&p->cond);
    pthread_mutex_unlock(&p->lock);

    if (aborted) {
        return;
    }
    if (ok) {
        if (p->has_video) {
            post_event(env, p, NOTIFY_SETSURFACE, p->width, p->height);
        }
        post_event(env, p, NOTIFY_PREPARED, 0, 0);
    } else {
        post_event(env, p, NOTIFY_PREPAREFAILED, 0, 0);
    }
}

/* Buffering, then the audio track, then playing. */
static void do_start(JNIEnv *env, Player *p) {
    int go;
    post_event(env, p, NOTIFY_BUFFERING, 0, 0);
    post_event(env, p, NOTIFY_NOVIDEODISP, 0, 0);

    pthread_mutex_lock(&p->audio_lock);
    pthread_mutex_lock(&p->lock);
    go = p->started && !p->quit;
    if (go) {
        p->running = 1;
        p->anchor_wall = now_us();
        p->write_pos = p->anchor_media;
    }
    if (go && p->has_audio && !p->audio_started) {
        int ch = p->channels, bits = p->bits, rate = p->rate;
        p->audio_started = 1;
        pthread_mutex_unlock(&p->lock);
        (*env)->CallStaticVoidMethod(env, g_class, g_play_audio, p->weak, ch, bits, rate);
        clear_exception(env);
    } else {
        pthread_mutex_unlock(&p->lock);
    }
    pthread_mutex_unlock(&p->audio_lock);
    if (!go) {
        return;
    }
    post_event(env, p, NOTIFY_PLAYING, 0, 0);
    post_event(env, p, p->has_audio ? NOTIFY_HAVEAUDIODISP : NOTIFY_NOAUDIODISP, 0, 0);
    post_event(env, p, p->has_video ? NOTIFY_HAVEVIDEODISP : NOTIFY_NOVIDEODISP, 0, 0);
}

static void *worker_main(void *arg) {
    Player *p = arg;
    JNIEnv *env = attached_env();

    pthread_mutex_lock(&p->lock);
    while (!p->quit) {
        if (p->want_prepare) {
            p->want_prepare = 0;
            p->preparing = 1;
            pthread_mutex_unlock(&p->lock);
            do_prepare(env, p);
            pthread_mutex_lock(&p->lock);
        } else if (p->want_play && p->prepared) {
            p->want_play = 0;
            pthread_mutex_unlock(&p->lock);
            do_start(env, p);
            pthread_mutex_lock(&p->lock);
        } else if (p->want_stop_audio) {
            p->want_stop_audio = 0;
            pthread_mutex_unlock(&p->lock);
            stop_audio(env, p);
            pthread_mutex_lock(&p->lock);
        } else if (p->want_seek_notify) {
            p->want_seek_notify = 0;
            pthread_mutex_unlock(&p->lock);
            post_event(env, p, NOTIFY_BUFFERING, 0, 0);
            post_event(env, p, NOTIFY_PLAYING, 0, 0);
            post_event(env, p, p->has_video ? NOTIFY_HAVEVIDEODISP : NOTIFY_NOVIDEODISP, 0, 0);
            pthread_mutex_lock(&p->lock);
        } else if (p->running && !p->live && position_locked(p) >= p->duration) {
            p->running = 0;
            p->started = 0;
            p->anchor_media = p->duration;
            pthread_mutex_unlock(&p->lock);
            stop_audio(env, p);
            post_event(env, p, NOTIFY_REACHEND, 0, 0);
            pthread_mutex_lock(&p->lock);
        } else {
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_nsec += 100 * 1000000;
            if (ts.tv_nsec >= 1000000000) {
                ts.tv_sec++;
                ts.tv_nsec -= 1000000000;
            }
            pthread_cond_timedwait(&p->cond, &p->lock, &ts);
        }
    }
    pthread_mutex_unlock(&p->lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---- table ---- */

/* Locks the table and returns the player of thiz; the caller unlocks the table. */
static Player *lock_player(JNIEnv *env, jobject thiz) {
    int index;
    pthread_mutex_lock(&g_table_lock);
    index = (*env)->GetIntField(env, thiz, f_context);
    if (index <= 0 || index > MAX_PLAYERS) {
        return NULL;
    }
    return g_players[index - 1];
}

#define WITH_PLAYER(env, thiz, p) \
    Player *p = lock_player(env, thiz); \
    if (p != NULL) pthread_mutex_lock(&p->lock);
#define END_PLAYER(p) \
    if (p != NULL) pthread_mutex_unlock(&p->lock); \
    pthread_mutex_unlock(&g_table_lock);

/* ---- natives ---- */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_garlavo_playcontrol_GarlavoPlayer_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

NATIVE(jint, jni_1nativeinitstatic)(JNIEnv *env, jclass cls, jint sdk, jint logoutput, jint indexffmpeg,
        jstring path) {
    jclass info, down;
    if (g_class == NULL) {
        g_class = (*env)->NewGlobalRef(env, cls);
    }
    g_post_event = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;III)V");
    g_play_audio = (*env)->GetStaticMethodID(env, cls, "playAudio", "(Ljava/lang/Object;III)V");
    g_stop_audio = (*env)->GetStaticMethodID(env, cls, "stopAudio", "(Ljava/lang/Object;)V");
    f_context = (*env)->GetFieldID(env, cls, "mnativeContext", "I");
    f_seek_start = (*env)->GetFieldID(env, cls, "mSeekRangeStart", "J");
    f_seek_end = (*env)->GetFieldID(env, cls, "mSeekRangeEnd", "J");
    f_audio_dts = (*env)->GetFieldID(env, cls, "mAudioDTS", "J");
    f_playinfo = (*env)->GetFieldID(env, cls, "mPlayinfo", "Lgarlavo/playcontrol/IGarlavoPlayer$playInfo;");
    f_downinfo = (*env)->GetFieldID(env, cls, "mDowninfo", "Lgarlavo/playcontrol/IGarlavoPlayer$downloadInfo;");
    info = (*env)->FindClass(env, "garlavo/playcontrol/IGarlavoPlayer$playInfo");
    down = (*env)->FindClass(env, "garlavo/playcontrol/IGarlavoPlayer$downloadInfo");
    if (g_post_event == NULL || g_play_audio == NULL || g_stop_audio == NULL || f_context == NULL
            || f_seek_start == NULL || f_seek_end == NULL || f_audio_dts == NULL || f_playinfo == NULL
            || f_downinfo == NULL || info == NULL || down == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    pi_parse_id = (*env)->GetFieldID(env, info, "parseID", "I");
    pi_playing_time = (*env)->GetFieldID(env, info, "playingtime", "J");
    pi_last_video_pts = (*env)->GetFieldID(env, info, "lastVideoPTS", "J");
    pi_last_audio_pts = (*env)->GetFieldID(env, info, "lastAudioPTS", "J");
    pi_download_id = (*env)->GetFieldID(env, info, "downloadid", "I");
    pi_stream_bitrate = (*env)->GetFieldID(env, info, "streambitrate", "I");
    pi_download_speed = (*env)->GetFieldID(env, info, "downloadspeed", "I");
    pi_download_size = (*env)->GetFieldID(env, info, "downloaddatasize", "J");
    pi_audio_position = (*env)->GetFieldID(env, info, "audioposition", "J");
    di_download_id = (*env)->GetFieldID(env, down, "downloadID", "I");
    di_total_number = (*env)->GetFieldID(env, down, "totalnumber", "I");
    return 0;
}

NATIVE(void, jni_1native_1setup)(JNIEnv *env, jobject thiz, jint sdk, jobject weak) {
    Player *p = calloc(1, sizeof(Player));
    int i;
    p->weak = (*env)->NewGlobalRef(env, weak);
    p->sock = -1;
    p->pending_seek = -1;
    pthread_mutex_init(&p->lock, NULL);
    pthread_mutex_init(&p->audio_lock, NULL);
    pthread_cond_init(&p->cond, NULL);
    pthread_mutex_lock(&g_table_lock);
    for (i = 0; i < MAX_PLAYERS && g_players[i] != NULL; i++) {
    }
    if (i < MAX_PLAYERS) {
        g_players[i] = p;
        (*env)->SetIntField(env, thiz, f_context, i + 1);
    }
    pthread_mutex_unlock(&g_table_lock);
    if (i == MAX_PLAYERS) {
        (*env)->DeleteGlobalRef(env, p->weak);
        free(p);
        return;
    }
    pthread_create(&p->worker, NULL, worker_main, p);
}

NATIVE(void, jni_1native_1finalize)(JNIEnv *env, jobject thiz) {
    Player *p = lock_player(env, thiz);
    if (p != NULL) {
        g_players[(*env)->GetIntField(env, thiz, f_context) - 1] = NULL;
        (*env)->SetIntField(env, thiz, f_context, 0);
    }
    pthread_mutex_unlock(&g_table_lock);
    if (p == NULL) {
        return;
    }
    pthread_mutex_lock(&p->lock);
    p->quit = 1;
    p->started = p->running = 0;
    if (p->sock >= 0) {
        shutdown(p->sock, SHUT_RDWR);
    }
    pthread_cond_broadcast(&p->cond);
    pthread_mutex_unlock(&p->lock);
    pthread_join(p->worker, NULL);
    /* Java does not stop its AudioTrack on finalize; the player does. */
    stop_audio(env, p);
    (*env)->DeleteGlobalRef(env, p->weak);
    pthread_cond_destroy(&p->cond);
    pthread_mutex_destroy(&p->audio_lock);
    pthread_mutex_destroy(&p->lock);
    free(p->url);
    free(p->seg_start);
    free(p);
}

NATIVE(jint, jni_1getNativeVer)(JNIEnv *env, jobject thiz) {
    return STANDIN_VERSION;
}

NATIVE(void, jni_1getPlayInfo)(JNIEnv *env, jobject thiz) {
    jobject info = (*env)->GetObjectField(env, thiz, f_playinfo);
    int64_t pos = 0, size = 0;
    int parse = 0, downloads = 0, bitrate = 0, speed = 0;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        pos = position_locked(p);
        while (parse + 1 < p->nsegments && p->seg_start[parse + 1] <= pos) {
            parse++;
        }
        downloads = p->downloads;
        size = p->downloaded;
        bitrate = p->bitrate;
        speed = p->download_speed;
    }
    END_PLAYER(p)
    if (info == NULL) {
        return;
    }
    (*env)->SetIntField(env, info, pi_parse_id, parse);
    (*env)->SetLongField(env, info, pi_playing_time, pos / 1000);
    (*env)->SetLongField(env, info, pi_last_video_pts, pos);
    (*env)->SetLongField(env, info, pi_last_audio_pts, pos);
    (*env)->SetIntField(env, info, pi_download_id, downloads);
    (*env)->SetIntField(env, info, pi_stream_bitrate, bitrate);
    (*env)->SetIntField(env, info, pi_download_speed, speed);
    (*env)->SetLongField(env, info, pi_download_size, size);
    (*env)->SetLongField(env, info, pi_audio_position, pos);
}

NATIVE(void, jni_1getDownloadInfo)(JNIEnv *env, jobject thiz) {
    jobject info = (*env)->GetObjectField(env, thiz, f_downinfo);
    int downloads = 0, segments = 0;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        downloads = p->downloads;
        segments = p->nsegments;
    }
    END_PLAYER(p)
    if (info != NULL) {
        (*env)->SetIntField(env, info, di_download_id, downloads);
        (*env)->SetIntField(env, info, di_total_number, segments);
    }
}

NATIVE(jint, jni_1getBitrate)(JNIEnv *env, jobject thiz) {
    int bitrate = 0;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        bitrate = p->bitrate;
    }
    END_PLAYER(p)
    return bitrate;
}

/* Starts playback; a player with a source that was never prepared is prepared first. */
NATIVE(jint, jni_1play)(JNIEnv *env, jobject thiz) {
    int ret = -1;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && p->url != NULL) {
        p->started = 1;
        p->want_play = 1;
        if (!p->prepared && !p->preparing && !p->want_prepare) {
            p->want_prepare = 1;
            p->aborted = 0;
        }
        pthread_cond_broadcast(&p->cond);
        ret = 0;
    }
    END_PLAYER(p)
    return ret;
}

/* Holds the clock; the worker stops the audio. */
NATIVE(void, jni_1stop)(JNIEnv *env, jobject thiz) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        p->anchor_media = position_locked(p);
        p->started = p->running = p->want_play = 0;
        p->want_stop_audio = 1;
        pthread_cond_broadcast(&p->cond);
    }
    END_PLAYER(p)
}

NATIVE(void, jni_1pause)(JNIEnv *env, jobject thiz) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && p->running) {
        p->anchor_media = position_locked(p);
        p->running = 0;
    }
    END_PLAYER(p)
}

NATIVE(void, jni_1resume)(JNIEnv *env, jobject thiz) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && p->started && !p->running && !p->want_play) {
        p->anchor_wall = now_us();
        p->running = 1;
    }
    END_PLAYER(p)
}

/* Moves the clock to the position (us); while playing, the player buffers again. */
NATIVE(jint, jni_1seekTo)(JNIEnv *env, jobject thiz, jlong pos) {
    int ret = -1;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        int64_t high = p->live ? live_edge(p) : p->duration;
        if (pos < 0) {
            pos = 0;
        }
        if (!p->prepared) {
            /* Kept for the prepare to start from. */
            p->pending_seek = pos;
        } else if (pos > high) {
            pos = high;
        }
        p->anchor_media = p->write_pos = pos;
        p->anchor_wall = now_us();
        if (p->running) {
            p->want_seek_notify = 1;
            pthread_cond_broadcast(&p->cond);
        }
        ret = 0;
    }
    END_PLAYER(p)
    return ret;
}

/* The audio clock: what is at the speaker now (dts, us); (-1, -1) resets it. */
NATIVE(void, jni_1updatePosition)(JNIEnv *env, jobject thiz, jlong position, jlong dts) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        if (dts < 0) {
            p->audio_clock = 0;
        } else if (p->running) {
            p->anchor_media = dts;
            p->anchor_wall = now_us();
            p->audio_clock = 1;
        }
    }
    END_PLAYER(p)
}

/* VOD: the whole playlist. Live: the window up to three target durations before its end. */
NATIVE(void, jni_1updateSeekRange)(JNIEnv *env, jobject thiz) {
    int64_t start = 0, end = 0;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && p->prepared) {
        end = p->live ? live_edge(p) : p->duration;
    }
    END_PLAYER(p)
    (*env)->SetLongField(env, thiz, f_seek_start, start);
    (*env)->SetLongField(env, thiz, f_seek_end, end);
}

NATIVE(void, jni_1setDataSource)(JNIEnv *env, jobject thiz, jstring url) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && chars != NULL) {
        free(p->url);
        p->url = strdup(chars);
        p->prepared = 0;
    }
    END_PLAYER(p)
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, url, chars);
    }
}

NATIVE(jlong, jni_1getCurrentPosition)(JNIEnv *env, jobject thiz) {
    int64_t pos = 0;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        pos = position_locked(p);
    }
    END_PLAYER(p)
    return pos;
}

/* VOD: the playlist's length. Live has none; the time played so far is returned. */
NATIVE(jlong, jni_1getDuration)(JNIEnv *env, jobject thiz) {
    int64_t duration = 0;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && p->prepared) {
        duration = p->live ? position_locked(p) - live_edge(p) : p->duration;
    }
    END_PLAYER(p)
    return duration;
}

#define GETTER(type, name, expr) \
    NATIVE(type, name)(JNIEnv *env, jobject thiz) { \
        type value = 0; \
        WITH_PLAYER(env, thiz, p) \
        if (p != NULL) value = (type) (expr); \
        END_PLAYER(p) \
        return value; \
    }

GETTER(jboolean, jni_1isPlaying, p->started)
GETTER(jboolean, jni_1isPrepared, p->prepared)
GETTER(jboolean, jni_1isLiveSource, p->live)
GETTER(jboolean, jni_1hasAudio, p->has_audio)
GETTER(jboolean, jni_1hasVideo, p->has_video)
GETTER(jint, jni_1getVideoWidth, p->width)
GETTER(jint, jni_1getVideoHeight, p->height)
GETTER(jint, jni_1getchannels, p->channels)
GETTER(jint, jni_1getbitpersample, p->bits)
GETTER(jint, jni_1getsamplerate, p->rate)

static void request_prepare(Player *p) {
    p->want_prepare = 1;
    p->aborted = 0;
    p->prepared = 0;
    pthread_cond_broadcast(&p->cond);
}

NATIVE(void, jni_1prepareAsync)(JNIEnv *env, jobject thiz) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        request_prepare(p);
    }
    END_PLAYER(p)
}

/* Prepares and waits up to the timeout (us) for the result. */
NATIVE(void, jni_1prepare)(JNIEnv *env, jobject thiz, jlong timeout) {
    Player *p = lock_player(env, thiz);
    if (p != NULL) {
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        ts.tv_sec += timeout / 1000000;
        ts.tv_nsec += (timeout % 1000000) * 1000;
        if (ts.tv_nsec >= 1000000000) {
            ts.tv_sec++;
            ts.tv_nsec -= 1000000000;
        }
        pthread_mutex_lock(&p->lock);
        request_prepare(p);
        pthread_mutex_unlock(&g_table_lock);
        while ((p->want_prepare || p->preparing) && !p->quit
                && pthread_cond_timedwait(&p->cond, &p->lock, &ts) != ETIMEDOUT) {
        }
        pthread_mutex_unlock(&p->lock);
        return;
    }
    pthread_mutex_unlock(&g_table_lock);
}

/* Abandons a prepare: the fetch in progress is cut off and no event follows. */
NATIVE(void, jni_1aboutPrepare)(JNIEnv *env, jobject thiz) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        p->want_prepare = 0;
        if (p->preparing) {
            p->aborted = 1;
            if (p->sock >= 0) {
                shutdown(p->sock, SHUT_RDWR);
            }
        }
    }
    END_PLAYER(p)
}

/* Nothing is drawn, so the surface is not kept. */
NATIVE(void, jni_1setSurface)(JNIEnv *env, jobject thiz, jobject surface) {
}

NATIVE(void, jni_1setAudioBufferBytes)(JNIEnv *env, jobject thiz, jint bytes) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        p->audio_buffer_bytes = bytes;
    }
    END_PLAYER(p)
}

NATIVE(void, jni_1setNotifydelta)(JNIEnv *env, jobject thiz, jlong us) {
    WITH_PLAYER(env, thiz, p)
    if (p != NULL) {
        p->notify_delta = us;
    }
    END_PLAYER(p)
}

/* Hands out silence from the write position: the byte count, 0 at the end of a VOD stream, or -1
 * while nothing is playing. mAudioDTS gets the media time of the first byte. */
NATIVE(jint, jni_1writeAudio)(JNIEnv *env, jobject thiz, jbyteArray out, jint size) {
    int64_t dts = 0;
    jint bytes = -1;
    WITH_PLAYER(env, thiz, p)
    if (p != NULL && p->running && p->rate > 0 && p->channels > 0 && p->bits > 0) {
        int frame = p->bits / 8 * p->channels;
        int64_t frames = (p->audio_buffer_bytes > 0 && p->audio_buffer_bytes < size
                ? p->audio_buffer_bytes : size) / frame;
        if (!p->live) {
            int64_t left = (p->duration - p->write_pos) * p->rate / 1000000;
            frames = left < frames ? left : frames;
        }
        if (frames <= 0) {
            bytes = 0;
        } else {
            dts = p->write_pos;
            p->write_pos += frames * 1000000 / p->rate;
            bytes = (jint) (frames * frame);
        }
    }
    END_PLAYER(p)
    if (bytes > 0) {
        jbyte *silence = calloc(bytes, 1);
        (*env)->SetByteArrayRegion(env, out, 0, bytes, silence);
        free(silence);
        (*env)->SetLongField(env, thiz, f_audio_dts, dts);
    }
    return bytes;
}
