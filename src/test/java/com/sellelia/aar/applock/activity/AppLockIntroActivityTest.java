/*
 * Checks the app-lock intro and the password screens that follow it. The intro loads installed
 * launchable apps on a background looper into static lists in AppLockCache. It shows recommended
 * apps first in a grid, locks those on first show, and saves the locked set in AppLockPrefsData.
 * While no password exists, Protect now leads to password set-up; afterwards it leads to the main
 * page plus the entry screen, which closes only on the right password.
 */
package com.sellelia.aar.applock.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelia.aar.applock.R;
import com.sellelia.aar.applock.data.AppLockCache;
import com.sellelia.aar.applock.share.AppLockPrefsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockIntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The lists are static and outlive an activity, so they are nulled here to make each test
        // load its apps afresh.
        AppLockCache.recommendList = null;
        AppLockCache.otherList = null;
        // Installs four apps: a social one, one that also handles ACTION_DIAL, a game and a news
        // app. The social and dialing apps are the ones the grid recommends.
        install("com.chat.talk", ApplicationInfo.CATEGORY_SOCIAL, Intent.ACTION_MAIN);
        install("com.phone.calls", ApplicationInfo.CATEGORY_UNDEFINED, Intent.ACTION_DIAL);
        install("com.game.puzzle", ApplicationInfo.CATEGORY_GAME, Intent.ACTION_MAIN);
        install("com.news.daily", ApplicationInfo.CATEGORY_NEWS, Intent.ACTION_MAIN);
    }

    /** A launchable app, labelled by its last name part; extraAction is one more action it handles. */
    private void install(String name, int category, String extraAction) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The label is the last dot-separated part of the package name, so com.phone.calls shows
        // as calls.
        info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        info.applicationInfo.category = category;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(name, name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // One filter carries MAIN, the extra action, LAUNCHER and DEFAULT, so the app is found
        // both as launchable and by its extra action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addAction(extraAction);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Starts the intro and waits for the apps, loaded on the background looper. */
    private ActivityController<AppLockIntroActivity> start() throws InterruptedException {
        // setup runs create, start and resume, but the app list arrives later.
        ActivityController<AppLockIntroActivity> controller = Robolectric.buildActivity(AppLockIntroActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.applock_intro_list_view);
        // The adapter is set only once loading finishes, so the test polls for up to 500 rounds of
        // 10 ms (about five seconds), running main-looper work each round.
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets the grid lay out and bind its cells, since
        // findViewHolderForAdapterPosition returns null for positions that are not bound.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.applock_intro_list_view);
        // Finds the label of the cell bound at the given adapter position; the cell's lock icon
        // and click target sit in the label's parent.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.applock_intro_item_label);
    }

    @Test
    public void gridShowsRecommendedAppsFirstAndLocksThemOnce() throws Exception {
        Activity activity = start().get();
        RecyclerView grid = activity.findViewById(R.id.applock_intro_list_view);
        // The grid holds the four installed apps plus three more items.
        assertEquals(4 + 3, grid.getAdapter().getItemCount());
        // Recommended apps come first: calls, then talk, then daily from the rest.
        assertEquals("calls", cell(activity, 0).getText().toString());
        assertEquals("talk", cell(activity, 1).getText().toString());
        assertEquals("daily", cell(activity, 2).getText().toString());
        assertEquals("2 apps hold private data: lock them", text(activity, R.id.applock_intro_title));
        assertEquals("Protect now (2)", text(activity, R.id.start));
        // Only the two recommended apps are locked on first show, in grid order and with no
        // repeats.
        assertEquals(Arrays.asList("com.phone.calls", "com.chat.talk"), AppLockPrefsData.getLockedApps());
        // A locked app's lock icon is shown as selected.
        assertTrue(((android.view.View) cell(activity, 1).getParent()).findViewById(R.id.applock_intro_item_lock).isSelected());
    }

    @Test
    public void tappedLockIsKeptAcrossRestarts() throws Exception {
        ActivityController<AppLockIntroActivity> controller = start();
        ((android.view.View) cell(controller.get(), 2).getParent()).performClick();
        // Tapping daily's cell locks it too, so the button count rises to 3.
        assertEquals("Protect now (3)", text(controller.get(), R.id.start));
        // Ending the activity leaves the static cache in place, so a new intro still shows 3.
        controller.pause().stop().destroy();
        assertEquals("Protect now (3)", text(start().get(), R.id.start));
        // a new process: the cache is read again from the saved preferences
        AppLockCache.recommendList = null;
        AppLockCache.otherList = null;
        // With the cache cleared, the locked set has to come back from the saved preferences.
        Activity activity = start().get();
        assertTrue(((android.view.View) cell(activity, 2).getParent()).findViewById(R.id.applock_intro_item_lock).isSelected());
        ((android.view.View) cell(activity, 2).getParent()).performClick();
        // A second tap unlocks daily again.
        assertEquals("Protect now (2)", text(activity, R.id.start));
    }

    @Test
    public void protectNowOpensSetUpThenEntryAndMainPage() throws Exception {
        Activity intro = start().get();
        intro.findViewById(R.id.start).performClick();
        // With no password set, Protect now closes the intro and opens password set-up.
        assertTrue(intro.isFinishing());
        Intent setUp = shadowOf(intro).getNextStartedActivity();
        assertEquals(AppLockPasswordInitActivity.class.getName(), setUp.getComponent().getClassName());

        Activity init = Robolectric.buildActivity(AppLockPasswordInitActivity.class, setUp).setup().get();
        enter(init, "12");
        // Two digits are refused with a hint, because at least four are needed.
        assertEquals("The password needs at least 4 digits", text(init, R.id.applock_password_hint));
        enter(init, "1234");
        enter(init, "4321");
        // A confirmation that differs from the first entry restarts the set-up, and nothing is
        // saved.
        assertEquals("The passwords did not match: set it again", text(init, R.id.applock_password_hint));
        assertFalse(AppLockPasswordInitActivity.isPasswordSet(app));
        enter(init, "1234");
        enter(init, "1234");
        // Two matching entries save the password and open the main page.
        assertTrue(AppLockPasswordInitActivity.isPasswordSet(app));
        assertEquals(AppLockMainActivity2.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());

        intro = start().get();
        intro.findViewById(R.id.start).performClick();
        // With a password saved, Protect now opens the main page directly.
        assertEquals(AppLockMainActivity2.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The entry screen is started from the application context, not from the intro, so it is
        // read from the application's shadow.
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockEntryActivity.class.getName(), entry.getComponent().getClassName());
        Activity unlock = Robolectric.buildActivity(AppLockEntryActivity.class, entry).setup().get();
        enter(unlock, "0000");
        assertEquals("Wrong password", text(unlock, R.id.applock_password_hint));
        // A wrong password shows a hint and keeps the entry screen open.
        assertFalse(unlock.isFinishing());
        enter(unlock, "1234");
        // The right password closes the entry screen.
        assertTrue(unlock.isFinishing());
    }

    /**
     * Types the password and presses OK, so each call is one submission: set-up takes two and the
     * entry screen takes one.
     */
    private static void enter(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.applock_password_input)).setText(password);
        activity.findViewById(R.id.applock_password_ok).performClick();
    }
}
