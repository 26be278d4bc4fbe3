package com.vk.fave.entities

/** A page of faves, and how many there are in all. */
class FaveGetResult(val items: List<FaveItem>, val count: Int)
