package com.albeno.plus.process;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the screens that host support fragments.
 */
public abstract class ProcessBaseAppCompatActivity extends AppCompatActivity {
}
