/*
 * Supplies game requests to AppsGetGamePage by asking the instance that Database.getInstance
 * returns for the activity to load them for a page id, passing the profiles map through unchanged.
 */
package com.vk.newsfeed.presenters

import android.app.Activity
import android.util.SparseArray
import com.vk.dto.games.GameRequest
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.api.apps.AppsGetGamePage
import com.dalsaza.lite.data.db.Database

internal class GameRequestsLoader(private val activity: Activity) : AppsGetGamePage.RequestsProvider {
    override fun load(pageId: Int, profiles: SparseArray<UserProfile>): ArrayList<GameRequest> {
        return Database.getInstance(activity).loadGameRequests(pageId, profiles)
    }
}
