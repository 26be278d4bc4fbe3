package com.vk.music.ui.common;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row with a playlist's or album's description: cut to a few lines until the user taps it,
 * which asks the screen (ExpandStateListener) to expand it.
 */
public final class MusicExpandableDescriptionAdapter extends RecyclerView.Adapter<MusicExpandableDescriptionAdapter.Holder> {
    private static final int COLLAPSED_LINES = 3;

    public interface ExpandStateListener {
        void setExpanded(boolean expanded);
    }

    private final ExpandStateListener expandStateListener;
    private CharSequence description;
    private boolean expanded;

    public MusicExpandableDescriptionAdapter(ExpandStateListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }

    static ExpandStateListener getExpandStateListener(MusicExpandableDescriptionAdapter adapter) {
        return adapter.expandStateListener;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
        notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return description == null || description.length() == 0 ? 0 : 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(description);
        text.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        text.setOnClickListener(expanded ? null : new MusicExpandableDescriptionAdapter$ExpandClickListener(this));
        text.setClickable(!expanded);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}
