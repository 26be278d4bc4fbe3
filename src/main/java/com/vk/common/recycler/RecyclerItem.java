package com.vk.common.recycler;

/** An item of a recycler list; subclasses carry the data and the view type of one row. */
public abstract class RecyclerItem {
}
