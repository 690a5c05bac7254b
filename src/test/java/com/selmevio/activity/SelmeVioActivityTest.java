/*
 * Robolectric tests of the main cleaning screen, SelmeVioActivity, whose cards fill as a storage
 * scan reports from background threads. start builds the screen and waits in real time until the
 * scan has settled. card and cardView find a card by its type number and lay out its row so it can
 * be clicked. The tests cover the storage header, how scan results fill or drop cards, one-tap
 * cleaning, opening a card's screen and redrawing on return, binding a reused holder, the SD-card
 * grant, and the redirect to the permission page. Several counters are static and shared with
 * other test classes, so tests reset them or set them before checking.
 */
package com.selmevio.activity;

import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.selmevio.R;
import com.android.commonlib.recycler.RecyclerItem;
import com.selmevio.adapter.SelmeVioAdapter;
import com.selmevio.holder.VideoItemHolder;
import com.selmevio.model.CardModel;
import com.selmevio.model.CleanFinishedEvent;
import com.selritec.cache.scanner.CacheScanManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.selmevio.activity.MediaScan.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelmeVioActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can pause and resume the same screen later.
     */
    private org.robolectric.android.controller.ActivityController<SelmeVioActivity> controller;
    private SelmeVioActivity activity;
    /**
     * Set by onFinished; stays null until a CleanFinishedEvent is posted while this object is
     * registered.
     */
    private CleanFinishedEvent finished;

    @Before
    public void setUp() {
        // Every test starts with mounted storage and both storage permissions; the permission test
        // denies them again itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** A 2x2 picture. */
    private static final byte[] PNG = java.util.HexFormat.of().parseHex("89504e470d0a1a0a0000000d4948445200000002000000020802000000fdd49a73"
            + "000000104944415478da631068f800440c100a00268e0601058b56c80000000049454e44ae426082");

    /**
     * The file is created empty through write, then filled with PNG, so two calls give files with
     * identical bytes.
     */
    private static void png(String path) throws Exception {
        java.nio.file.Files.write(write(path, 0).toPath(), PNG);
    }

    /**
     * Casts the latest toast's view to TextView to read its message.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Sleeps in real time as well as advancing the main looper, because the scan's background
     * threads need wall-clock time to post their results. ms is rounded up to a multiple of 50.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the screen and waits until the last pass of the scan, the low-resolution images, has reported. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(SelmeVioActivity.class).setup();
        activity = controller.get();
        // Waits at most 200 rounds of idle(50), about 10 s, while card 12 is present but not
        // loaded; if that card is missing, the loop ends at once. The extra 1.5 s lets cards still
        // updating settle.
        for (int i = 0; i < 200 && card(12) != null && !card(12).loaded; i++) {
            idle(50);
        }
        idle(1500);
    }

    private List<RecyclerItem> items() {
        // This is the adapter's live list, so positions shift as cards are added or removed.
        return ((SelmeVioAdapter) ((RecyclerView) activity.findViewById(R.id.rlv)).getAdapter()).items;
    }

    private CardModel card(int type) {
        for (RecyclerItem item : items()) {
            // Returns the first card of that type, or null if the screen has none.
            if (item.getType() == type) {
                return (CardModel) item;
            }
        }
        return null;
    }

    private View cardView(int type) {
        RecyclerView list = activity.findViewById(R.id.rlv);
        // Scrolls there first so the card's row is created and bound before its holder is looked
        // up.
        list.scrollToPosition(items().indexOf(card(type)));
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(items().indexOf(card(type))).itemView;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsPhoneAndSdCardUsage() throws Exception {
        // ShadowStatFs uses 4096-byte blocks, so 64 << 18 blocks make 64 GiB, with 16 GiB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 << 18, 16 << 18, 16 << 18);
        // StorageStatsManager reports the same 64 GiB total and 16 GiB free for the default
        // volume.
        shadowOf(app.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 16L << 30, 64L << 30);
        File sd = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard");
        sd.mkdirs();
        // The SD card has 32 GiB in total and 30 GiB free, and is added below as a removable
        // mounted volume.
        ShadowStatFs.registerStats(sd, 32 << 18, 30 << 18, 30 << 18);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard", sd, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        start();
        // 64 GiB is sold as 68 GB; 16 GB of it is free.
        assertEquals("52.0 GB used of 68.0 GB", text(R.id.header_title));
        // 52 / 68 = 0.765, so the progress reads 76.
        assertEquals(76, ((android.widget.ProgressBar) activity.findViewById(R.id.header_progress)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_ll_sdcard).getVisibility());
        // For the SD card the figures read as they are: 32 in total and 32 - 30 = 2 used.
        assertEquals("2.0 GB used of 32.0 GB", text(R.id.header_title_sdcard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_progress_sdcard_grant).getVisibility());
        assertTrue(text(R.id.header_phone).startsWith("("));

        // The grant button asks the system folder picker for the card.
        android.content.ComponentName picker = new android.content.ComponentName("com.android.documentsui", "Picker");
        // Registering an activity that handles ACTION_OPEN_DOCUMENT_TREE in the default category
        // lets the picker intent resolve, so the screen can start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        activity.findViewById(R.id.header_progress_sdcard_grant).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // 180 is also the request code that onActivityResult checks in the header-row test.
        assertEquals(180, request.requestCode);
    }

    @Test
    public void scanFillsTheCardsAndDropsEmptyOnes() throws Exception {
        // Each file has its own size, so a card's total shows which files it holds.
        write("Movies/clip.mp4", 7000);
        write("Music/song.mp3", 5000);
        write("Download/report.pdf", 3000);
        write("Download/old.apk", 4000);
        png("DCIM/a.png");
        png("Pictures/a_copy.png");
        write("Movies/big.mkv", 11 << 20);
        start();
        // Both Movies files, clip.mp4 and big.mkv, land in card 7.
        assertEquals(2, card(7).result.items.size());
        assertEquals(5000, card(6).result.totalSize);
        assertEquals(2, card(9).result.items.size());
        assertEquals(4000, card(5).result.totalSize);
        // a.png and a_copy.png hold the same bytes, and card 11's total equals one copy's length.
        assertEquals(PNG.length, card(11).result.totalSize);
        // Both small PNGs are listed in card 12.
        assertEquals(2, card(12).result.items.size());
        // Only big.mkv, at 11 MiB, counts in card 4; the 7000-byte clip does not.
        assertEquals(11 << 20, card(4).result.totalSize);
        // No junk was found, so the junk card went away.
        assertNull(card(8));
        // Card 7's footer sums its two videos: (11 << 20) + 7000 bytes is about 11.007 MB, shown
        // as 11.0MB.
        TextView footer = cardView(7).findViewById(R.id.id_deeply_clean_item_more_title);
        assertEquals("Free up 11.0MB", footer.getText().toString());
    }

    @Test
    public void oneTapCleanDeletesTheJunk() throws Exception {
        // app.log is the only junk file, so card 8 stays and holds exactly its 2048 bytes.
        File log = write("Download/app.log", 2048);
        start();
        assertEquals(2048, ((com.selmevio.model.JunkItem) card(8)).junkSize);
        View junk = cardView(8);
        // Waits out the card's animation; its button is shown only afterwards.
        idle(1500);
        assertEquals(View.VISIBLE, junk.findViewById(R.id.id_deeply_clean_item_btn).getVisibility());
        junk.performClick();
        // The clean and its animation take real time, so the test waits before checking the file.
        idle(1500);
        assertFalse(log.exists());
        // 2048 / 1024 gives 2.0KB.
        assertEquals("2.0KB of storage space has been freed up",
                ((TextView) junk.findViewById(R.id.id_deeply_clean_item_desc)).getText().toString());
    }

    @Test
    public void cardOpensItsScreenAndIsRedrawnOnReturn() throws Exception {
        write("Movies/clip.mp4", 7000);
        write("Movies/other.mp4", 3000);
        // The freed-size counters are static: other screens' tests add to them too.
        com.selmevio.holder.HorizontalItemViewHolder.savedSize = VideoItemHolder.savedSize = com.selmevio.holder.UnusedAppsItemHolder.savedSize
                = com.selmevio.holder.SelmeVioItemHolder.savedSize = com.selmevio.holder.DuplicateFilesViewHolder.savedSize
                = com.selmevio.holder.SelmeVioItemHolder2.savedSize = com.selmevio.holder.BigFilesCardHolder.savedSize
                = com.selritec.cache.stats.CacheSizeStats.savedSize = com.selmevio.holder.DuplicateFilesHolder.savedSize = 0;
        start();
        CardModel videos = card(7);
        // Opening a card hands its scan result over through the static CacheScanManager result and
        // uses the card type as the request code.
        cardView(7).findViewById(R.id.id_deeply_clean_item_parent).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoFilesCleanActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(7, next.requestCode);
        assertEquals(videos.result, CacheScanManager.getScanResult());

        // The video screen deletes one video, then the user comes back.
        List<com.albeno.ui.listitem.FileItem> gone = new ArrayList<>(videos.result.items.subList(0, 1));
        CacheScanManager.getInstance(app).removeItems(gone);
        // Bytes added to this static counter are what the main screen reports on return, 7000
        // here.
        VideoItemHolder.savedSize += 7000;
        // receiveResult answers the request above; pause and resume then run the screen's return
        // path.
        shadowOf(activity).receiveResult(next.intent, 0, null);
        controller.pause().resume();
        idle(500);
        assertEquals(1, card(7).result.items.size());
        assertEquals(7000, SelmeVioActivity.cleanedSize);
        // 7000 / 1024 = 6.84, shown as 6.8KB.
        assertEquals("6.8KB freed", text(R.id.tv_title));

        // The second one goes too: the emptied card is removed after its delete animation.
        CacheScanManager.getInstance(app).removeItems(new ArrayList<>(videos.result.items));
        // Opens the card again so the return path runs once more, now with an empty result.
        cardView(7).findViewById(R.id.id_deeply_clean_item_parent).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        // Leaves time for the card's delete animation before it is taken out of the list.
        idle(2500);
        assertNull(card(7));
        // The total is 7000 + 3000, the sizes of both videos.
        assertEquals(10000, SelmeVioActivity.cleanedSize);
    }

    @Test
    public void anEmptiedCardGoesEvenWhenCardsAboveGoDuringItsAnimation() throws Exception {
        write("Music/song.mp3", 5000);
        // Only create runs here, so the blocking task below is queued before start begins the
        // scan.
        controller = Robolectric.buildActivity(SelmeVioActivity.class).create();
        activity = controller.get();
        // The duplicate and small-image searches wait until the audio card has been emptied.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // The task blocks the LooperProvider thread until hold is released, and anything queued
        // behind it waits too.
        new android.os.Handler(com.android.commonlib.utils.LooperProvider.getLooper()).post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        controller.start().postCreate(null).resume().visible();
        // Waits at most 200 rounds until card 8 has been dropped.
        for (int i = 0; i < 200 && card(8) != null; i++) {
            idle(50);
        }
        // The item just below the audio card; the last check proves that removing card 6 did not
        // remove it too.
        RecyclerItem below = items().get(items().indexOf(card(6)) + 1);
        cardView(6).findViewById(R.id.id_deeply_clean_item_parent).performClick();
        CacheScanManager.getInstance(app).removeItems(new ArrayList<>(card(6).result.items));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        // Releasing the latch lets the held searches finish while card 6 is being removed.
        hold.countDown();
        // Gives the released background work real time to post its results.
        Thread.sleep(1000);
        idle(2500);
        assertNull(card(6));
        assertTrue(items().contains(below));
    }

    @Test
    public void aCardBoundAgainWithMoreRowsShowsTheirIcons() throws Exception {
        write("Movies/a.mp4", 7000);
        write("Download/a.pdf", 3000);
        write("Documents/a.pdf", 3000);
        com.selmevio.model.SelmeVioGroup fewVideos = new com.selmevio.model.SelmeVioGroup();
        // The first scans see one file of each kind; the second scans, run after three more files
        // are written, see two.
        fewVideos.result = MediaScan.scan(1008);
        com.selmevio.model.DuplicateFilesItem fewCopies = new com.selmevio.model.DuplicateFilesItem();
        // scanDuplicateFiles keeps its result, which getDuplicateResult then returns.
        CacheScanManager.scanDuplicateFiles(app);
        fewCopies.result = CacheScanManager.getDuplicateResult();
        write("Movies/b.mp4", 8000);
        write("Download/b.pdf", 4000);
        write("Documents/b.pdf", 4000);
        com.selmevio.model.SelmeVioGroup moreVideos = new com.selmevio.model.SelmeVioGroup();
        moreVideos.result = MediaScan.scan(1008);
        com.selmevio.model.DuplicateFilesItem moreCopies = new com.selmevio.model.DuplicateFilesItem();
        CacheScanManager.scanDuplicateFiles(app);
        moreCopies.result = CacheScanManager.getDuplicateResult();
        com.selmevio.model.UnusedAppsItem fewApps = new com.selmevio.model.UnusedAppsItem();
        com.selmevio.model.UnusedAppsItem moreApps = new com.selmevio.model.UnusedAppsItem();
        for (String name : new String[]{"com.example.a", "com.example.b"}) {
            com.selmevio.appsize.AppSizeItem unused = new com.selmevio.appsize.AppSizeItem();
            unused.packageName = name;
            moreApps.apps.add(unused);
        }
        // fewApps holds one app, shared with moreApps, which has two.
        fewApps.apps.add(moreApps.apps.get(0));
        List<RecyclerItem> cards = java.util.Arrays.asList(fewVideos, moreVideos, fewCopies, moreCopies, fewApps, moreApps);
        // A plain Activity is enough here, because only the adapter's binding code is exercised.
        SelmeVioAdapter adapter = new SelmeVioAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get(), cards);
        for (int i = 0; i < cards.size(); i += 2) {
            // One holder per pair is bound first to the smaller card and then to the larger one,
            // reused as recycling would reuse it. The second icon must then be visible.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, cards.get(i).getType());
            adapter.onBindViewHolder(holder, i);
            adapter.onBindViewHolder(holder, i + 1);
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.id_deeply_clean_item_content_icon2).getVisibility());
        }
    }

    @Test
    public void aTapOnACardStillScanningOpensItsScreen() {
        // Fresh models with no scan result, as they are while the scan is still running.
        List<RecyclerItem> cards = java.util.Arrays.asList(new com.selmevio.model.ApkItem(), new com.selmevio.model.SelmeVioItemData(),
                new com.selmevio.model.SelmeVioGroup(), new com.selmevio.model.BigFilesModel());
        List<CardModel> tapped = new ArrayList<>();
        SelmeVioAdapter adapter = new SelmeVioAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get(), cards);
        for (int i = 0; i < cards.size(); i++) {
            ((CardModel) cards.get(i)).clickListener = tapped::add;
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, cards.get(i).getType());
            adapter.onBindViewHolder(holder, i);
            // Each tap must reach the card's clickListener, which records the model.
            holder.itemView.findViewById(R.id.id_deeply_clean_item_parent).performClick();
        }
        // List equality also checks the order: every card tapped once, in order.
        assertEquals(cards, tapped);
    }

    @Test
    public void headerRowsOpenTheFileManagerAndTheSdGrantIsStored() throws Exception {
        start();
        activity.findViewById(R.id.header_ll_inter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so a missing extra would fail this check.
        assertFalse(intent.getBooleanExtra("is_sdcard_click", true));
        // The root path ends with a slash.
        assertEquals(Environment.getExternalStorageDirectory() + "/", intent.getStringExtra("phone_root_path"));

        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        // -1 is Activity.RESULT_OK; a tree on the primary volume is not stored as the SD-card
        // grant.
        activity.onActivityResult(180, -1, new Intent().setData(primary));
        assertEquals("", PrefUtil.getString(app, "shareper_sdcard_uri", ""));
        Uri card = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // A card tree returned with read and write grant flags is stored under that key and
        // confirmed by a toast.
        activity.onActivityResult(180, -1, new Intent().setData(card).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(card.toString(), PrefUtil.getString(app, "shareper_sdcard_uri", ""));
        assertEquals("Permission granted", toast());
        // Result code 0, RESULT_CANCELED, with no data shows the failure toast.
        activity.onActivityResult(180, 0, null);
        assertEquals("Could not get the permission", toast());
    }

    @Test
    public void messagingAppCardOpensItsCleaner() throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.whatsapp";
        // With this package installed, card 53 appears and opens AppCleanActivity for it.
        shadowOf(app.getPackageManager()).installPackage(info);
        start();
        cardView(53).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.selritec.cache.AppCleanActivity", intent.getComponent().getClassName());
        assertEquals("com.whatsapp", intent.getStringExtra("extra_package_name"));
    }

    @Test
    public void notificationCardShowsOnceInTwoDaysAndBackReportsTotals() throws Exception {
        start();
        // Card 55 opens the notification listener settings.
        cardView(55).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // This object is registered only around onBackPressed. EventBus calls a default-mode
        // subscriber on the posting thread, so finished is set before the unregister.
        EventBus.getDefault().register(this);
        SelmeVioActivity.cleanedSize = 300;
        // Back posts the cleaned total in the event and then finishes.
        activity.onBackPressed();
        EventBus.getDefault().unregister(this);
        assertEquals(300, finished.size);
        assertTrue(activity.isFinishing());

        // A second start in the same test no longer shows card 55.
        start();
        assertNull(card(55));
    }

    /**
     * Receives the event posted by onBackPressed in the notification test.
     */
    @Subscribe
    public void onFinished(CleanFinishedEvent event) {
        finished = event;
    }

    @Test
    public void withoutStorageAccessThePermissionPageOpens() {
        // This overrides the permissions that setUp granted.
        shadowOf(app).denyPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The source extra is passed on to the permission page and comes back from it.
        activity = Robolectric.buildActivity(SelmeVioActivity.class, new Intent().putExtra("key_statistic_constants_from_source", "home")).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanMorePermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("key_statistic_constants_from_source"));
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The page is built from the redirect intent, so it carries the same source extra.
        CleanMorePermissionActivity page = Robolectric.buildActivity(CleanMorePermissionActivity.class, intent).setup().get();
        // The allow button finds both permissions granted and returns to the main screen.
        page.findViewById(com.ui.lib.R.id.common_permission_allow).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(SelmeVioActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("home", back.getStringExtra("key_statistic_constants_from_source"));
        assertNotNull(page);
    }
}
