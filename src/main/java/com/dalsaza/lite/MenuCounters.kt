/*
 * Holds menu badge counts and broadcasts a change signal so that shown menus can rebuild their
 * sections.
 */
package com.dalsaza.lite

import io.reactivex.subjects.PublishSubject

/** The counters that the menu shows beside its sections. */
object MenuCountersState {
    /** Friend requests not seen yet. */
    var friendsRequestsCount = 0
        private set

    @JvmStatic
    fun setFriendsRequestsCount(count: Int) {
        friendsRequestsCount = count
    }
}

/** Tells the menus shown that the counters changed: they ask for their sections again. */
object MenuCounterUpdater {
    val updates: PublishSubject<Unit> = PublishSubject.create()

    @JvmStatic
    fun update() = updates.onNext(Unit)
}
