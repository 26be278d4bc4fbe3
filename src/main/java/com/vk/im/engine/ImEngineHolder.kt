package com.vk.im.engine

/**
 * Singleton подобное свойство для доступа к [ImEngine] из любого места приложения
 */
lateinit var imEngine: ImEngine
