package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

/** An attachment of a post, comment or message; its toString is the API's form, e.g. "photo1_2". */
public abstract class Attachment extends Serializer.StreamParcelableAdapter {
}
