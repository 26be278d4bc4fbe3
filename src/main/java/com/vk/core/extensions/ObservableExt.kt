package com.vk.core.extensions

import android.content.Context
import com.vk.core.util.ContextExt
import io.reactivex.Observable

/** Shows a progress dialog over [context]'s activity while the stream runs. */
fun <T> Observable<T>.wrapProgress(context: Context?): Observable<T> =
        RxExt2.withProgressDialog(this, context?.let { ContextExt.toActivity(it) })
