/*
 * Opens lite.db at version 1 through one shared helper; loadGameRequests turns one game's rows
 * into GameRequests, sharing sender profiles through the caller's SparseArray.
 */
package com.dalsaza.lite.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.SparseArray
import com.dalsaza.lite.UserProfile
import com.vk.dto.games.GameRequest

/** The app's own database: the game requests the user received, with the names of their senders. */
class Database private constructor(context: Context) : SQLiteOpenHelper(context, "lite.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE game_requests (id INTEGER PRIMARY KEY, app_id INTEGER, from_id INTEGER, first_name TEXT, last_name TEXT, text TEXT, date INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The requests of game [appId], newest first; each sender's profile goes into [profiles] by id. */
    fun loadGameRequests(appId: Int, profiles: SparseArray<UserProfile>): ArrayList<GameRequest> {
        val requests = ArrayList<GameRequest>()
        // app_id is bound as a ? argument rather than pasted into the SQL; use closes the cursor
        // even when reading fails.
        readableDatabase.rawQuery("SELECT id, from_id, first_name, last_name, text, date FROM game_requests WHERE app_id = ? ORDER BY date DESC",
            arrayOf(appId.toString())).use { c ->
            while (c.moveToNext()) {
                // Column numbers follow the SELECT list: 0 id, 1 from_id, 2 first_name, 3
                // last_name, 4 text, 5 date.
                val fromId = c.getInt(1)
                // A sender seen before, whether in this query or already in profiles, is reused;
                // null names become empty strings.
                val from = profiles[fromId] ?: UserProfile(fromId, c.getString(2) ?: "", c.getString(3) ?: "").also { profiles.put(fromId, it) }
                requests.add(GameRequest(c.getInt(0), appId, fromId, c.getString(4), c.getInt(5), from))
            }
        }
        return requests
    }

    companion object {
        private var instance: Database? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: Database(context.applicationContext).also { instance = it }
    }
}
