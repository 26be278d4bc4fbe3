/*
 * Function object that passes a Throwable to onMsgDeleteError of the DialogHeaderActionsComponent
 * it was built with. It also reports that method's name, JVM signature and owner class for
 * reflection.
 */
package com.vk.im.ui.components.dialog_header.actions

import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DialogHeaderActionsComponentStartMsgDeleteClosure2(component: DialogHeaderActionsComponent): FunctionReference(1, component), Function1<Throwable, Unit> {
    override val name = "onMsgDeleteError"

    override fun getSignature(): String = "onMsgDeleteError(Ljava/lang/Throwable;)V"

    override fun getOwner(): KDeclarationContainer = DialogHeaderActionsComponent::class

    /**
     * receiver is the component given to the constructor; arity 1 matches the single Throwable
     * parameter.
     */
    override fun invoke(e: Throwable) {
        (receiver as DialogHeaderActionsComponent).onMsgDeleteError(e)
    }
}
