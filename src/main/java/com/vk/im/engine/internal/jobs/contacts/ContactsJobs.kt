/*
 * Holds the two persisted contacts jobs, each with a Serializer whose type string names it when
 * stored. ContactsSyncJob brackets the import call between sync-state commands run through the
 * environment, so observers see the state move, and it resets the state on failure. Both jobs use
 * the queue name "contacts".
 */
package com.vk.im.engine.internal.jobs.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.contacts.ContactsSetSyncStateCmd
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/**
 * Syncs the phone's contacts: the state goes IN_PROGRESS, the contacts' phone numbers go to the server, then
 * DONE (or back to NOT_STARTED when the server refused them).
 */
class ContactsSyncJob(val phones: List<String>) : ImJob() {

    override fun getQueueName() = "contacts"

    override fun execute(env: ImEnvironment) {
        // The state commands are given this job and run synchronously, so the state is stored
        // before the import starts.
        env.submitSync(this, ContactsSetSyncStateCmd(ContactSyncState.IN_PROGRESS, this))
        try {
            // The numbers go as one comma-joined string, e.g. ["111", "222"] becomes "111,222".
            env.apiManager.submitSync(ImApiMethodCmd("account.importContacts", mapOf("contacts" to phones.joinToString(","))))
            env.submitSync(this, ContactsSetSyncStateCmd(ContactSyncState.DONE, this))
        } catch (e: Exception) {
            // Reset, then rethrow: the state returns to NOT_STARTED and the runner still sees the
            // job fail.
            env.submitSync(this, ContactsSetSyncStateCmd(ContactSyncState.NOT_STARTED, this))
            throw e
        }
    }

    class Serializer : InstantJobSerializer<ContactsSyncJob> {
        override fun getType() = "ImContactsSyncJob"
        override fun serialize(job: ContactsSyncJob, args: PersistedArgs) = args.putString("phones", job.phones.joinToString(","))
        /**
         * An empty list is stored as an empty string; split gives one empty entry, which the
         * filter removes, so it restores as an empty list.
         */
        override fun deserialize(args: PersistedArgs) = ContactsSyncJob(args.getString("phones").split(',').filter { it.isNotEmpty() })
    }
}

/** Tells the server that the user saw the contacts that joined lately. */
class ContactsMarkNewAsSeenJob : ImJob() {

    override fun getQueueName() = "contacts"

    override fun execute(env: ImEnvironment) {
        env.apiManager.submitSync(ImApiMethodCmd("account.markNewContactsAsSeen", emptyMap()))
    }

    class Serializer : InstantJobSerializer<ContactsMarkNewAsSeenJob> {
        override fun getType() = "ImContactsMarkNewAsSeenJob"
        /**
         * Stores nothing; deserialize builds a fresh job.
         */
        override fun serialize(job: ContactsMarkNewAsSeenJob, args: PersistedArgs) = Unit
        override fun deserialize(args: PersistedArgs) = ContactsMarkNewAsSeenJob()
    }
}
