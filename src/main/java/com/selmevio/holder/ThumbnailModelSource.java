/*
 * Adapts a VideoGlide.VideoFetcher into the ModelSource form that VideoGlide's video loader
 * accepts, returning from getModel the fetcher it was built with and keeping the creating holder
 * alongside.
 */
package com.selmevio.holder;

import com.android.commonlib.glidemodel.VideoGlide;

final class ThumbnailModelSource implements VideoGlide.ModelSource {
    final VideoGlide.VideoFetcher fetcher;
    final VideoItemHolder holder;

    ThumbnailModelSource(VideoItemHolder holder, VideoGlide.VideoFetcher fetcher) {
        this.holder = holder;
        this.fetcher = fetcher;
    }

    @Override
    public VideoGlide.VideoFetcher getModel() {
        return fetcher;
    }
}
