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
        InstantJobManager.initialize(this)
    }
}
