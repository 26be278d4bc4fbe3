/*
 * Shows the live video's current spectators as plain white text rows; setItems replaces the list
 * with a copy and redraws all of it.
 */
package com.dalsaza.lite.live.views.i;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.lite.UserProfile;

import java.util.ArrayList;
import java.util.List;

/** The rows of the "now" list: one name a spectator. */
public class NowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<UserProfile> items = new ArrayList<>();

    public void setItems(List<UserProfile> users) {
        items.clear();
        items.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setTextColor(0xFFFFFFFF);
        // setPadding takes pixels, so these are 4 raw pixels above and below each row.
        row.setPadding(0, 4, 0, 4);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; it only holds the
        // row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row text is the first and last name joined by a space, then trimmed, so an empty
        // part leaves no stray space.
        UserProfile user = items.get(position);
        ((TextView) holder.itemView).setText((user.getFirstName() + " " + user.getLastName()).trim());
    }
}
