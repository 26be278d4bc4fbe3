/*
 * Checks that hints come from stored dialogs ranked by weight, and that only dialogs with a stored
 * user count. It also checks that loading again replaces the kept hints once the weights change.
 * Dialogs and users are written straight into storage; MsgSearchLoadHintsCmd builds the hints, and
 * HintsGetCmd reads them from the cache.
 */
package com.vk.im.engine

import com.vk.im.engine.commands.contacts.HintsGetCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search hints: the users of the latest dialogs, by rank, loaded again only when the hints changed. */
@RunWith(RobolectricTestRunner::class)
class HintsTest {

    @Test
    fun hintsAreTheUsersOfTheLatestDialogsByRank() {
        val sm = imEngine.environment.storageManager
        // Weights 300, 100, 200 and 400 rank the dialogs -5, 11, 13, 12; -5 has no user stored, so
        // the top two hints are 11 and 13.
        listOf(11 to 300L, 12 to 100L, 13 to 200L, -5 to 400L).forEach { (id, weight) ->
            sm.dialogs.put(Dialog(id).apply { this.weight = weight })
            if (id > 0) sm.users.put(User(id, "User", "$id"))
        }
        imEngine.submitBlocking(null, MsgSearchLoadHintsCmd(10))
        // Asks for two hints from the cache only.
        assertEquals(listOf(11, 13), imEngine.submitBlocking(null, HintsGetCmd(2, Source.CACHE)).map { it.id })

        // the dialog with user 12 is now the latest: new hints replace the kept ones
        sm.dialogs.put(Dialog(12).apply { weight = 500L })
        imEngine.submitBlocking(null, MsgSearchLoadHintsCmd(10))
        // Weight 500 now puts 12 first, ahead of 11 at 300.
        assertEquals(listOf(12, 11), imEngine.submitBlocking(null, HintsGetCmd(2, Source.CACHE)).map { it.id })
    }
}
