/*
 * Base for the glidemodel fetchers. A subclass supplies the bytes in read(); loadData wraps them
 * in an in-memory stream for Glide, and cleanup closes that stream. retrieve runs one query on a
 * fresh MediaMetadataRetriever and releases it whether the query succeeds or fails.
 */
package com.android.commonlib.glidemodel;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A fetcher that hands Glide the bytes of read() as a stream, closed in cleanup(). */
abstract class BytesFetcher implements DataFetcher<InputStream> {
    /**
     * The stream from the latest loadData, kept so cleanup can close it.
     */
    private InputStream stream;

    /** The bytes to load; throws when there are none. */
    abstract byte[] read() throws Exception;

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // Whatever read() throws passes straight out of loadData, and Glide treats it as a failed
        // load.
        stream = new ByteArrayInputStream(read());
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void cancel() {
    }

    interface Read<T> {
        T from(MediaMetadataRetriever retriever);
    }

    /** What read takes from the media file at path; null when the file can't be read. */
    static <T> T retrieve(String path, Read<T> read) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return read.from(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Release runs even when setDataSource failed, and any error from it is ignored so
                // that it cannot hide the result.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
