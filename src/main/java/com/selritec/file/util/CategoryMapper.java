/*
 * Sorts files by their lower-cased name suffix into three fixed sets and opens files with an
 * ACTION_VIEW intent. getFileType gives the dotted suffix that the is* checks expect, while
 * getMimeType finds the type separately from FileUtils' extension. Both open paths share one
 * helper. On API 24 and up it uses a FileProvider content URI and below that a file URI; it grants
 * read access and swallows any failure.
 */
package com.selritec.file.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.selritec.cache.spam.util.FileUtils;
import com.selritec.cache.spam.util.MimeUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by suffix (".jpg", lower case) and opening files with the apps that show them.
 */
public final class CategoryMapper {

    /**
     * Entries are lower case with a leading dot, so a suffix without the dot or in upper case
     * never matches.
     */
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList(
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList(
            ".mp4", ".3gp", ".mkv", ".avi", ".mov", ".webm", ".flv", ".wmv", ".m4v", ".ts"));
    private static final Set<String> AUDIOS = new HashSet<>(Arrays.asList(
            ".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac", ".amr", ".wma", ".mid", ".opus"));

    private CategoryMapper() {
    }

    /** The lower-case suffix of the file name with its dot, or "" when it has none. */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only the last path segment is searched, so a dot in a folder name is not taken.
        // "a.tar.gz" gives ".gz", and ".nomedia" gives the whole name.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
    }

    /**
     * Expects the form getFileType returns, such as ".png".
     */
    public static boolean isImage(String suffix) {
        return IMAGES.contains(suffix);
    }

    /** Images, audio and video open without asking first. */
    public static boolean isOpenDirectly(String suffix) {
        return IMAGES.contains(suffix) || VIDEOS.contains(suffix) || AUDIOS.contains(suffix);
    }

    /** Images and videos, the files a thumbnail can be drawn for. */
    public static boolean isMediaSuffix(String suffix) {
        return IMAGES.contains(suffix) || VIDEOS.contains(suffix);
    }

    public static String getMimeType(File file) {
        // The extension is lower-cased with Locale.US before lookup, so "PHOTO.JPG" and
        // "photo.jpg" map alike.
        return MimeUtils.getMimeType(FileUtils.getExtension(file.getPath()).toLowerCase(Locale.US));
    }

    public static void openFile(Context context, File file) {
        String type = getMimeType(file);
        open(context, file, TextUtils.isEmpty(type) ? "*/*" : type, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openApk(Activity activity, File apk) {
        // No extra flags, since an Activity can start the installer in its own task.
        open(activity, apk, "application/vnd.android.package-archive", 0);
    }

    private static void open(Context context, File file, String type, int flags) {
        try {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            // The read grant lets the viewer app read the content URI it is handed.
            intent.addFlags(flags | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // No app opens this file.
        }
    }
}
