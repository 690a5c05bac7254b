/*
 * Stand-in for the update/promotion SDK's wrapper page (nox.ui). No update is offered, so there
 * is nothing to show: it finishes at once.
 */
package nox.ui;

import android.app.Activity;
import android.os.Bundle;

public class ActivityWrapper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
