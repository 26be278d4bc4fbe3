package com.vk.im.engine.models

/** The members of a chat that a mention can name (for the query typed so far), with their profiles. */
class Suggestion(
    val members: EntityValue<List<Member>> = EntityValue(emptyList()),
    val profiles: ProfilesInfo = ProfilesInfo()
)
