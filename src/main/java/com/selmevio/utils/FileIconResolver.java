/*
 * Maps a suffix to a drawable by testing fixed lower-case sets in a fixed order, and falls back to
 * the generic icon.
 */
package com.selmevio.utils;

import com.albeno.security.pro.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The icon of a file type, from its suffix (".mp3", as CategoryMapper.getFileType gives it). */
public final class FileIconResolver {
    /**
     * The sets and the apk check are disjoint, so the order of the checks never changes the
     * result.
     */
    private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final Set<String> AUDIO = set("mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma", "mid", "midi", "opus");
    private static final Set<String> VIDEO = set("mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "ts", "mpg", "mpeg");
    private static final Set<String> DOC = set("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp",
            "rtf", "csv", "htm", "html", "xml", "epub");
    private static final Set<String> ARCHIVE = set("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz");

    private FileIconResolver() {
    }

    private static Set<String> set(String... suffixes) {
        return new HashSet<>(Arrays.asList(suffixes));
    }

    public static int getIconRes(String suffix) {
        // Lower-casing with Locale.US keeps "JPG" mapping to "jpg" on any device locale; a null
        // suffix becomes the empty string and ends at the generic icon.
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.US);
        // Only one leading dot is removed, so ".mp3" and "mp3" both match, while "..mp3" does not.
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        if ("apk".equals(s)) {
            return R.drawable.ic_file_type_apk;
        }
        if (IMAGE.contains(s)) {
            return R.drawable.ic_file_type_image;
        }
        if (AUDIO.contains(s)) {
            return R.drawable.ic_file_type_audio;
        }
        if (VIDEO.contains(s)) {
            return R.drawable.ic_file_type_video;
        }
        if (DOC.contains(s)) {
            return R.drawable.ic_file_type_doc;
        }
        if (ARCHIVE.contains(s)) {
            return R.drawable.ic_file_type_archive;
        }
        return R.drawable.ic_file_type_other;
    }
}
