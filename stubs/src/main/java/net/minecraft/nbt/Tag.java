// Stand-in for Minecraft's net.minecraft.nbt.Tag: a typed NBT value with binary read/write.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_LONG_ARRAY = 12;
    /** Pseudo type id accepted by contains(key, id): any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** copy (deep) */
    Tag m_6426_();

    void write(DataOutput out) throws IOException;

    /**
     * Reads without the game's size and nesting-depth limits, so lists and compounds may nest to
     * any depth.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_BYTE: return new NumericTag(TAG_BYTE, in.readByte());
            case TAG_INT: return new NumericTag(TAG_INT, in.readInt());
            case TAG_LONG: return new NumericTag(TAG_LONG, in.readLong());
            case TAG_FLOAT: return new NumericTag(TAG_FLOAT, in.readFloat());
            case TAG_DOUBLE: return new NumericTag(TAG_DOUBLE, in.readDouble());
            case TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case TAG_LIST: return ListTag.readPayload(in);
            case TAG_COMPOUND: return CompoundTag.readPayload(in);
            case TAG_LONG_ARRAY: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new LongArrayTag(values);
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
