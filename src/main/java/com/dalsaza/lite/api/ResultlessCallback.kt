package com.dalsaza.lite.api

import android.content.Context
import com.vk.api.base.ApiCallback

/** The callback of a request whose answer carries nothing to read ([ResultlessAPIRequest]): it only succeeds or fails. */
abstract class ResultlessCallback(val context: Context?) : ApiCallback<Boolean> {

    abstract fun onSuccess()

    override fun onSuccess(result: Boolean) = onSuccess()
}
