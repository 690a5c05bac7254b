/*
 * Empty class; GuideLauncher's SD-card methods declare it as their return type and return null.
 */
package com.albeno.security.pro.guide;

public final class SdCardGuide {}
