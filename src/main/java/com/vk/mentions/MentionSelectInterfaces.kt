package com.vk.mentions

/** A host of the mention picker: the screen whose text input offers users to mention. */
interface MentionSelectInterfaces
