package com.dalsaza.lite

import android.app.Application

class LiteApplication : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}
