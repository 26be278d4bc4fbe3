/*
 * A three-argument callable reference that forwards to the receiver FaveTabFragment's
 * handleOpenEvent. It reports that name, owner class and JVM signature for reflection.
 */
package com.vk.fave.fragments

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class FaveTabOpenEventReference(receiver: FaveTabFragment) : FunctionReference(3,
    receiver), (Any?, Any?, Any?) -> Any? {
    /**
     * The first two arguments must be Numbers and are narrowed to Int; any other type throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) = handleOpenEvent((p1 as Number).toInt(), (p2 as Number).toInt(), p3)
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(
        FaveTabFragment::class.java)

    fun handleOpenEvent(p1: Int, p2: Int, p3: Any?) {
        ((receiver) as FaveTabFragment).handleOpenEvent(p1, p2, p3)
    }

    override val name: String get() = "handleOpenEvent"
    override fun getSignature(): String = "handleOpenEvent(IILjava/lang/Object;)V"
}
