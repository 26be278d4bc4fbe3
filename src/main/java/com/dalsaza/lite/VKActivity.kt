package com.dalsaza.lite

import android.support.v7.app.AppCompatActivity

/** The app's activity: while a screen turns its navigation off (it composes something), its action bar has no up button. */
open class VKActivity : AppCompatActivity() {

    fun setNavigationEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }
}
