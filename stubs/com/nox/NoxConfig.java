/*
 * Stand-in for the update/promotion SDK's settings (com.nox). No update service is used; the
 * settings hold nothing.
 */
package com.nox;

public class NoxConfig {
}
