/*
 * Nests the contract the composer screen fulfils toward PostingPresenter. It takes a presenter,
 * which may be null, and keeps the Rx subscriptions handed to it.
 */
package com.vk.newsfeed.posting

import io.reactivex.disposables.Disposable

/** The post composer's screen, as its main presenter sees it. */
interface PostingContracts {
    interface PostingView {
        fun setPresenter(presenter: PostingPresenter?)

        /** [disposable] ends with the screen. */
        fun addDisposable(disposable: Disposable)
    }
}
