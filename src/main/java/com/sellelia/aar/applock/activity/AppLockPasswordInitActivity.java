/*
 * Sets the first PIN. It reuses the unlock page's screen through inheritance, swaps the hint, and
 * replaces the click handling with a two-entry check kept in firstEntry. The confirmed PIN is
 * stored as a SHA-256 hex hash under KEY_PASSWORD, which isPasswordSet and the unlock page both
 * read.
 */
package com.sellelia.aar.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.commonlib.utils.PackageUtils;
import com.sellelia.aar.applock.R;
import com.sellelia.aar.applock.share.SharedPrefsUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * First-time password set-up: the PIN is entered twice, its hash is stored in the app lock's
 * preferences, and the app-lock main page opens. It shares the unlock page's layout.
 */
public class AppLockPasswordInitActivity extends AppLockEntryActivity {

    /**
     * Package-private so the unlock page reads the same key.
     */
    static final String KEY_PASSWORD = "password_hash";

    private String firstEntry;

    public static boolean isPasswordSet(Context context) {
        return !TextUtils.isEmpty(SharedPrefsUtil.getString(context, KEY_PASSWORD, ""));
    }

    public static void start(Context context) {
        PackageUtils.startActivity(context, new Intent(context, AppLockPasswordInitActivity.class));
    }

    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            // The PIN is hashed as UTF-8 bytes and each byte is written as two lower-case hex
            // digits, so the result is always 64 characters. SHA-256 is a digest every Java
            // platform must provide.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the enter hint; this replaces it for set-up.
        hintView.setText(R.string.applock_password_new);
    }

    @Override
    public void onClick(View v) {
        String password = passwordView.getText().toString();
        passwordView.setText("");
        // For example, 123 is too short and keeps any first entry. 1234 is then stored as the
        // first entry, and 1235 after it is a mismatch that clears it. Entering 1234 twice saves
        // the hash.
        if (password.length() < 4) {
            hintView.setText(R.string.applock_password_too_short);
        } else if (firstEntry == null) {
            firstEntry = password;
            hintView.setText(R.string.applock_password_again);
        } else if (!firstEntry.equals(password)) {
            firstEntry = null;
            hintView.setText(R.string.applock_password_mismatch);
        } else {
            SharedPrefsUtil.putString(this, KEY_PASSWORD, hash(password));
            // The main page starts before finish, so leaving set-up lands there and set-up does
            // not stay in the back stack.
            AppLockMainActivity2.start(this);
            finish();
        }
    }
}
