/*
 * Builds its row view in code as a horizontal list filling the width, and on every bind hands the
 * screenshots to that list's adapter.
 */
package com.dalsaza.lite.ui.holder.d;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalsaza.lite.R;
import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.vk.dto.photo.Photo;

import java.util.ArrayList;

import me.grishka.appkit.views.UsableRecyclerView;

/** The row of a game's card with the game's screenshots, side by side. */
public class GameInfoHolder extends RecyclerHolder<ArrayList<Photo>> {
   /**
    * Java runs field initialisers right after super(), so the adapter exists by the time the
    * constructor sets it on the list.
    */
   private final GameInfoAdapter adapter = new GameInfoAdapter(this);

   public GameInfoHolder(ViewGroup parent) {
      super(new UsableRecyclerView(parent.getContext()));
      UsableRecyclerView list = (UsableRecyclerView)this.itemView;
      list.setId(R.id.game_info_photos);
      // RecyclerView layout params, because this view is itself a row of the outer list; the
      // height wraps the screenshots.
      list.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      list.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
      list.setAdapter(this.adapter);
   }

   public void bind(ArrayList<Photo> photos) {
      this.adapter.setPhotos(photos);
   }
}
