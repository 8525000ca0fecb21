// Stand-in for Minecraft's ByteBufCodecs (host API; the host can't be had here).
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;

/** Codecs of plain values; a limit exceeded on either side throws. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt,
            ByteBufCodecs::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, value) -> {
        long rest = value;
        while ((rest & ~0x7FL) != 0) {
            buf.writeByte((int) (rest & 0x7F) | 0x80);
            rest >>>= 7;
        }
        buf.writeByte((int) rest);
    }, buf -> {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    });

    private ByteBufCodecs() {
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * Too long a string throws IllegalStateException when written and IllegalArgumentException
     * when read here; Minecraft throws Netty's EncoderException and DecoderException.
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, text) -> {
            if (text.length() > maxLength) throw new IllegalStateException("String longer than " + maxLength);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readVarInt(buf);
            if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("String too long: " + length);
            String text = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (text.length() > maxLength) throw new IllegalArgumentException("String longer than " + maxLength);
            return text;
        });
    }

    /**
     * As with strings, the length checks throw IllegalStateException and IllegalArgumentException
     * here, where Minecraft throws EncoderException and DecoderException.
     */
    public static StreamCodec<ByteBuf, byte[]> byteArray(int maxLength) {
        return StreamCodec.of((buf, bytes) -> {
            if (bytes.length > maxLength) throw new IllegalStateException("Byte array longer than " + maxLength);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readVarInt(buf);
            if (length < 0 || length > maxLength) throw new IllegalArgumentException("Byte array too long: " + length);
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> writeVarInt(buf, toId.applyAsInt(value)), buf -> byId.apply(readVarInt(buf)));
    }

    public static <T> StreamCodec<ByteBuf, T> idMapper(IdMap<T> map) {
        return idMapper(id -> {
            T value = map.byId(id);
            if (value == null) throw new IllegalArgumentException("Unknown id " + id);
            return value;
        }, map::getId);
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /**
     * Too many elements throw IllegalStateException on write and IllegalArgumentException on read
     * here; Minecraft throws EncoderException and DecoderException.
     */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalStateException("List longer than " + maxSize);
            writeVarInt(buf, list.size());
            for (V value : list) codec.encode(buf, value);
        }, buf -> {
            int size = readVarInt(buf);
            if (size < 0 || size > maxSize) throw new IllegalArgumentException("List longer than " + maxSize + ": " + size);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    /** Entries of a registry by their network id, looked up in the buffer's registries. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> writeVarInt(buf, buf.registryAccess().lookupOrThrow(key).getId(value)),
                buf -> {
                    int id = readVarInt(buf);
                    T value = buf.registryAccess().lookupOrThrow(key).byId(id);
                    if (value == null) throw new IllegalArgumentException("Unknown id " + id + " in " + key);
                    return value;
                });
    }
}
