/*
 * Subclass of GuideActivity that adds no behavior of its own.
 */
package com.tortevan;

import nox.ui.GuideActivity;

public class DazGuideActivity extends GuideActivity {
}
