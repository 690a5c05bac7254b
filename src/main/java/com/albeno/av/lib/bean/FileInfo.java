/*
 * Base file fields inherited by AppInfo. fileSize stays -1 until it is set.
 */
package com.albeno.av.lib.bean;

public class FileInfo {
    public String fileSign;

    public String fileHash;
    public String filePath;
    public long fileSize = -1;
    public String fileType;
}
