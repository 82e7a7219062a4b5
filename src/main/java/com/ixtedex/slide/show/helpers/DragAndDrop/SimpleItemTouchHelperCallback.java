/*
 * Limits item dragging in the slideshow list to image rows, sideways only. getMovementFlags blocks
 * any non-image row from being picked up, canDropOver rejects non-image targets, and onMove checks
 * both positions again before asking the adapter to reorder.
 */
package com.ixtedex.slide.show.helpers.DragAndDrop;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.adapters.SlideshowAdapter;

/**
 * Long-press drag of a slide in the footer list onto another slide; transitions and the add
 * button neither move nor take a drop.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final SlideshowAdapter mAdapter;

    public SimpleItemTouchHelperCallback(SlideshowAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Flags of 0 make the row impossible to drag.
        if (!mAdapter.isImage(viewHolder.getAdapterPosition())) return 0;
        // Left and right drag only; no swipe directions, so rows can't be swiped away.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return mAdapter.isImage(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A source with NO_POSITION is rejected, so no reorder is attempted for a row no longer in
        // the adapter.
        if (from == RecyclerView.NO_POSITION || !mAdapter.isImage(from) || !mAdapter.isImage(to)) return false;
        // The adapter does the reorder; returning true tells the touch helper the move happened.
        mAdapter.onItemMove(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
