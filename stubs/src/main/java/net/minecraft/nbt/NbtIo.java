// Stand-in for Minecraft's NbtIo (host API; the host can't be had here).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compressed binary NBT files, in the game's format: big-endian, strings in modified UTF-8
 * with an unsigned short length (as {@link DataOutput#writeUTF}), each tag led by its type id
 * (0 end, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list,
 * 10 compound, 11 int[], 12 long[]). The root is id 10, a name (empty) and the compound's
 * entries. A list is its element id, an int count and the elements; an empty list has id 0.
 * Any data that isn't such a file fails the read with an IOException.
 */
public final class NbtIo {
    private static final String WRAPPER_KEY = "";

    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    /** Reads one root compound; the stream is left open. */
    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (InputStream gzip = new GZIPInputStream(new NonClosing(stream))) {
            // Counting charges the accounter one unit per uncompressed byte read, while Minecraft
            // charges estimated in-memory sizes of the tags it builds, so the same byte limit can
            // pass or fail different data here and there.
            DataInputStream in = new DataInputStream(new Counting(new BufferedInputStream(gzip), accounter));
            byte type = in.readByte();
            if (type != 10) {
                throw new IOException("The root tag must be a named compound, not type " + type);
            }
            in.readUTF();
            return readCompound(in, accounter);
        } catch (RuntimeException ex) {
            throw new IOException("Bad NBT data", ex);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    /** Writes the tag as the root compound; the stream is flushed but left open. */
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(new NonClosingOut(stream))))) {
            out.writeByte(10);
            out.writeUTF("");
            writePayload(tag, out);
        }
        stream.flush();
    }

    // ---------- reading ----------

    private static Tag readPayload(byte type, DataInputStream in, NbtAccounter accounter) throws IOException {
        return switch (type) {
            case 1 -> ByteTag.valueOf(in.readByte());
            case 2 -> ShortTag.valueOf(in.readShort());
            case 3 -> IntTag.valueOf(in.readInt());
            case 4 -> LongTag.valueOf(in.readLong());
            case 5 -> FloatTag.valueOf(in.readFloat());
            case 6 -> DoubleTag.valueOf(in.readDouble());
            case 7 -> new ByteArrayTag(readBytes(in, 1));
            case 8 -> StringTag.valueOf(in.readUTF());
            case 9 -> readList(in, accounter);
            case 10 -> readCompound(in, accounter);
            case 11 -> {
                ByteBuffer bytes = ByteBuffer.wrap(readBytes(in, 4));
                int[] values = new int[bytes.remaining() / 4];
                bytes.asIntBuffer().get(values);
                yield new IntArrayTag(values);
            }
            case 12 -> {
                ByteBuffer bytes = ByteBuffer.wrap(readBytes(in, 8));
                long[] values = new long[bytes.remaining() / 8];
                bytes.asLongBuffer().get(values);
                yield new LongArrayTag(values);
            }
            default -> throw new IOException("Unknown NBT tag type " + type);
        };
    }

    /** An int count, then that many elements of the given size, read as they come. */
    private static byte[] readBytes(DataInputStream in, int size) throws IOException {
        int count = in.readInt();
        if (count < 0 || count > Integer.MAX_VALUE / size) {
            throw new IOException("Bad NBT array length " + count);
        }
        // readNBytes grows its buffer with the data actually read, so a bogus length in a
        // short file ends at the end of the data instead of allocating the whole array.
        byte[] bytes = in.readNBytes(count * size);
        if (bytes.length != count * size) throw new EOFException("NBT array cut short");
        return bytes;
    }

    private static CompoundTag readCompound(DataInputStream in, NbtAccounter accounter) throws IOException {
        accounter.pushDepth();
        CompoundTag compound = new CompoundTag();
        for (byte type; (type = in.readByte()) != 0; ) {
            String key = in.readUTF();
            compound.put(key, readPayload(type, in, accounter));
        }
        accounter.popDepth();
        return compound;
    }

    private static ListTag readList(DataInputStream in, NbtAccounter accounter) throws IOException {
        accounter.pushDepth();
        byte type = in.readByte();
        int count = in.readInt();
        if (count < 0 || type == 0 && count > 0 || type < 0 || type > 12) {
            throw new IOException("Bad NBT list of " + count + " elements of type " + type);
        }
        ListTag list = new ListTag();
        for (int i = 0; i < count; i++) {
            Tag element = readPayload(type, in, accounter);
            // A compound with the single key "" is a wrapped element of a mixed list.
            if (element instanceof CompoundTag c && isWrapper(c)) element = c.get(WRAPPER_KEY);
            list.add(element);
        }
        accounter.popDepth();
        return list;
    }

    // ---------- writing ----------

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n) {
            switch (n.getId()) {
                case 1 -> out.writeByte(n.getAsByte());
                case 2 -> out.writeShort(n.getAsShort());
                case 3 -> out.writeInt(n.getAsInt());
                case 4 -> out.writeLong(n.getAsLong());
                case 5 -> out.writeFloat(n.getAsFloat());
                case 6 -> out.writeDouble(n.getAsDouble());
                default -> throw new IOException("Can't write NBT number type " + n.getId());
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.getAsString());
        } else if (tag instanceof ListTag list) {
            writeList(list, out);
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.keySet()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(value, out);
            }
            out.writeByte(0);
        } else if (tag instanceof ByteArrayTag a) {
            out.writeInt(a.getAsByteArray().length);
            out.write(a.getAsByteArray());
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.getAsIntArray().length);
            for (int value : a.getAsIntArray()) out.writeInt(value);
        } else if (tag instanceof LongArrayTag a) {
            out.writeInt(a.getAsLongArray().length);
            for (long value : a.getAsLongArray()) out.writeLong(value);
        } else {
            throw new IOException("Can't write NBT tag " + tag.getClass().getName());
        }
    }

    /**
     * Elements of one type are written as they are. A mixed list, or one holding a compound that
     * looks like a wrapper, is written as compounds, wrapping the elements that need it.
     */
    private static void writeList(ListTag list, DataOutput out) throws IOException {
        byte type = list.size() == 0 ? 0 : list.get(0).getId();
        boolean wrap = false;
        for (Tag element : list) {
            if (element.getId() != type || element instanceof CompoundTag c && isWrapper(c)) wrap = true;
        }
        out.writeByte(wrap ? 10 : type);
        out.writeInt(list.size());
        for (Tag element : list) {
            if (wrap && (!(element instanceof CompoundTag c) || isWrapper(c))) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER_KEY, element);
                element = wrapper;
            }
            writePayload(element, out);
        }
    }

    private static boolean isWrapper(CompoundTag tag) {
        return tag.keySet().size() == 1 && tag.contains(WRAPPER_KEY);
    }

    // ---------- streams ----------

    /** Feeds every byte read to the accounter. */
    private static final class Counting extends FilterInputStream {
        private final NbtAccounter accounter;

        Counting(InputStream in, NbtAccounter accounter) {
            super(in);
            this.accounter = accounter;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) accounter.accountBytes(1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) accounter.accountBytes(n);
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            accounter.accountBytes(skipped);
            return skipped;
        }
    }

    /** Leaves the caller's stream open. */
    private static final class NonClosing extends FilterInputStream {
        NonClosing(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }

    /** Leaves the caller's stream open. */
    private static final class NonClosingOut extends FilterOutputStream {
        NonClosingOut(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            out.flush();
        }
    }
}
