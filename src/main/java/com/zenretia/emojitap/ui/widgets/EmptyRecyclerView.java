/*
 * A vertically laid-out list that swaps places with an optional empty view. When the adapter has
 * no items, the empty view shows and the list hides; otherwise the reverse. A single observer,
 * attached to whichever adapter is current, rechecks the count on changes, inserts and removes.
 * setAdapter and setEmptyView each recheck too, so the result is right whichever is called first.
 */
package com.zenretia.emojitap.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only events that can change the item count are handled. Range updates and moves keep the
     * count the same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(final int positionStart,
                final int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart,
                final int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(final Context context) {
        super(context);
        initLayoutManager(context);
    }

    public EmptyRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayoutManager(context);
    }

    public EmptyRecyclerView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initLayoutManager(context);
    }

    private void initLayoutManager(final Context context) {
        setLayoutManager(new LinearLayoutManager(context));
    }

    void updateEmptyState() {
        // Nothing is toggled until both an empty view and an adapter are set.
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        final boolean emptyViewVisible =
                getAdapter().getItemCount() == 0;
        emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
        setVisibility(emptyViewVisible ? GONE : VISIBLE);
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // The observer is detached from the replaced adapter, so it can't keep toggling this
            // view later.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        updateEmptyState();
    }

    public void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
