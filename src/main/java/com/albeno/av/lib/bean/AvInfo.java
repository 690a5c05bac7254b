/*
 * Scan result for one app or APK file. It moves between four forms: a Parcel, JSON, a
 * ContentValues row written to the virus database and read back through a Cursor, and fields in
 * memory, partly inherited from BaseVirusInfo. The valueOf overloads fill the identity fields from
 * an AppInfo, a file path or a PackageInfo, and the scan-result fields from JSON or a database
 * row. Much of the output depends on the static AvConfig.mode. Mode 2 carries two description
 * slots; other modes carry one description tagged with the current language, plus the file type
 * and permissions. getMarkKey derives and caches a tag bound to one install or file state.
 */
package com.albeno.av.lib.bean;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.commonlib.utils.LocaleUtils;
import com.albeno.av.common.app.AppGlobals;
import com.albeno.av.common.db.CursorUtils;
import com.albeno.av.common.db.DbEntity;
import com.albeno.av.common.utils.FileUtils;
import com.albeno.av.common.utils.HashUtils;
import com.albeno.av.common.utils.PackageUtils;
import com.albeno.av.common.utils.PathUtils;
import com.albeno.av.common.utils.StringUtils;
import com.albeno.av.common.utils.VirusUtils;
import com.albeno.av.lib.AvConfig;
import com.albeno.av.lib.cache.ScanResultCache;
import com.albeno.av.lib.db.virus.VirusDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvInfo extends BaseVirusInfo implements Parcelable, DbEntity {
    /**
     * Database row id, returned as text by getPrimaryKeyValue. toContentValues does not write it
     * and it is not put into a Parcel.
     */
    public int id;
    /**
     * Appears only in toString, under the label confirmed.
     */
    public int resultType = 0;
    /**
     * isMarked and handled are stored in the virus_marked_error and virus_handled columns and
     * parceled as 1/0 ints.
     */
    public boolean isMarked = false;
    public boolean handled = false;
    public boolean hasRuteHandle = false;
    private boolean checked = false;
    public int showPriority;
    /**
     * Computed lazily by getMarkKey and then reused. A value loaded from a Cursor or a Parcel wins
     * over recomputing.
     */
    private String markKey = null;

    public AvInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field. Any exception ends reading silently and leaves the
     * remaining fields at their defaults.
     */
    public AvInfo(Parcel in) {
        try {
            fileHash = in.readString();
            filePath = in.readString();
            fileSize = in.readLong();
            packageName = in.readString();
            signatureHash = in.readString();
            sampleName = in.readString();
            versionCode = in.readInt();
            versionName = in.readString();
            systemApp = in.readInt();
            installed = in.readInt();
            installTime = in.readLong();
            lastUpdateTime = in.readLong();
            virusName = in.readString();
            dangerLevel = in.readInt();
            actCodes = new ArrayList<String>();
            // The action codes arrive as one joined string. A null or empty split result leaves an
            // empty list, not null.
            String[] strActs = StringUtils.split(in.readString(), "");
            if (strActs != null && strActs.length > 0) {
                for (String act : strActs) {
                    actCodes.add(act);
                }
            }
            Context context = AppGlobals.Holder.I().appContext;
            LocaleUtils.getLanguage();
            // The action descriptions are not parceled; they are recomputed here from actCodes
            // with the application context.
            actDesc = VirusUtils.describe(context, actCodes);
            engine = in.readString();
            status = in.readInt();
            showPriority = in.readInt();
            isMarked = in.readInt() == 1;
            handled = in.readInt() == 1;
            dbVersion = in.readString();
            engineVersion = in.readString();
            scanTime = in.readLong();
            markKey = in.readString();
            fileType = in.readString();
            permissions = in.readString();
            // The three strings come back in write order: two fixed slots, then one stored under
            // the language that is current when this constructor runs.
            virusDesc = new VirusDesc();
            virusDesc.put("", in.readString());
            virusDesc.put("", in.readString());
            virusDesc.put(LocaleUtils.getLanguage(), in.readString());
        } catch (Exception e) {
        }
    }

    public boolean needShow() {
        // True if any one condition holds. For example, status 0, showPriority 0 and dangerLevel 3
        // give true; all three at 0 gives false.
        return status == 2 || showPriority > 0 || dangerLevel > 0;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("aa", fileHash);
        json.put("", fileSize);
        json.put("", fileSign);
        json.put("", packageName);
        json.put("", signatureHash);
        json.put("", versionCode);
        json.put("", versionName);
        json.put("", systemApp);
        json.put("", running);
        json.put("", installed);
        json.put("", virusName);
        json.put("", showPriority);
        json.put("", dangerLevel);
        json.put("", dangerLevel);
        json.put("", status);
        json.put("", engine);
        json.put("", dbVersion);
        json.put("", StringUtils.join(actCodes, ""));
        // Mode 2: a nested object holding the two fixed description slots, each added only when
        // non-empty. The object is attached only when virusDesc has entries.
        if (AvConfig.mode == 2) {
            if (virusDesc != null && !virusDesc.isEmpty()) {
                String firstDesc = virusDesc.getDesc(actCodes, "");
                String secondDesc = virusDesc.getDesc(actCodes, "");
                JSONObject virusJson = new JSONObject();
                if (!StringUtils.isEmpty(firstDesc)) {
                    virusJson.put("", firstDesc);
                }
                if (!StringUtils.isEmpty(secondDesc)) {
                    virusJson.put("", secondDesc);
                }
                json.put("", virusJson);
            }
        } else {
            // Other modes: the description for the current language together with that language,
            // plus a fixed apk type value.
            if (virusDesc != null && !virusDesc.isEmpty()) {
                JSONObject virusJson = new JSONObject();
                String lang = LocaleUtils.getLanguage();
                String virus_desc = virusDesc.getDesc(actCodes, lang);
                virusJson.put("", virus_desc);
                virusJson.put("", lang);
                json.put("", virusJson);
                json.put("", "apk");
                json.put("", "");

            }
        }
        return json;
    }

    /**
     * Reverses toJson. A null json changes nothing. Fields read with getString or getInt must be
     * present, or a JSONException is thrown partway, after earlier fields have already been
     * overwritten. The optXxx reads fall back to an empty string or zero.
     */
    public void valueOf(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        fileHash = json.getString("aa");
        fileSign = json.optString("");
        fileSize = json.optLong("");
        packageName = json.getString("");
        signatureHash = json.optString("");
        versionCode = json.optInt("");
        versionName = json.optString("");
        systemApp = json.optInt("");
        running = json.optInt("");
        installed = json.optInt("");
        virusName = json.optString("");
        showPriority = json.optInt("");
        dangerLevel = json.getInt("");
        status = json.getInt("");
        engine = json.optString("");
        String[] sActs = StringUtils.split(json.optString(""), "");
        actCodes = new ArrayList<String>();
        if (sActs != null && sActs.length > 0) {
            for (String act : sActs) {
                actCodes.add(act);
            }
        }
        // A non-empty virus name replaces the received danger level with the level derived locally
        // from its normalized name.
        if (!StringUtils.isEmpty(virusName)) {
            String virusNamePrefix = VirusUtils.normalize(virusName);
            dangerLevel = VirusUtils.getDangerLevel(AppGlobals.Holder.I().appContext, virusNamePrefix);
        }
        Context context = AppGlobals.Holder.I().appContext;
        LocaleUtils.getLanguage();
        actDesc = VirusUtils.describe(context, actCodes);
        // Mode 2: each key of the nested object is taken as a language, and its string as the
        // description for it.
        if (AvConfig.mode == 2) {
            JSONObject virusJson = json.optJSONObject("");
            if (virusJson != null) {
                Iterator<String> lang_it = virusJson.keys();
                VirusDesc oDesc = new VirusDesc();
                while (lang_it != null && lang_it.hasNext()) {
                    String lang = lang_it.next();
                    String virus_desc = virusJson.getString(lang);
                    oDesc.put(lang, virus_desc);
                }
                virusDesc = oDesc;
            }
        } else {
            // Other modes: one description/language pair, kept only when both are non-empty.
            // virusDesc is still replaced, possibly by an empty VirusDesc, whenever the nested
            // object exists. If the object is absent, the previous virusDesc stays.
            JSONObject virusJson = json.optJSONObject("");
            if (virusJson != null) {
                VirusDesc oDesc = new VirusDesc();
                String virus_desc = virusJson.optString("");
                String lang = virusJson.optString("");

                if (!StringUtils.isEmpty(virus_desc) && !StringUtils.isEmpty(lang)) {
                    oDesc.put(lang, virus_desc);
                }
                virusDesc = oDesc;
            }
        }

    }

    /**
     * Copies only the file and package identity fields. Scan-result fields, permissions and
     * fileType keep their current values. A null argument changes nothing.
     */
    public void valueOf(AppInfo ai) {
        if (ai == null) {
            return;
        }
        filePath = ai.filePath;
        fileHash = ai.fileHash;
        fileSize = ai.fileSize;
        packageName = ai.packageName;
        sampleName = ai.sampleName;
        signatureHash = ai.signatureHash;
        versionCode = ai.versionCode;
        versionName = ai.versionName;
        systemApp = ai.systemApp;
        running = ai.running;
        installed = ai.installed;
        installTime = ai.installTime;
        lastUpdateTime = ai.lastUpdateTime;
        fileSign = ai.fileSign;
    }

    /**
     * Returns the cached or stored tag when there is one; otherwise it derives the tag once and
     * caches it.
     */
    public String getMarkKey() {
        if (!StringUtils.isEmpty(markKey)) {
            return markKey;
        }
        // An installed app is keyed by package, signature and last update time, so an update
        // yields a new key. A file is keyed by path and modification time. File.lastModified gives
        // 0 for a missing file, so such a file hashes its path followed by 0.
        if (isInstalled()) {
            markKey = HashUtils.hash(packageName + signatureHash + lastUpdateTime);
        } else {
            File file = new File(filePath);
            long filelastmodify = file.lastModified();
            markKey = HashUtils.hash(filePath + filelastmodify);
        }
        return markKey;
    }

    /**
     * Same derivation as getMarkKey, but always recomputed and never cached. It can therefore
     * differ from getMarkKey when a stored tag is present.
     */
    public String getPreMarkKey() {
        String markKey;
        if (isInstalled()) {
            markKey = HashUtils.hash(packageName + signatureHash + lastUpdateTime);
        } else {
            File file = new File(filePath);
            long filelastmodify = file.lastModified();
            markKey = HashUtils.hash(filePath + filelastmodify);
        }
        return markKey;
    }

    @Override
    public String toString() {
        // Debug summary only. Paths and names are printed raw, not encoded.
        StringBuilder sb = new StringBuilder();
        sb.append("virusName=").append(virusName).append(", ");
        sb.append("dangerLevel=").append(dangerLevel).append(", ");
        sb.append("ShowPriority=").append(showPriority).append(", ");
        sb.append("actCodes=").append(actCodes == null ? "null" : StringUtils.join(actCodes, "")).append(", ");
        sb.append("engine=").append(engine).append(", ");
        sb.append("status=").append(status).append(", ");
        sb.append("packageName='").append(packageName).append(", ");
        sb.append("sampleName=").append(sampleName).append(", ");
        sb.append("filePath='").append(filePath).append(", ");
        sb.append("confirmed = ").append(resultType);
        return sb.toString();
    }

    /**
     * Builds the identity-only payload with the same fields as AppInfo.toJson, writing text fields
     * StringUtils reports empty as empty strings. Only mode 1 adds the fixed type value.
     */
    public JSONObject toRequestJson() throws JSONException {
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

        if (AvConfig.mode == 1) {
            json.put("", "apk");
            json.put("", "");

        }

        return json;
    }

    @Override
    public ContentValues toContentValues() {
        if (StringUtils.isEmpty(filePath) && StringUtils.isEmpty(packageName)) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("file_hash", fileHash);
        values.put("file_path", PathUtils.encode(filePath));
        values.put("file_size", fileSize);
        values.put("package_name", packageName);
        values.put("package_signature", signatureHash);
        values.put("sample_name", sampleName);
        values.put("version_code", versionCode);
        values.put("version_name", versionName);
        values.put("system_app", systemApp);
        values.put("installed", installed);
        values.put("install_time", installTime);
        values.put("update_time", lastUpdateTime);
        values.put("virus_name", virusName);
        values.put("danger_level", dangerLevel);
        values.put("virus_act", StringUtils.join(actCodes, ""));
        values.put("engine", engine);
        values.put("status", status);
        values.put("show_priority", showPriority);
        values.put("virus_marked_error", isMarked);
        values.put("virus_handled", handled);
        values.put("virus_db_version", dbVersion);
        values.put("virus_engine_version", engineVersion);
        values.put("virus_scan_time", scanTime);
        // getMarkKey may compute and cache the tag here, which reads the file's modification time
        // for a record that is not installed.
        values.put("package_file_tag", getMarkKey());

        // Mode 2 uses the tmp_1 and tmp_2 columns for the two description slots, each written only
        // when non-empty. Other modes fill file_type and permission, plus the description with its
        // language when virusDesc has entries.
        if (AvConfig.mode == 2) {
            if (virusDesc != null) {
                String firstDesc = virusDesc.getDesc(actCodes, "");
                String secondDesc = virusDesc.getDesc(actCodes, "");
                if (!StringUtils.isEmpty(firstDesc)) {
                    values.put("tmp_1", firstDesc);
                }

                if (!StringUtils.isEmpty(secondDesc)) {
                    values.put("tmp_2", secondDesc);
                }
            }
        } else {
            values.put("file_type", fileType);
            values.put("permission", permissions);
            if (virusDesc != null && !virusDesc.isEmpty()) {
                String lang = LocaleUtils.getLanguage();
                values.put("virus_desc", virusDesc.getDesc(actCodes, lang));
                values.put("language", lang);
            }
        }
        return values;
    }

    @Override
    public void valueOf(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        id = CursorUtils.getInt(cursor, "");
        fileHash = CursorUtils.getString(cursor, "file_hash");
        filePath = PathUtils.decode(CursorUtils.getString(cursor, "file_path"));
        fileSize = CursorUtils.getLong(cursor, "file_size");
        packageName = CursorUtils.getString(cursor, "package_name");
        signatureHash = CursorUtils.getString(cursor, "package_signature");
        sampleName = CursorUtils.getString(cursor, "sample_name");
        versionCode = CursorUtils.getInt(cursor, "version_code");
        versionName = CursorUtils.getString(cursor, "version_name");
        systemApp = CursorUtils.getInt(cursor, "system_app");
        installed = CursorUtils.getInt(cursor, "installed");
        installTime = CursorUtils.getLong(cursor, "install_time");
        lastUpdateTime = CursorUtils.getLong(cursor, "update_time");
        virusName = CursorUtils.getString(cursor, "virus_name");
        dangerLevel = CursorUtils.getInt(cursor, "danger_level");
        engine = CursorUtils.getString(cursor, "engine");
        status = CursorUtils.getInt(cursor, "status");
        showPriority = CursorUtils.getInt(cursor, "show_priority");
        isMarked = CursorUtils.getBoolean(cursor, "virus_marked_error");
        handled = CursorUtils.getBoolean(cursor, "virus_handled");
        dbVersion = CursorUtils.getString(cursor, "virus_db_version");
        engineVersion = CursorUtils.getString(cursor, "virus_engine_version");
        scanTime = CursorUtils.getLong(cursor, "virus_scan_time");
        markKey = CursorUtils.getString(cursor, "package_file_tag");
        actCodes = new ArrayList<String>();
        String actStr = CursorUtils.getString(cursor, "virus_act");
        String[] sActs = null;
        // Only a non-empty string is split. Null or empty leaves actCodes as an empty list.
        if (actStr != null && actStr.length() > 0) {
            sActs = StringUtils.split(actStr, "");
        }

        if (sActs != null && sActs.length > 0) {
            for (String act : sActs) {
                actCodes.add(act);
            }
        }

        Context context = AppGlobals.Holder.I().appContext;
        LocaleUtils.getLanguage();
        actDesc = VirusUtils.describe(context, actCodes);
        virusDesc = new VirusDesc();
        // Follows the same mode split as toContentValues, so which description columns are read
        // depends on the current mode.
        if (AvConfig.mode == 2) {

            virusDesc.put("", CursorUtils.getString(cursor, "tmp_1"));
            virusDesc.put("", CursorUtils.getString(cursor, "tmp_2"));

        } else {
            fileType = CursorUtils.getString(cursor, "file_type");
            permissions = CursorUtils.getString(cursor, "permission");
            String desc = CursorUtils.getString(cursor, "virus_desc");
            String lang = CursorUtils.getString(cursor, "language");

            virusDesc.put(lang, desc);
        }
    }

    /**
     * A record with a package name but no path counts as installed. Otherwise PackageUtils decides
     * from the path.
     */
    private boolean isInstalled() {
        if (!StringUtils.isEmpty(packageName) && StringUtils.isEmpty(filePath)) {
            return true;
        }
        return PackageUtils.isInstalledPath(filePath);
    }

    @Override
    public String getPrimaryKeyValue() {
        return id + "";
    }

    /**
     * Builds the identity fields by parsing the APK at path; an empty path changes nothing. Hash,
     * size and sign are computed before the try block, so they stay set if the parsing fails,
     * while the package fields keep their previous values. running is reset to 0, and installed is
     * 1 only when firstInstallTime > 0.
     */
    public void valueOf(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        filePath = path;
        fileHash = PackageUtils.getFileHash(AppGlobals.Holder.I().appContext, filePath);
        fileSize = FileUtils.getSize(path);
        fileSign = PackageUtils.getSign(path);
        try {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(AppGlobals.Holder.I().appContext, path);
            if (packageInfo != null) {
                packageName = packageInfo.packageName;
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
                systemApp = PackageUtils.isSystemApp(packageInfo) ? 1 : 0;
                installed = packageInfo.firstInstallTime > 0 ? 1 : 0;
                running = 0;
                // Only the first signature is used. signatureHash is the hex of its digest, and
                // preSignatureHash is the hash of its character form.
                if (packageInfo.signatures != null && packageInfo.signatures[0] != null) {
                    signatureHash = HashUtils.toHex(HashUtils
                            .digest(packageInfo.signatures[0].toByteArray()));
                    preSignatureHash = HashUtils.hash(packageInfo.signatures[0].toCharsString());
                }
                PackageManager pm = AppGlobals.Holder.I().appContext
                        .getPackageManager();
                // sampleName becomes the label the package manager shows for the app.
                sampleName = pm.getApplicationLabel(packageInfo.applicationInfo)
                        .toString();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the identity fields from an installed package; pi and its applicationInfo must be
     * non-null. The path is the package's publicSourceDir. running is left untouched, and
     * installed is 1 whenever firstInstallTime > 0.
     */
    public void valueOf(PackageInfo pi) {
        packageName = pi.packageName;
        filePath = pi.applicationInfo.publicSourceDir;
        this.fileHash = PackageUtils.getPackageHash(pi);
        fileSize = FileUtils.getSize(this.filePath);
        fileSign = PackageUtils.getSign(this.filePath);
        this.installTime = pi.firstInstallTime;
        this.lastUpdateTime = pi.lastUpdateTime;

        this.versionCode = pi.versionCode;
        this.versionName = pi.versionName;
        this.systemApp = PackageUtils.isSystemApp(pi) ? 1 : 0;

        if (pi.signatures != null && pi.signatures[0] != null) {
            this.signatureHash = HashUtils.toHex(HashUtils
                    .digest(pi.signatures[0].toByteArray()));
            this.preSignatureHash = HashUtils.hash(pi.signatures[0].toCharsString());
        }

        try {
            this.installed = installTime > 0 ? 1 : 0;
        } catch (Exception e) {
        }
    }

    /**
     * Finds the record for a VirusItem's path. It looks first among the cached virus and other
     * results, comparing paths without regard to case, then in the virus database by encoded path.
     * It returns null for an empty path or when neither source has the path.
     */
    public static AvInfo getAvInfo(VirusItem virusItem) {
        AvInfo res = null;
        String path = virusItem.filePath;
        if (StringUtils.isEmpty(path)) {
            return res;
        }
        List<AvInfo> cachedInfos = new ArrayList<AvInfo>();
        List<AvInfo> cachedVirus = ScanResultCache.getCachedVirus();
        List<AvInfo> cachedOthers = ScanResultCache.getCachedOthers();
        if (cachedVirus != null) {
            cachedInfos.addAll(cachedVirus);
        }
        if (cachedOthers != null) {
            cachedInfos.addAll(cachedOthers);
        }
        // The loop does not stop at a match. When several entries match, the last one wins, and
        // cachedOthers entries come after cachedVirus entries. A path ending in A.apk matches a
        // cached entry ending in a.apk.
        for (AvInfo virus : cachedInfos) {
            String vPath = virus.filePath;
            if (path.equalsIgnoreCase(vPath)) {
                res = virus;
            }
        }
        if (res == null) {
            // The database is queried only when the caches had no match.
            VirusDbHelper mVirusDbHelper = new VirusDbHelper(AppGlobals.Holder.I().appContext);
            res = (AvInfo) mVirusDbHelper.dao.findByPath(PathUtils.encode(path));
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(fileHash);
            dest.writeString(filePath);
            dest.writeLong(fileSize);
            dest.writeString(packageName);
            dest.writeString(signatureHash);
            dest.writeString(sampleName);
            dest.writeInt(versionCode);
            dest.writeString(versionName);
            dest.writeInt(systemApp);
            dest.writeInt(installed);
            dest.writeLong(installTime);
            dest.writeLong(lastUpdateTime);
            dest.writeString(virusName);
            dest.writeInt(dangerLevel);
            dest.writeString(StringUtils.join(actCodes, ""));
            dest.writeString(engine);
            dest.writeInt(status);
            dest.writeInt(showPriority);
            dest.writeInt(isMarked ? 1 : 0);
            dest.writeInt(handled ? 1 : 0);
            dest.writeString(dbVersion);
            dest.writeString(engineVersion);
            dest.writeLong(scanTime);
            dest.writeString(getMarkKey());
            dest.writeString(fileType);
            dest.writeString(permissions);

            // Three description strings, the last for the current language. The constructor reads
            // them back into the same slots.
            dest.writeString(virusDesc.getDesc(actCodes, ""));
            dest.writeString(virusDesc.getDesc(actCodes, ""));
            dest.writeString(virusDesc.getDesc(actCodes, LocaleUtils.getLanguage()));
        } catch (Exception e) {
        }
    }

    /**
     * Parcelable entry point; each object is rebuilt through the Parcel constructor.
     */
    public static final Creator<AvInfo> CREATOR = new Creator<AvInfo>() {
        public AvInfo[] newArray(int size) {
            return new AvInfo[size];
        }

        public AvInfo createFromParcel(Parcel source) {
            return new AvInfo(source);
        }
    };

}
