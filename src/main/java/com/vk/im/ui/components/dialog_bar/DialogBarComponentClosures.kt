/*
 * Function objects that each forward one result of the dialog bar's work to a method of
 * DialogBarComponent. The result is a loaded or updated dialog map, an error, or the Boolean
 * answer to a button callback or a hide request. Each holds only the component and fits wherever a
 * matching (T) -> Unit is expected, such as an Rx subscribe.
 */
package com.vk.im.ui.components.dialog_bar

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.Dialog

/** The initial load's result: handed to the component. */
internal class DialogBarComponentLoadInitClosure(private val component: DialogBarComponent) : (EntityIntMap<Dialog>) -> Unit {
    /**
     * Holds the component strongly, so the component stays reachable for as long as a pending load
     * keeps this object.
     */
    override fun invoke(dialogs: EntityIntMap<Dialog>) = component.handleLoadInitSuccess(dialogs)
}

/** The actual data's result: handed to the component. */
internal class DialogBarComponentUpdateAllByActualClosure(private val component: DialogBarComponent) : (EntityIntMap<Dialog>) -> Unit {
    override fun invoke(dialogs: EntityIntMap<Dialog>) = component.handleUpdateAllByActualSuccess(dialogs)
}

/** The actual data's failure: handed to the component. */
internal class DialogBarComponentUpdateAllByActualClosure2(private val component: DialogBarComponent) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = component.onUpdateAllByActualError(error)
}

/** The cache reload's failure: handed to the component. */
internal class DialogBarComponentUpdateAllByCacheClosure2(private val component: DialogBarComponent) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = component.onUpdateAllByCacheError(error)
}

/** The server took a button's callback: handed to the component. */
internal class DialogBarComponentStartInvokeCallbackClosure2(private val component: DialogBarComponent) : (Boolean) -> Unit {
    /**
     * The Boolean is passed on as it came; this forwarder does not test it.
     */
    override fun invoke(result: Boolean) = component.handleInvokeCallbackSuccess(result)
}

/** The bar is hidden: handed to the component. */
internal class DialogBarComponentStartHideBarClosure2(private val component: DialogBarComponent) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = component.handleHideBarSuccess(result)
}

/** Hiding the bar failed: handed to the component. */
internal class DialogBarComponentStartHideBarClosure3(private val component: DialogBarComponent) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = component.handleHideBarError(error)
}
