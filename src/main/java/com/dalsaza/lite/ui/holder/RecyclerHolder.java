/*
 * Base row for RecyclerView lists. Adapters call bindData, which stores the item and then calls
 * the row's bind, so getItem returns the bound item both inside bind and in later click handlers.
 * The rest are shortcuts to the row view's context, resources, strings and child views.
 */
package com.dalsaza.lite.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row that shows one item: bindData keeps the item and hands it to bind, which the rows write.
 */
public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder {

    protected T item;

    public RecyclerHolder(View view) {
        super(view);
    }

    public RecyclerHolder(int layoutRes, Context context) {
        // With no root given, the inflated layout's own layout_width and layout_height are
        // ignored.
        this(LayoutInflater.from(context).inflate(layoutRes, null, false));
    }

    public RecyclerHolder(int layoutRes, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Final, so no row can skip storing the item before bind runs.
     */
    public final void bindData(T item) {
        this.item = item;
        bind(item);
    }

    public abstract void bind(T item);

    public T getItem() {
        return item;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    public String getString(int res, Object... args) {
        // Without arguments a template's %1$s stays as written (the rows fill it with their spans).
        return args.length == 0 ? getResources().getString(res) : getResources().getString(res, args);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }
}
