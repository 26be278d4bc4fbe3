package com.vk.music.subscription.button;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalsaza.lite.data.Billing;
import com.dalsaza.lite.data.Purchase$Product;
import com.dalsaza.lite.data.Subscription;

/**
 * FACTORY is one shared instance reached through this interface constant.
 */
public interface BuyMusicSubscriptionButtonModel {
    BuyMusicSubscriptionButtonModel$Factory FACTORY = BuyMusicSubscriptionButtonModel$Factory.INSTANCE;

    Subscription getSubscription();

    void setListener(BuyMusicSubscriptionButtonModel$Listener listener);

    void buy();

    /** Told of a subscription bought. */
    interface PurchaseCallback {
        void onPurchased(Subscription subscription);
    }
}

/** What the button hears: the subscription bought, or an error (2: in-app purchase not allowed). */
interface BuyMusicSubscriptionButtonModel$Listener {
    void onSubscriptionChanged(Subscription subscription);

    void onError(int code);
}

/** Makes the model of a music subscription button: it buys the subscription through the app store's billing. */
final class BuyMusicSubscriptionButtonModel$Factory {
    static final BuyMusicSubscriptionButtonModel$Factory INSTANCE = new BuyMusicSubscriptionButtonModel$Factory();

    BuyMusicSubscriptionButtonModel create(Activity activity) {
        return new BuyMusicSubscriptionButtonModelImpl(activity);
    }
}

/** The model: the subscription bought (none at first, so the button shows it unpaid) and what buy() asks the store. */
final class BuyMusicSubscriptionButtonModelImpl implements BuyMusicSubscriptionButtonModel {
    private final Activity activity;
    private Subscription subscription;
    final PurchaseCallback purchaseCallback = new PurchaseCallback() {
        @Override
        public void onPurchased(Subscription bought) {
            subscription = bought;
        }
    };
    BuyMusicSubscriptionButtonModel$Listener listener;

    BuyMusicSubscriptionButtonModelImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public void setListener(BuyMusicSubscriptionButtonModel$Listener listener) {
        this.listener = listener;
    }

    @Override
    public void buy() {
        Billing.purchase(activity, new Subscription(Subscription.MUSIC, true), new BuyMusicSubscriptionButtonModel$Factory$1(this));
    }
}

/** The store's answer to buy(), handled on the main thread (PurchaseCompletionTask). */
final class BuyMusicSubscriptionButtonModel$Factory$1 implements Billing.Callback {
    final BuyMusicSubscriptionButtonModelImpl model;

    BuyMusicSubscriptionButtonModel$Factory$1(BuyMusicSubscriptionButtonModelImpl model) {
        this.model = model;
    }

    @Override
    public void onResult(Purchase$Product purchased) {
        new Handler(Looper.getMainLooper()).post(new BuyMusicSubscriptionButtonModel$Factory$1$PurchaseCompletionTask(this, purchased));
    }
}
