package com.dalsaza.lite

import android.app.Application
import com.vk.core.util.AppContextHolder
import com.vk.instantjobs.InstantJobManager

class LiteApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        InstantJobManager.initialize(this)
    }
}
