/*
 * Two backends share one set of read and write calls. ParcelSerializer hands each value to an
 * Android Parcel. StreamSerializer writes big-endian ints and longs and length-prefixed UTF-8
 * strings to a DataOutput, or reads them from a DataInput. Booleans, nullable ints, nested models
 * and lists are built in the base class from those primitives. Both backends therefore carry the
 * same sequence of values, though the bytes differ, so data must be read by the kind of serializer
 * that wrote it.
 */
package com.vk.core.serialize;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own binary form of its models: values are written and read back in one fixed order, over a
 * {@link Parcel} (so that every model is also an Android Parcelable) or over a data stream. A nested model is
 * written with its class name, and read back through the public static {@code CREATOR} of that class.
 */
public abstract class Serializer {

    /** A model that writes itself to a Serializer; its class holds a {@code CREATOR} that reads it back. */
    public interface StreamParcelable extends Parcelable {
        void serializeTo(Serializer s);
    }

    /**
     * Base of the models. They override one of the three writing names they use (serializeTo, writeToStream,
     * writeToParcel with a Serializer); the others hand on to it.
     */
    public static abstract class StreamParcelableAdapter implements StreamParcelable {
        /**
         * Writing falls through serializeTo, writeToStream and writeToParcel(Serializer). A model
         * that overrides none of them throws UnsupportedOperationException on its first write.
         */
        @Override
        public void serializeTo(Serializer s) {
            writeToStream(s);
        }

        public void writeToStream(Serializer s) {
            writeToParcel(s);
        }

        public void writeToParcel(Serializer s) {
            throw new UnsupportedOperationException(getClass().getName() + " does not write itself");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Android Parcel path wraps the Parcel and enters the same chain, so one override
         * serves both Parcel and stream writing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            serializeTo(Serializer.of(dest));
        }
    }

    /** Reads a model back; the models override create, createFromSerializer or createFromStream. Also a Parcelable.Creator. */
    public static abstract class Creator<T> implements Parcelable.Creator<T> {
        /**
         * Reading falls through create, createFromSerializer and createFromStream. Overriding any
         * one of them is enough, and overriding none throws on the first read.
         * Parcelable.Creator's newArray is left to each subclass.
         */
        public T create(Serializer s) {
            return createFromSerializer(s);
        }

        public T createFromSerializer(Serializer s) {
            return createFromStream(s);
        }

        /** The same as createFromSerializer, under the name some models override. */
        public T createFromStream(Serializer s) {
            throw new UnsupportedOperationException(getClass().getName() + " does not read");
        }

        @Override
        public T createFromParcel(Parcel source) {
            return create(Serializer.of(source));
        }
    }

    public static Serializer of(Parcel parcel) {
        return new ParcelSerializer(parcel);
    }

    /**
     * The serializer made from a DataOutput only writes and the one made from a DataInput only
     * reads; the other side is null.
     */
    public static Serializer of(DataOutput out) {
        return new StreamSerializer(out, null);
    }

    public static Serializer of(DataInput in) {
        return new StreamSerializer(null, in);
    }

    public abstract void writeInt(int value);

    public abstract int readInt();

    public abstract void writeLong(long value);

    public abstract long readLong();

    public abstract void writeString(String value);

    public abstract String readString();

    public void writeBoolean(boolean value) {
        // A boolean costs a whole int, and reading treats any nonzero value as true.
        writeInt(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readInt() != 0;
    }

    public void writeNullableInt(Integer value) {
        // A presence flag comes before the value: null writes just 0, and 5 writes 1 then 5.
        writeBoolean(value != null);
        if (value != null) {
            writeInt(value);
        }
    }

    public Integer readNullableInt() {
        return readBoolean() ? readInt() : null;
    }

    public void writeStreamParcelable(StreamParcelable value) {
        if (value == null) {
            // A null model is written as a null name, which is all readStreamParcelable needs to
            // return null.
            writeString(null);
        } else {
            // The fully qualified class name goes first, so the reader can find the class and its
            // CREATOR without knowing the type in advance.
            writeString(value.getClass().getName());
            value.serializeTo(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends StreamParcelable> T readStreamParcelable(ClassLoader loader) {
        String name = readString();
        if (name == null) {
            return null;
        }
        try {
            // forName initialises the class so its static CREATOR is set. getField finds only a
            // public field, and get(null) reads it as a static.
            Field field = Class.forName(name, true, loader).getField("CREATOR");
            // CREATOR must be a Serializer.Creator, not just a Parcelable.Creator, or the cast
            // throws ClassCastException. The model's values are then read from this same
            // serializer.
            return (T) ((Creator<?>) field.get(null)).create(this);
        } catch (ReflectiveOperationException e) {
            // A missing class, a missing CREATOR or a blocked access all become an
            // IllegalStateException that names the class.
            throw new IllegalStateException("no CREATOR in " + name, e);
        }
    }

    public void writeParcelable(StreamParcelable value) {
        writeStreamParcelable(value);
    }

    public <T extends StreamParcelable> T readParcelable(ClassLoader loader) {
        return readStreamParcelable(loader);
    }

    public void writeList(List<? extends StreamParcelable> list) {
        if (list == null) {
            // Size -1 marks a null list, so the readers can tell it from an empty one of size 0.
            writeInt(-1);
            return;
        }
        // For example, a list of two models is the int 2 followed by a name and a body for each
        // model.
        writeInt(list.size());
        for (StreamParcelable item : list) {
            writeStreamParcelable(item);
        }
    }

    public void writeStreamParcelableList(List<? extends StreamParcelable> list) {
        writeList(list);
    }

    /** Reads a list written by writeList, each item through the given creator. */
    public <T> ArrayList<T> readList(Creator<T> creator) {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // The class name is read and dropped, and the given creator reads every item whatever
            // class wrote it; only a null name yields a null item.
            list.add(readString() == null ? null : creator.create(this));
        }
        return list;
    }

    public <T> ArrayList<T> readParcelableList(Creator<T> creator) {
        return readList(creator);
    }

    /** Reads a list written by writeList, each item through the CREATOR of its own class. */
    @SuppressWarnings("unchecked")
    public <T extends StreamParcelable> ArrayList<T> readArrayList(ClassLoader loader) {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Unlike readList, each item is read through the CREATOR of the class named before it,
            // so mixed subclasses come back as themselves.
            list.add((T) readStreamParcelable(loader));
        }
        return list;
    }

    private static final class ParcelSerializer extends Serializer {
        private final Parcel parcel;

        ParcelSerializer(Parcel parcel) {
            this.parcel = parcel;
        }

        @Override
        public void writeInt(int value) {
            // Parcel stores each value natively, null strings included, so no length prefix is
            // added here.
            parcel.writeInt(value);
        }

        @Override
        public int readInt() {
            return parcel.readInt();
        }

        @Override
        public void writeLong(long value) {
            parcel.writeLong(value);
        }

        @Override
        public long readLong() {
            return parcel.readLong();
        }

        @Override
        public void writeString(String value) {
            parcel.writeString(value);
        }

        @Override
        public String readString() {
            return parcel.readString();
        }
    }

    private static final class StreamSerializer extends Serializer {
        private final DataOutput out;
        private final DataInput in;

        StreamSerializer(DataOutput out, DataInput in) {
            this.out = out;
            this.in = in;
        }

        @Override
        public void writeInt(int value) {
            try {
                // DataOutput writes the int as four bytes, high byte first. IOException is
                // rethrown unchecked because the Serializer methods declare none.
                out.writeInt(value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public int readInt() {
            try {
                return in.readInt();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void writeLong(long value) {
            try {
                out.writeLong(value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public long readLong() {
            try {
                return in.readLong();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void writeString(String value) {
            if (value == null) {
                writeInt(-1);
                return;
            }
            // The prefix counts UTF-8 bytes, not chars. "ab" is written as 2 and then two bytes,
            // while a Cyrillic letter alone is also 2 bytes.
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            try {
                out.write(bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public String readString() {
            int length = readInt();
            if (length < 0) {
                return null;
            }
            byte[] bytes = new byte[length];
            try {
                // readFully waits for exactly length bytes. A stream that ends first throws
                // EOFException, which is rethrown unchecked.
                in.readFully(bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
