// Stand-in for Minecraft's ClientPacketListener (host API; the host can't be had here).
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The client's end of the connection: payloads from the server wait here, as they came off the
 * wire, until the main thread hands each to the client's handler of its type.
 */
public class ClientPacketListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Minecraft minecraft;
    private final Map<Identifier, IPayloadHandler<?>> handlers;
    private final Queue<CustomPacketPayload> pending = new ConcurrentLinkedQueue<>();

    /** {@code handlers}: the client's handler of each payload type, as the mods registered them. */
    public ClientPacketListener(Minecraft minecraft, Map<Identifier, IPayloadHandler<?>> handlers) {
        this.minecraft = minecraft;
        this.handlers = handlers;
    }

    /** A payload off the wire, from any thread; it is handled on the main thread. */
    public void receive(CustomPacketPayload payload) {
        pending.add(payload);
    }

    /** The main thread handles what came in, in order. */
    public void handlePending() {
        for (CustomPacketPayload payload; (payload = pending.poll()) != null; ) handle(payload);
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void handle(T payload) {
        IPayloadHandler<T> handler = (IPayloadHandler<T>) handlers.get(payload.type().id());
        if (handler == null) {
            LOGGER.warn("No client handler for payload {}", payload.type().id());
            return;
        }
        handler.handle(payload, () -> minecraft.player);
    }
}
