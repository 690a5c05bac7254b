/*
 * An activity built from the package name in its intent. On every scan target, onCreate collects
 * the app's cache folder as one entry and each entry of its media folders as another, keeps only
 * those with a non-zero size, and shows them all checked. Tapping the clean button deletes the
 * checked entries through CacheCleaner, adds their size to CacheSizeStats.savedSize, rebuilds the
 * list from what remains and shows a toast with the freed size.
 */
package com.selritec.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albeno.ui.listitem.FileItem;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.cache.stats.CacheSizeStats;
import com.selritec.scan.target.ScanTargetProvider;
import com.ui.lib.customview.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the cache and the media folders of one app (its cache in Android/data, its folders in
 * Android/media and the "<app name>/Media" folder) and deletes the checked ones.
 */
public class AppCleanActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_PACKAGE = "extra_package_name";

    private final List<FileItem> folders = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;

    /** flag: the card screen always passes false. */
    public static void start(Context context, boolean flag, String packageName) {
        // The package name is the only extra; onCreate reads it back under EXTRA_PACKAGE.
        PackageUtils.startActivity(context, new Intent(context, AppCleanActivity.class).putExtra(EXTRA_PACKAGE, packageName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_clean);
        String pkg = getIntent().getStringExtra(EXTRA_PACKAGE);
        CharSequence label = PackageUtils.getAppLabel(this, pkg);
        // Falls back to the package name when no label is found, and that value is also used in
        // the "<name>/Media" path below.
        String name = TextUtils.isEmpty(label) ? pkg : label.toString();
        ((TextView) findViewById(R.id.tv_title)).setText(String.format(Locale.US, getString(R.string.string_n_files), name));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.app_clean_btn).setOnClickListener(this);
        emptyView = findViewById(R.id.app_clean_empty);
        listView = findViewById(R.id.app_clean_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (ScanTargetProvider.ScanTarget target : ScanTargetProvider.getTargets(this)) {
            addFolder(new File(target.path, "Android/data/" + pkg + "/cache"));
            // Each file and folder directly inside the media directories becomes its own entry,
            // unlike the cache folder, which is a single entry.
            addChildren(new File(target.path, "Android/media/" + pkg));
            addChildren(new File(target.path, name + "/Media"));
        }
        show();
    }

    private void addChildren(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            addFolder(children[i]);
        }
    }

    private void addFolder(File file) {
        long size = sizeOf(file);
        // Drops empty and missing entries, since a path that lists nothing and is not a file has a
        // size of 0.
        if (size > 0) {
            FileItem item = new FileItem();
            item.path = file.getPath();
            item.name = file.getName();
            item.size = size;
            folders.add(item);
        }
    }

    /**
     * A recursive total of file lengths. listFiles returns null for a plain file, which then
     * counts its own length, and for a missing or unreadable path, which counts 0.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private void show() {
        List<String> rows = new ArrayList<>();
        for (FileItem item : folders) {
            rows.add(item.name + "  " + SizeFormatter.formatSize(item.size, false));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Every row starts checked, including after a clean rebuilds the list, so the remaining
        // entries are selected again.
        for (int i = 0; i < rows.size(); i++) {
            listView.setItemChecked(i, true);
        }
        emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
            return;
        }
        List<FileItem> checked = new ArrayList<>();
        long freed = 0;
        // Checked positions are indexes into rows, which match folders one to one because show
        // builds rows in folder order.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < folders.size(); i++) {
            if (positions.get(i)) {
                checked.add(folders.get(i));
                freed += folders.get(i).size;
            }
        }
        if (checked.isEmpty()) {
            return;
        }
        CacheCleaner.deleteFiles(this, checked);
        CacheCleaner.notifyCleaned(this);
        CacheSizeStats.savedSize += freed;
        // Removing the entries before show rebuilds the list from what is left and keeps rows and
        // folders aligned.
        folders.removeAll(checked);
        show();
        // The freed size is formatted as number and unit and joined without a space. An empty
        // selection never reaches this, because it returned early.
        String[] parts = SizeFormatter.formatSizeParts(freed);
        new CustomToast(this, 0).show(String.format(Locale.US, getString(R.string.app_clean_h_c_d_d), parts[0] + parts[1]));
    }
}
