/*
 * Plain fields for one scanned entry; LocalFileFragment sorts on isDirectory, modifiedTime, size
 * and name, and opens or deletes by path.
 */
package com.selmevio.common;

/**
 * One entry of a folder listing.
 */
public class FileInfo {

    public boolean isDirectory;
    public String name;
    public long size;
    public long modifiedTime;
    public String path;

    @Override
    public String toString() {
        return "FileInfo{path=" + path + ", isDirectory=" + isDirectory + ", size=" + size
                + ", modifiedTime=" + modifiedTime + "}";
    }
}
