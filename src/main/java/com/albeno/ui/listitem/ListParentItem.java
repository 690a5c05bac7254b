/*
 * Lets a row re-derive its check state from its children and reach the row above it; FileItem and
 * ListGroupItemForRubbish implement it.
 */
package com.albeno.ui.listitem;

/**
 * A list row whose check state follows its children and which may sit under a parent row.
 */
public interface ListParentItem {

    void refreshState();

    ListParentItem getParent();
}
