package com.vk.im.ui.components.msg_view.header

import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.showProgress
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class MsgViewHeaderComponent {

    // Shows the progress popup once the subscription starts.
    internal class PopupShowConsumer<T>(private val popupVc: PopupVc) : Consumer<Disposable> {
        /**
         * The disposable is not used. The popup is cancelable, so the user can dismiss it while
         * the work runs.
         */
        override fun accept(disposable: Disposable) {
            popupVc.delegate().showProgress(isCancelable = true)
        }
    }

    companion object {
    }
}
