/*
 * mode is a mutable static, 1 by default, and any code can change it at runtime.
 */
package com.albeno.av.lib;

/**
 * Layout of the AV data: 1 stores one language's description, 2 two of them.
 */
public class AvConfig {
    public static int mode = 1;
}
