package com.vk.mvp

/** A whole screen's contract: the screens' own contracts (podcast page) extend it. Its callers call no members. */
interface BaseScreenContract

/** The view side of a screen (the podcast list's View2 extends it). Its callers call no members. */
interface `BaseScreenContract$View`
