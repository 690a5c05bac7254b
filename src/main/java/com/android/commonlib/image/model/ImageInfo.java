/*
 * Plain data holder whose public fields describe one image load.
 */
package com.android.commonlib.image.model;

/** The url of a load and the size of the bitmap it gave (0 when it failed). */
public class ImageInfo {
    public String url;
    public int width;
    public int height;
}
