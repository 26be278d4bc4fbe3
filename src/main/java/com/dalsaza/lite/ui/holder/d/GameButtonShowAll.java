/*
 * Shows a single titled row that hands clicks to a listener supplied with each bound Item;
 * bindItem stores the listener and sets the title, and z() later fires it with the row's view.
 */
package com.dalsaza.lite.ui.holder.d;

import android.content.Context;
import android.support.design.R;
import android.view.View;
import android.widget.TextView;

import com.dalsaza.lite.ui.holder.RecyclerHolder;

import me.grishka.appkit.views.UsableRecyclerView;

public class GameButtonShowAll extends RecyclerHolder<GameButtonShowAll.Item> implements UsableRecyclerView.c {
   private View.OnClickListener clickListener;
   /**
    * Field initializers run after the superclass constructor, so this lookup happens once that
    * constructor has finished.
    */
   private final TextView titleView = (TextView)this.findView(R.id.title);

   public GameButtonShowAll(Context context) {
      super(2131492954, context);
   }

   public void bindItem(Item item) {
      this.clickListener = item.onClickListener;
      this.titleView.setText(item.title);
   }

   public void bind(Item item) {
      this.bindItem(item);
   }

   /**
    * Does nothing when the bound Item carried a null listener or when nothing has been bound yet.
    */
   public void z() {
      if (this.clickListener != null) {
         this.clickListener.onClick(this.itemView);
      }

   }

   /** The row's label, and what a click on it does. */
   public static class Item {
      public final CharSequence title;
      public final View.OnClickListener onClickListener;

      public Item(CharSequence title, View.OnClickListener onClickListener) {
         this.title = title;
         this.onClickListener = onClickListener;
      }
   }
}
