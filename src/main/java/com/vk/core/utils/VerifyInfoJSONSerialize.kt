/*
 * Adds JSON output to VerifyInfo, writing the verified and trending flags as 1 or 0 under keys
 * with the same names.
 */
package com.vk.core.utils

import com.vk.core.serialize.JSONSerialize
import com.vk.dto.common.VerifyInfo
import org.json.JSONObject

class VerifyInfoJSONSerialize(
        verified: Boolean = false,
        trending: Boolean = false) : VerifyInfo(verified, trending), JSONSerialize {

    override fun toJSONObject(): JSONObject = JSONObject().put("verified", if (verified) 1 else 0).put("trending", if (trending) 1 else 0)

    companion object

}
