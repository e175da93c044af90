/*
 * Shows either the list or a separate empty view, depending on whether the adapter has items.
 * setAdapter moves one shared observer from the old adapter to the new one. The observer's
 * full-change, insert and remove callbacks, as well as setAdapter and setEmptyView, all recompute
 * visibility through updateEmptyView.
 */
package com.galretec.lyriq.customgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows its empty view while its adapter has no items.
 */
public class GalleryEmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * One instance is kept so it can be unregistered from the adapter it was added to. Only the
     * callbacks that can change the item count are overridden.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryEmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Must run before super.setAdapter, while getAdapter still returns the old adapter.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Does nothing until both an empty view and an adapter exist. After it runs, exactly one
        // of the two views is visible.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
