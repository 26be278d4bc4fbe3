package com.vk.newsfeed.posting.viewpresenter.poster

import com.vk.newsfeed.posting.PostingPresenter

/** Drives the poster section (no poster is offered: see [PosterPostingView]). */
class PosterPostingPresenter(private val postingPresenter: PostingPresenter, private val view: PosterPostingView)
