/*
 * Holds one global ImBridge, which must be assigned before it is first read.
 */
@file:JvmName("ImBridgeHolder")

package com.vk.im.ui.bridges

lateinit var imBridge: ImBridge
