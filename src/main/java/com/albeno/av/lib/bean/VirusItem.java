/*
 * The only thing it carries is the path of a file that a scan reported.
 */
package com.albeno.av.lib.bean;

/**
 * A file reported by a scan.
 */
public class VirusItem {
    public String filePath;
}
