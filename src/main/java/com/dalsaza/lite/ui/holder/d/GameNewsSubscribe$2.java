package com.dalsaza.lite.ui.holder.d;

import android.content.Context;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.util.ToastUtils;
import com.dalsaza.lite.api.ResultlessCallback;

/**
 * On success, marks the bound item as not subscribed and rebinds it. On error, only a toast is
 * shown and the item stays as it was.
 */
class GameNewsSubscribe$2 extends ResultlessCallback {
   final GameNewsSubscribe subscribe;

   GameNewsSubscribe$2(GameNewsSubscribe subscribe, Context context) {
      super(context);
      this.subscribe = subscribe;
   }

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
      GameNewsSubscribe.Item item = this.subscribe.getItem();
      item.subscribed = false;
      GameNewsSubscribe.rebind(this.subscribe, item);
   }
}
