// Stand-in for NeoForge's NetworkRegistry (host API; the host can't be had here).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The registered payloads: each crosses the wire through its codec, as bytes. */
public final class NetworkRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<Identifier, Channel<?>> CHANNELS = new HashMap<>();

    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> serverHandler) {
    }

    private NetworkRegistry() {
    }

    /** Forgets every payload; the launcher calls it before the mods register theirs. */
    public static void reset() {
        CHANNELS.clear();
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, @Nullable IPayloadHandler<T> serverHandler) {
        // A second registration of an id silently replaces the first in this stub, whereas
        // NeoForge's registry refuses a duplicate payload id with an exception.
        CHANNELS.put(type.id(), new Channel<>(codec, serverHandler));
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return CHANNELS.containsKey(type.id());
    }

    /** The payload as the other side reads it: encoded, then decoded; null, with a log line, when that fails. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T transmit(T payload, RegistryAccess registries) {
        Channel<T> channel = (Channel<T>) CHANNELS.get(payload.type().id());
        if (channel == null) {
            LOGGER.warn("Dropped payload {}: not registered", payload.type().id());
            return null;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(registries);
        try {
            channel.codec().encode(buf, payload);
            T read = channel.codec().decode(buf);
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left unread");
            return read;
        } catch (RuntimeException ex) {
            LOGGER.warn("Dropped payload {}: {}", payload.type().id(), ex.toString());
            return null;
        } finally {
            buf.release();
        }
    }

    /** The server's handler for a payload from a client; null when it has none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> IPayloadHandler<T> serverHandler(T payload) {
        Channel<T> channel = (Channel<T>) CHANNELS.get(payload.type().id());
        return channel == null ? null : channel.serverHandler();
    }
}
