/*
 * Minimal row contract: each list row reports an int that serves as its RecyclerView view type.
 */
package com.android.commonlib.recycler;

/**
 * One row of a recycler list; the type is the row's view type.
 */
public interface RecyclerItem {
    int getType();
}
