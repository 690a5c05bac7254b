package com.selmevio.activity;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.android.commonlib.recycler.RecyclerItem;
import com.selmevio.adapter.SelmeVioAdapter;
import com.selmevio.model.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelmeVioActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void debug() throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        write("Movies/clip.mp4", 7000);
        write("Music/song.mp3", 5000);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard1");
        System.out.println("sd=" + sd + " dirs=" + java.util.Arrays.toString(app.getExternalCacheDirs()) + " rem=" + Environment.isExternalStorageRemovable(sd));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageRemovable(sd, true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
        System.out.println("rem2=" + Environment.isExternalStorageRemovable(new File(app.getExternalCacheDirs()[1].getPath())) + " st=" + Environment.getExternalStorageState(app.getExternalCacheDirs()[1]));
        System.out.println("targets=" + com.selritec.scan.target.ScanTargetProvider.getTargets(app).size());
        System.out.println("ext=" + Environment.getExternalStorageDirectory() + " state=" + Environment.getExternalStorageState());
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.whatsapp";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(pi);
        SelmeVioActivity activity = Robolectric.buildActivity(SelmeVioActivity.class).setup().get();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        android.support.v7.widget.RecyclerView rv = activity.findViewById(com.albeno.security.pro.selmevio.R.id.rlv);
        SelmeVioAdapter adapter = (SelmeVioAdapter) rv.getAdapter();
        for (int k = 0; k < 30; k++) { rv.scrollBy(0, 200); shadowOf(Looper.getMainLooper()).idle(); System.out.println("can=" + rv.canScrollVertically(1) + " h=" + rv.getHeight() + " first=" + ((android.support.v7.widget.LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition()); }
        for (RecyclerItem item : adapter.items) {
            CardModel m = (CardModel) item;
            System.out.println(m.getType() + " loaded=" + m.loaded + " result=" + (m.result == null ? null : m.result.type + "/" + m.result.totalSize + "/" + m.result.items.size()));
        }
    }
}
