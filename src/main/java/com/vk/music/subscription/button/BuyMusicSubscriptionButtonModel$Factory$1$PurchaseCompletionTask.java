/*
 * Finishes a purchase on the main thread. When the store returns a Subscription that allows in-app
 * use, it hands it to the model's purchaseCallback, which stores it, and then tells the listener.
 * A Subscription without in-app use is logged and reported as error 2.
 */
package com.vk.music.subscription.button;

import com.dalsaza.lite.data.Purchase$Product;
import com.dalsaza.lite.data.Subscription;
import com.dalsaza.lite.utils.L;

final class BuyMusicSubscriptionButtonModel$Factory$1$PurchaseCompletionTask implements Runnable {
    final BuyMusicSubscriptionButtonModel$Factory$1 owner;
    final Purchase$Product purchase;

    BuyMusicSubscriptionButtonModel$Factory$1$PurchaseCompletionTask(BuyMusicSubscriptionButtonModel$Factory$1 owner, Purchase$Product purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        // Any other product type, or null, turns into null here, so nothing happens and no
        // callback fires.
        Subscription subscription = (Subscription) (!(this.purchase instanceof Subscription) ? null : this.purchase);
        if (subscription != null) {
            if (subscription.isInAppAllowed()) {
                this.owner.model.purchaseCallback.onPurchased(subscription);
                this.owner.model.listener.onSubscriptionChanged(subscription);
                return;
            }
            L.d("BMSBM", "Can't use in-app(Restriction)");
            this.owner.model.listener.onError(2);
        }
    }
}
