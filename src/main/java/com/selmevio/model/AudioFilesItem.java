/*
 * Marks the audio card with view type 6 for the adapter.
 */
package com.selmevio.model;

/** Card of the audio files. */
public class AudioFilesItem extends CardModel {
    @Override
    public int getType() {
        return 6;
    }
}
