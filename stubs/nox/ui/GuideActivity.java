/*
 * Stand-in for the update/promotion SDK's guide page (nox.ui). No update is offered, so there is
 * nothing to guide through: it finishes at once.
 */
package nox.ui;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
