/*
 * Checks an entered PIN against the hash stored under AppLockPasswordInitActivity.KEY_PASSWORD.
 * The typed text is hashed with the same hash method and compared to the saved value, and a match
 * simply closes the page. AppLockPasswordInitActivity reuses this class's layout, views and
 * onCreate, replacing only the hint and the click handling.
 */
package com.sellelia.aar.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.commonlib.utils.PackageUtils;
import com.sellelia.aar.applock.R;
import com.sellelia.aar.applock.share.SharedPrefsUtil;

/**
 * The unlock page: asks for the password set in AppLockPasswordInitActivity and closes once it
 * matches. The intro opens the main page itself, so fromIntro needs nothing more here.
 */
public class AppLockEntryActivity extends Activity implements View.OnClickListener {

    /**
     * Package-private so AppLockPasswordInitActivity can set the hint and read the input.
     */
    TextView hintView;
    EditText passwordView;

    public static void start(Context context, boolean fromIntro) {
        PackageUtils.startActivity(context, new Intent(context, AppLockEntryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_password);
        hintView = findViewById(R.id.applock_password_hint);
        passwordView = findViewById(R.id.applock_password_input);
        findViewById(R.id.applock_password_ok).setOnClickListener(this);
        hintView.setText(R.string.applock_password_enter);
    }

    @Override
    public void onClick(View v) {
        String password = passwordView.getText().toString();
        // The field is cleared before the check, so a failed try starts empty.
        passwordView.setText("");
        String saved = SharedPrefsUtil.getString(this, AppLockPasswordInitActivity.KEY_PASSWORD, "");
        if (AppLockPasswordInitActivity.hash(password).equals(saved)) {
            finish();
        } else {
            // A wrong PIN only changes the hint; the page stays open for another try.
            hintView.setText(R.string.applock_password_wrong);
        }
    }
}
