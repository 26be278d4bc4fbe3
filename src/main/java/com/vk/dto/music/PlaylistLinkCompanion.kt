/*
 * Declares a class whose only constructor is private, so code outside it cannot create instances.
 */
package com.vk.dto.music

class PlaylistLinkCompanion private constructor()
