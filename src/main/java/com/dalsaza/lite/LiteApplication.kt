/*
 * Sets up process-wide services when the application starts: the theme, the shared context holder,
 * activity-state tracking, the job manager and image loader, the API manager, and the messenger
 * engine with its UI bridge. The job manager and image loader start only on the first onCreate in
 * the process, guarded by the companion flag. Everything after the guard is rebuilt on every
 * onCreate. The signed-in user's id is read once and feeds both the API config and the engine's
 * member, so both act as the same user.
 */
package com.dalsaza.lite

import android.app.Application
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.base.ApiConfig
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.VKApiConfig
import com.vk.common.AppStateTracker
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImConfig
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.imEngine
import com.vk.im.ui.bridges.imBridge
import com.dalsaza.lite.im.ImUiBridgeImpl
import com.vk.im.engine.models.Member
import com.vk.imageloader.FrescoWrapper
import com.vk.instantjobs.InstantJobManager
import com.vk.analytics.eventtracking.VkTracker

class LiteApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Theme attributes that the code resolves through the application context (see values/pinned.xml)
        setTheme(R.style.AppTheme)
        // Set before the setup below, so any of it that reads the holder finds this application.
        AppContextHolder.context = this
        // Registered on every onCreate, so the tracker hears the lifecycle of each activity this
        // application runs.
        registerActivityLifecycleCallbacks(AppStateTracker.instance)
        if (!processStarted) {
            // Set before initialising, so any later pass through here in this process skips both
            // calls.
            processStarted = true
            InstantJobManager.initialize(this)
            FrescoWrapper.ensureInitialized()
        }
        // The API manager, pointed at the API host setting, with the signed-in user's token (its user id).
        val user = VKAccountManager.getCurrent().uid
        ApiConfig.apiManager = ApiManager(VKApiConfig(ApiConfig.host(), user.toString(), ApiConfig.VERSION))
        // The messenger's engine: the signed-in user, its cache in the app's databases.
        imEngine = ImEngine(ImEnvironment(this, ImConfig(VkTracker, Member(user), getDatabasePath("im.sqlite"))))
        // The messenger's way out to the app's screens.
        imBridge = ImUiBridgeImpl
    }

    companion object {
        /** What a process sets up once, though the Application may be created more than once in one process. */
        private var processStarted = false
    }
}
