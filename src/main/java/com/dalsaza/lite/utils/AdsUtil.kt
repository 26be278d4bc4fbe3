package com.dalsaza.lite.utils

import android.content.Context
import com.dalsaza.lite.data.PostInteract
import com.vk.api.base.ApiConfig

/** The ads' links: the page that promotes a post, and the tap on an ad's link (its click URL). */
object AdsUtil {

    /** The promote page of post [postId], on the app's host. */
    @JvmStatic
    fun buildEasyPromoteUrl(postId: Int) = ApiConfig.host() + "/promote?post_id=$postId"

    /** Opens the ad's click URL; the tap was tracked through [postInteract] by the caller. */
    @JvmStatic
    fun handleClick(context: Context, adData: Any?, postInteract: PostInteract?) = LinkUtils.openLink(context, adData as? String, "ads", null)
}
