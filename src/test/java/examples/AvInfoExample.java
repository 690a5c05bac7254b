/*
 * Builds an AvInfo record three ways: from a JSON object, from a PackageInfo and from a file path.
 * It then carries the record through a Parcel and writes it out as JSON, request JSON and
 * ContentValues. The same ContentValues are inserted into the virus_info table, so
 * AvInfo.getAvInfo can be compared before and after a matching row exists. Output goes to standard
 * out for reading, not to assertions.
 */
package examples;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.albeno.av.lib.bean.AvInfo;
import com.albeno.av.lib.bean.VirusDesc;
import com.albeno.av.lib.bean.VirusItem;
import com.albeno.av.lib.db.virus.VirusDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** mvn -q test -Dtest=AvInfoExample: an AV record made from JSON, a package and a path, passed on and looked up. */
@RunWith(RobolectricTestRunner.class)
public class AvInfoExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "bad.apk");
        // A small real file gives the path and package readers something to hash and measure. Its
        // content is not a real package.
        Files.write(apk.toPath(), "not really an apk".getBytes("UTF-8"));

        AvInfo fromJson = new AvInfo();
        fromJson.valueOf(new JSONObject().put("aa", "ffee").put("", 2));
        System.out.println("from JSON:        hash=" + fromJson.fileHash + " status=" + fromJson.status);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.bad";
        pi.applicationInfo = new ApplicationInfo();
        // The package's source path is this same file, so its hash and size can be set beside
        // those read from the path.
        pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.firstInstallTime = 1000;
        AvInfo fromPackage = new AvInfo();
        fromPackage.valueOf(pi);
        System.out.println("from PackageInfo: " + fromPackage.packageName + " hash=" + fromPackage.fileHash
                + " size=" + fromPackage.fileSize + " installed=" + fromPackage.installed);
        AvInfo fromPath = new AvInfo();
        fromPath.valueOf(apk.getPath());
        // The virus fields are filled in before parceling, so the round trip and every output
        // carry them.
        fromPath.virusName = "Trojan.Agent";
        fromPath.dangerLevel = 3;
        fromPath.actCodes = Collections.singletonList("SMS");
        fromPath.virusDesc = new VirusDesc();
        fromPath.virusDesc.put("en", "Sends SMS");
        System.out.println("from path:        hash=" + fromPath.fileHash + " size=" + fromPath.fileSize);
        Parcel parcel = Parcel.obtain();
        fromPath.writeToParcel(parcel, 0);
        // Rewind to the start before reading; otherwise the CREATOR would read from after the
        // written data.
        parcel.setDataPosition(0);
        AvInfo copy = AvInfo.CREATOR.createFromParcel(parcel);
        System.out.println("Parcel round trip: " + copy + ", desc=" + copy.virusDesc.getDesc(copy.actCodes, "en"));
        System.out.println("to JSON:          " + fromPath.toJson());
        System.out.println("to request JSON:  " + fromPath.toRequestJson());
        System.out.println("to ContentValues: " + fromPath.toContentValues());

        VirusItem item = new VirusItem();
        item.filePath = apk.getPath();
        // The item holds only the file path, so any match must come from that path. This first
        // lookup runs before any row is stored.
        System.out.println("getAvInfo, nothing stored: " + AvInfo.getAvInfo(item));
        try (VirusDbHelper db = new VirusDbHelper(app)) {
            db.getWritableDatabase().insert("virus_info", null, fromPath.toContentValues());
        }
        System.out.println("getAvInfo, in the virus database: " + AvInfo.getAvInfo(item));
    }
}
