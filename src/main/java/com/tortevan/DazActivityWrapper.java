/*
 * Subclass of ActivityWrapper that adds nothing of its own.
 */
package com.tortevan;

import nox.ui.ActivityWrapper;

public class DazActivityWrapper extends ActivityWrapper {}
