/*
 * Checks the storage-permission guide that sits in front of the junk scan. Starting the scan
 * without storage access finishes it and starts the guide. The guide shows its title, description,
 * button text, image and four item rows. Its button either starts the permission request or, once
 * access is granted, restarts the scan with the original extras and finishes. The back button
 * simply finishes the page.
 */
package com.selritec.cache.scanner.base;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritec.cache.R;
import com.ui.lib.permission.PermissionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obleren.permission.PermissionActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RubbishPermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of a TextView by id; an id that points at another view type would fail the
     * cast.
     */
    private String text(RubbishPermissionActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutStorageAccessTheGuideAsksThenScans() {
        Intent scan = new Intent(app, RubbishScanActivity.class).putExtra("key_statistic_constants_from_source", "Home");
        // No permission is granted at this point, so the scan screen must finish at once and hand
        // off to the guide.
        assertTrue(Robolectric.buildActivity(RubbishScanActivity.class, scan).setup().get().isFinishing());
        // getNextStartedActivity consumes the intent it returns, so each later call sees only
        // activities started after it.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(RubbishPermissionActivity.class.getName(), guide.getComponent().getClassName());

        RubbishPermissionActivity page = Robolectric.buildActivity(RubbishPermissionActivity.class, guide).setup().get();
        assertEquals("Junk Files", text(page, R.id.common_permission_title));
        assertEquals(app.getString(R.string.need_your_permissions_to_work, "Junk Files"),
                text(page, R.id.common_permission_desc));
        assertEquals("Allow access to Clean", text(page, R.id.common_permission_allow));
        // The drawable is compared by the resource id the shadow recorded when it was created, not
        // by its pixels.
        assertEquals(R.drawable.rubbish_permission_image, shadowOf(((ImageView) page.findViewById(
                R.id.common_permission_image)).getDrawable()).getCreatedFromResId());
        assertEquals(4, ((LinearLayout) page.findViewById(R.id.common_permission_items)).getChildCount());

        // Without a grant the button asks the system; with one it starts the scan, extras kept.
        page.findViewById(R.id.common_permission_allow).performClick();
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The guide stays open while the permission request is shown.
        assertFalse(page.isFinishing());
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE);
        page.findViewById(R.id.common_permission_allow).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RubbishScanActivity.class.getName(), next.getComponent().getClassName());
        // The source extra shows that the guide forwards the intent it was opened with to the new
        // scan.
        assertEquals("Home", next.getStringExtra("key_statistic_constants_from_source"));
        assertTrue(page.isFinishing());

        // A new guide is built from the same intent because the first one has already finished.
        RubbishPermissionActivity again = Robolectric.buildActivity(RubbishPermissionActivity.class, guide).setup().get();
        again.findViewById(R.id.common_permission_back).performClick();
        assertTrue(again.isFinishing());
    }
}
