package org.obleren.permission;

public final class R {
  public static final class style {
    public static final int permissionTheme=0x7f0f01e9;
  }
}
