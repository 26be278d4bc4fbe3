/*
 * Feeds the live screen's gift list: setGifts replaces the gifts shown and setSelected marks one,
 * and each redraws the whole list. Every cell is a Gift view given the shared presenter, so its
 * taps reach that presenter. Binding tells each cell whether it holds the selected gift.
 */
package com.dalsaza.lite.live.views.gifts;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalsaza.lite.api.models.CatalogedGift;
import com.dalsaza.lite.live.views.gifts.a.Gift;

import java.util.ArrayList;
import java.util.List;

/** The gift cells of the live screen, the chosen one marked. */
public class GiftsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final GiftsContract.Presenter presenter;
    private final List<CatalogedGift> gifts = new ArrayList<>();
    /**
     * Null means nothing is selected; it is compared by reference in onBindViewHolder, so it must
     * be the very object held in the list.
     */
    private CatalogedGift selected;

    public GiftsAdapter(GiftsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setGifts(List<CatalogedGift> items) {
        // The items are copied, so later changes to the caller's list do not reach the adapter.
        gifts.clear();
        gifts.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelected(CatalogedGift gift) {
        selected = gift;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Gift cell = new Gift(parent.getContext());
        cell.setPresenter(presenter);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; it only holds the
        // cell.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CatalogedGift gift = gifts.get(position);
        ((Gift) holder.itemView).bind(gift, gift == selected);
    }
}
