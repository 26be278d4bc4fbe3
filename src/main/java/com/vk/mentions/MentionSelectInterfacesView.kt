package com.vk.mentions

/** The mention picker as a comments screen holds it. */
interface MentionSelectInterfacesView : MentionSelectInterfaces1
