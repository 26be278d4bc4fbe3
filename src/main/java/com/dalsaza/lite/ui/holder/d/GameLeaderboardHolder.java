/*
 * Shows one leaderboard row with avatar, name, place and score, and opens the player's profile
 * when z() is called. bindItem fills the views from the Item and gives the current user's row its
 * own background colour. formatScore picks a plural resource for levels or for other scores, with
 * a separate string for the current user's zero score.
 */
package com.dalsaza.lite.ui.holder.d;

import android.content.Context;
import android.support.design.R;
import android.widget.TextView;

import com.vk.dto.games.GameLeaderboard;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.BaseProfileFragment;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.ui.holder.RecyclerHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import me.grishka.appkit.views.UsableRecyclerView;

public class GameLeaderboardHolder extends RecyclerHolder<GameLeaderboardHolder.Item> implements UsableRecyclerView.c {
   /**
    * Shared by all rows; the static block below sets its grouping separator to a space, so 1234567
    * would format as "1 234 567".
    */
   private static final DecimalFormat numberFormat = (DecimalFormat)NumberFormat.getInstance(Locale.US);
   private static final DecimalFormatSymbols formatSymbols = numberFormat.getDecimalFormatSymbols();
   private VKImageView avatarView = (VKImageView)this.findView(R.id.image);
   private TextView nameView = (TextView)this.findView(2131364564);
   private TextView rankView = (TextView)this.findView(2131364565);
   private TextView scoreView = (TextView)this.findView(2131364567);

   static {
      formatSymbols.setGroupingSeparator(' ');
      numberFormat.setDecimalFormatSymbols(formatSymbols);
   }

   public GameLeaderboardHolder(Context context) {
      super(2131492946, context);
   }

   public String formatScore(GameLeaderboard leaderboard) {
      // A level always uses the level plural. A zero non-level score of the current user gets a
      // plain string. Every other score uses the second plural, with the score as both quantity
      // and argument.
      return leaderboard.isLevel?this.getResources().getQuantityString(2131689514, leaderboard.score, new Object[]{Integer.valueOf(leaderboard.score)}):(leaderboard.score == 0 && VKAccountManager.isCurrentUser(leaderboard.userId)?this.getString(2131821468):this.getResources().getQuantityString(2131689513, leaderboard.score, new Object[]{Integer.valueOf(leaderboard.score)}));
   }

   public void bindItem(GameLeaderboardHolder.Item item) {
      // The views are filled only when the leaderboard carries a user object, while the background
      // below is set in every case.
      if(item.leaderboard.user != null) {
         this.avatarView.loadUrl(item.leaderboard.user.photo);
         this.nameView.setText(item.leaderboard.user.name);
         this.scoreView.setText(this.formatScore(item.leaderboard));
         this.rankView.setText(String.valueOf(item.place));
      }

      // Highlight the current user's row
      if(VKAccountManager.isCurrentUser(item.leaderboard.userId)) {
         this.itemView.setBackgroundColor(-1315086);
      } else {
         this.itemView.setBackgroundColor(-1);
      }

   }

   public void bind(GameLeaderboardHolder.Item item) {
      this.bindItem(item);
   }

   public void z() {
      (new BaseProfileFragment.Builder(this.getItem().leaderboard.userId)).open(this.getContext());
   }

   /** A user's best in the game, and their place among the game's players. */
   public static class Item {
      public final GameLeaderboard leaderboard;
      public final int place;

      public Item(GameLeaderboard leaderboard, int place) {
         this.leaderboard = leaderboard;
         this.place = place;
      }
   }
}
