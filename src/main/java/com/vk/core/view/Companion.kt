/*
 * An empty class; its private constructor allows instances only from inside the class itself.
 */
package com.vk.core.view

class Companion private constructor()
