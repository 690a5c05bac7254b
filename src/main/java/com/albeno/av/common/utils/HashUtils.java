/*
 * Digests text or bytes with MD5 and writes any digest as lower-case hex, two characters per byte;
 * hash chains UTF-8 encoding, digest and toHex, and a null text gives null.
 */
package com.albeno.av.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String hash(String text) {
        return text == null ? null : toHex(digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this path is not expected; the unchecked rethrow
            // spares callers a checked catch.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask gives a value from 0 to 255, so byte -1 prints as ff, and %02x pads 10 to
            // 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
