/*
 * Robolectric tests of AvInfo: a parcel round trip, its JSON keys, lookup first in the in-memory
 * result cache and then in the database, and filling a record from a PackageInfo or a file path.
 * sample builds the shared record, and write puts a file in the app's files folder for hashing.
 */
package com.albeno.av.lib.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.albeno.av.lib.cache.ScanResultCache;
import com.albeno.av.lib.db.virus.VirusDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AvInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A record with every field the tests check set; with a description and these values it
     * reports needShow true.
     */
    private AvInfo sample(String path) {
        AvInfo info = new AvInfo();
        info.filePath = path;
        info.fileHash = "0a1b";
        info.packageName = "com.example.bad";
        info.versionCode = 7;
        info.virusName = "Trojan.Agent";
        info.dangerLevel = 3;
        info.status = 2;
        info.actCodes = Collections.singletonList("SMS");
        info.virusDesc = new VirusDesc();
        info.virusDesc.put("en", "Sends SMS");
        return info;
    }

    private File write(String name, String text) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void parcelRoundTripKeepsTheRecord() {
        AvInfo info = sample("/sdcard/Download/bad.apk");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Reading starts where writing ended unless the position is reset to 0.
        parcel.setDataPosition(0);
        AvInfo copy = AvInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info.filePath, copy.filePath);
        assertEquals("com.example.bad", copy.packageName);
        assertEquals(7, copy.versionCode);
        assertEquals(3, copy.dangerLevel);
        assertEquals(Collections.singletonList("SMS"), copy.actCodes);
        assertEquals(info.getMarkKey(), copy.getMarkKey());
        assertEquals("Sends SMS", copy.virusDesc.getDesc(copy.actCodes, "en"));
        assertTrue(copy.needShow());
    }

    @Test
    public void jsonCarriesTheHashUnderItsKey() throws Exception {
        AvInfo info = sample("/x.apk");
        // Both JSON forms carry the file hash under the key aa, and valueOf reads it back from
        // there.
        assertEquals("0a1b", info.toJson().getString("aa"));
        assertEquals("0a1b", info.toRequestJson().getString("aa"));
        AvInfo parsed = new AvInfo();
        parsed.valueOf(new JSONObject().put("aa", "ffee").put("", 2));
        assertEquals("ffee", parsed.fileHash);
        assertEquals(2, parsed.status);
    }

    @Test
    public void getAvInfoLooksInTheCacheThenTheDatabase() throws Exception {
        VirusItem item = new VirusItem();
        item.filePath = "/sdcard/a.apk";
        // With neither a cached nor a stored record, the lookup gives null.
        assertNull(AvInfo.getAvInfo(item));

        AvInfo stored = sample(item.filePath);
        // The row goes into virus_info directly, so this lookup can only find it in the database.
        new VirusDbHelper(context).getWritableDatabase().insert("virus_info", null, stored.toContentValues());
        AvInfo fromDb = AvInfo.getAvInfo(item);
        assertEquals("Trojan.Agent", fromDb.virusName);
        assertEquals(Collections.singletonList("SMS"), fromDb.actCodes);
        assertEquals("Sends SMS", fromDb.virusDesc.getDesc(fromDb.actCodes, "en"));
        assertTrue(fromDb.needShow());

        // The cached path differs from the item's only in case, yet the very same object comes
        // back ahead of the database row; the static cache is cleared so other tests don't see it.
        AvInfo cached = sample("/SDCARD/A.APK");
        ScanResultCache.getCachedOthers().add(cached);
        assertSame(cached, AvInfo.getAvInfo(item));
        ScanResultCache.getCachedOthers().clear();
    }

    @Test
    public void fromPackageInfoAndPathHashTheFile() throws Exception {
        File apk = write("app.apk", "not really an apk");
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.app";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.firstInstallTime = 1000;
        AvInfo info = new AvInfo();
        info.valueOf(pi);
        assertEquals(apk.length(), info.fileSize);
        // The hash is computed from the file's bytes; the path-based valueOf below must give the
        // same one.
        assertEquals("441f18c45d9c1af892034542fbadd0b7", info.fileHash);
        // A PackageInfo with no flags yields an installed, non-system record.
        assertEquals(1, info.installed);
        assertEquals(0, info.systemApp);

        AvInfo byPath = new AvInfo();
        byPath.valueOf(apk.getPath());
        assertEquals(info.fileHash, byPath.fileHash);
        assertEquals(apk.length(), byPath.fileSize);
        // A record made from a path alone has no package name, and an empty record reports
        // needShow false.
        assertNull(byPath.packageName);
        assertFalse(new AvInfo().needShow());
    }
}
