package com.vk.music.subscription.button;

import com.dalsaza.lite.data.Subscription;

/**
 * FACTORY is one shared instance reached through this interface constant.
 */
public interface BuyMusicSubscriptionButtonModel {
    BuyMusicSubscriptionButtonModel$Factory FACTORY = BuyMusicSubscriptionButtonModel$Factory.INSTANCE;

    Subscription getSubscription();

    void setListener(BuyMusicSubscriptionButtonModel$Listener listener);

    void buy();
}
