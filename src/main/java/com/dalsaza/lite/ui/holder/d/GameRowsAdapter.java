/*
 * Maps each row object to a view type by its class, builds the matching holder for that type, and
 * binds rows through RecyclerHolder.bindData. Rows come from setRows, which replaces the whole
 * list at once.
 */
package com.dalsaza.lite.ui.holder.d;

import android.view.ViewGroup;

import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.vk.dto.games.GameFeedEntry;

import java.util.ArrayList;
import java.util.List;

import me.grishka.appkit.views.UsableRecyclerView;

/**
 * The rows of the games screens, each by the kind of its item: a feed event (in [feedMode]; it opens the game's
 * card), the game's screenshots, its news subscription, a leaderboard place, a "show all" button.
 */
public class GameRowsAdapter extends UsableRecyclerView.a<RecyclerHolder<Object>> {
   private final int feedMode;
   private final List<Object> rows = new ArrayList<>();

   public GameRowsAdapter(int feedMode) {
      this.feedMode = feedMode;
   }

   /**
    * Copies the given items into the adapter's own list, so later changes to the caller's list
    * don't show until setRows runs again.
    */
   public void setRows(List<?> items) {
      rows.clear();
      rows.addAll(items);
      f();
   }

   @Override
   public int getItemViewType(int position) {
      Object row = rows.get(position);
      // Checks run in order and any ArrayList counts as screenshots. Any other object, including a
      // List that isn't an ArrayList, gets type 4 and a show-all button.
      return row instanceof GameFeedEntry ? 0 : row instanceof ArrayList ? 1 : row instanceof GameNewsSubscribe.Item ? 2
              : row instanceof GameLeaderboardHolder.Item ? 3 : 4;
   }

   @Override
   @SuppressWarnings("unchecked")
   public RecyclerHolder<Object> b(ViewGroup parent, int viewType) {
      RecyclerHolder<?> holder;
      switch (viewType) {
         case 0:
            holder = new GameFeedHolder(parent, feedMode).setSource(true, "games", null);
            break;
         case 1:
            holder = new GameInfoHolder(parent);
            break;
         case 2:
            holder = new GameNewsSubscribe(parent);
            break;
         case 3:
            holder = new GameLeaderboardHolder(parent.getContext());
            break;
         default:
            holder = new GameButtonShowAll(parent.getContext());
      }
      // Unchecked, so a() can hand any row to bindData; the type mapping keeps each holder on rows
      // of its own kind.
      return (RecyclerHolder<Object>) holder;
   }

   @Override
   public void a(RecyclerHolder<Object> holder, int position) {
      holder.bindData(rows.get(position));
   }

   @Override
   public int au_() {
      return rows.size();
   }
}
