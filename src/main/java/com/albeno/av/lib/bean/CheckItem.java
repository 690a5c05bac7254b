/*
 * Pairs a check key with a check type that defaults to CHECK_PACKAGE; subclasses fix the type.
 */
package com.albeno.av.lib.bean;

public class CheckItem {

    public String checkKey;

    public CheckType checkType = CheckType.CHECK_PACKAGE;


    public enum CheckType {
        CHECK_PACKAGE,
        CHECK_FILE,
    }

    @Override
    public String toString() {
        return "CheckItem{" +
                "checkKey='" + checkKey + '\'' +
                ", checkType=" + checkType +
                '}';
    }
}
