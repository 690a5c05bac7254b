/*
 * Adds the scan verdict to AppInfo: name, danger level, behaviour codes and their text, engine and
 * database versions, scan time and description.
 */
package com.albeno.av.lib.bean;

import java.util.List;

/**
 * An app or file with the verdict of a scan.
 */
public class BaseVirusInfo extends AppInfo {
    public String virusName;
    public int dangerLevel;
    public List<String> actCodes;
    public String actDesc;
    public String engine;
    /** 2: to be shown to the user. */
    public int status;
    public String dbVersion;
    public String engineVersion;
    public long scanTime;
    public VirusDesc virusDesc;
}
