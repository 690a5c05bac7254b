/*
 * Gathers APK facts for the virus records: whether the path lies under an install directory, the
 * MD5 of the whole file, the MD5 of its first signature-block entry, its parsed package info, and
 * its system flag. The file hash and the signature hash both stream through md5, which feeds 8 KB
 * chunks to a digest and hex-formats the result with HashUtils.toHex. Read and parse failures come
 * back as null rather than as exceptions, so every caller must handle a null hash.
 */
package com.albeno.av.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * APK facts for the AV records: where it lives, its hashes and its signer.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    public static boolean isInstalledPath(String path) {
        // This is a plain prefix test: /data/app/pkg-1/base.apk and /system/app/X.apk both match,
        // and a null path counts as not installed.
        return path != null && (path.startsWith("/data/app") || path.startsWith("/system"));
    }

    /** MD5 of the file's bytes, or null when it can't be read. */
    public static String getFileHash(Context context, String path) {
        // try-with-resources closes the stream even when hashing throws; the context is not read,
        // so getPackageHash can pass null.
        try (InputStream in = new FileInputStream(path)) {
            return md5(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int n;
        // The loop stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            md.update(buffer, 0, n);
        }
        return HashUtils.toHex(md.digest());
    }

    /** MD5 of the APK's signature block (META-INF/*.RSA, .DSA or .EC), or null if unsigned. */
    public static String getSign(String apkPath) {
        try (JarFile jar = new JarFile(apkPath)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Upper-casing makes the match ignore case, so meta-inf/cert.rsa counts as well.
                String name = entry.getName().toUpperCase();
                if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        // The method returns on the first matching entry in archive order, so only
                        // one signer block is ever hashed.
                        return md5(in);
                    }
                }
            }
        } catch (Exception e) {
            // not an archive
        }
        // Reached for an archive with no signature entry, or when opening or reading it throws.
        return null;
    }

    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        // getPackageArchiveInfo parses an APK file that is not installed, and it returns null when
        // the file can't be parsed.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (info != null && info.applicationInfo != null) {
            // Pointing both source dirs at the archive lets getPackageHash later hash this exact
            // file.
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    public static boolean isSystemApp(PackageInfo info) {
        // A null applicationInfo counts as not a system app.
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** MD5 of the package's APK file. */
    public static String getPackageHash(PackageInfo info) {
        // publicSourceDir is the archive path when the info came from getPackageInfo.
        return info.applicationInfo == null ? null : getFileHash(null, info.applicationInfo.publicSourceDir);
    }
}
