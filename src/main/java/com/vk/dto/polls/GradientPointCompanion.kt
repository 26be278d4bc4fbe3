/*
 * Declares an empty class whose only constructor is private.
 */
package com.vk.dto.polls

class GradientPointCompanion private constructor()
