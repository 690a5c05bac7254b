/*
 * Builds a screen of cleanup cards and keeps each card updated as background scans report results.
 * onCreate builds the card list and hands it to the adapter, then queues scan requests on a worker
 * handler. The scan callbacks post what-201 messages to uiHandler, with the card type in arg1;
 * uiHandler fills the first card of that type, and sendItemMessage then either redraws the card
 * (203) or removes it (202). A card click puts the card's scan result in CacheScanManager's static
 * slot and opens a detail screen. onActivityResult reads that slot back and posts it again so the
 * card refreshes with a delete animation. onResume recomputes the storage header off the main
 * thread, and onDestroy detaches the listeners this screen put on shared managers and zeroes the
 * holders' static saved sizes.
 */
package com.selmevio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.recycler.StableLinearLayoutManager;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.LooperProvider;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.selmevio.adapter.SelmeVioAdapter;
import com.selmevio.adapter.animator.SelmeVioItemAnimator;
import com.selmevio.appsize.AppSizeItem;
import com.selmevio.appsize.AppSizeManager;
import com.selmevio.common.FileScanner;
import com.selmevio.common.PermissionDialog;
import com.selmevio.holder.BigFilesCardHolder;
import com.selmevio.holder.CleanCardHolder;
import com.selmevio.holder.SelmeVioItemHolder;
import com.selmevio.holder.SelmeVioItemHolder2;
import com.selmevio.holder.DuplicateFilesHolder;
import com.selmevio.holder.DuplicateFilesViewHolder;
import com.selmevio.holder.HorizontalItemViewHolder;
import com.selmevio.holder.UnusedAppsItemHolder;
import com.selmevio.holder.VideoItemHolder;
import com.selmevio.model.AdItem;
import com.selmevio.model.ApkItem;
import com.selmevio.model.AudioFilesItem;
import com.selmevio.model.BigFilesModel;
import com.selmevio.model.CardModel;
import com.selmevio.model.CleanFinishedEvent;
import com.selmevio.model.CleanItemModel;
import com.selmevio.model.SelmeVioGroup;
import com.selmevio.model.SelmeVioItemData;
import com.selmevio.model.DuplicateFilesItem;
import com.selmevio.model.JunkCardItem;
import com.selmevio.model.JunkItem;
import com.selmevio.model.NotificationCleanModel;
import com.selmevio.model.UnusedAppsItem;
import com.selmevio.model.WhatsAppItem;
import com.selmevio.utils.AppListSorter;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.security.pro.feature.ProFeatureCheck;
import com.albeno.security.pro.guide.GuideLauncher;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.k.permission.PermissionChecker;
import com.lib.ads.AdCallback;
import com.selritec.cache.AppCleanActivity;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.cache.scanner.base.ScanSupport;
import com.selritec.cache.stats.CacheSizeStats;
import com.selritec.common.manager.AdManager;
import com.selritec.common.manager.RubbishStats;
import com.selritec.scan.util.PackageSizeHelper;
import com.selritec.device.storage.StorageHelper;
import com.selritec.scan.target.ScanTargetProvider;
import com.ui.lib.customview.CustomToast;
import com.ui.lib.permission.PermissionConstants;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class SelmeVioActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Set to true by onActivityResult just before it posts a result; the next 202 removal clears
     * it and runs the animated path instead of removing at once. Because it is static, onCreate
     * resets it so a flag left by an earlier instance cannot carry over.
     */
    private static boolean animateDelete;
    /**
     * Running totals of freed bytes and files across this screen, added to by sendItemMessage,
     * reset in onCreate and sent in the CleanFinishedEvent from onBackPressed; they are public
     * static, so code outside this class can read them.
     */
    public static long cleanedSize;
    public static int cleanedCount;
    String rootPath;
    String sdcardPath;
    TextView headerTitle;
    TextView headerPhone;
    ProgressBar headerProgress;
    LinearLayout sdcardLayout;
    TextView sdcardTitle;
    TextView sdcardText;
    ProgressBar sdcardProgress;
    TextView sdcardGrantButton;
    /**
     * Lottie image-asset folder for the next delete animation, chosen per request code in
     * onActivityResult; the 202 path uses a default only when it is empty, so once set it stays in
     * use for later removals.
     */
    private String animFolder;
    /**
     * Image-scan result held from the scan callback until MSG_DEAL_LOW_RESOLUTION_IMAGES passes it
     * to scanLowResolutionImages; it stays null if no image result came in before that message
     * runs.
     */
    CacheScanManager.ScanResult lastScanResult;
    private LottieAnimationView itemAnimView;
    ValueAnimator rubbishAnimator;
    ValueAnimator sdcardAnimator;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout internalLayout;
    private PermissionDialog permissionDialog;

    private SelmeVioAdapter adapter;
    /**
     * Positions looked up in this list are used directly as adapter positions (removeItem,
     * notifyItemChanged, insert at 1), so this list and the adapter's contents must stay in the
     * same order.
     */
    private List<RecyclerItem> items = new ArrayList<>();

    /**
     * Runs on the looper from LooperProvider, so scans and app-size loading happen off the main
     * thread; onCreate creates it only if it is still null.
     */
    Handler workHandler = null;
    CacheScanManager.ScanCallback scanListener = null;
    /**
     * Passed to RubbishStats.attach right after the junk scan starts; nothing else in this class
     * locks on it.
     */
    Object lock = new Object();
    //MSG
    private static final int MSG_SCAN_JUNK_FILES = 101;
    /**
     * The junk scan is posted first. Its callback queues the duplicate-file pass when scan type
     * 114 ends, and the low-resolution pass when the whole scan finishes. Both run later on the
     * same worker looper.
     */
    private static final int MSG_SCAN_UNUSED_APP = 102;
    private static final int MSG_DEAL_DUPLICATE_FILES = 103;
    private static final int MSG_DEAL_LOW_RESOLUTION_IMAGES = 104;

    /**
     * Starts as the loading placeholders from getLoadingGroups. The scan callback fills the group
     * whose displayType matches each result and drops groups that turn out empty. A click on card
     * type 8 deletes the checked children that remain.
     */
    public List<ListGroupItemForRubbish> rubbishGroups = null;

    /**
     * Replaced wholesale by the AppSizeListener's onLoaded, then read by the type-2 branch of
     * uiHandler; an empty list makes that card count as empty and be removed.
     */
    List<AppSizeItem> unusedApps = new ArrayList<>();
    /**
     * The single ad card, made in the constructor. Message 204 inserts it at position 1 only when
     * it is not already in items; after that it is refreshed in place.
     */
    private AdItem adCard;
    long usedSize = 0;
    long totalSize = 0;
    long sdcardTotal = 0;
    long sdcardUsed = 0;
    /**
     * Net junk bytes shown on the type-8 card. Each result adds its junkSize and takes away the
     * extraSize of the first child of type 3. For example, a junkSize of 500 MB whose first type-3
     * child has an extraSize of 120 MB adds 380 MB.
     */
    long junkSizeTotal;   // junk file total
    /**
     * Sum of totalSize over APK results and over results handled by the default junk branch only.
     * onScanFinished copies it into CacheScanManager.totalJunkSize and logs the junk-clean event
     * only when it is above zero.
     */
    long totalCleanedSize = 0;
    /**
     * True when onCreate returned before building the screen. In that case onDestroy only calls
     * super, because no handler, listener or animator was set up.
     */
    private boolean fallbackMode;
    private boolean hasPending = false;
    private boolean hasCleanedFiles;
    /**
     * Holds the same preference key that onCreate uses directly for the notification-clean card
     * timestamp.
     */
    private final String ncCardTimeKey;

    public SelmeVioActivity() {
        adCard = new AdItem();
        ncCardTimeKey = "key_last_show_nc_dc_card_time";
    }

    /**
     * Created with no looper argument while the activity is built, so it runs on the main thread.
     * Every card insert, update and removal goes through it: 201 delivers a result for the card
     * type in arg1, 202 removes the card in obj, 203 redraws it, and 204 inserts the ad card.
     */
    Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Stays -1 unless the 202 branch finds its card in items.
            int position = -1;
            switch (message.what) {
                // obj is the ScanResult for the card type in arg1; for types 2 and 8 it is null,
                // because those cards read unusedApps and junkSizeTotal instead.
                case 201: {
                    int arg = message.arg1;
                    CacheScanManager.ScanResult scanResult = (CacheScanManager.ScanResult) message.obj;
                    if (items != null) {
                        // Only the first card of the given type is updated
                        for (CardModel cardModel : (List<CardModel>) (List) items) {
                            if (cardModel.getType() == arg) {
                                boolean isEmpty = false;
                                // Each branch casts to the model class of that card type, stores
                                // the data, marks the card loaded and decides whether the card is
                                // empty. sendItemMessage then turns that choice into a removal or
                                // a redraw.
                                switch (arg) {
                                    case 2:
                                        UnusedAppsItem unusedAppsItem = (UnusedAppsItem) cardModel;
                                        unusedAppsItem.apps = unusedApps;
                                        unusedAppsItem.loaded = true;
                                        if (unusedApps.size() <= 0) {
                                            isEmpty = true;
                                        }
                                        sendItemMessage(unusedAppsItem, isEmpty);
                                        break;

                                    case 8:
                                        JunkItem jItem = (JunkItem) cardModel;
                                        jItem.junkSize = junkSizeTotal;
                                        jItem.loaded = true;
                                        int showEmpty;
                                        // The junk card counts as empty when scanning is
                                        // unavailable on this device or the net junk total is 0.
                                        // For example, 380 MB with scanning available keeps the
                                        // card and redraws it.
                                        if (ScanSupport.isScanAvailable(getApplicationContext()) && junkSizeTotal != 0){
                                            showEmpty = 0;
                                        }else {
                                            showEmpty = 1;
                                        }
                                        sendItemMessage(jItem, showEmpty == 1);
                                        break;

                                    case 9:
                                        SelmeVioItemData downloadItem = (SelmeVioItemData) cardModel;
                                        downloadItem.result = scanResult;
                                        downloadItem.loaded = true;
                                        int emptyFileManager;
                                        // Card type 9 is removed when its result totals zero or
                                        // fewer bytes; a positive total keeps it and triggers a
                                        // redraw.
                                        if (scanResult.totalSize <= 0){
                                            emptyFileManager = 1;
                                        }else {
                                            emptyFileManager = 0;
                                        }

                                        sendItemMessage(downloadItem, emptyFileManager == 1);
                                        break;
                                    case 5:
                                        ApkItem apkItem = (ApkItem) cardModel;
                                        apkItem.result = scanResult;
                                        apkItem.loaded = true;
                                        sendItemMessage(apkItem, scanResult.totalSize <= 0);
                                        break;

                                    case 4:
                                        BigFilesModel largeItem = (BigFilesModel) cardModel;
                                        largeItem.result = scanResult;
                                        largeItem.loaded = true;
                                        sendItemMessage(largeItem, scanResult.totalSize <= 0);
                                        break;

                                    case 6:
                                        AudioFilesItem audioItem = (AudioFilesItem) cardModel;
                                        audioItem.result = scanResult;
                                        audioItem.loaded = true;
                                        if (scanResult.totalSize <= 0) {
                                            isEmpty = true;
                                        }
                                        sendItemMessage(audioItem, isEmpty);
                                        break;

                                    case 11:
                                        DuplicateFilesItem duplicatedItem = (DuplicateFilesItem) cardModel;
                                        duplicatedItem.result = scanResult;
                                        duplicatedItem.loaded = true;
                                        // The duplicate pass can hand over a null result, and this
                                        // branch treats null the same as a zero total, so the card
                                        // is removed.
                                        if (scanResult == null || scanResult.totalSize <= 0) {
                                            isEmpty = true;
                                        }
                                        sendItemMessage(duplicatedItem, isEmpty);
                                        break;

                                    case 12:
                                        CleanItemModel lowImages = (CleanItemModel) cardModel;
                                        lowImages.result = scanResult;
                                        lowImages.loaded = true;
                                        if (scanResult.totalSize <= 0) {
                                            isEmpty = true;
                                        }
                                        sendItemMessage(lowImages, isEmpty);
                                        break;

                                    case 7:
                                        SelmeVioGroup videoItem = (SelmeVioGroup) cardModel;
                                        videoItem.result = scanResult;
                                        videoItem.loaded = true;
                                        if (scanResult.totalSize <= 0) {
                                            isEmpty = true;
                                        }
                                        sendItemMessage(videoItem, isEmpty);
                                        break;

                                    default:
                                        break;
                                }
                                // Returning after the first match means a second card with the
                                // same type, if any, is never filled from this message.
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                // Reached from sendItemMessage when a card turned out empty. The card is looked up
                // by identity in items, because earlier removals may have shifted its position.
                case 202: {
                    if (recyclerView != null) {
                        if (adapter !=null) {
                            CardModel model = (CardModel) message.obj;
                            if (items != null && items.contains(model)) {
                                position = items.indexOf(model);
                            }
                            // position stays -1 when the card is no longer listed, so a card already gone
                            // is not removed again.
                            if (position >= 0){
                                // The plain path removes the row at once. The animated path is
                                // used only once per onActivityResult, since it clears the flag
                                // first.
                                if (!animateDelete) {
                                    adapter.removeItem(position);
                                } else {
                                    animateDelete = false;
                                    // The animation needs the row's bound view. If the row has no
                                    // holder (for example it is off screen), or the holder is not
                                    // a CleanCardHolder, or it has no animation view, this branch
                                    // neither animates nor removes the card.
                                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                                    if (viewHolder != null && viewHolder instanceof CleanCardHolder) {
                                        final long size = model.cleanedSize;
                                        final CleanCardHolder holder = (CleanCardHolder) viewHolder;
                                        itemAnimView = holder.getAnimationView();
                                        final TextView textView = holder.getSizeView();
                                        if (itemAnimView != null) {
                                            itemAnimView.setVisibility(View.VISIBLE);
                                            itemAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    super.onAnimationStart(animator);
                                                    if (textView != null) {
                                                        textView.setVisibility(View.VISIBLE);
                                                        // Shows the card's freed bytes with a leading plus
                                                        // sign, built by joining the two parts that
                                                        // SizeFormatter returns. It is set when the
                                                        // animation starts, so the text appears together
                                                        // with the delete effect.
                                                        String[] mSizeArray = SizeFormatter.formatSizeParts(size);
                                                        textView.setText("+" + mSizeArray[0] + mSizeArray[1]);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {
                                                    super.onAnimationCancel(animation);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                }
                                            });
                                            // Removal waits 2000 ms so the delete animation can
                                            // play on the card first. The position is looked up
                                            // again then, since cards above may have gone meanwhile.
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int index = items.indexOf(model);
                                                    if (index >= 0) {
                                                        adapter.removeItem(index);
                                                    }
                                                }
                                            }, 2000);
                                            // Falls back to a default asset folder when
                                            // onActivityResult has not chosen one; the folder must
                                            // be set before setAnimation so the JSON can resolve
                                            // its images.
                                            if (TextUtils.isEmpty(animFolder)) {
                                                animFolder = "rubbish_del_img";
                                            }
                                            itemAnimView.setImageAssetsFolder(animFolder);
                                            itemAnimView.setAnimation("rubbish_item_del_anim.json");
                                            itemAnimView.playAnimation();
                                            if (textView != null) {
                                                textView.animate().alpha(1).setDuration(500).start();
                                            }
                                        }
                                    }
                                }
                            }
                           // Runs whether or not the card was still listed. It builds the
                           // freed-size and file-count strings from the card's cleanedSize and
                           // cleanedCount, which sendItemMessage set, and marks that files were
                           // cleaned.
                           if ( model.cleanedSize > 0){
                                String[] arr = SizeFormatter.formatSizeParts(model.cleanedSize);
                                String sizeStr = String.format(Locale.US, getString(R.string.junk_cleaned2), arr[0] + arr[1]);
                                int fileNumber = model.cleanedCount;
                                String fileNo = String.format(Locale.US, getString(R.string.string_n_file_delete), String.valueOf(fileNumber));
                                hasCleanedFiles = true;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Redraws the card's row so its newly loaded result is shown; the position comes
                // from items, so the card must still be listed.
                case 203: {
                    final CardModel model = (CardModel) message.obj;
                    int index = items.indexOf(model);
                    if (adapter !=null) {
                        adapter.notifyItemChanged(index);
                        break;
                    }
                    break;
                }
                // Inserts the ad only when at least two cards exist, so that position 1 follows
                // the first card. For example, with 12 cards and no ad listed, the ad goes in at
                // index 1 and only that insert is announced; if the ad is already listed, the
                // whole list is refreshed.
                case 204:
                    if (items != null) {
                        if (items.size() > 1) {
                            StatsReporter.logEvent("Clean More", "Card AD Show", "Activity");
                            if (items.indexOf(adCard) == -1) {
                                adapter.items.add(1, adCard);
                                adapter.notifyItemInserted(1);
                                break;
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
            }
        }
    };

    /**
     * Card type of the last click; onResume reloads unused apps when it is 2, so returning from
     * the app manager refreshes that card.
     */
    private int lastRequestType = -1;

    /**
     * Registered with AdManager by loadAds when no ad is cached. On a successful load it fetches
     * the native ad, posts 204, and then unregisters itself, so later loads do not deliver to it
     * again.
     */
    private AdCallback adListener = new AdCallback() {
        @Override
        public final void onRequestStart() {
            if (debugLog) {
                Log.d("SelmeVioActivity", "开始真正的请求广告: ");
            }
        }

        @Override
        public final void onRequestResult(boolean success) {
            if (debugLog) {
                Log.d("SelmeVioActivity", ":请求广告的结果 " + success);
            }
            if (success) {
                if (uiHandler != null) {
                    adCard.nativeAd = AdManager.getInstance().getNativeAd(getApplicationContext(), 12);
                    if (adCard.nativeAd != null) {
                        uiHandler.sendEmptyMessage(204);
                    }
                }
                if (adListener != null) {
                    if (debugLog) {
                        Log.d("SelmeVioActivity", "解除注册: ");
                    }
                    AdManager.getInstance().removeCallback(getApplicationContext(), adListener, 12);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        // Two ActivityGuard checks and a FantasyCore status check can each end onCreate right
        // after super.onCreate, leaving fallbackMode set. The status check also finishes the
        // activity; the two guard checks leave it open with no content view.
        boolean guardEnabled = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!ActivityGuard.canCreate(guardEnabled, getClass().getName())) {
            fallbackMode = true;
            super.onCreate(bundle);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(guardEnabled, getClass().getName())) {
            fallbackMode = true;
            super.onCreate(bundle);
            return;
        }
        boolean shouldSafe = false;
        if (FantasyCore.getStatus() != 0) {shouldSafe = true;}
        if (shouldSafe) {
            fallbackMode = true;
            super.onCreate(bundle);
            super.finish();
            return;
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_deep_clean);
        animateDelete = false;
        // Opening this screen clears the stored red-dot flag for it.
        PrefUtil.putBoolean(getApplicationContext(), "key_show_red_dot_for_selmevio", false);
        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
        boolean needPermission;
        // Without storage access the request is forwarded, with the same extras, to
        // CleanMorePermissionActivity, and this instance finishes before any card, handler or
        // listener exists.
        if (ProFeatureCheck.shouldCheckPermission() && !PermissionChecker.hasPermissions(this, PermissionConstants.STORAGE)) {
            CleanMorePermissionActivity.start(this, getIntent().getExtras());
            needPermission = true;
        } else {
            needPermission = false;
        }
        if (needPermission) {
            finish();
            return;
        }
        // The static totals are reset here, so each visit counts only what is freed during that
        // visit.
        cleanedCount = 0;
        cleanedSize = 0;
        rubbishGroups = ListGroupItemForRubbish.getLoadingGroups(getApplicationContext());
        // Cards are added in display order: a JunkCardItem first, then the junk card, media and
        // app cards, optional cards, and a second JunkCardItem last. The ad card goes in later at
        // position 1, right after the first entry.
        List<RecyclerItem> list = new ArrayList<>();
        JunkCardItem junkCardItem = new JunkCardItem();
        junkCardItem.clickListener = itemClickListener;
        list.add(junkCardItem);
        JunkItem jItem = new JunkItem();
        jItem.clickListener = itemClickListener;
        list.add(jItem);

        SelmeVioGroup dcGroup = new SelmeVioGroup();
        dcGroup.clickListener = itemClickListener;
        list.add(dcGroup);

        UnusedAppsItem unusedAppsItem = new UnusedAppsItem();
        unusedAppsItem.clickListener =itemClickListener;
        list.add(unusedAppsItem);

        ApkItem apkItem = new ApkItem();
        apkItem.clickListener = itemClickListener;
        list.add(apkItem);

        DuplicateFilesItem duplicateFilesItem = new DuplicateFilesItem();
        duplicateFilesItem.clickListener = itemClickListener;
        list.add(duplicateFilesItem);

        SelmeVioItemData clearDownloadItemData = new SelmeVioItemData();
        clearDownloadItemData.clickListener = itemClickListener;
        list.add(clearDownloadItemData);

        CleanItemModel lowResolutionImageItemData = new CleanItemModel();
        lowResolutionImageItemData.clickListener = itemClickListener;
        list.add(lowResolutionImageItemData);

        BigFilesModel clearBigFileItemData = new BigFilesModel();
        clearBigFileItemData.clickListener = itemClickListener;
        list.add(clearBigFileItemData);

        AudioFilesItem audioFilesItem = new AudioFilesItem();
        audioFilesItem.clickListener = itemClickListener;
        list.add(audioFilesItem);

        // The chat-cleaner card and its stats event are added only when PackageUtils reports the
        // package named here as installed.
        if (PackageUtils.isInstalled(this, "com.whatsapp")) {
            WhatsAppItem whatsAppItem = new WhatsAppItem();
            whatsAppItem.clickListener = itemClickListener;
            list.add(whatsAppItem);

            StatsReporter.logEvent("WhatsApp Cleaner", null, "Clean More");

        }

        if (!AdManager.getInstance().isNotificationCleanEnabled(getApplicationContext())) {
            // -1 means the card was never shown. Showing it stores the current time, so it next
            // appears only more than 172,800,000 ms later: opened at T+47 h it is skipped, at T+49
            // h it is shown and stamped again.
            long lastShowTime = PrefUtil.getLong(getApplicationContext(), "key_last_show_nc_dc_card_time", -1L);
            boolean isTimeToShowNcDcCard;
            // The card is shown at most once every two days
            if (lastShowTime == -1 || System.currentTimeMillis() - lastShowTime > 172800000) {
                isTimeToShowNcDcCard = true;
            } else
                isTimeToShowNcDcCard = false;
            if (isTimeToShowNcDcCard) {
                PrefUtil.putLong(getApplicationContext(), "key_last_show_nc_dc_card_time", System.currentTimeMillis());
                NotificationCleanModel notificationCleanItemData = new NotificationCleanModel();
                notificationCleanItemData.clickListener = itemClickListener;
                list.add(notificationCleanItemData);
                StatsReporter.logEvent("Notification Cleaner", null, "Clean More");
            }
        }
        JunkCardItem junkCardItem2 = new JunkCardItem();
        junkCardItem2.clickListener = itemClickListener;
        list.add(junkCardItem2);
        // From here on, items is the list the adapter is built with and the list that uiHandler
        // searches.
        items = list;
        if (workHandler == null) {
            workHandler = new Handler(LooperProvider.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case MSG_SCAN_JUNK_FILES: {
                            // One callback receives every result type from CacheScanManager and
                            // sends each kind to its card through uiHandler, using arg1 as the
                            // card type.
                            scanListener = new CacheScanManager.ScanCallback(SelmeVioActivity.this) {
                                @Override
                                public void onResult(CacheScanManager.ScanResult scanResult) {
                                    Message uiMessage;
                                    // default sits in the middle but still catches every type not
                                    // listed as a case, so all the junk categories reach the
                                    // rubbish-group branch and no other.
                                    switch (scanResult.type) {
                                        case CacheScanManager.TYPE_APK:
                                            if (uiHandler != null) {
                                                uiMessage = uiHandler.obtainMessage();
                                                uiMessage.arg1 = 5;
                                                uiMessage.obj = scanResult;
                                                uiMessage.what = 201;
                                                uiMessage.sendToTarget();
                                                if (scanResult != null) {
                                                    if (scanResult.items != null && scanResult.items.size() > 0) StatsReporter.logEvent("APK Clean", null, "Clean More");
                                                }
                                            }
                                            // APK totals count toward totalCleanedSize, just like
                                            // the default junk branch; the large, audio, image,
                                            // video and download results do not.
                                            totalCleanedSize += scanResult.totalSize;
                                            break;

                                        default:
                                            junkSizeTotal += scanResult.junkSize;
                                            if (scanResult.items != null) {
                                                for (FileItem fileItem : scanResult.items) {
                                                    // Only the first child of type 3 is taken away,
                                                    // because the loop breaks on the first match.
                                                    if (fileItem.type == 3) {
                                                        junkSizeTotal -= fileItem.extraSize;
                                                        break;
                                                    }
                                                }
                                            }
                                            totalCleanedSize += scanResult.totalSize;

                                            // The result fills the group with the same
                                            // displayType. A group with no children, or with a
                                            // total of zero, is dropped from rubbishGroups.
                                            // Otherwise its zero-size children are pruned, the
                                            // rest are linked back to the group, and refreshState
                                            // is called on the pruned set.
                                            Iterator<ListGroupItemForRubbish> it = rubbishGroups.iterator();
                                            while (it.hasNext()) {
                                                ListGroupItemForRubbish group = it.next();
                                                if (scanResult.type == group.displayType) {
                                                    group.checkState = 101;
                                                    group.size = scanResult.totalSize;
                                                    group.children = scanResult.items;
                                                    // Removing through the iterator keeps the loop valid
                                                    // while the list is being changed.
                                                    if (group.children == null || group.children.isEmpty() || group.size == 0) {
                                                        it.remove();
                                                    } else {
                                                        Iterator<FileItem> it3 = group.children.iterator();
                                                        while (it3.hasNext()) {
                                                            FileItem fileItem = it3.next();
                                                            if (fileItem.size == 0) {
                                                                it3.remove();
                                                            } else {
                                                                fileItem.parentGroup = group;
                                                            }
                                                        }
                                                        group.refreshState();
                                                    }
                                                }
                                            }
                                            break;

                                        // Large, audio, video and download results are only sent
                                        // on to their cards. The stats event for each is logged
                                        // only when the result has items.
                                        case CacheScanManager.TYPE_LARGE:
                                            if (uiHandler != null) {
                                                uiMessage = uiHandler.obtainMessage();
                                                uiMessage.arg1 = 4;
                                                uiMessage.obj = scanResult;
                                                uiMessage.what = 201;
                                                uiMessage.sendToTarget();
                                                if (scanResult != null) {
                                                    if (scanResult.items != null && scanResult.items.size() > 0)  StatsReporter.logEvent("Big Files", null, "Clean More");
                                                }
                                            }
                                            break;


                                        case CacheScanManager.TYPE_AUDIO:
                                            if (uiHandler != null) {
                                                uiMessage = uiHandler.obtainMessage();
                                                uiMessage.arg1 = 6;
                                                uiMessage.obj = scanResult;
                                                uiMessage.what = 201;
                                                uiMessage.sendToTarget();
                                                if (scanResult != null) {
                                                    if (scanResult.items != null && scanResult.items.size() > 0) StatsReporter.logEvent("Audios Clean", null, "Clean More");
                                                }
                                            }
                                            break;

                                        case CacheScanManager.TYPE_IMAGE:
                                            // Kept for the low resolution images pass
                                            lastScanResult = scanResult;
                                            break;
                                        case CacheScanManager.TYPE_VIDEO:
                                            if (uiHandler != null) {
                                                uiMessage = uiHandler.obtainMessage();
                                                uiMessage.arg1 = 7;
                                                uiMessage.obj = scanResult;
                                                uiMessage.what = 201;
                                                uiMessage.sendToTarget();
                                                if (scanResult != null) {
                                                    if (scanResult.items != null && scanResult.items.size() > 0) StatsReporter.logEvent("Videos Clean", null, "Clean More");
                                                }
                                            }
                                            break;

                                        case CacheScanManager.TYPE_DOWNLOAD:
                                            if (debugLog) {
                                                Log.d("SelmeVioActivity", ":DISPLAYTYPE_DOWNLOAD_FILE ");
                                            }
                                            if (uiHandler != null) {
                                                uiMessage = uiHandler.obtainMessage();
                                                uiMessage.arg1 = 9;
                                                uiMessage.obj = scanResult;
                                                uiMessage.what = 201;
                                                uiMessage.sendToTarget();
                                                if (scanResult != null) {
                                                    if (scanResult.items != null && scanResult.items.size() > 0) StatsReporter.logEvent("Downloaded Flies", null, "Clean More");
                                                }
                                            }
                                            break;
                                    }
                                }

                                @Override
                                public void onScanFinished() {
                                    if (uiHandler != null) {
                                        Message uiMessage = uiHandler.obtainMessage();
                                        uiMessage.arg1 = 8;
                                        uiMessage.what = 201;
                                        uiMessage.sendToTarget();
                                        if (totalCleanedSize > 0) StatsReporter.logEvent("Junk Clean", null, "Clean More");
                                    }
                                    CacheScanManager.getInstance(getApplicationContext()).totalJunkSize = totalCleanedSize;
                                    if (workHandler != null) {
                                        if (debugLog) {
                                            Log.d("SelmeVioActivity", ":mNonUiHandler.sendEmptyMessage(MSG_DEAL_DUPLICATE_FILES ");
                                        }
                                        workHandler.sendEmptyMessage(MSG_DEAL_LOW_RESOLUTION_IMAGES);
                                    }
                                }

                                @Override
                                public void onProgress(int type, long size) {

                                }

                                @Override
                                public void onScanTypeStart(int scanType) {
                                    if (debugLog) {
                                        Log.d("SelmeVioActivity", "scanType: " + scanType);
                                    }
                                }

                                @Override
                                public void onScanTypeFinished(int scanType) {
                                    // The duplicate pass is queued as soon as scan type 114 ends,
                                    // instead of waiting for the whole scan to finish.
                                    if (scanType == 114 && workHandler != null) {
                                        if (debugLog) {
                                            Log.d("SelmeVioActivity", ":mNonUiHandler.sendEmptyMessage(MSG_DEAL_DUPLICATE_FILES ");
                                        }
                                        workHandler.sendEmptyMessage(MSG_DEAL_DUPLICATE_FILES);
                                    }
                                }
                            };
                            // The callback is registered before startScan, so results delivered
                            // while the scan starts are not missed. Any pending scan is stopped
                            // first, so only this scan runs.
                            CacheScanManager scanManager = CacheScanManager.getInstance(getApplicationContext());
                            scanManager.addCallback(scanListener);
                            List<String> packageNames = PackageSizeHelper.getPackageNames(getApplicationContext());
                            List<ScanTargetProvider.ScanTarget> targets = ScanTargetProvider.getTargets(getApplicationContext());

                            if (CacheScanManager.getPendingScan() != null) {
                                CacheScanManager.stopPendingScan();
                            }
                            scanManager.startScan(packageNames, targets, false);
                            getApplicationContext();
                            RubbishStats.attach("phone", lock);
                            return;
                        }

                        case MSG_DEAL_DUPLICATE_FILES:
                            // Runs the duplicate scan synchronously on the worker looper, then
                            // reads its result from CacheScanManager's static accessor and sends
                            // it to card 11, even when it is null.
                            CacheScanManager.getInstance(SelmeVioActivity.this);
                            CacheScanManager.scanDuplicateFiles(SelmeVioActivity.this);
                            CacheScanManager.getInstance(SelmeVioActivity.this);
                            CacheScanManager.ScanResult duplicateFilesResult = CacheScanManager.getDuplicateResult();
                            if (uiHandler != null) {
                                Message uiMessage = uiHandler.obtainMessage();
                                uiMessage.arg1 = 11;
                                uiMessage.obj = duplicateFilesResult;
                                uiMessage.what = 201;
                                uiMessage.sendToTarget();
                            }
                            if (duplicateFilesResult != null) {
                                if (duplicateFilesResult.items != null && duplicateFilesResult.totalSize > 0) {
                                    StatsReporter.logEvent("Duplicate Files", null, "Clean More");
                                }
                            }
                            break;
                        case MSG_SCAN_UNUSED_APP:
                            // Each load replaces the listener on the shared AppSizeManager, which
                            // is given the application context since it outlives this screen.
                            AppSizeManager.getInstance(getApplicationContext()).listener = new AppSizeManager.AppSizeListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLoaded(List<AppSizeItem> list) {
                                    // The sort always runs, but its order is kept only when the
                                    // permission check passes; otherwise the list is used in the
                                    // order AppSizeManager gave.
                                    List<AppSizeItem> sortedApps = AppListSorter.sort(SelmeVioActivity.this, list, AppListSorter.getSortInfo(SelmeVioActivity.this, list));
                                    unusedApps = com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext()) ? sortedApps : list;
                                    Message uiMessage = uiHandler.obtainMessage();
                                    uiMessage.arg1 = 2;
                                    uiMessage.what = 201;
                                    uiMessage.sendToTarget();
                                    if (list != null && list.size() > 0) {
                                        StatsReporter.logEvent("Unused Apps", null, "Clean More");
                                    }
                                }
                            };
                            // load reports back through the listener set just above, so that
                            // listener must be in place before this call.
                            AppSizeManager.getInstance(getApplicationContext()).load();
                            break;
                        case MSG_DEAL_LOW_RESOLUTION_IMAGES:
                            CacheScanManager.getInstance(SelmeVioActivity.this);
                            // Uses the image result saved by the scan callback; if no image result
                            // arrived, null is passed on.
                            CacheScanManager.ScanResult scanResult = CacheScanManager.scanLowResolutionImages(SelmeVioActivity.this, lastScanResult);
                            if (uiHandler != null) {
                                Message uiMessage = uiHandler.obtainMessage();
                                uiMessage.arg1 = 12;
                                uiMessage.obj = scanResult;
                                uiMessage.what = 201;
                                uiMessage.sendToTarget();
                                if (scanResult != null) {
                                    if (scanResult.items != null && scanResult.items.size() > 0) StatsReporter.logEvent("Low Resolution Images", null, "Clean More");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        headerTitle = findViewById(R.id.header_title);
        internalLayout = findViewById(R.id.header_ll_inter);
        headerPhone = findViewById(R.id.header_phone);
        headerProgress = findViewById(R.id.header_progress);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.string_free_up_more_storage);
        sdcardLayout = findViewById(R.id.header_ll_sdcard);
        sdcardTitle = findViewById(R.id.header_title_sdcard);
        sdcardText = findViewById(R.id.header_sdcard);
        sdcardProgress = findViewById(R.id.header_progress_sdcard);
        sdcardGrantButton = findViewById(R.id.header_progress_sdcard_grant);
        recyclerView = findViewById(R.id.rlv);
        internalLayout.setOnClickListener(this);
        sdcardLayout.setOnClickListener(this);
        sdcardGrantButton.setOnClickListener(this);

        // Device name shown in the header: Bluetooth name, else the model
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Bluetooth may be missing, or may return an empty or null name. TextUtils.isEmpty
                // covers both, so the model name is used instead.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                String deviceName = "";
                if (defaultAdapter != null) {
                    deviceName = defaultAdapter.getName();
                }
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = Build.MODEL;
                }
                return deviceName;
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public final Object then(Task<String> task) throws Exception {
                headerPhone.setText("(" + task.getResult() + ")");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // The adapter is built only after items holds the finished card list, so the first layout
        // already shows every card in its loading state.
        recyclerView.setLayoutManager(new StableLinearLayoutManager(this));
        recyclerView.setItemAnimator(new SelmeVioItemAnimator());
        adapter = new SelmeVioAdapter(this,items);
        recyclerView.setAdapter(adapter);
        adCard.clickListener = itemClickListener;

        // Both requests go to the same looper, so the unused-app load begins only after the
        // junk-scan message's handler has returned.
        if (workHandler != null) { workHandler.obtainMessage(MSG_SCAN_JUNK_FILES).sendToTarget();}
        if (workHandler != null) {workHandler.obtainMessage(MSG_SCAN_UNUSED_APP).sendToTarget();}

        // The caller's source extra is logged with the screen-open event as given, even when it is
        // null.
        String fromSource = getIntent().getStringExtra("key_statistic_constants_from_source");
        if (debugLog) {
            Log.d("SelmeVioActivity", "from source: " + fromSource);
        }
        StatsReporter.logEvent("Clean More", "Activity", fromSource);
        loadAds();
    }

    /**
     * If no ad is cached for slot 12, a load starts and adListener posts 204 later. Otherwise the
     * cached ad is taken now and inserted at once; a null native ad inserts nothing.
     */
    private void loadAds() {
        if (debugLog) {
            Log.d("SelmeVioActivity", ":loadAds ");
        }
        if (AdManager.getInstance().getAdCount(getApplicationContext(), 12) <= 0) {
            if (debugLog) {
                Log.d("SelmeVioActivity", ":count <1 ");
            }
            AdManager.getInstance().loadAd(getApplicationContext(), adListener, 12);
            StatsReporter.logEvent("Clean More", "Card AD Load", "Activity");
            return;
        }
        if (uiHandler != null) {
            adCard.nativeAd = AdManager.getInstance().getNativeAd(getApplicationContext(), 12);
            if (adCard.nativeAd != null) {
                uiHandler.sendEmptyMessage(204);
            }
        }
    }

    /**
     * Storage figures are read in the background and drawn on the UI thread. Only fields pass
     * between the two steps, so the continuation draws whatever the background step last stored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                List<ScanTargetProvider.ScanTarget> list = ScanTargetProvider.getTargets(getApplicationContext());
                if (!list.isEmpty()) {
                    for (ScanTargetProvider.ScanTarget scanTarget : list) {
                        // Type-1 targets take their numbers from getPrimaryTarget; if that call
                        // throws, the exception is swallowed and the internal figures stay as they
                        // were.
                        if (scanTarget.type == 1) {
                            ScanTargetProvider.ScanTarget primaryTarget = null;
                            try {
                                getApplicationContext();
                                primaryTarget = ScanTargetProvider.getPrimaryTarget();
                            } catch (Exception ignored) {
                            }
                            if (primaryTarget != null) {
                                SizeFormatter.SizeInfo sizeInfo = primaryTarget.sizeInfo;
                                if (sizeInfo != null) {
                                    rootPath = primaryTarget.path;
                                    long roundedTotal = 0;
                                    // From API 26 on, the total is cut down to whole decimal
                                    // gigabytes and counted again in binary units. For example,
                                    // 64,000,000,000 bytes becomes 64 << 30 = 68,719,476,736;
                                    // 63,900,000,000 becomes 63 << 30.
                                    if (Build.VERSION.SDK_INT < 26) {
                                        roundedTotal = StorageHelper.roundSize(primaryTarget.sizeInfo.total);
                                    } else {
                                        roundedTotal = (StorageHelper.getTotalBytes(getApplicationContext()) / 1000000000) << 30;
                                    }
                                    // Used space is the rounded total minus free space, so it
                                    // includes the rounding difference. For example,
                                    // 68,719,476,736 − 20,000,000,000 = 48,719,476,736.
                                    usedSize = roundedTotal - sizeInfo.free;
                                    totalSize = roundedTotal;
                                }
                            }
                        }
                        if (scanTarget.type == 2) {
                            sdcardPath = scanTarget.path;
                            SizeFormatter.SizeInfo sizeInfo2 = scanTarget.sizeInfo;
                            sdcardTotal = sizeInfo2.total;
                            sdcardUsed = sdcardTotal - sizeInfo2.free;
                        }
                    }
                }
                return null;
            }
        }).onSuccess(new Continuation<String, Object>() {
            @Override
            public final Object then(Task<String> task) throws Exception {
                // Whole-number percent, with a total of zero giving 0. For example, 48,719,476,736
                // × 100 / 68,719,476,736 = 70, which picks the orange bar (50 and above).
                int percent;
                if (totalSize != 0) {
                    percent = (int) ((100 * usedSize) / totalSize);
                } else {
                    percent = 0;
                }

                // Shared with the type-8 click, so the storage event is logged at most once per
                // instance.
                if (!reportedStorage) {
                    reportedStorage = true;
                    StatsReporter.logEvent("Storage", null, "Clean More", String.valueOf(percent));
                }
                if (percent >= 50) {
                    headerProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_orange));
                } else
                    headerProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_green));
                // Counts from 0 up to usedSize over 500 ms after a 200 ms delay. Each frame turns
                // the value into a bar percent against totalSize and a used/total title.
                rubbishAnimator = ValueAnimator.ofFloat(0, usedSize);
                rubbishAnimator.setDuration(500);
                rubbishAnimator.setStartDelay(200);
                rubbishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float floatValue = (float) valueAnimator.getAnimatedValue();
                        if (headerProgress != null) {
                            int percent = (int) ((float) 100 * floatValue / totalSize);
                            headerProgress.setProgress(percent);
                        }
                        if (headerTitle != null) {
                            headerTitle.setText(String.format(Locale.US, getApplicationContext().getResources().getString(R.string.string_device_used_storage), SizeFormatter.formatSize((long) floatValue, false), SizeFormatter.formatSize(totalSize, false)));
                        }
                    }
                });
                if (!rubbishAnimator.isRunning()) {
                    rubbishAnimator.start();
                }

                // The SD card row is shown only when a type-2 target reported a nonzero total.
                if (sdcardTotal != 0) {
                    sdcardLayout.setVisibility(View.VISIBLE);
                    sdcardText.setText("(" + getString(R.string.sd_card) + ")");
                    int sdPercent = (int) ((100 * sdcardUsed) / sdcardTotal);
                    if (sdPercent >= 50) {
                        sdcardProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_orange));

                    } else {
                        sdcardProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_green));
                    }

                    sdcardAnimator = ValueAnimator.ofFloat(0, sdcardUsed);
                    sdcardAnimator.setDuration(500);
                    sdcardAnimator.setStartDelay(200);
                    sdcardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float floatValue = (float) valueAnimator.getAnimatedValue();
                            if (sdcardProgress != null) {
                                int sdPercent = (int) ((float) 100 * floatValue / sdcardTotal);
                                // The SD bar never shows less than 5 percent. For example, 1 GB
                                // used of 64 GB gives 1 percent, which is drawn as 5.
                                sdcardProgress.setProgress(sdPercent < 5 ? 5 : sdPercent);
                            }
                            if (sdcardTitle != null) {
                                sdcardTitle.setText(String.format(Locale.US, getApplicationContext().getResources().getString(R.string.string_device_used_storage), SizeFormatter.formatSize((long) floatValue, false), SizeFormatter.formatSize(sdcardTotal, false)));
                            }
                        }
                    });
                    if (!sdcardAnimator.isRunning()) {
                        sdcardAnimator.start();
                    }
                    // The grant button shows only while FileScanner reports no access to the SD
                    // card.
                    FileScanner.prepare();
                    if (FileScanner.hasPermission(getApplicationContext())) {
                        sdcardGrantButton.setVisibility(View.GONE);
                    } else {
                        sdcardGrantButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    sdcardLayout.setVisibility(View.GONE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // After a return from the unused-apps screen, the list is loaded again so that apps
        // removed there drop out of the card.
        if (lastRequestType == 2) {
            if (workHandler != null) {
                workHandler.obtainMessage(MSG_SCAN_UNUSED_APP).sendToTarget();
            }
        }
        // This local total is separate from the totalCleanedSize field. It adds the static
        // savedSize of each holder class, and those sizes are zeroed in onDestroy.
        long totalCleanedSize = 0;
        totalCleanedSize = HorizontalItemViewHolder.savedSize + VideoItemHolder.savedSize + UnusedAppsItemHolder.savedSize + SelmeVioItemHolder.savedSize + DuplicateFilesViewHolder.savedSize + SelmeVioItemHolder2.savedSize + BigFilesCardHolder.savedSize + CacheSizeStats.savedSize + DuplicateFilesHolder.savedSize;
        if (totalCleanedSize > 0 && titleView != null) {
            String[] arr = SizeFormatter.formatSizeParts(totalCleanedSize);
            String text = String.format(Locale.US, getString(R.string.dc_cleaned_title_size), arr[0] + arr[1]);
            titleView.setText(text);
        }
    }

    boolean debugLog = false;

    /**
     * The back icon finishes the screen. The two header rows open FileManagerActivity with both
     * storage paths, plus flags saying whether an SD card exists and which row was tapped. The
     * grant button asks for SD card access.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        // is_have_sdcard is set only when an SD total was found; the paths are sent even when they
        // are still null.
        if (id == R.id.header_ll_inter) {
            Intent intent = new Intent(this, FileManagerActivity.class);
            if (sdcardTotal != 0) {
                intent.putExtra("is_have_sdcard", true);
            }
            intent.putExtra("phone_root_path", rootPath);
            intent.putExtra("phone_sdcard_path", sdcardPath);
            intent.putExtra("is_sdcard_click", false);
            startActivity(intent);
        }
        if (id == R.id.header_ll_sdcard) {
            Intent intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra("phone_root_path", rootPath);
            intent.putExtra("phone_sdcard_path", sdcardPath);
            intent.putExtra("is_have_sdcard", true);
            intent.putExtra("is_sdcard_click", true);
            startActivity(intent);
        }

        if (id == R.id.header_progress_sdcard_grant) {
            FileScanner.prepare();
            if (!FileScanner.hasPermission(getApplicationContext())) {
                // From API 24 the guide opens directly. Earlier versions first show
                // PermissionDialog, which is reused across taps; its listener is set again on
                // every tap.
                if (Build.VERSION.SDK_INT >= 24) {
                    GuideLauncher.openSdCardGuide(this);
                } else {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionDialog(this);
                    }
                    permissionDialog.listener = new PermissionDialog.Listener() {
                        @Override
                        public final void onGranted() {
                            GuideLauncher.openSdCardGuide(SelmeVioActivity.this);
                            DialogUtils.dismiss(permissionDialog);
                        }

                        @Override
                        public final void onDenied() {
                            if (permissionDialog.isShowing()) {
                                DialogUtils.dismiss(permissionDialog);
                            }
                        }
                    };
                    DialogUtils.show(permissionDialog);
                }
            }
        }
    }

    /**
     * The event carries this visit's freed count and size, so listeners hear the totals before the
     * screen closes; the back icon in onClick finishes without sending it.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new CleanFinishedEvent(cleanedCount, cleanedSize));
        finish();
    }

    /**
     * Decides whether a loaded card is removed or redrawn, and counts what it freed. A null card
     * is ignored.
     */
    private void sendItemMessage(CardModel cardModel, boolean isEmpty) {
        if (cardModel == null) {
            return;
        }
        Message message = Message.obtain();
        message.obj = cardModel;
        // A card that held data before and is empty now is taken to have freed all of it. For
        // example, lastSize 300 MB and lastFileCount 12 give cleanedSize 300 MB and cleanedCount
        // 12, and both are added to the static totals.
        if (isEmpty && cardModel.lastSize > 0) {
            // A card shown before is emptied: all it held was freed.
            cardModel.cleanedSize = cardModel.lastSize;
            cardModel.cleanedCount = cardModel.lastFileCount;
            cleanedSize += cardModel.cleanedSize;
            cleanedCount += cardModel.cleanedCount;
        }
        // Empty cards get 202 (removal) and the rest get 203 (redraw); the message is sent through
        // uiHandler, which also becomes its target.
        if (isEmpty) {
            if (uiHandler != null) {
                message.what = 202;
            }
        } else if (uiHandler != null) {
            message.what = 203;
        }
        uiHandler.sendMessage(message);
    }

    boolean reportedStorage = false;
    /**
     * Sends a card click on by card type. Types with a detail screen put the card's result in
     * CacheScanManager's static slot and start that screen with the card type as request code;
     * onActivityResult reads the slot back for that code.
     */
    private CleanCardHolder.OnCardClickListener itemClickListener = new CleanCardHolder.OnCardClickListener() {
        @Override
        public final void onCardClick(final CardModel cardModel) {
            int type = cardModel.getType();
            switch (type) {
                case 55:
                    StatsReporter.logEvent("Clean More", "Notification Cleaner", "Activity");
                    AdManager.getInstance().openNotificationCleaner(SelmeVioActivity.this);
                    break;
                case 2:
                    Intent intent = new Intent(SelmeVioActivity.this, AppManagerActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    break;
                case 8:
                    // Gathers the checked children of every remaining rubbish group. This must run
                    // after the scan has filled the groups, or only loading placeholders would be
                    // read.
                    List<FileItem> list = new ArrayList<>();
                    for (ListGroupItemForRubbish rubbish : rubbishGroups) {
                        if (rubbish.children != null && !rubbish.children.isEmpty()) {
                            for (FileItem item : rubbish.children) {
                                if (item.isChecked()) {
                                    list.add(item);
                                }
                            }
                        }
                    }

                    // The files are deleted, a clean notice is sent, and the same items are
                    // dropped from the scan manager's data, so other screens reading it do not
                    // list them again.
                    CacheCleaner.deleteFiles(getApplicationContext(), list);
                    CacheCleaner.notifyCleaned(getApplicationContext());
                    CacheScanManager.getInstance(getApplicationContext()).removeItems(list);
                    // The header is redrawn with usedSize and totalSize as onResume last computed
                    // them; storage is not read again here.
                    int percent;
                    if (totalSize != 0) {
                        percent = (int) ((100 * usedSize) / totalSize);
                    } else {
                        percent = 0;
                    }
                    if (!reportedStorage) {
                        reportedStorage = true;
                        StatsReporter.logEvent("Storage", null, "Clean More", String.valueOf(percent));
                    }
                    if (percent >= 50) {
                        headerProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_orange));
                    } else
                        headerProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_green));
                    rubbishAnimator = ValueAnimator.ofFloat(0, usedSize);
                    rubbishAnimator.setDuration(500);
                    rubbishAnimator.setStartDelay(200);
                    rubbishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float floatValue = (float) valueAnimator.getAnimatedValue();
                            if (headerProgress != null) {
                                int percent = (int) ((float) 100 * floatValue / totalSize);
                                headerProgress.setProgress(percent);
                            }
                            if (headerTitle != null) {
                                headerTitle.setText(String.format(Locale.US, getApplicationContext().getResources().getString(R.string.string_device_used_storage), SizeFormatter.formatSize((long) floatValue, false), SizeFormatter.formatSize(totalSize, false)));

                            }
                        }
                    });
                    if (!rubbishAnimator.isRunning()) {
                        rubbishAnimator.start();
                    }

                    if (sdcardTotal != 0) {
                        sdcardLayout.setVisibility(View.VISIBLE);
                        sdcardText.setText("(" + getString(R.string.sd_card) + ")");
                        int sdPercent = (int) ((100 * sdcardUsed) / sdcardTotal);
                        if (sdPercent >= 50) {
                            sdcardProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_orange));
                        } else {
                            sdcardProgress.setProgressDrawable(getDrawable(R.drawable.dc_header_progressbar_green));
                        }
                        sdcardAnimator = ValueAnimator.ofFloat(0, sdcardUsed);
                        sdcardAnimator.setDuration(500);
                        sdcardAnimator.setStartDelay(200);
                        sdcardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float floatValue = (float) valueAnimator.getAnimatedValue();
                                if (sdcardProgress != null) {
                                    int sdPercent = (int) ((float) 100 * floatValue / sdcardTotal);
                                    sdcardProgress.setProgress(sdPercent < 5 ? 5 : sdPercent);
                                }
                                if (sdcardTitle != null) {
                                    sdcardTitle.setText(String.format(Locale.US, getApplicationContext().getResources().getString(R.string.string_device_used_storage), SizeFormatter.formatSize((long) floatValue, false), SizeFormatter.formatSize(sdcardTotal, false)));
                                }
                            }
                        });
                        if (!sdcardAnimator.isRunning()) {
                            sdcardAnimator.start();
                        }
                        FileScanner.prepare();
                        if (FileScanner.hasPermission(getApplicationContext())) {
                            sdcardGrantButton.setVisibility(View.GONE);
                        } else {
                            sdcardGrantButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sdcardLayout.setVisibility(View.GONE);
                    }
                    break;

                // APK cleanup opens AppManagerActivity with the delete-APK extra. Its result comes
                // back under request code 5.
                case 5:
                    ApkItem apkItem = (ApkItem) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(apkItem.result);
                    Intent intentApk = new Intent(SelmeVioActivity.this, AppManagerActivity.class);
                    intentApk.putExtra("intent_key_delete_apk", true);
                    startActivityForResult(intentApk, type);
                    break;
                // An ad-card click only logs an event here; the card is not opened from this
                // listener.
                case 54:
                    if (debugLog) {
                        Log.d("SelmeVioActivity", ":广告被点击 ");
                    }
                    StatsReporter.logEvent("Clean More", "Card AD Click", "Activity");
                    break;
                // Both app-specific cache cards open AppCleanActivity with a fixed package name
                // and false as the second argument.
                case 53:
                    AppCleanActivity.start(SelmeVioActivity.this, false, "com.whatsapp");
                    break;
                case 52:
                    AppCleanActivity.start(SelmeVioActivity.this, false, "com.facebook.katana");
                    break;

                case 4:
                    Intent intentLarge = new Intent(SelmeVioActivity.this, LargeFilesActivity.class);
                    BigFilesModel clearBigFileItemData = (BigFilesModel) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(clearBigFileItemData.result);
                    startActivityForResult(intentLarge, type);
                    break;



                case 6:
                    Intent intentAudio = new Intent(SelmeVioActivity.this, AudioFilesCleanActivity.class);
                    AudioFilesItem audioFilesItem = (AudioFilesItem) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(audioFilesItem.result);
                    startActivityForResult(intentAudio, type);
                    break;

                case 7:
                    Intent intentVideo = new Intent(SelmeVioActivity.this, VideoFilesCleanActivity.class);
                    SelmeVioGroup videoFilesItem = (SelmeVioGroup) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(videoFilesItem.result);
                    startActivityForResult(intentVideo, type);
                    break;

                case 11:
                    Intent intentDuplicate = new Intent(SelmeVioActivity.this, DuplicateFilesActivity.class);
                    DuplicateFilesItem duplicatedItem = (DuplicateFilesItem) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(duplicatedItem.result);
                    startActivityForResult(intentDuplicate, type);
                    break;

                case 12:
                    Intent intentImages = new Intent(SelmeVioActivity.this, LowResolutionImagesActivity.class);
                    CleanItemModel lowImages = (CleanItemModel) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(lowImages.result);
                    startActivityForResult(intentImages, type);
                    break;



                case 9:
                    Intent intentDownLoad = new Intent(SelmeVioActivity.this, DownLoadFilesActivity.class);
                    SelmeVioItemData clearDownloadItemData = (SelmeVioItemData) cardModel;
                    CacheScanManager.getInstance(getApplicationContext());
                    CacheScanManager.setScanResult(clearDownloadItemData.result);
                    startActivityForResult(intentDownLoad, type);
                    break;
            }
            if (debugLog) {
                Log.d("SelmeVioActivity", ":重新请求广告  ");
            }
            // Every click, whatever the type, checks for a new ad and records the type for
            // onResume.
            loadAds();
            lastRequestType = cardModel.getType();
        }
    };

    /**
     * The fallback path only calls super, because none of the later handlers or listeners were set
     * up.
     */
    @Override
    protected void onDestroy() {
        if (fallbackMode) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (rubbishAnimator != null) {
            rubbishAnimator.cancel();
        }
        // Dropping queued messages and runnables stops a removal delayed by 2000 ms, or a late
        // scan message, from touching this screen after it is gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        // CacheScanManager, AdManager and AppSizeManager are app-wide, so the callbacks this
        // screen put on them are removed.
        CacheScanManager.getInstance(getApplicationContext()).removeCallback(scanListener);
        // The ad and app-size managers are shared too, so their listeners are let go as well.
        AdManager.getInstance().removeCallback(getApplicationContext(), adListener, 12);
        AppSizeManager.getInstance(getApplicationContext()).listener = null;

        // These sizes are static, so clearing them keeps the next visit's title in onResume from
        // showing what this visit freed.
        HorizontalItemViewHolder.savedSize = 0;
        VideoItemHolder.savedSize = 0;
        UnusedAppsItemHolder.savedSize = 0;
        DuplicateFilesViewHolder.savedSize = 0;
        SelmeVioItemHolder2.savedSize = 0;
        BigFilesCardHolder.savedSize = 0;
        CacheSizeStats.savedSize = 0;
        SelmeVioItemHolder.savedSize = 0;
        DuplicateFilesHolder.savedSize = 0;
    }

    /**
     * Request code 180 handles the SD card folder grant. Every other code reads back the scan
     * result a detail screen left in CacheScanManager, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the SD card tree access request
        if (requestCode == 180) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                boolean isExternalStorage = "com.android.externalstorage.documents".equals(uri.getAuthority());
                // Only a non-primary volume root from the external-storage provider is kept. For
                // example, a tree ID of "ABCD-1234:" passes, while "primary:" and "ABCD-1234:DCIM"
                // do not.
                boolean isVolumeRoot = DocumentsContract.getTreeDocumentId(uri).endsWith(":");
                boolean isPrimary = DocumentsContract.getTreeDocumentId(uri).contains("primary");
                if (isExternalStorage && isVolumeRoot && !isPrimary) {
                    PrefUtil.putString(getApplicationContext(), "shareper_sdcard_uri", uri.toString());
                    // Keeps only the two low flag bits, the read and write URI grant flags, so
                    // that the permission taken is the one the picker actually gave.
                    int flags = data.getFlags() & 3;
                    getContentResolver().takePersistableUriPermission(uri, flags);
                    new CustomToast(getApplicationContext(), 0).show(getString(R.string.permission_granted));
                    return;
                }
            } else {
                new CustomToast(getApplicationContext(), 0).show(getString(R.string.failed_obtain_permissions));
            }
        }
        // A rejected or missing URI falls through to here as well; the slot read below decides
        // whether any card is updated.
        CacheScanManager.getInstance(getApplicationContext());
        CacheScanManager.ScanResult result = CacheScanManager.getScanResult();
        // With nothing in the slot, no card is updated and no animation flag is set.
        if (result == null) {
            return;
        }
        // Each code sets the animation flag and asset folder, then posts 201 with arg1 equal to
        // the request code, which is also the card type. The 202 step that follows then plays the
        // delete animation on that card.
        if (requestCode == 4) {
            animateDelete = true;
            animFolder = "rubbish_del_big_file";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 4;
                message.obj = result;
                message.what = 201;
                message.sendToTarget();
            }
        } else if (requestCode == 7) {
            animateDelete = true;
            animFolder = "rubbish_del_video";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 7;
                message.obj = result;
                message.what = 201;
                message.sendToTarget();
            }
        } else if (requestCode == 6) {
            animateDelete = true;
            animFolder = "rubbish_del_audio";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 6;
                message.obj = CacheScanManager.getScanResult();
                message.what = 201;
                message.sendToTarget();
            }
        } else if (requestCode == 9) {
            animateDelete = true;
            animFolder = "rubbish_del_download";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 9;
                message.obj = result;
                message.what = 201;
                message.sendToTarget();
            }
        } else if (requestCode == 5) {
            animateDelete = true;
            animFolder = "rubbish_uninstall_apk";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 5;
                message.obj = result;
                message.what = 201;
                message.sendToTarget();
            }
        } else if (requestCode == 11) {
            animateDelete = true;
            animFolder = "rubbish_del_dupfile";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 11;
                message.obj = result;
                message.what = 201;
                message.sendToTarget();
            }
        } else if (requestCode == 12) {
            animateDelete = true;
            animFolder = "rubbish_del_dupfile";
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = 12;
                message.obj = result;
                message.what = 201;
                message.sendToTarget();
            }
        }
    }
}
