package com.vk.im.ui.components.common

/** What the dialog header hands its dialog actions to (the popups that ask and show progress). */
interface DialogActionsUiDelegate
