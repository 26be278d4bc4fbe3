package com.vk.im.engine.models.a

/** An event that the long poll brought, for the components that follow a dialog. */
interface LpEvent
