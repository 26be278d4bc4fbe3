package com.vk.identity

import android.support.v4.app.DialogFragment

/** DialogFragment.dismiss under the short name IdentityHelper calls it by. */
internal fun DialogFragment.s_() = dismiss()
