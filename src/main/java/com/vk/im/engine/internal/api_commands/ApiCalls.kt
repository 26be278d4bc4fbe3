/*
 * Runs VK API methods: callMethod builds the request, skips null parameters and unwraps the answer
 * through ResponseParser. ImApiMethodCmd wraps any method and its parameters as a command.
 */
package com.vk.im.engine.internal.api_commands

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import org.json.JSONObject

/** The answer's "response" value (an object, array, number...). */
object ResponseParser : VKApiResponseParser<Any> {
    /**
     * get throws if the body lacks a response key.
     */
    override fun parse(response: String): Any = JSONObject(response).get("response")
}

/** Calls [method] with [params] (nulls left out) on [manager]; gives the answer's "response". */
fun callMethod(manager: VKApiManager, method: String, params: Map<String, Any?>, awaitNetwork: Boolean = false): Any {
    val builder = MethodCall.Builder().method(method).awaitNetwork(awaitNetwork)
    // Values go as strings, so 1 becomes "1"; a null value drops the key entirely.
    params.forEach { (k, v) -> if (v != null) builder.param(k, v.toString()) }
    return manager.execute(builder.build(), ResponseParser)!!
}

/** Any API method with its parameters; gives the answer's "response". */
class ImApiMethodCmd(private val method: String, private val params: Map<String, Any?>) : ApiCommand<Any>() {
    override fun a(manager: VKApiManager): Any = callMethod(manager, method, params)
}
