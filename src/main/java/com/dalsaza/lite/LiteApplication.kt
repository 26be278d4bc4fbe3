package com.dalsaza.lite

import android.app.Application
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
    }

    companion object {
        /** What a process sets up once: a host such as Robolectric creates the Application again in one process. */
        private var processStarted = false
    }
}
