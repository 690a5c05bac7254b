/*
 * Returns the text after the last dot of the file name, or an empty string if there is none. For
 * example, "x.tar.gz" gives "gz", and "/a.b/photo" gives "" because directory names are ignored.
 */
package com.selritec.cache.spam.util;

import java.io.File;

public final class FileUtils {

	public static String getExtension(String filepath) {
		String extension = "";

		String filename = (new File(filepath)).getName();
		int i = filename.lastIndexOf('.');
		if (i != -1) {
			extension = filename.substring(i + 1);
		}
		
		return extension;
	}
}
