/*
 * Empty callback type; Z7Extractor passes null where one is accepted.
 */
package com.talvenix.un7z;

public interface IExtractCallback {
}
