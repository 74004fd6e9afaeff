package com.zenretia.emojitap.ui.widgets.adapters;

import android.view.View;

/**
 * Holds the views of one list row, kept in the row's tag, and shows an item of type T in them.
 */
public abstract class BaseViewHolder<T> {

    protected final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * The holder is reused from the row's tag, so every view it shows must be set from item.
     */
    public abstract void bind(T item);
}
