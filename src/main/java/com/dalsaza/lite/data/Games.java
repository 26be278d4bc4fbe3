/*
 * Static entry points to the games screens: open shows the games section through a Navigator, and
 * openApp starts a game's card activity with the referral source and id.
 */
package com.dalsaza.lite.data;

import android.app.Activity;
import android.content.Context;

import com.dalsaza.lite.GameCardActivity;
import com.dalsaza.lite.fragments.GamesFragment;
import com.vk.navigation.Navigator;

/** Where games open: the games section, and a game. */
public final class Games {
    private Games() {
    }

    public static void open(Context context) {
        new Navigator(GamesFragment.class).open(context);
    }

    /** A game opens on its card, where it is played from; [link] is the part of its address after its id. */
    public static void openApp(ApiApplication app, String link, Activity activity, String refSource, String refId) {
        // refSource and refId pass on to the card as given.
        GameCardActivity.start(activity, refSource, refId, app);
    }
}
