/*
 * Callback for mention suggestions: a new suggestion to show, or a picked member together with the
 * profiles it was shown with.
 */
package com.vk.im.ui.components.dialog_mention

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Suggestion

/** What the mention suggestions tell their host: a new suggestion, a member picked (with the profiles shown). */
interface DialogMentionComponentCallback {
    fun onSuggestionChanged(suggestion: Suggestion)

    fun onMemberClick(member: Member, profiles: ProfilesInfo)
}
