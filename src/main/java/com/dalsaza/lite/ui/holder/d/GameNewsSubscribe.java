/*
 * A row whose button label follows Item.subscribed. A click sends a subscribe or unsubscribe
 * request for the game's id, and on success flips the flag on the same Item and rebinds so the
 * label changes. A failure only shows a toast and leaves the flag as it was.
 */
package com.dalsaza.lite.ui.holder.d;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.api.ResultlessCallback;
import com.dalsaza.lite.data.ApiApplication;
import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.vk.api.games.GamesSubscribeNews;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.util.ToastUtils;

import me.grishka.appkit.views.UsableRecyclerView;

/** The row of a game's card that subscribes the user to the game's news, or unsubscribes. */
public class GameNewsSubscribe extends RecyclerHolder<GameNewsSubscribe.Item> implements UsableRecyclerView.c {

   /** The game, and whether the user gets its news. */
   public static class Item {
      public final ApiApplication app;
      /**
       * Mutable so a request's success can flip it in place; the adapter keeps the same object, so
       * later rebinds show the new state.
       */
      public boolean subscribed;

      public Item(ApiApplication app, boolean subscribed) {
         this.app = app;
         this.subscribed = subscribed;
      }
   }

   /**
    * Initialised after super() has inflated game_news_row, so the lookup finds the button.
    */
   private final TextView button = (TextView)this.findView(R.id.game_news_button);

   public GameNewsSubscribe(ViewGroup parent) {
      super(R.layout.game_news_row, parent);
   }

   public void bind(Item item) {
      // The label names the action to take: a subscribed item shows unsubscribe.
      this.button.setText(item.subscribed ? R.string.game_news_unsubscribe : R.string.game_news_subscribe);
   }

   /**
    * Rebinding through bindData stores the item again and redraws the label.
    */
   static void rebind(GameNewsSubscribe subscribe, Item item) {
      subscribe.bindData(item);
   }

   /**
    * Click handler: the current flag picks the request, sending true to subscribe when the item is
    * not subscribed.
    */
   public void z() {
      if (!this.getItem().subscribed) {
         new GamesSubscribeNews(this.getItem().app.getId(), true).exec(new ResultlessCallback(this.getContext()) {
            @Override
            public void onError(VKApiExecutionException e) {
               ToastUtils.show(R.string.request_failed);
            }

            @Override
            public void onSuccess() {
               // getItem is read when the answer arrives, so it is whatever item the holder is
               // bound to at that moment.
               GameNewsSubscribe.Item item = getItem();
               item.subscribed = true;
               GameNewsSubscribe.rebind(GameNewsSubscribe.this, item);
            }
         });
         return;
      }
      /*
       * On success, marks the bound item as not subscribed and rebinds it. On error, only a toast is
       * shown and the item stays as it was.
       */
      new GamesSubscribeNews(this.getItem().app.getId(), false).exec(new ResultlessCallback(this.getContext()) {
         @Override
         public void onError(VKApiExecutionException e) {
            int messageId;
            // Error code 15 gets its own message
            if(e.o() == 15) {
               messageId = 2131822647;
            } else {
               messageId = 2131821192;
            }

            ToastUtils.show(messageId);
         }

         @Override
         public void onSuccess() {
            GameNewsSubscribe.Item item = getItem();
            item.subscribed = false;
            GameNewsSubscribe.rebind(GameNewsSubscribe.this, item);
         }
      });
   }
}
