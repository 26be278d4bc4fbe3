/*
 * Nests the gateways view and presenter under one name; neither adds members.
 */
package com.vk.discover.a

/** The gateways screen's view and presenter, as the presenter names them. */
interface GatewaysContract {
    interface GatewaysView : com.vk.discover.a.GatewaysView
    interface GatewaysPresenter : com.vk.discover.a.GatewaysPresenter
}
