/*
 * Marks a row model as a child row; subclasses supply its view type.
 */
package com.android.commonlib.widget.expandable.model;

/**
 * A child row of an expandable list.
 */
public abstract class ExpandableChild implements ExpandableItem {

    @Override
    public abstract int getType();
}
