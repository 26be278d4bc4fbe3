/*
 * Declares an empty class whose private constructor blocks outside instantiation.
 */
package com.vk.im.engine.models.messages

class MsgChatAvatarRemoveCompanion private constructor()
