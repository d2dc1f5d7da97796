/* Stand-in for the vendor's grid engines libmstreamgrid (kr.co.belrator.mstreamgrid.Streaming) and
 * libmgrid (kr.co.belrator.mgrid.Downloader, built from mgrid.c): a plain HTTP/1.0 download from the
 * server named in the request into the local file, served on 127.0.0.1 while it arrives. No peers. */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <fcntl.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

typedef struct {
    char host[256], port[8], path[4096], local[4096], name[4096];
    int out, headers, end, done;        /* response accepted, no more data, complete */
    long long total, received;          /* total -1 while unknown */
} file_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static file_t files[2];                 /* the video, the track */
static char auth[1100];
static int state, paused, stopped, working, finished, gen, sock = -1, lport;
static long long filesize, t0, t1, play_pos;
static pthread_t worker;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* the value of "key" in a flat JSON object, string or bare */
static void jget(const char *js, const char *key, char *out, size_t cap) {
    char pat[64], c;
    const char *p = js;
    size_t n = 0;
    snprintf(pat, sizeof pat, "\"%s\"", key);
    *out = 0;
    while ((p = strstr(p, pat)) != NULL) {
        for (p += strlen(pat); isspace((unsigned char) *p); p++);
        if (*p != ':') continue;
        for (p++; isspace((unsigned char) *p); p++);
        if (*p != '"') {
            while (*p && *p != ',' && *p != '}' && !isspace((unsigned char) *p) && n < cap - 1) out[n++] = *p++;
            out[n] = 0;
            return;
        }
        for (p++; *p && *p != '"' && n < cap - 4; p++) {
            c = *p;
            if (c == '\\') {
                c = *++p;
                if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
                else if (c == 'r') c = '\r';
                else if (c == 'u') {
                    char hex[5] = {0};
                    unsigned u;
                    strncpy(hex, p + 1, 4);
                    u = strtoul(hex, NULL, 16);
                    p += strlen(hex);
                    if (u < 0x80) out[n++] = u;
                    else if (u < 0x800) { out[n++] = 0xc0 | u >> 6; out[n++] = 0x80 | (u & 63); }
                    else { out[n++] = 0xe0 | u >> 12; out[n++] = 0x80 | (u >> 6 & 63); out[n++] = 0x80 | (u & 63); }
                    continue;
                }
            }
            out[n++] = c;
        }
        out[n] = 0;
        return;
    }
}

static void b64(const char *s, char *o) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(s), i;
    for (i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) s[i] << 16 | (i + 1 < n ? (unsigned char) s[i + 1] << 8 : 0)
                | (i + 2 < n ? (unsigned char) s[i + 2] : 0);
        *o++ = t[v >> 18 & 63];
        *o++ = t[v >> 12 & 63];
        *o++ = i + 1 < n ? t[v >> 6 & 63] : '=';
        *o++ = i + 2 < n ? t[v & 63] : '=';
    }
    *o = 0;
}

static void pct_encode(const char *s, char *o) {
    for (; *s; s++) {
        if (isalnum((unsigned char) *s) || strchr("-._~", *s)) *o++ = *s;
        else o += sprintf(o, "%%%02X", (unsigned char) *s);
    }
    *o = 0;
}

static int send_all(int fd, const char *b, long long n) {
    ssize_t k;
    for (; n > 0; b += k, n -= k)
        if ((k = send(fd, b, n, MSG_NOSIGNAL)) <= 0) return -1;
    return 0;
}

/* host[:port] into f's host and port */
static void set_server(file_t *f, const char *s, size_t len) {
    const char *c = memchr(s, ':', len);
    size_t h = c ? (size_t) (c - s) : len;
    snprintf(f->host, sizeof f->host, "%.*s", (int) h, s);
    snprintf(f->port, sizeof f->port, "%.*s", c ? (int) (len - h - 1) : 2, c ? c + 1 : "80");
}

/* downloads f; answers the state it ended in: 3 complete, 4 stopped, 5 error, 6 network error */
static int fetch(file_t *f) {
    struct addrinfo hints = {0}, *ai = NULL;
    char buf[65536], *e = NULL, *cl;
    long long len = 0;
    ssize_t n = -1;
    int fd = -1, code = 0;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(f->host, f->port, &hints, &ai) == 0 && (fd = socket(ai->ai_family, SOCK_STREAM, 0)) >= 0) {
        pthread_mutex_lock(&mu);
        sock = fd;
        n = stopped ? -1 : 0;
        pthread_mutex_unlock(&mu);
        if (n == 0) n = connect(fd, ai->ai_addr, ai->ai_addrlen);
    }
    if (ai) freeaddrinfo(ai);
    if (n == 0) {
        len = snprintf(buf, sizeof buf, "GET %s HTTP/1.0\r\nHost: %s:%s\r\n%s\r\n", f->path, f->host, f->port, auth);
        n = send_all(fd, buf, len);
        len = 0;
    }
    while (n == 0 && !(e = memmem(buf, len, "\r\n\r\n", 4)) && len < (long long) sizeof buf - 1)
        if ((n = recv(fd, buf + len, sizeof buf - 1 - len, 0)) > 0) len += n, n = 0;
        else n = -1;
    if (e) {
        *e = 0;
        sscanf(buf, "HTTP/%*s %d", &code);
        cl = strcasestr(buf, "\ncontent-length:");
        pthread_mutex_lock(&mu);
        f->total = cl ? atoll(cl + 16) : -1;
        f->headers = code / 100 == 2;
        if (f == files && f->headers) state = 2;
        pthread_mutex_unlock(&mu);
        n = f->headers ? len - (e + 4 - buf) : -5;
        if (n > 0) memmove(buf, e + 4, n);
        while (n >= 0) {
            while (paused && !stopped) usleep(50000);
            if (stopped) break;
            if (n > 0 && write(f->out, buf, n) != n) {
                n = -5;
                break;
            }
            pthread_mutex_lock(&mu);
            f->received += n;
            pthread_mutex_unlock(&mu);
            if ((n = recv(fd, buf, sizeof buf, 0)) == 0) n = f->total < 0 || f->received >= f->total ? -3 : -6;
        }
    }
    pthread_mutex_lock(&mu);
    if (fd >= 0) close(fd);
    sock = -1;
    close(f->out);
    n = stopped ? 4 : n < -1 ? -n : 6;
    f->done = n == 3;
    f->end = 1;
    pthread_mutex_unlock(&mu);
    return n;
}

static void *download(void *arg) {
    int st;
    if (files[1].local[0]) fetch(&files[1]);
    st = fetch(&files[0]);
    pthread_mutex_lock(&mu);
    state = st;
    t1 = now_ms();
    finished = 1;
    pthread_mutex_unlock(&mu);
    return arg;
}

/* one player connection: the file as far as it has arrived, then the rest as it comes */
static void *serve_one(void *arg) {
    int c = (int) (long) arg, g, fd, i, hdr, end, head = 0;
    char req[8192], name[8192], buf[65536], *p, *q;
    long long len = 0, sent = 0, have, total;
    ssize_t n;
    while (len < (long long) sizeof req - 1 && (n = recv(c, req + len, sizeof req - 1 - len, 0)) > 0) {
        req[len += n] = 0;
        if (strstr(req, "\r\n\r\n")) break;
    }
    req[len] = 0;
    for (q = name, p = strchr(req, '/'); p && *++p && *p != ' ' && *p != '?'; q++) {
        *q = *p;
        if (*p == '%' && sscanf(p + 1, "%2hhx", (unsigned char *) q) == 1) p += 2;
    }
    *q = 0;
    pthread_mutex_lock(&mu);
    g = gen;
    i = files[1].local[0] && strcmp(name, files[1].name) == 0 && strcmp(name, files[0].name) != 0;
    pthread_mutex_unlock(&mu);
    fd = open(files[i].local, O_RDONLY);
    for (;;) {
        pthread_mutex_lock(&mu);
        end = g != gen || (stopped && !files[i].done) ? -1 : files[i].end;
        hdr = files[i].headers;
        have = files[i].received;
        total = files[i].total;
        if (i == 0 && g == gen && sent > play_pos) play_pos = sent;
        pthread_mutex_unlock(&mu);
        if (end < 0 || (end && !hdr)) break;
        if (hdr && !head) {
            len = snprintf(buf, sizeof buf, "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n");
            if (total >= 0) len += snprintf(buf + len, sizeof buf - len, "Content-Length: %lld\r\n", total);
            len += snprintf(buf + len, sizeof buf - len, "Connection: close\r\n\r\n");
            if (send_all(c, buf, len) < 0) break;
            head = 1;
        }
        if (head && sent < have) {
            n = pread(fd, buf, have - sent < (long long) sizeof buf ? have - sent : (long long) sizeof buf, sent);
            if (n <= 0 || send_all(c, buf, n) < 0) break;
            sent += n;
        } else if (end) break;
        else usleep(20000);
    }
    if (!head) send_all(c, "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n", 45);
    if (fd >= 0) close(fd);
    close(c);
    return NULL;
}

static void *serve(void *arg) {
    pthread_t t;
    long c;
    for (;;)
        if ((c = accept((int) (long) arg, NULL, NULL)) >= 0 && pthread_create(&t, NULL, serve_one, (void *) c) == 0)
            pthread_detach(t);
    return NULL;
}

static int open_out(file_t *f) {
    return (f->out = open(f->local, O_WRONLY | O_CREAT | O_TRUNC, 0644)) >= 0;
}

static jstring start(JNIEnv *env, jstring info) {
    const char *js = (*env)->GetStringUTFChars(env, info, NULL);
    char server[512], file[2048], user[256], pwd[256], params[2048], local[4096], trk[2048], trklocal[4096],
            size[32], userpwd[520], reply[30000], *p, *q;
    int err = 0, lfd;
    struct sockaddr_in a = {0};
    socklen_t al = sizeof a;
    pthread_t t;
    jget(js, "server", server, sizeof server);
    jget(js, "serverfilename", file, sizeof file);
    jget(js, "user_name", user, sizeof user);
    jget(js, "user_pwd", pwd, sizeof pwd);
    jget(js, "user_params", params, sizeof params);
    jget(js, "localfilename", local, sizeof local);
    jget(js, "track", trk, sizeof trk);
    jget(js, "tracklocalfilename", trklocal, sizeof trklocal);
    jget(js, "filesize", size, sizeof size);
    (*env)->ReleaseStringUTFChars(env, info, js);

    pthread_mutex_lock(&mu);
    if (!server[0] || !file[0] || !local[0] || (trk[0] && !trklocal[0])) err = -2;
    else if (working && !finished) err = -6;
    else {
        if (working) pthread_join(worker, NULL);
        working = 0;
        memset(files, 0, sizeof files);
        gen++;
        set_server(&files[0], server, strlen(server));
        snprintf(files[0].path, sizeof files[0].path, "/%s%s%s", file + (file[0] == '/'), params[0] ? "?" : "", params);
        snprintf(files[0].local, sizeof files[0].local, "%s", local);
        if (trk[0]) {
            p = strncmp(trk, "http://", 7) == 0 ? trk + 7 : NULL;
            files[1] = files[0];
            if (p) set_server(&files[1], p, strcspn(p, "/"));
            q = p ? p + strcspn(p, "/") : trk;
            snprintf(files[1].path, sizeof files[1].path, "/%s", q + (*q == '/'));
            p = strrchr(local, '/');
            snprintf(files[1].local, sizeof files[1].local, "%.*s%s", trklocal[0] == '/' || !p ? 0 : (int) (p - local + 1), local, trklocal);
        }
        if (!open_out(&files[0]) || (files[1].local[0] && !open_out(&files[1]))) {
            if (files[0].out >= 0) close(files[0].out);
            files[1].local[0] = 0;
            err = -3;
        }
    }
    if (err == 0 && lport == 0) {
        lfd = socket(AF_INET, SOCK_STREAM, 0);
        a.sin_family = AF_INET;
        a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        if (bind(lfd, (struct sockaddr *) &a, sizeof a) == 0 && listen(lfd, 16) == 0
                && getsockname(lfd, (struct sockaddr *) &a, &al) == 0
                && pthread_create(&t, NULL, serve, (void *) (long) lfd) == 0) {
            pthread_detach(t);
            lport = ntohs(a.sin_port);
        }
    }
    if (err == 0) {
        snprintf(userpwd, sizeof userpwd, "%s:%s", user, pwd);
        strcpy(auth, "Authorization: Basic ");
        b64(userpwd, auth + strlen(auth));
        strcat(auth, "\r\n");
        if (!user[0]) auth[0] = 0;
        for (p = files[0].local + strlen(files[0].local); p > files[0].local && p[-1] != '/'; p--);
        snprintf(files[0].name, sizeof files[0].name, "%s", p);
        for (p = files[1].local + strlen(files[1].local); p > files[1].local && p[-1] != '/'; p--);
        snprintf(files[1].name, sizeof files[1].name, "%s", p);
        files[0].total = files[1].total = -1;
        filesize = atoll(size) > 0 ? atoll(size) : -1;
        state = 1;
        paused = stopped = finished = 0;
        play_pos = t1 = 0;
        t0 = now_ms();
        working = pthread_create(&worker, NULL, download, NULL) == 0;
        p = reply + sprintf(reply, "{\"err\":0,\"url\":\"http://127.0.0.1:%d/", lport);
        pct_encode(files[0].name, p);
        p += strlen(p);
        p += sprintf(p, "\",\"subtitle\":\"");
        if (files[1].local[0]) {
            p += sprintf(p, "http://127.0.0.1:%d/", lport);
            pct_encode(files[1].name, p);
            p += strlen(p);
        }
        strcpy(p, "\"}");
    } else sprintf(reply, "{\"err\":%d}", err);
    pthread_mutex_unlock(&mu);
    return (*env)->NewStringUTF(env, reply);
}

static jstring info(JNIEnv *env) {
    char reply[1024];
    long long ms, rec, total, speed;
    pthread_mutex_lock(&mu);
    ms = (t1 ? t1 : now_ms()) - t0 + 1;
    rec = files[0].received;
    total = files[0].total >= 0 ? files[0].total : filesize > 0 ? filesize : 0;
    speed = state ? rec * 1000 / ms : 0;
    snprintf(reply, sizeof reply, "{\"state\":%d,\"filesize\":%lld,\"current_file_size\":%lld,\"speed\":%lld,"
            "\"remain_time\":%lld,\"server_count\":%d,\"server_speed\":%lld,\"server_receive_size\":%lld,"
            "\"peer_count\":0,\"peer_speed\":0,\"peer_receive_size\":0,\"current_play_position\":%lld,"
            "\"current_rev_position\":%lld,\"gethash\":false,\"getpeers\":false,\"getcrc\":false,\"getplcount\":0}",
            state, total, rec, speed, speed > 0 && total > rec ? (total - rec) / speed : 0, state == 2,
            state == 2 ? speed : 0, rec, play_pos, rec);
    pthread_mutex_unlock(&mu);
    return (*env)->NewStringUTF(env, reply);
}

static jint set_paused(int p) {
    pthread_mutex_lock(&mu);
    paused = p;
    pthread_mutex_unlock(&mu);
    return 0;
}

/* ends the download and the serving of a file that is not complete */
static jint stop(void) {
    int w;
    pthread_mutex_lock(&mu);
    stopped = 1;
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
    w = working;
    working = 0;
    pthread_mutex_unlock(&mu);
    if (w) pthread_join(worker, NULL);
    return 0;
}

JNIEXPORT jstring JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_startStreaming(JNIEnv *env, jobject o, jint v, jstring s) { return start(env, s); }
JNIEXPORT jint JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_pauseStreaming(JNIEnv *env, jobject o) { return set_paused(1); }
JNIEXPORT jint JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_resumeStreaming(JNIEnv *env, jobject o) { return set_paused(0); }
JNIEXPORT jint JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_stopStreaming(JNIEnv *env, jobject o) { return stop(); }
JNIEXPORT jstring JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_getStreamingInfo(JNIEnv *env, jobject o) { return info(env); }

JNIEXPORT jstring JNICALL Java_kr_co_belrator_mgrid_Downloader_startDownload(JNIEnv *env, jobject o, jint v, jstring s) { return start(env, s); }
JNIEXPORT jint JNICALL Java_kr_co_belrator_mgrid_Downloader_pauseDownload(JNIEnv *env, jobject o) { return set_paused(1); }
JNIEXPORT jint JNICALL Java_kr_co_belrator_mgrid_Downloader_resumeDownload(JNIEnv *env, jobject o) { return set_paused(0); }
JNIEXPORT jint JNICALL Java_kr_co_belrator_mgrid_Downloader_stopDownload(JNIEnv *env, jobject o) { return stop(); }
JNIEXPORT jstring JNICALL Java_kr_co_belrator_mgrid_Downloader_getDownInfo(JNIEnv *env, jobject o) { return info(env); }
