package com.vk.friends.recommendations

import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.ViewUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Collections

/**
 * Обработчик действий по загрузке и отображении списка ближайших друзей.
 */
object NearbyController {

    /** The users nearby, as the last load gave them. */
    val users = ArrayList<RequestUserProfile>()
    /** The load of the users nearby, and the list that shows them: set by the screen that shows them. */
    var source: (() -> Observable<List<RequestUserProfile>>)? = null
    var view: (() -> Unit)? = null
    private var loading: Disposable? = null

    /** Loads the users nearby, shows them; on an error, shows none and tries again 5 s later. */
    fun load() {
        loading?.dispose()
        loading = source?.invoke()?.subscribe(Consumer {
            onNetworkDataChanged(it)
            updateView()
        }, NearbyLoadErrorConsumer)
    }

    fun onNetworkDataChanged(list: List<RequestUserProfile>) {
        users.clear()
        users.addAll(list)
    }

    fun updateView() {
        view?.invoke()
    }

    private object NearbyRetryRunnable : Runnable {
        override fun run() = load()
    }


    private object NearbyLoadErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            // On failure the list is emptied and redrawn, then loading is retried after 5000 ms,
            // that is 5 seconds.
            onNetworkDataChanged(Collections.emptyList())

            updateView()
            ViewUtils.postDelayed(NearbyRetryRunnable, 5000)
        }
    }
}
