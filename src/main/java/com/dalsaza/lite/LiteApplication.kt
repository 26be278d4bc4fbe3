package com.dalsaza.lite

import android.app.Application
import com.vk.api.base.ApiConfig
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.VKApiConfig
import com.vk.core.util.AppContextHolder
import com.vk.instantjobs.InstantJobManager

class LiteApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Theme attributes that the code resolves through the application context (see values/pinned.xml)
        setTheme(R.style.AppTheme)
        AppContextHolder.context = this
        if (!processStarted) {
            processStarted = true
            InstantJobManager.initialize(this)
        }
        // The API manager, pointed at the API host setting; the token of the fixed signed-in test user (id 1).
        ApiConfig.apiManager = ApiManager(VKApiConfig(ApiConfig.host(), "1", ApiConfig.VERSION))
    }

    companion object {
        /** What a process sets up once: a host such as Robolectric creates the Application again in one process. */
        private var processStarted = false
    }
}
