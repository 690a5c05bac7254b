/*
 * Single-method contract that exposes a row's display label for text matching.
 */
package com.android.commonlib.label;

/**
 * A list row that names an app; the search bar matches its query against this label.
 */
public interface AppLabelProvider {

    CharSequence getAppLabel();
}
