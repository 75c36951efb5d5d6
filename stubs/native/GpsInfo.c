/*
 * Stand-in for the native libGpsInfo behind com.callario.gps.GpsInfo.getGpsInfo (no source or
 * package of it is available). It reads the GPS track a camera stores in its video file as NMEA
 * RMC sentences ("$GPRMC,..." / "$GNRMC,...", in a metadata box or text track) and answers with
 * the JSON that com.callario.gps.GPSInfoBean parses:
 *   {"Message":"...","gps":[{"status":"A","Speed":km/h,"Hour":h,"Minute":m,"Second":s,
 *     "Year":yyyy,"Month":mm,"Day":dd,"EW":"E","NS":"N","OLatitude":"ddmm.mmmm",
 *     "OLongitude":"dddmm.mmmm"}, ...]}
 * Message is "Get GPS Info" when records were found, "No File Found" when the file cannot be
 * opened, "No GPS Data" when the file holds no RMC sentence. Records keep file order.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SENTENCE 160

typedef struct {
    char *data;
    size_t len;
    size_t cap;
} Buffer;

static int buffer_append(Buffer *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 4096;
        while (b->len + n + 1 > cap) cap *= 2;
        char *grown = (char *) realloc(b->data, cap);
        if (!grown) return 0;
        b->data = grown;
        b->cap = cap;
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = '\0';
    return 1;
}

static int append_text(Buffer *b, const char *s) {
    return buffer_append(b, s, strlen(s));
}

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

/* Splits the sentence body on ',' in place; returns the number of fields. */
static int split_fields(char *s, char **fields, int max) {
    int n = 0;
    fields[n++] = s;
    for (char *p = s; *p && n < max; p++) {
        if (*p == ',') {
            *p = '\0';
            fields[n++] = p + 1;
        }
    }
    return n;
}

static int all_digits(const char *s, size_t n) {
    if (strlen(s) < n) return 0;
    for (size_t i = 0; i < n; i++) {
        if (s[i] < '0' || s[i] > '9') return 0;
    }
    return 1;
}

static int is_number(const char *s) {
    if (!*s) return 0;
    char *end;
    strtod(s, &end);
    return *end == '\0';
}

/* Escapes nothing: every value written is digits, '.', or one letter checked below. */
static int handle_sentence(const char *sentence, Buffer *out, int *count, char *last) {
    /* sentence starts after '$' */
    if (strlen(sentence) < 6 || strncmp(sentence + 2, "RMC,", 4) != 0) return 1;
    if (strcmp(sentence, last) == 0) return 1; /* the same record stored twice in a row */

    char body[MAX_SENTENCE + 1];
    strncpy(body, sentence, MAX_SENTENCE);
    body[MAX_SENTENCE] = '\0';

    char *star = strchr(body, '*');
    if (star) {
        int hi = hex_value(star[1]);
        int lo = star[1] ? hex_value(star[2]) : -1;
        if (hi < 0 || lo < 0) return 1;
        unsigned char sum = 0;
        for (char *p = body; p < star; p++) sum ^= (unsigned char) *p;
        if (sum != (unsigned char) (hi * 16 + lo)) return 1;
        *star = '\0';
    }

    char *f[20];
    int n = split_fields(body, f, 20);
    /* f[0]=talker+RMC f[1]=hhmmss f[2]=status f[3]=lat f[4]=N/S f[5]=lon f[6]=E/W
       f[7]=speed knots f[8]=course f[9]=ddmmyy */
    if (n < 10) return 1;
    if (!all_digits(f[1], 6) || !all_digits(f[9], 6)) return 1;
    if (strcmp(f[2], "A") != 0 && strcmp(f[2], "V") != 0) return 1;
    if (f[3][0] && !is_number(f[3])) return 1;
    if (f[5][0] && !is_number(f[5])) return 1;
    if (f[4][0] && strcmp(f[4], "N") != 0 && strcmp(f[4], "S") != 0) return 1;
    if (f[6][0] && strcmp(f[6], "E") != 0 && strcmp(f[6], "W") != 0) return 1;
    if (f[7][0] && !is_number(f[7])) return 1;

    int hour = (f[1][0] - '0') * 10 + (f[1][1] - '0');
    int minute = (f[1][2] - '0') * 10 + (f[1][3] - '0');
    int second = (f[1][4] - '0') * 10 + (f[1][5] - '0');
    int day = (f[9][0] - '0') * 10 + (f[9][1] - '0');
    int month = (f[9][2] - '0') * 10 + (f[9][3] - '0');
    int year = 2000 + (f[9][4] - '0') * 10 + (f[9][5] - '0');
    double knots = f[7][0] ? strtod(f[7], NULL) : 0.0;
    double kmh = ((long) (knots * 1.852 * 10.0 + 0.5)) / 10.0;

    char record[512];
    int written = snprintf(record, sizeof(record),
            "%s{\"status\":\"%s\",\"Speed\":%.1f,\"Hour\":%d,\"Minute\":%d,\"Second\":%d,"
            "\"Year\":%d,\"Month\":%d,\"Day\":%d,\"EW\":\"%s\",\"NS\":\"%s\","
            "\"OLatitude\":\"%s\",\"OLongitude\":\"%s\"}",
            *count > 0 ? "," : "", f[2], kmh, hour, minute, second, year, month, day,
            f[6], f[4], f[3], f[5]);
    if (written <= 0 || (size_t) written >= sizeof(record)) return 1;
    if (!buffer_append(out, record, (size_t) written)) return 0;
    (*count)++;
    strncpy(last, sentence, MAX_SENTENCE);
    last[MAX_SENTENCE] = '\0';
    return 1;
}

/* Returns the JSON text (malloc'd) for the file. */
static char *read_gps_json(const char *path) {
    Buffer out = {0};
    FILE *file = path ? fopen(path, "rb") : NULL;
    if (!file) {
        append_text(&out, "{\"Message\":\"No File Found\",\"gps\":[]}");
        return out.data;
    }
    append_text(&out, "{\"Message\":\"Get GPS Info\",\"gps\":[");

    static const size_t CHUNK = 1 << 20;
    unsigned char *chunk = (unsigned char *) malloc(CHUNK);
    char sentence[MAX_SENTENCE + 1];
    char last[MAX_SENTENCE + 1] = "";
    size_t slen = 0;
    int collecting = 0;
    int count = 0;
    int ok = chunk != NULL;
    size_t n;
    while (ok && (n = fread(chunk, 1, CHUNK, file)) > 0) {
        for (size_t i = 0; i < n && ok; i++) {
            unsigned char c = chunk[i];
            if (c == '$') {
                collecting = 1;
                slen = 0;
                continue;
            }
            if (!collecting) continue;
            if (c >= 0x20 && c < 0x7f && slen < MAX_SENTENCE) {
                sentence[slen++] = (char) c;
                continue;
            }
            /* end of the sentence: line break, other byte, or too long */
            sentence[slen] = '\0';
            ok = handle_sentence(sentence, &out, &count, last);
            collecting = 0;
        }
    }
    if (ok && collecting) {
        sentence[slen] = '\0';
        ok = handle_sentence(sentence, &out, &count, last);
    }
    free(chunk);
    fclose(file);
    if (!ok) {
        free(out.data);
        out.data = NULL;
        out.len = out.cap = 0;
        append_text(&out, "{\"Message\":\"No GPS Data\",\"gps\":[]}");
        return out.data;
    }
    if (count == 0) {
        out.len = 0;
        append_text(&out, "{\"Message\":\"No GPS Data\",\"gps\":[]}");
        return out.data;
    }
    append_text(&out, "]}");
    return out.data;
}

JNIEXPORT jstring JNICALL Java_com_callario_gps_GpsInfo_getGpsInfo(JNIEnv *env, jobject thiz, jstring filePath) {
    (void) thiz;
    const char *path = filePath ? (*env)->GetStringUTFChars(env, filePath, NULL) : NULL;
    char *json = read_gps_json(path);
    if (path) (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (!json) return NULL;
    jstring result = (*env)->NewStringUTF(env, json);
    free(json);
    return result;
}

#ifdef GPSINFO_MAIN
/* Manual check: gcc -DGPSINFO_MAIN -I$JAVA_HOME/include -I$JAVA_HOME/include/linux GpsInfo.c */
int main(int argc, char **argv) {
    char *json = read_gps_json(argc > 1 ? argv[1] : NULL);
    puts(json ? json : "(null)");
    free(json);
    return 0;
}
#endif
