/*
 * Reads single typed values from a properties file, looking first in the app's files folder and
 * then in its assets. Every getter parses the whole file again, so nothing is cached between
 * calls. A copy placed in the files folder overrides the asset of the same name from the next call
 * on.
 */
package com.config.prop.reader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Remote-config values: the named .prop file from the app's files folder, else from assets.
 * A missing file, key or unparsable value gives the caller's default.
 */
public final class PropReader {

    private PropReader() {
    }

    public static String getString(Context context, String file, String key, String def) {
        String value = read(context, file).getProperty(key);
        // Values are trimmed, so "  12 " gives "12"; a missing key returns def untouched.
        return value == null ? def : value.trim();
    }

    public static int getInt(Context context, String file, String key, int def) {
        try {
            // The default is passed on as text so that a missing key parses back to it. With def
            // 5, a missing key gives "5" and then 5, while "abc" or "1.5" fail parsing and also
            // give 5.
            return Integer.parseInt(getString(context, file, key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(Context context, String file, String key, long def) {
        try {
            return Long.parseLong(getString(context, file, key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float getFloat(Context context, String file, String key, float def) {
        try {
            return Float.parseFloat(getString(context, file, key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Properties read(Context context, String file) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            // When neither the local file nor the asset exists, the open throws an IOException and
            // an empty Properties is returned.
            File local = new File(context.getFilesDir(), file);
            in = local.isFile() ? new FileInputStream(local) : context.getAssets().open(file);
            // Properties.load on a stream reads ISO 8859-1 text with backslash escapes.
            props.load(in);
        } catch (IOException e) {
            // no such file: every key takes its default
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return props;
    }
}
