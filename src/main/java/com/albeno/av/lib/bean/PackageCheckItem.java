/*
 * A CheckItem that keeps the default CHECK_PACKAGE type.
 */
package com.albeno.av.lib.bean;

public final class PackageCheckItem extends CheckItem{
}
