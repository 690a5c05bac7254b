/*
 * Stand-in for the native 7z library "un7zip" that com.talvenix.un7z.Z7Extractor loads: a small
 * JNI library over Debian's libarchive, which reads 7z. tools/un7zip.sh builds it. It extracts
 * every entry of the archive under the target folder and returns 0, or 1 on any error (an entry
 * that would land outside the folder is an error too). The callback is never used.
 */
#include <jni.h>
#include <archive.h>
#include <archive_entry.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Absolute names and ".." parts would leave the target folder. */
static int is_unsafe(const char *name) {
    const char *p = name;
    if (name[0] == '/') {
        return 1;
    }
    while (p != NULL) {
        if (p[0] == '.' && p[1] == '.' && (p[2] == '/' || p[2] == '\0')) {
            return 1;
        }
        p = strchr(p, '/');
        if (p != NULL) {
            p++;
        }
    }
    return 0;
}

static int copy_data(struct archive *in, struct archive *out) {
    const void *buffer;
    size_t size;
    la_int64_t offset;
    for (;;) {
        int r = archive_read_data_block(in, &buffer, &size, &offset);
        if (r == ARCHIVE_EOF) {
            return ARCHIVE_OK;
        }
        if (r < ARCHIVE_WARN || archive_write_data_block(out, buffer, size, offset) < ARCHIVE_WARN) {
            return ARCHIVE_FATAL;
        }
    }
}

static int extract(const char *archive_path, const char *out_dir, size_t block_size) {
    struct archive *in = archive_read_new();
    struct archive *out = archive_write_disk_new();
    struct archive_entry *entry;
    int result = 0;
    int r;
    archive_read_support_format_7zip(in);
    archive_read_support_filter_all(in);
    archive_write_disk_set_options(out, ARCHIVE_EXTRACT_TIME | ARCHIVE_EXTRACT_SECURE_SYMLINKS);
    if (archive_read_open_filename(in, archive_path, block_size) != ARCHIVE_OK) {
        result = 1;
    }
    while (result == 0 && (r = archive_read_next_header(in, &entry)) != ARCHIVE_EOF) {
        const char *name = archive_entry_pathname(entry);
        size_t length;
        char *dest;
        if (r < ARCHIVE_WARN || name == NULL || is_unsafe(name)) {
            result = 1;
            break;
        }
        length = strlen(out_dir) + strlen(name) + 2;
        dest = malloc(length);
        snprintf(dest, length, "%s/%s", out_dir, name);
        archive_entry_set_pathname(entry, dest);
        free(dest);
        if (archive_write_header(out, entry) < ARCHIVE_WARN
                || copy_data(in, out) < ARCHIVE_WARN
                || archive_write_finish_entry(out) < ARCHIVE_WARN) {
            result = 1;
        }
    }
    archive_read_free(in);
    archive_write_free(out);
    return result;
}

JNIEXPORT jint JNICALL Java_com_talvenix_un7z_Z7Extractor_nExtractFile(JNIEnv *env, jclass clazz,
        jstring archive, jstring outDir, jobject callback, jlong inBufSize) {
    const char *archive_path = (*env)->GetStringUTFChars(env, archive, NULL);
    const char *out_dir = (*env)->GetStringUTFChars(env, outDir, NULL);
    int result = extract(archive_path, out_dir, inBufSize > 0 ? (size_t) inBufSize : 10240);
    (*env)->ReleaseStringUTFChars(env, archive, archive_path);
    (*env)->ReleaseStringUTFChars(env, outDir, out_dir);
    return result;
}
