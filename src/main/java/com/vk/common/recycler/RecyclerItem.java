/*
 * Base class for recycler rows; each row fills one grid column unless a subclass overrides
 * getSpanSize.
 */
package com.vk.common.recycler;

/** An item of a recycler list; subclasses carry the data and the view type of one row. */
public abstract class RecyclerItem {
    /** How many columns of a grid the row takes. */
    public int getSpanSize() {
        return 1;
    }
}
