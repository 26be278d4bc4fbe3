package com.vk.api.internal.okhttp

import com.vk.api.internal.HttpUrlCall
import com.vk.api.sdk.chain.ChainArgs

/**
 * One run of an HttpUrlCall on OkHttp, with the arguments of its chain.
 */
class OkHttpUrlCall(val call: HttpUrlCall, val args: ChainArgs)
