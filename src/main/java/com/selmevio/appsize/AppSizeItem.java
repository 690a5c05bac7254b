package com.selmevio.appsize;

/**
 * Sizes of one installed package, in bytes. Equality and hashCode use the same fields (package
 * name, install time, code, data, total), so equal items hash alike. label and lastUsedTime
 * are ignored.
 */
public final class AppSizeItem {
  public long lastUsedTime;
  public long codeSize;
  public long dataSize;
  public long firstInstallTime;
  public CharSequence label;
  public String packageName;
  public long totalSize;

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AppSizeItem appSizeItem = (AppSizeItem) o;
    if (this.firstInstallTime != appSizeItem.firstInstallTime) {
      return false;
    }
    if (this.codeSize != appSizeItem.codeSize) {
      return false;
    }
    if (this.dataSize != appSizeItem.dataSize) {
      return false;
    }
    if (this.totalSize != appSizeItem.totalSize) {
      return false;
    }
    if (this.packageName != null) {
      return this.packageName.equals(appSizeItem.packageName);
    }
    if (appSizeItem.packageName == null) {
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each long is folded to an int by xoring its high and low halves, then combined with
    // multiplier 31.
    return (((((((((this.packageName != null ? this.packageName.hashCode() : 0) * 31) + ((int) (this.firstInstallTime ^ (this.firstInstallTime >>> 32)))) * 31) + ((int) (this.codeSize ^ (this.codeSize >>> 32)))) * 31) + ((int) (this.dataSize ^ (this.dataSize >>> 32)))) * 31) + ((int) (this.totalSize ^ (this.totalSize >>> 32))));
  }
}
