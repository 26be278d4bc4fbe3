/*
 * A text button bound to a subscription model. The model reports changes through
 * onSubscriptionChanged and failures through onError, and the button redraws its text and colours
 * from the subscription it is given.
 */
package com.vk.music.subscription.button;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.data.Subscription;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;

/**
 * The music subscription button: it says whether the subscription is paid, and a tap while it is not starts its
 * purchase (its model, made by BuyMusicSubscriptionButtonModel.FACTORY).
 */
public class BuyMusicSubscriptionButton extends TextView implements BuyMusicSubscriptionButtonModel$Listener {
    private final BuyMusicSubscriptionButtonModel model;

    public BuyMusicSubscriptionButton(Activity activity) {
        super(activity);
        model = BuyMusicSubscriptionButtonModel.FACTORY.create(activity);
        model.setListener(this);
        setId(R.id.music_subscription_button);
        setGravity(Gravity.CENTER);
        setPadding(0, Screen.dp(12), 0, Screen.dp(12));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null subscription means not yet paid; taps on a paid button do nothing.
                if (model.getSubscription() == null) {
                    model.buy();
                }
            }
        });
        // Draws from the subscription the model holds now, so the button shows its state before
        // any change is reported.
        onSubscriptionChanged(model.getSubscription());
    }

    @Override
    public void onSubscriptionChanged(Subscription subscription) {
        setText(subscription == null ? R.string.music_subscription_buy : R.string.music_subscription_paid);
        setBackgroundColor(subscription == null ? 0xff3f8ae0 : 0xffe6e6e6);
        setTextColor(subscription == null ? 0xffffffff : 0xff222222);
    }

    @Override
    public void onError(int code) {
        // Every error code shows the same toast; the code itself is not read.
        ToastUtils.show(R.string.music_subscription_not_in_app);
    }
}
