/*
 * Shows an introduction screen for the app lock feature: a looping banner animation, a
 * three-column grid of installed apps the user can tick for locking, and a start button that leads
 * to password setup or to the main lock screen. When the shared AppLockCache lists are empty,
 * workHandler loads them on the LooperProvider looper, builds the grid items and posts message 1
 * to uiHandler. Message 1 refreshes the grid, seeds the locked set once from the recommended apps
 * and updates the title and button. Clicks on grid items write straight to AppLockPrefsData.
 * onDestroy cancels the animation and clears both handlers' queues.
 */
package com.sellelia.aar.applock.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.recycler.CommonRecyclerView;
import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.LooperProvider;
import com.android.commonlib.widget.expandable.model.ExpandableItem;
import com.sellelia.aar.applock.R;
import com.sellelia.aar.applock.data.AppLockCache;
import com.sellelia.aar.applock.model.app.LockAppInfo;
import com.sellelia.aar.applock.share.AppLockPrefsData;
import com.sellelia.aar.applock.share.SharedPrefsUtil;
import com.sellelia.aar.applock.widget.recycler.data.IntroItem;
import com.sellelia.aar.applock.widget.recycler.holder.IntroChildHolder;
import com.sellelia.aar.applock.widget.recycler.holder.IntroEmptyHolder;
import com.sellelia.aar.applock.widget.recycler.holder.IntroGroupHolder;
import com.sellelia.aar.applock.widget.recycler.holder.IntroItemHolder;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.plus.process.ProcessBaseAppCompatActivity;
import com.ui.lib.customview.AppLockerAnimView;
import com.ui.lib.customview.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppLockIntroActivity extends ProcessBaseAppCompatActivity {

  private       View      backView;
  private       TextView  startButton;
  private       TextView  titleView;
  private       TextView  descView;
  private       CardView  cardView;
  private       View      statusBarView;
  ImageView bannerImage;
  ImageView unlockImage;
  AppLockerAnimView animView;
  /**
   * Checked only in onResume; it is cleared there before use, so that path runs once per setting.
   */
  private boolean usageAccessFailed = false;

  private AppOpsManager appOpsManager = null;
  private BroadcastReceiver receiver;

  private CommonRecyclerView recyclerView;

  /**
   * Set when onCreate returns early, before any view is bound, so onDestroy knows to skip the
   * cleanup that touches views and handlers.
   */
  private boolean bypassed;

  /**
   * Replaced, not cleared, by each buildItems call, which may run on the worker looper; the
   * adapter reads whichever list is current when fillItems runs.
   */
  private List<IntroItem> items = new ArrayList<>();
  private List<RecyclerItem> groups = new ArrayList<>();

  public static void start(Context context) {
    if (context == null) { return; }

    Intent intent = new Intent(context, AppLockIntroActivity.class);

    // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not
    // an Activity, such as the application context.
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Built with the no-argument constructor, so it is bound to the looper of the thread that
   * creates the activity. What 1 means "cache is ready, refresh the screen"; what 2 restarts the
   * banner animation.
   */
  Handler uiHandler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          if (recyclerView != null) {
            recyclerView.loadData();
          }
          saveRecommend();

          String countText = recommendCountText();

          // An empty string from recommendCountText hides the title; for example, 5 recommended apps
          // give "5", which is formatted into the warning title.
          int title = -1;
          if (!android.text.TextUtils.isEmpty(countText)) {
            title = R.string.applock_main_warning_title_close;
          }
          if (title >= 0) {
            titleView.setVisibility(android.view.View.VISIBLE);
            titleView.setText(String.format(Locale.US, getString(title), countText));
          } else {
            titleView.setVisibility(android.view.View.GONE);
          }
          // The button label shows how many apps are locked; with 3 locked apps it reads the
          // protect text followed by " (3)", and with none it shows the bare text.
          int applockerSize = 0;
          List<?> list = AppLockPrefsData.getLockedApps();
          if (list != null) {
            applockerSize = list.size();
          }
          if (applockerSize <= 0) {
            startButton.setText(getString(R.string.string_immediately_protect));
          } else {
            startButton.setText(getString(R.string.string_immediately_protect) + " (" + applockerSize + ")");
          }

          break;
        case 2:
          if (animView != null) {
            animView.startAnimation();
          }
          break;
      }
    }

  };

  /**
   * Runs on the looper from LooperProvider, so the cache load happens off the thread that owns
   * uiHandler; the UI is updated only through message 1 sent afterwards.
   */
  Handler workHandler = new Handler(LooperProvider.getLooper()) {
    @Override
    public final void handleMessage(Message msg) {
      if (msg.what == 1) {
        AppLockCache.load(getApplicationContext());
        // Clears the first-launch flag only after the cache load has returned.
        SharedPrefsUtil.putBoolean(getApplicationContext(), "key_first_launch", false);
        buildItems();
        // init ui.
        if (uiHandler != null) {
          uiHandler.sendEmptyMessage(1);
        }
      }
    }
  };

  private CommonRecyclerView.Callback adapterCallback = new CommonRecyclerView.Callback() {
    @Override
    public final void fillItems(List<RecyclerItem> groups) {
      // Adds to the list the adapter passes in, so the grid shows whatever items held at the time
      // of the call.
      groups.addAll(items);
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
      View view = null;

      // View types 0 and 1 map to group and child layouts, but buildItems only produces type 2
      // (app) and type 3 (empty filler) items. Any other type gives a null view and a null holder.
      switch (viewType) {
        case 0:
          view = LayoutInflater.from(context).inflate(R.layout.layout_applock_intro_group, parent, false);
          break;
        case 1:
          view = LayoutInflater.from(context).inflate(R.layout.layout_applock_intro_child, parent, false);
          break;
        case 2:
          view = LayoutInflater.from(context).inflate(R.layout.layout_applock_intro_item, parent, false);
          break;
        case 3:
          view = LayoutInflater.from(context).inflate(R.layout.layout_applock_intro_empty_item, parent, false);
          break;
        default:
          view = null;
      }

      BaseViewHolder holder = null;

      switch (viewType) {
        case 0:
          holder = new IntroGroupHolder(context, view);
          break;
        case 1:
          holder = new IntroChildHolder(context, view);
          break;
        case 2:
          holder = new IntroItemHolder(context, view);
          break;
        case 3:
          holder = new IntroEmptyHolder(view);
          break;
        default:
          holder = null;
      }

      return holder;
    }
  };


  IntroItemHolder.OnItemClickListener itemClickListener = new IntroItemHolder.OnItemClickListener() {
    @Override
    public final void onItemClick(LockAppInfo info) {
      if (info == null) { return; }

      // The checked flag is read after the holder has changed it, so it already holds the new
      // state: true adds the package to the locked set and false removes it.
      if (info.checked) {
        AppLockPrefsData.addLockedApp(info.packageName);
      } else {
        AppLockPrefsData.removeLockedApp(info.packageName);
      }


      // Persists after every toggle, so a single click is never lost if the screen closes.
      AppLockPrefsData.save();

      recyclerView.notifyDataChanged();

      // The title count comes only from the size of the recommended list, so it does not change
      // when an app is toggled. Only the button count below reflects the click.
      String countText = recommendCountText();

      int title = -1;
      if (!android.text.TextUtils.isEmpty(countText)) {
        title = R.string.applock_main_warning_title_close;
      }
      if (title >= 0) {
        titleView.setVisibility(android.view.View.VISIBLE);
        titleView.setText(String.format(Locale.US, getString(title), countText));
      } else {
        titleView.setVisibility(android.view.View.GONE);
      }
      int applockerSize = 0;
      List<?> list = AppLockPrefsData.getLockedApps();
      if (list != null) {
        applockerSize = list.size();
      }
      if (applockerSize <= 0) {
        startButton.setText(getString(R.string.string_immediately_protect));
      } else {
        startButton.setText(getString(R.string.string_immediately_protect) + " (" + applockerSize + ")");
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Each of the three early exits still calls super.onCreate, which Android requires. The exits
    // set bypassed, and the status check also finishes the activity at once.
    boolean accepted = ActivityGuard.isEnabled(getApplicationContext());
    if (!ActivityGuard.canCreate(accepted, getClass().getName())) {
      this.bypassed = true;
      super.onCreate(savedInstanceState);
      return;
    }

    if (!ActivityGuard.canShow(accepted, getClass().getName())) {
      this.bypassed = true;
      super.onCreate(savedInstanceState);
      return;
    }
    if (FantasyCore.getStatus() != 0) {
      this.bypassed = true;
      super.onCreate(savedInstanceState);
      super.finish();
      return;
    }

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_applock_intro);

    statusBarView = findViewById(R.id.status_bar);
    // With a translucent status bar the content draws under it. The placeholder view is resized to
    // the status bar height so the layout starts below it. The cast requires that view's parent to
    // be a FrameLayout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.security_main_blue));
      }

      int statusBarHeight = DensityUtils.getStatusBarHeight(this);
      android.widget.FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) statusBarView.getLayoutParams();
      layoutParams.height = statusBarHeight;
      statusBarView.setLayoutParams(layoutParams);

      statusBarView.setVisibility(View.VISIBLE);
    }

    startButton = findViewById(R.id.start);

    backView = findViewById(R.id.back);
    cardView = findViewById(R.id.cardview_start);
    titleView = findViewById(R.id.applock_intro_title);
    descView = findViewById(R.id.applock_intro_desc);

    startButton.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // When a password already exists, the entry activity is started first. openNextPage then
        // runs in every case and starts the next page itself.
        if (com.sellelia.aar.applock.activity.AppLockPasswordInitActivity.isPasswordSet(getApplicationContext())) {
          com.sellelia.aar.applock.activity.AppLockEntryActivity.start(getApplicationContext(), true);
        }
        openNextPage();
      }
    });

    unlockImage = findViewById(R.id.iv_app_locker_unlock);
    bannerImage = findViewById(R.id.iv_app_locker_banner);
    animView = findViewById(R.id.al_app_locker);
    animView.setAnimCallback(new AppLockerAnimView.AnimCallback() {
      @Override
      public final void onAnimStart() {
        animView.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
        unlockImage.setVisibility(View.INVISIBLE);
      }
      @Override
      public final void onAnimEnd() {
        unlockImage.setVisibility(View.VISIBLE);
        animView.setVisibility(View.INVISIBLE);
        bannerImage.setVisibility(View.INVISIBLE);
        Log.d("AppLockIntroActivity", "end: " + uiHandler);
        if (uiHandler != null){
          Log.d("AppLockIntroActivity", "end: restart");
          uiHandler.sendEmptyMessageDelayed(2, 1000);
        }
      }
    });
    animView.startAnimation();

    backView.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        onBackPressed();
      }
    });

    recyclerView = findViewById(R.id.applock_intro_list_view);

    // Three columns, which matches the three empty filler items that buildItems appends.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setCallback(adapterCallback);

    // Loads in the background only when both cached lists are null or empty. Otherwise the
    // existing cache is used at once and the screen is refreshed through the same message 1 path.
    if ((AppLockCache.recommendList == null || AppLockCache.recommendList.isEmpty()) && (AppLockCache.otherList == null
        || AppLockCache.otherList.isEmpty())) {
      if (workHandler != null) {
        workHandler.sendEmptyMessage(1);
      }
    } else {
      buildItems();
      if (uiHandler != null) {
        uiHandler.sendEmptyMessage(1);
      }
    }
  }

  /**
   * The field is cleared only when unregisterReceiver succeeds; any exception it throws is
   * swallowed.
   */
  private void unregisterIntroReceiver() {
    if (receiver != null) {
      try {
        unregisterReceiver(receiver);
        receiver = null;
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * A new intent delivered to a running instance skips the intro and moves straight on.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    openNextPage();
  }

  /**
   * The destination depends on whether a password is set. finish() removes the intro from the back
   * stack, so Back from the next page does not return here.
   */
  final void openNextPage() {
    if (com.sellelia.aar.applock.activity.AppLockPasswordInitActivity.isPasswordSet(this)) {
      com.sellelia.aar.applock.activity.AppLockMainActivity2.start(this);
    } else {
      com.sellelia.aar.applock.activity.AppLockPasswordInitActivity.start(this);
    }
    StatsReporter.logEvent("AppLockIntroPage", "Open", null);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (usageAccessFailed) {
      usageAccessFailed = false;
      unregisterIntroReceiver();
      openNextPage();
      CustomToast toast = new CustomToast(this.getApplicationContext(), android.widget.Toast.LENGTH_SHORT);
      toast.show(getString(R.string.usage_access_permission_fail_toast));
    }
  }


  /**
   * Seeds the locked set once: the flag is written only after a non-empty recommended list has
   * been added. An empty or null list leaves the flag false, so a later visit tries again. Each
   * element is cast to LockAppInfo.
   */
  private void saveRecommend() {
    if (!SharedPrefsUtil.getBoolean(getApplicationContext(), "save_recommend_data_before", false)) {
      if (AppLockCache.recommendList != null && !AppLockCache.recommendList.isEmpty()) {
        for (ExpandableItem info : AppLockCache.recommendList) {
          AppLockPrefsData.addLockedApp(((LockAppInfo) info).packageName);
        }
        AppLockPrefsData.save();
        SharedPrefsUtil.putBoolean(getApplication(), "save_recommend_data_before", true);
      }
    }
  }

  /**
   * Returns the recommended count as text. A null or empty list gives "", which hides the title.
   */
  private String recommendCountText() {
    String text = "";
    if (AppLockCache.recommendList != null) {
      if (AppLockCache.recommendList.size() > 0) {
        text = String.valueOf(AppLockCache.recommendList.size());
      }
    }
    return text;
  }

  /**
   * Order is recommended apps, then other apps, then three empty cells. For example, 2 recommended
   * and 4 other apps give 9 items, which fill three rows of the 3-column grid.
   */
  private void buildItems() {
    items = new ArrayList<>();

    if ((AppLockCache.recommendList != null) && (AppLockCache.recommendList.size() > 0)) {
      for (int index = 0; index < AppLockCache.recommendList.size(); index++) {
        IntroItem data = new IntroItem();
        data.appInfo = (LockAppInfo) AppLockCache.recommendList.get(index);
        data.listener = itemClickListener;
        data.type = 2;

        items.add(data);
      }
    }

    if ((AppLockCache.otherList != null) && (AppLockCache.otherList.size() > 0)) {
      for (int index = 0; index < AppLockCache.otherList.size(); index++) {
        IntroItem data = new IntroItem();
        data.appInfo = (LockAppInfo) AppLockCache.otherList.get(index);
        data.listener = itemClickListener;
        data.type = 2;

        items.add(data);
      }
    }

    for (int index = 0; index < 3; index++) {
      IntroItem data = new IntroItem();
      data.type = 3;

      items.add(data);
    }
  }

  @Override
  public void onBackPressed() {
    // The event is logged after super.onBackPressed, which normally finishes the activity.
    super.onBackPressed();
    StatsReporter.logEvent("AppLockIntroPage", "Back", null);
  }

  @Override
  protected void onDestroy() {
    // After an early exit from onCreate, animView and the handlers' work were never set up, so
    // only the superclass is notified.
    if (bypassed) {
      super.onDestroy();
      return;
    }

    super.onDestroy();

    // Cancels the animator before recycling the bitmap, and then drops queued messages so no
    // delayed restart (what 2) or pending load can run after destruction. A load already running
    // on the worker looper is not interrupted.
    unregisterIntroReceiver();
    if (animView != null){
      AppLockerAnimView view = animView;
      if (view.progressAnimator != null) {
        view.progressAnimator.cancel();
      }
      if (view.bitmap != null) {
        view.bitmap.recycle();
      }
    }
    if (uiHandler != null) {
      uiHandler.removeCallbacksAndMessages(null);
    }

    if (workHandler != null) {
      workHandler.removeCallbacksAndMessages(null);
    }
  }


}
