/*
 * Stand-in for libSocProtocol, the lock maker's native library, which cannot be had.
 * Only the two methods of com.android.bt.scale.protocol.ProtocolNative that the app calls.
 *
 * CRC: CRC-16/MODBUS (poly 0xA001 reflected, init 0xFFFF, no final xor; "123456789" -> 0x4B37).
 * Hex out: lower case, the CRC as 2 bytes, low byte first (the order MODBUS sends it),
 * e.g. "123456789" -> "374b".
 *
 * getDataCrc(hex): CRC of the bytes the hex string stands for (either case), as 4 hex digits.
 *
 * packageScaleCmd(json): the frame, as hex, that carries a JSON command to the lock:
 *   0xA5 | length (2 bytes, big endian: number of JSON bytes) | JSON bytes (JNI's UTF-8) |
 *   CRC-16 over all bytes before it (start byte, length, JSON), low byte first.
 * Text whose trimmed form does not start with '{' and end with '}', or is longer than 65535
 * bytes, gives "packageCmdError".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned int crc16(const unsigned char *p, size_t n)
{
    unsigned int crc = 0xFFFF;
    while (n--) {
        int i;
        crc ^= *p++;
        for (i = 0; i < 8; i++)
            crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
    }
    return crc;
}

static int nibble(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return 0;
}

static void to_hex(const unsigned char *p, size_t n, char *out)
{
    static const char digits[] = "0123456789abcdef";
    size_t i;
    for (i = 0; i < n; i++) {
        out[2 * i] = digits[p[i] >> 4];
        out[2 * i + 1] = digits[p[i] & 15];
    }
    out[2 * n] = 0;
}

JNIEXPORT jstring JNICALL
Java_com_android_bt_scale_protocol_ProtocolNative_getDataCrc(JNIEnv *env, jclass cls, jstring data)
{
    const char *hex;
    size_t n, i;
    unsigned char *bytes;
    unsigned int crc;
    unsigned char c[2];
    char out[5];

    if (data == NULL)
        return NULL;
    hex = (*env)->GetStringUTFChars(env, data, NULL);
    n = strlen(hex) / 2;
    bytes = malloc(n + 1);
    for (i = 0; i < n; i++)
        bytes[i] = (unsigned char) (nibble(hex[2 * i]) << 4 | nibble(hex[2 * i + 1]));
    (*env)->ReleaseStringUTFChars(env, data, hex);
    crc = crc16(bytes, n);
    free(bytes);
    c[0] = crc & 0xFF;
    c[1] = crc >> 8;
    to_hex(c, 2, out);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_com_android_bt_scale_protocol_ProtocolNative_packageScaleCmd(JNIEnv *env, jclass cls, jstring cmd)
{
    const char *json, *b, *e;
    size_t n;
    unsigned int crc;
    unsigned char *frame;
    char *out;
    jstring result;

    if (cmd == NULL)
        return (*env)->NewStringUTF(env, "packageCmdError");
    json = (*env)->GetStringUTFChars(env, cmd, NULL);
    b = json;
    e = json + strlen(json);
    while (*b == ' ' || *b == '\t' || *b == '\r' || *b == '\n')
        b++;
    while (e > b && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n'))
        e--;
    n = strlen(json);
    if (*b != '{' || e[-1] != '}' || n > 0xFFFF) {
        (*env)->ReleaseStringUTFChars(env, cmd, json);
        return (*env)->NewStringUTF(env, "packageCmdError");
    }
    frame = malloc(n + 5);
    frame[0] = 0xA5;
    frame[1] = (unsigned char) (n >> 8);
    frame[2] = (unsigned char) (n & 0xFF);
    memcpy(frame + 3, json, n);
    (*env)->ReleaseStringUTFChars(env, cmd, json);
    crc = crc16(frame, n + 3);
    frame[n + 3] = crc & 0xFF;
    frame[n + 4] = crc >> 8;
    out = malloc(2 * (n + 5) + 1);
    to_hex(frame, n + 5, out);
    free(frame);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
