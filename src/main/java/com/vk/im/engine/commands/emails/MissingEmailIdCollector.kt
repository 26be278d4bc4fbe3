/*
 * Adds each id it is given that has no key in emails to missingIds.
 */
package com.vk.im.engine.commands.emails

import android.util.SparseArray
import com.vk.core.extensions.containsKey
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

private class MissingEmailIdCollector(val emails: SparseArray<*>,
                                      val missingIds: IntArraySet) : IntCollection.IntConsumer {

    override fun accept(id: Int) {
        // Ids that are already present are skipped, and emails is never changed.
        if (!emails.containsKey(id)) {
            missingIds.add(id)
        }
    }

}
