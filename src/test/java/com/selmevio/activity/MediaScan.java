/*
 * Helpers shared by the media-screen tests. write puts zero-filled files into mounted external
 * storage. scan runs the full storage scan from the test thread, blocks until it reports that it
 * has finished, and hands the result of one type to the next screen through
 * CacheScanManager.setScanResult. row forces the list to measure and lay out so that a row's view
 * exists and can be clicked.
 */
package com.selmevio.activity;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.scan.target.ScanTargetProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Test input for the media screens: files in external storage and the scan's result for a card. */
public final class MediaScan {

    /**
     * A byte count of 0 gives an empty file. An existing file is truncated and rewritten, and
     * missing parent folders are created.
     */
    public static File write(String path, int bytes) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Runs the storage scan and hands its result of this type to the next screen, as the card does. */
    static CacheScanManager.ScanResult scan(final int type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One-element arrays let the anonymous callback write values that this method reads once
        // the scan is done.
        final CacheScanManager.ScanResult[] found = new CacheScanManager.ScanResult[1];
        final boolean[] done = new boolean[1];
        CacheScanManager manager = CacheScanManager.getInstance(context);
        CacheScanManager.ScanCallback callback = new CacheScanManager.ScanCallback(context) {
            @Override
            public void onResult(CacheScanManager.ScanResult result) {
                // Results of other types are ignored. If several results of this type arrive, the
                // last one is kept.
                if (result.type == type) {
                    found[0] = result;
                }
            }

            @Override
            public void onScanFinished() {
                done[0] = true;
            }
        };
        manager.addCallback(callback);
        manager.startScan(new ArrayList<String>(), ScanTargetProvider.getTargets(context), false);
        // Polls at most 500 times 10 ms, about 5 s, idling the main looper each round so callbacks
        // posted there can run. If the scan has not finished by then, the method goes on with what
        // it has, which may be null.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing the callback stops later scans from writing into these arrays.
        manager.removeCallback(callback);
        CacheScanManager.setScanResult(found[0]);
        return found[0];
    }

    /** Lets the screen lay out its rows, then returns the view of a row of the list. */
    static View row(StickyHeaderRecyclerView list, int position) {
        // Runs 100 ms of posted main-looper work so pending adapter updates are applied before
        // layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recyclerView = list.getRecyclerView();
        // An exact 480 x 4000 size is forced so rows get laid out. A row beyond that height gets
        // no holder, findViewHolderForAdapterPosition returns null, and reading itemView throws.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
