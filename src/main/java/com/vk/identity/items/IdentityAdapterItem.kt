package com.vk.identity.items

import com.dalsaza.lite.data.ApiApplication

/** The header row of an app's request for personal data: the app. View type 3 is the header IdentityContextAdapter builds. */
class IdentityAdapterItem(val app: ApiApplication) : IdentityAdapterBaseItem(3)
