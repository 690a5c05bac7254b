/*
 * A row of the app list with view type 100; info starts as an empty Info, and checked starts
 * false.
 */
package com.selmevio.model;

/** A checkable app row: an installed app, or an APK file when not installed. */
public class AppItem extends CardModel {
    public boolean checked;
    public Info info = new Info();

    @Override
    public int getType() {
        return 100;
    }

    public static class Info {
        public String displayName;
        public String packageName;
        public String filePath;
        public boolean installed;
    }
}
