/*
 * Sends groups.leave with the community id and source; the answer is only success or failure, as a
 * ResultlessAPIRequest.
 */
package com.dalsaza.lite.api.groups

import com.dalsaza.lite.api.ResultlessAPIRequest

/** Leaves community [gid] (or takes back the request to join it); [source] tells where the user did it. */
class GroupsLeave(gid: Int, source: String?) : ResultlessAPIRequest("groups.leave") {
    init {
        param("group_id", gid)
        param("source", source)
    }
}
