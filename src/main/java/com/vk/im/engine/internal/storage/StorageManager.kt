/*
 * Opens or creates the SQLite cache and creates its tables and indices on every start; IF NOT
 * EXISTS makes that a no-op once they exist. It hands out small storages for dialogs, users,
 * hints, contact sync state and history state, all of which go through exec and query. Models are
 * kept as blobs in the project's Serializer form, with beside them only the columns that queries
 * filter or sort on. Transactions, exec and query are synchronized on the manager, so one thread
 * at a time uses the database.
 */
package com.vk.im.engine.internal.storage

import android.database.Cursor
import android.util.SparseArray
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.internal.storage.delegates.messages.MsgStorageManager
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.users.User
import org.sqlite.database.sqlite.SQLiteDatabase
import com.vk.core.serialize.Serializer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/**
 * The messenger's cache: one SQLite database (through org.sqlite.database) with messages, dialogs, users,
 * hints and a few stored values. Work that must land whole runs in a [Transaction]; transactions nest.
 */
class StorageManager(file: File?) {

    /**
     * The database handle that the schema, the storages and every transaction use.
     */
    val database: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file)

    /**
     * Assigned in init, after the schema exists.
     */
    val cacheEnvironment: CacheEnvironment

    init {
        // Runs before the property initializers declared below, so the tables exist before
        // messages and localIdGenerator read them.
        SCHEMA.forEach { database.execSQL(it) }
        // Every trigger created here is an empty StorageTrigger with no behaviour.
        cacheEnvironment = CacheEnvironmentImpl(this, database, object : StorageTriggerFactory {
            override fun <T> createTrigger(type: Class<T>): StorageTrigger<T> = object : StorageTrigger<T> {}
        })
    }

    /** Messages, their history entries and ranges. Named as each caller names it. */
    val messages: MsgStorageManager = MsgStorageManager(this)
    /**
     * msgs, msgStorage, msgStorageManager and messages() all return the same instance.
     */
    val msgs: MsgStorageManager get() = messages
    val msgStorage: MsgStorageManager get() = messages
    val msgStorageManager: MsgStorageManager get() = messages
    fun messages(): MsgStorageManager = messages

    /** Local ids of the cache's entities: each call gives one above every id stored before. */
    val localIdGenerator = com.vk.im.engine.internal.LocalIdGenerator(messages.getMaxLocalId())

    /**
     * Each storage keeps this manager and goes through its exec and query.
     */
    val dialogs: DialogsStorage = DialogsStorage(this)
    val users: UsersStorage = UsersStorage(this)
    val historyState: HistoryState = HistoryState(this)
    private val contacts = ContactsStorage(this)
    private val hints = HintsStorage(this)

    /**
     * Accessors for the private contacts and hints storages.
     */
    fun contacts(): ContactsStorage = contacts
    fun hints(): HintsStorage = hints

    /**
     * Goes through transaction.execute, so the Transaction defaults pass on to whichever method
     * the implementation overrides.
     */
    fun <T> execute(transaction: Transaction<T>): T = inTransaction { transaction.execute(this) }
    fun <T> runInTransaction(transaction: Transaction<T>): T = execute(transaction)
    fun <T> execTransaction(transaction: Transaction<T>): T = execute(transaction)
    /**
     * The lambda form gets the same single transaction as the Transaction forms.
     */
    fun <T> execTransaction(block: (StorageManager) -> T): T = inTransaction { block(this) }

    /**
     * Synchronized on the manager, so a transaction holds the lock from its begin to its end, and
     * other threads' queries wait.
     */
    @Synchronized
    private fun <T> inTransaction(block: () -> T): T {
        // Android SQLite transactions nest; an inner transaction joins the outer one, which
        // commits only if every level is marked successful.
        database.beginTransaction()
        try {
            // If the block throws, setTransactionSuccessful is skipped, endTransaction rolls back,
            // and the exception propagates to the caller.
            val result = block()
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    // --- plumbing for the delegates ---

    @Synchronized
    fun exec(sql: String, vararg args: Any?) = database.execSQL(sql, args)

    /**
     * Every argument is bound as a string (rawQuery takes string arguments); null stays null. For
     * example, dialog id 5 is bound as "5".
     */
    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, read: (Cursor) -> T): List<T> {
        val cursor = database.rawQuery(sql, args.map { it?.toString() }.toTypedArray())
        try {
            // Sized from the cursor's row count.
            val list = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) list.add(read(cursor))
            return list
        } finally {
            // In finally, so the cursor is closed even when read throws.
            cursor.close()
        }
    }

    /**
     * Gives the value of the first row, or null when the key is absent.
     */
    fun getValue(key: String): String? = query("SELECT value FROM kv WHERE key = ?", key) { it.getString(0) }.firstOrNull()

    /**
     * INSERT OR REPLACE overwrites an existing value for the key.
     */
    fun putValue(key: String, value: String) = exec("INSERT OR REPLACE INTO kv(key, value) VALUES (?, ?)", key, value)

    /** Drops every stored row (sign-out, cache reset). */
    fun clear() = execTransaction { TABLES.forEach { t -> exec("DELETE FROM $t") } }

    /**
     * Closes the database handle.
     */
    fun close() = database.close()

    companion object {
        // clear() deletes only from the tables named here; a table added to SCHEMA must be added
        // here too, or clear() leaves its rows.
        private val TABLES = listOf("msgs", "weight_ranges", "vk_id_ranges", "history_empty", "dialogs", "users", "hints", "kv")
        // gap_before and gap_after keep a message's history-gap flags; weight_ranges and
        // vk_id_ranges record which stretches of each dialog's history the cache holds.
        private val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS msgs(local_id INTEGER PRIMARY KEY, dialog_id INTEGER NOT NULL, vk_id INTEGER NOT NULL," +
                " random_id INTEGER NOT NULL, weight INTEGER NOT NULL, sync_state INTEGER NOT NULL, hidden INTEGER NOT NULL," +
                " gap_before INTEGER NOT NULL, gap_after INTEGER NOT NULL, data BLOB NOT NULL)",
            "CREATE INDEX IF NOT EXISTS msgs_dialog_weight ON msgs(dialog_id, weight)",
            "CREATE INDEX IF NOT EXISTS msgs_vk_id ON msgs(vk_id)",
            "CREATE TABLE IF NOT EXISTS weight_ranges(dialog_id INTEGER NOT NULL, since INTEGER NOT NULL, till INTEGER NOT NULL," +
                " end_history_id INTEGER NOT NULL, start_of_history INTEGER NOT NULL, end_of_history INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS vk_id_ranges(dialog_id INTEGER NOT NULL, since INTEGER NOT NULL, till INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS history_empty(dialog_id INTEGER PRIMARY KEY, is_empty INTEGER NOT NULL, end_history_id INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS dialogs(id INTEGER PRIMARY KEY, weight INTEGER NOT NULL, data BLOB NOT NULL)",
            "CREATE TABLE IF NOT EXISTS users(id INTEGER PRIMARY KEY, data BLOB NOT NULL)",
            "CREATE TABLE IF NOT EXISTS hints(id INTEGER NOT NULL, type INTEGER NOT NULL, rank INTEGER NOT NULL, PRIMARY KEY(id, type))",
            "CREATE TABLE IF NOT EXISTS kv(key TEXT PRIMARY KEY, value TEXT NOT NULL)"
        )

        /** A model in the project's own binary form (its class name first, so that its CREATOR reads it back). */
        @JvmStatic
        fun toBlob(value: Serializer.StreamParcelable): ByteArray =
            ByteArrayOutputStream().also { out -> DataOutputStream(out).use { Serializer.of(it).writeStreamParcelable(value) } }.toByteArray()

        // Reads with StorageManager's class loader so that the model class named in the blob is
        // found; the !! throws if the serializer gives null.
        @JvmStatic
        fun <T : Serializer.StreamParcelable> fromBlob(blob: ByteArray): T =
            Serializer.of(DataInputStream(ByteArrayInputStream(blob))).readStreamParcelable<T>(StorageManager::class.java.classLoader)!!
    }
}

/** Stored dialogs and their pinned messages. */
class DialogsStorage(private val sm: StorageManager) {
    /**
     * Returns this same storage.
     */
    val entries: DialogsStorage get() = this

    /**
     * The weight column is written beside the blob so that getAll can sort without decoding blobs.
     */
    fun put(dialog: Dialog) =
        sm.exec("INSERT OR REPLACE INTO dialogs(id, weight, data) VALUES (?, ?, ?)", dialog.id, dialog.weight, StorageManager.toBlob(dialog))

    /**
     * Null when the dialog is not stored.
     */
    fun get(id: Int): Dialog? = sm.query("SELECT data FROM dialogs WHERE id = ?", id) { StorageManager.fromBlob<Dialog>(it.getBlob(0)) }.firstOrNull()

    /** Dialogs by descending weight (the newest activity first). */
    fun getAll(limit: Int): List<Dialog> =
        sm.query("SELECT data FROM dialogs ORDER BY weight DESC LIMIT ?", limit) { StorageManager.fromBlob<Dialog>(it.getBlob(0)) }

    /**
     * A dialog the cache lacks is created with just this pinned message; passing null clears it.
     */
    fun putPinnedMsg(dialogId: Int, msg: PinnedMsg?) {
        val dialog = get(dialogId) ?: Dialog(dialogId)
        dialog.pinnedMsg = msg
        put(dialog)
    }

    /**
     * Removes only the dialog row; its messages are untouched.
     */
    fun delete(id: Int) = sm.exec("DELETE FROM dialogs WHERE id = ?", id)

    /** The pinned messages that carry an attach of [cls] with this id and owner (see [attachIs]), by dialog id. */
    fun <T : Attach> getPinnedMsgsWithAttach(cls: Class<T>, id: Int, ownerId: Int): SparseArray<PinnedMsg> {
        // Scans and decodes every stored dialog, so the cost grows with the number of cached
        // dialogs.
        val result = SparseArray<PinnedMsg>()
        sm.query("SELECT data FROM dialogs") { StorageManager.fromBlob<Dialog>(it.getBlob(0)) }.forEach { dialog ->
            dialog.pinnedMsg?.takeIf { pinned -> pinned.collectAttaches(cls, true).any { attachIs(it, id, ownerId) } }?.let { result.put(dialog.id, it) }
        }
        // At most one pinned message per dialog id.
        return result
    }
}

/** The attach is the one of this id and owner: a money request's, or a server attach's (an owner of 0 matches any). */
fun attachIs(attach: Attach, id: Int, ownerId: Int): Boolean = when (attach) {
    is AttachMoneyRequest -> attach.moneyRequest.id == id && attach.moneyRequest.ownerId == ownerId
    is AttachWithId -> attach.id == id
    else -> false
}

/** Stored users, with their online state. */
class UsersStorage(private val sm: StorageManager) {
    /**
     * Replaces any stored user with the same id.
     */
    fun put(user: User) = sm.exec("INSERT OR REPLACE INTO users(id, data) VALUES (?, ?)", user.id, StorageManager.toBlob(user))

    /**
     * Null when the user is not stored.
     */
    fun get(id: Int): User? = sm.query("SELECT data FROM users WHERE id = ?", id) { StorageManager.fromBlob<User>(it.getBlob(0)) }.firstOrNull()

    /** Sets a stored user's online state and the time it was seen; an unknown user is stored with it. */
    fun updateOnline(userId: Int, online: Boolean, timestamp: Long) {
        val user = get(userId) ?: User(userId)
        user.online = online
        user.lastSeen = timestamp
        put(user)
    }
}

/** Hints: members that the user writes to most, by rank (0 first). */
class HintsStorage(private val sm: StorageManager) {
    /**
     * True when the table has no rows, for any type.
     */
    fun isEmpty(): Boolean = sm.query("SELECT COUNT(*) FROM hints") { it.getInt(0) }.first() == 0

    /**
     * Replaces the whole list for the type in one transaction, joining the caller's transaction if
     * one is open. Rank is the position: for ids [7, 3], 7 gets rank 0 and 3 gets rank 1. A
     * repeated id keeps its last rank.
     */
    fun put(type: MemberType, ids: List<Int>) = sm.execTransaction {
        sm.exec("DELETE FROM hints WHERE type = ?", type.id)
        ids.forEachIndexed { rank, id -> sm.exec("INSERT OR REPLACE INTO hints(id, type, rank) VALUES (?, ?, ?)", id, type.id, rank) }
    }

    /** Up to [limit] hints of [type]: id to rank. */
    fun load(type: MemberType, limit: Int): Map<Int, Int> =
        sm.query("SELECT id, rank FROM hints WHERE type = ? ORDER BY rank LIMIT ?", type.id, limit) { it.getInt(0) to it.getInt(1) }.toMap()
}

/** The state of the phone-contacts sync, with the time it was set. */
class ContactsStorage(private val sm: StorageManager) {
    /**
     * Two separate kv writes, not wrapped in one transaction here.
     */
    fun setSyncState(state: ContactSyncState, time: Long) {
        sm.putValue("contacts_sync_state", state.id.toString())
        sm.putValue("contacts_sync_time", time.toString())
    }

    /**
     * A missing value reads as id 0; a stored value that is not a number throws
     * NumberFormatException.
     */
    fun getSyncState(): ContactSyncState = ContactSyncState.fromId(sm.getValue("contacts_sync_state")?.toInt() ?: 0)
}

/** Where the cache stands against the server's history: the last history id (long poll pts) it holds. */
class HistoryState(private val sm: StorageManager) {
    /**
     * Stored as text under a kv key, and read as 0 before it is ever set.
     */
    var endHistoryId: Int
        get() = sm.getValue("end_history_id")?.toInt() ?: 0
        set(value) = sm.putValue("end_history_id", value.toString())
}
