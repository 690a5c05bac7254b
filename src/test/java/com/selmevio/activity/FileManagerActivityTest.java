/*
 * Robolectric tests for the file manager, with a phone storage page and an SD card page. setUp
 * writes a small tree under external storage and a separate card folder beside it. start puts both
 * roots, each with a trailing slash, into the intent, along with whether the card page exists and
 * is the one chosen. The tests browse folders, open files through content URIs, select by long
 * press, delete, sort and switch to a grid. They also check how the card page takes a tree grant
 * from the documents UI. CardDocuments serves the card folder as a documents provider, so deletes
 * made through a granted tree act on real files. Deletes finish in the background, so tests poll
 * up to 200 rounds of a 10 ms sleep plus a main-looper idle.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v7.widget.GridLayoutManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.selmevio.R;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.selmevio.common.FileGroup;
import com.selmevio.common.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private File root;
    private File sdCard;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "Docs/a.txt"), 10);
        write(new File(root, "a_small.txt"), 3);
        write(new File(root, "z_big.bin"), 5000);
        // The card folder is a sibling of the external storage directory, so the phone page never
        // lists it.
        sdCard = new File(root.getParentFile(), "card");
        write(new File(sdCard, "dir/photo.jpg"), 20);
    }

    /**
     * Creates any missing parent folders and fills the file with size zero bytes, so only the
     * length matters to the tests.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private FileManagerActivity start(boolean sdCardPage) {
        // Both roots get a trailing slash. The two card flags are set together, so the card page
        // is either absent or the one opened.
        Intent intent = new Intent().putExtra("phone_root_path", root.getPath() + "/")
                .putExtra("is_have_sdcard", sdCardPage).putExtra("is_sdcard_click", sdCardPage)
                .putExtra("phone_sdcard_path", sdCard.getPath() + "/");
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(StickyHeaderRecyclerView list) {
        List<String> names = new ArrayList<>();
        // The list holds one folder group at item 0. Its children are the entries of the current
        // folder in display order.
        for (FileItem item : ((FileGroup) list.getRecyclerView().getItemList().get(0)).getChildrenList()) {
            names.add(item.info.name);
        }
        return names;
    }

    /** The row of a list entry: position 0 is the folder header. */
    private static android.view.View row(StickyHeaderRecyclerView list, int index) {
        idle();
        // The header takes adapter position 0, so entry i is at i + 1, and an index of -1 returns
        // the header row itself.
        return list.getRecyclerView().findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void browsesFoldersAndBackGoesUpThenCloses() {
        FileManagerActivity activity = start(false);
        StickyHeaderRecyclerView list = activity.localFragment.fileListView;
        // Folders come before files, and files are in name order.
        assertEquals(Arrays.asList("Docs", "a_small.txt", "z_big.bin"), names(list));
        row(list, 0).performClick();
        assertEquals(new File(root, "Docs").getPath(), activity.localFragment.currentPath);
        assertEquals(Arrays.asList("a.txt"), names(list));
        row(list, 0).performClick();
        // Files open through a content URI, not a file URI.
        assertEquals("content", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // The first back goes up from Docs to the root. Only a back at the root finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Docs", "a_small.txt", "z_big.bin"), names(list));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSelectsAndTitleDeleteRemovesTheFile() throws Exception {
        FileManagerActivity activity = start(false);
        StickyHeaderRecyclerView list = activity.localFragment.fileListView;
        // Row 1 is a_small.txt. With a selection active, the title bar's iv_search view asks to
        // delete it through a confirm dialog.
        row(list, 1).performLongClick();
        assertEquals("1 selected", title(activity));
        activity.findViewById(R.id.iv_search).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        for (int i = 0; i < 200 && names(list).contains("a_small.txt"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(new File(root, "a_small.txt").exists());
        assertEquals(Arrays.asList("Docs", "z_big.bin"), names(list));
        // When the delete is done, the selection is cleared and the plain title returns.
        assertEquals("File manager", title(activity));
    }

    @Test
    public void gridSortAndSelectAllReachThePage() {
        FileManagerActivity activity = start(false);
        StickyHeaderRecyclerView list = activity.localFragment.fileListView;
        // Outside selection mode, iv_search switches the list to a grid.
        activity.findViewById(R.id.iv_search).performClick();
        assertTrue(list.getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
        activity.findViewById(R.id.iv_sort).performClick();
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_largest).performClick();
        // Even when sorted by size, the folder stays first: Docs, then z_big.bin at 5000 bytes,
        // then a_small.txt at 3 bytes.
        assertEquals(Arrays.asList("Docs", "z_big.bin", "a_small.txt"), names(list));
        // Row 2 is a_small.txt. With a selection active, iv_sort opens a popup the activity does
        // not keep, so the test takes the newest window root to reach its select-all entry.
        row(list, 2).performLongClick();
        activity.findViewById(R.id.iv_sort).performClick();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] shown = windows.getViewRootNames();
        windows.getRootView(shown[shown.length - 1]).findViewById(R.id.popup_select_all).performClick();
        // Select all counts all three entries of the folder, the Docs folder included.
        assertEquals(3, activity.localFragment.selectedCount);
        assertEquals("3 selected", title(activity));
        // Back clears the selection instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(0, activity.localFragment.selectedCount);
        assertEquals("File manager", title(activity));
    }

    @Test
    public void sdCardPageDeletesThroughTheGrantedTree() throws Exception {
        // the card's documents provider: the tree's root is the folder two levels below "/", as
        // /storage/<volume> is on a device
        String[] parts = sdCard.getPath().split("/");
        // For a card path such as /a/b/card, root becomes /a/b, so the id "0123-4567:card/..."
        // used by the screen resolves to the card folder.
        CardDocuments.root = new File("/" + parts[1] + "/" + parts[2]);
        // Registers the provider under the external storage documents authority that the tree URIs
        // below use.
        Robolectric.buildContentProvider(CardDocuments.class).create("com.android.externalstorage.documents");
        FileManagerActivity activity = start(true);
        StickyHeaderRecyclerView list = activity.sdCardFragment.recyclerView;
        // Row 0 is dir. Opening it lists photo.jpg, which opens as a content URI typed image/jpeg.
        row(list, 0).performClick();
        assertEquals(Arrays.asList("photo.jpg"), names(list));
        row(list, 0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals("image/jpeg", view.getType());
        row(list, 0).performLongClick();
        assertEquals("1 selected", title(activity));

        Uri primary = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:");
        // A tree on the primary volume is not accepted for the card, so nothing is stored for
        // request 190.
        activity.sdCardFragment.onActivityResult(190, Activity.RESULT_OK, new Intent().setData(primary));
        assertEquals("", PrefUtil.getString(activity, "shareper_sdcard_uri", ""));

        Uri card = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "0123-4567:");
        // A card tree with read and write grants is stored under shareper_sdcard_uri. The selected
        // photo is then deleted through CardDocuments.call, while its folder stays.
        activity.sdCardFragment.onActivityResult(190, Activity.RESULT_OK, new Intent().setData(card)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(card.toString(), PrefUtil.getString(activity, "shareper_sdcard_uri", ""));
        for (int i = 0; i < 200 && new File(sdCard, "dir/photo.jpg").exists(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(new File(sdCard, "dir/photo.jpg").exists());
        assertTrue(new File(sdCard, "dir").exists());
    }

    @Test
    public void pagesShownBeforeTheirViewsAreRebuiltLoadIntoTheNewViews() {
        // The loop copies the pager's order: view taken down, page marked visible, view rebuilt.
        // The later idle must still load the local list into the rebuilt view.
        FileManagerActivity activity = start(true);
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        // as a pager does: each page's view is taken down, the page shown, then its view rebuilt
        for (android.support.v4.app.Fragment page : Arrays.asList(activity.localFragment, activity.sdCardFragment)) {
            manager.beginTransaction().detach(page).commitNow();
            page.setUserVisibleHint(true);
            manager.beginTransaction().attach(page).commitNow();
        }
        idle();
        assertEquals(Arrays.asList("Docs", "a_small.txt", "z_big.bin"), names(activity.localFragment.fileListView));
    }

    @Test
    public void sdCardSelectionCountsEachFileOnceAndStartsAgainAfterAFailedDelete() throws Exception {
        FileManagerActivity activity = start(true);
        StickyHeaderRecyclerView list = activity.sdCardFragment.recyclerView;
        row(list, 0).performClick();
        // The folder header's checkbox is checked, then the same file is long-pressed. The count
        // stays at 1, so a file reached both ways counts once.
        row(list, -1).findViewById(R.id.file_group_check).performClick();
        row(list, 0).performLongClick();
        assertEquals("1 selected", title(activity));
        // no card tree is granted, so the deletion fails in the background
        activity.findViewById(R.id.iv_search).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        for (int i = 0; i < 200 && !"File manager".equals(title(activity)); i++) {
            Thread.sleep(10);
            idle();
        }
        // After the failed delete, the progress dialog is gone. A new long press starts the count
        // again from 1 rather than adding to the old selection.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        row(list, 0).performLongClick();
        assertEquals("1 selected", title(activity));
    }

    /** Documents of a tree: id "<volume>:<path below root>". */
    public static class CardDocuments extends ContentProvider {
        static File root;

        private static File file(String id) {
            return new File(root, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> ids = new ArrayList<>();
            // A children query lists the folder. Child ids get a "/" separator except directly
            // under an id ending in ":", such as the tree root.
            if (uri.getPath().endsWith("/children")) {
                for (String name : file(id).list()) {
                    ids.add(id + (id.endsWith(":") ? "" : "/") + name);
                }
            } else {
                ids.add(id);
            }
            for (String rowId : ids) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The display-name column gets the file name, and any other requested column
                    // gets the document id.
                    row[i] = DocumentsContract.Document.COLUMN_DISPLAY_NAME.equals(projection[i]) ? file(rowId).getName() : rowId;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            file(DocumentsContract.getDocumentId(uri)).delete();
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider count as created when Robolectric builds it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
