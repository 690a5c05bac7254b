/*
 * Holds the state that card holders read and write across binds, while each subclass supplies only
 * getType().
 */
package com.selmevio.model;

import com.android.commonlib.recycler.RecyclerItem;
import com.selmevio.holder.CleanCardHolder;
import com.selritec.cache.scanner.CacheScanManager;

/**
 * One card of the clean-more screen. getType() is the adapter's view type and the request code of
 * the screen the card opens. The result cards keep their scan result and the size and file count
 * of the last bind, so a later bind can show what was freed in between.
 */
public abstract class CardModel implements RecyclerItem {
    public CleanCardHolder.OnCardClickListener clickListener;
    public boolean loaded;
    public boolean clickable = true;
    /** What the last return from the card's screen freed, shown by the delete animation. */
    public long cleanedSize;
    public int cleanedCount;

    public CacheScanManager.ScanResult result;
    /**
     * Stays zero until a bind with a result stores a figure; zero is read as meaning no earlier
     * bind, so no drop is counted.
     */
    public long lastSize;
    public int lastFileCount;

    @Override
    public abstract int getType();
}
