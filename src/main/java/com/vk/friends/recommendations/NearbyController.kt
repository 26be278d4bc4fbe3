package com.vk.friends.recommendations

import com.dalsaza.lite.ViewUtils
import io.reactivex.functions.Consumer
import java.util.Collections

/**
 * Обработчик действий по загрузке и отображении списка ближайших друзей.
 */
object NearbyController {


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
