/*
 * Drag-to-reorder for the rows of one SimpleAdapter inside a merged list: only those rows can be
 * dragged or dropped on. Each step of a drag swaps items in the SimpleAdapter, and when the drag
 * ends the net move goes once to EditPlaylistModel.moveTrack. dragFrom and dragTo carry that move
 * across the onMove calls of one gesture.
 */
package com.vk.music.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.vk.lists.MergedAdapter;
import com.vk.lists.SimpleAdapter;
import com.vk.music.model.EditPlaylistModel;
import com.dalsaza.lite.functions.VoidInt;

class PlaylistDragCallback extends ItemTouchHelper.Callback {
    /**
     * -1 means no move yet in this gesture; clearView resets both after each drag.
     */
    private int dragFrom = -1;
    private int dragTo = -1;
    private final EditPlaylistModel model;
    private final VoidInt moveCallback;
    final MergedAdapter mergedAdapter;
    final SimpleAdapter adapter;

    PlaylistDragCallback(MergedAdapter mergedAdapter, SimpleAdapter adapter, EditPlaylistModel model, VoidInt moveCallback) {
        this.mergedAdapter = mergedAdapter;
        this.adapter = adapter;
        this.model = model;
        this.moveCallback = moveCallback;
    }

    /**
     * Removes the section's offset: if the section starts at 3, merged position 5 is item 2.
     */
    private int toSimplePosition(int position) {
        return position - this.mergedAdapter.getStartPosition(this.adapter);
    }

    private boolean isSimpleItem(int position) {
        // The range starts at the section's start and ends before start plus item count, so rows
        // from other sections are never dragged or dropped on.
        return position >= this.mergedAdapter.getStartPosition(this.adapter) && position < this.mergedAdapter.getStartPosition(this.adapter) + this.adapter.getItemCount();
    }

    private void resetDragState() {
        this.dragFrom = -1;
        this.dragTo = -1;
    }

    public boolean a() {
        return true;
    }

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 sets up and down dragging with no swipe directions.
        return isSimpleItem(viewHolder.getAdapterPosition()) ? makeMovementFlags(3, 0) : 0;
    }

    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return isSimpleItem(target.getAdapterPosition());
    }

    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromNext;
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        int i;
        // Moves by adjacent swaps so rows in between shift by one; going from 5 to 2 with the
        // section starting at 1 swaps items 4/3, 3/2 and 2/1.
        if (fromPosition < toPosition) {
            for (i = fromPosition; i < toPosition; i++) {
                SimpleAdapter simpleAdapter = this.adapter;
                int fromCur = toSimplePosition(i);
                fromNext = i + 1;
                simpleAdapter.swapItems(fromCur, toSimplePosition(fromNext));
            }
        } else {
            for (i = fromPosition; i > toPosition; i--) {
                SimpleAdapter simpleAdapter = this.adapter;
                int fromCur = toSimplePosition(i);
                fromNext = i - 1;
                simpleAdapter.swapItems(fromCur, toSimplePosition(fromNext));
            }
        }
        // Only the first step's origin is kept, because later steps start from where the row
        // already is.
        if (this.dragFrom < 0) {
            this.dragFrom = toSimplePosition(fromPosition);
        }
        this.dragTo = toSimplePosition(toPosition);
        this.mergedAdapter.b(fromPosition, toPosition);
        return true;
    }

    public boolean b() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        this.moveCallback.invoke(actionState);
        // 2 is the drag state. The idle callback may pass a null holder, so only the drag case
        // touches it, with a long-press haptic.
        if (actionState == 2) {
            viewHolder.itemView.performHapticFeedback(0);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Nothing is sent if the row ends where it started or never moved; a drag 4→3→2 sends
        // moveTrack(4, 2) once.
        if (!(this.dragFrom == this.dragTo || this.dragFrom < 0 || this.dragTo < 0)) {
            this.model.moveTrack(this.dragFrom, this.dragTo);
        }
        resetDragState();
    }
}
