/*
 * Carries the package and install metadata of one app or APK on top of the file fields in
 * FileInfo. toJson turns it into a flat JSON object, writing text fields that StringUtils reports
 * empty as empty strings. toString gives a debug line.
 */
package com.albeno.av.lib.bean;

import com.albeno.av.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends FileInfo {
    /**
     * Starts at -1 until a real version code is assigned.
     */
    public int versionCode = -1;
    public String packageName, sampleName;
    public String signatureHash, preSignatureHash;
    public String versionName;

    /**
     * Flags kept as ints; AvInfo fills them with 1 or 0.
     */
    public int systemApp, running, installed;
    public long installTime, lastUpdateTime;

    public String permissions;

    /**
     * Only identity fields are written. Install times and permissions are not included.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("aa", StringUtils.isEmpty(fileHash) ? "" : fileHash);
        json.put("", StringUtils.isEmpty(fileSign) ? "" : fileSign);
        json.put("", StringUtils.isEmpty(packageName) ? "" : packageName);
        json.put("", StringUtils.isEmpty(signatureHash) ? "" : signatureHash);
        json.put("", StringUtils.isEmpty(sampleName) ? "" : sampleName);
        json.put("", StringUtils.isEmpty(versionName) ? "" : versionName);
        json.put("", systemApp);
        json.put("", running);
        json.put("", installed);
        json.put("", versionCode);
        json.put("", fileSize);
        return json;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", sampleName='" + sampleName + '\'' +
                ", signatureHash='" + signatureHash + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", systemApp=" + systemApp +
                ", running=" + running +
                ", installed=" + installed +
                ", installTime=" + installTime +
                ", lastUpdateTime=" + lastUpdateTime +

                '}';
    }
}
