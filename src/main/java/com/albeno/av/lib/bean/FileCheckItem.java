/*
 * A CheckItem whose constructor sets its type to CHECK_FILE.
 */
package com.albeno.av.lib.bean;

public final class FileCheckItem extends CheckItem{
    public FileCheckItem() {
        checkType = CheckType.CHECK_FILE;
    }
}
