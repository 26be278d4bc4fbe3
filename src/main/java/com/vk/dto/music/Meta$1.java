/*
 * Serializer.Creator for Meta, rebuilding an instance from a Serializer stream and allocating Meta
 * arrays.
 */
package com.vk.dto.music;

import com.vk.core.serialize.Serializer;

final class Meta$1 extends Serializer.Creator<Meta> {
    Meta$1() {
    }

    @Override
    public Meta create(Serializer serializer) {
        return new Meta(serializer);
    }

    @Override
    public Meta[] newArray(int i) {
        return new Meta[i];
    }
}
