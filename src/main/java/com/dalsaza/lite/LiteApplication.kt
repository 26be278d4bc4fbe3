package com.dalsaza.lite

import android.app.Application

class LiteApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Theme attributes that the code resolves through the application context (see values/pinned.xml)
        setTheme(R.style.AppTheme)
    }
}
