/*
 * Maps an extension to a MIME type with the platform MimeTypeMap and tests for an "image/" prefix.
 * SmallImageChecker chains these two calls.
 */
package com.selritec.cache.spam.util;

import android.webkit.MimeTypeMap;

import java.util.HashSet;
import java.util.Set;

public final class MimeUtils {

	private static final Set<String> documentExtensions = new HashSet<String>();

	private static final String MIME_IMAGE = "image/";
	
	static {
		documentExtensions.add(".doc");
		documentExtensions.add(".docx");
		documentExtensions.add(".odt");
		documentExtensions.add(".ott");
	}
	
	public static boolean isImageMimeType(String mimetype) {
		return (mimetype != null && mimetype.startsWith(MIME_IMAGE));
	}

	/**
	 * A null extension, or one the map does not know, gives null, which isImageMimeType then
	 * treats as not an image.
	 */
	public static String getMimeType(String extension) {
		String mimeType = null;
		if (extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}

}
