/*
 * Decides whether a path names a small image. The extension is mapped to a MIME type through
 * FileUtils and MimeUtils, and only image files of at most 100000 bytes have their dimensions
 * read, without decoding the pixels.
 */
package com.selritec.cache.spam.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selritec.cache.spam.util.FileUtils;
import com.selritec.cache.spam.util.MimeUtils;

import java.io.File;
import java.io.FileInputStream;

public final class SmallImageChecker {

	private static SmallImageChecker instance;
	
	private SmallImageChecker(){}
	
	/**
	 * Creates the one instance on the first call and returns that same instance afterwards. ctx
	 * must be non-null on that first call, and it is not stored.
	 */
	public static SmallImageChecker getInstance(Context ctx) {
		if (instance == null) {
			ctx.getApplicationContext();
			instance = new SmallImageChecker();
		}
		
		return instance;
	}
	
	// An image is "small" when its file has at most 100000 bytes and it has fewer than 3600 pixels.
	public static boolean isSmallImage(String filepath) {
		if (TextUtils.isEmpty(filepath)) return false;
		
		String mimetype = MimeUtils.getMimeType(FileUtils.getExtension(filepath));
		File file = new File(filepath);
		long fileSize = file.length();
		
		// Any exception, for example a missing file whose stream cannot be opened, ends in false
		// instead of propagating.
		try {
			if (MimeUtils.isImageMimeType(mimetype) && fileSize <= 100000L) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only the image header is parsed: outWidth and
				// outHeight are filled in and no bitmap is allocated.
				options.inJustDecodeBounds = true;
				try (FileInputStream in = new FileInputStream(new File(filepath))) {
					BitmapFactory.decodeStream(in, null, options);
				}
				long imageWidth = options.outWidth;
		        long imageHeight = options.outHeight;
		        
		        // A failed decode leaves non-positive dimensions, so such a file is not counted as
		        // small.
		        if (imageWidth > 0 && imageHeight > 0) {
		        	// The long product cannot overflow. For example, 50x70 = 3500 is small, while
		        	// 60x60 = 3600 is not.
		        	if (imageWidth * imageHeight < 3600L) {
		        		return true;
		        	}
		        }
			} 
		} catch (Exception e) {}
		
		return false;
	}
	
}
