// Stand-in for Minecraft's ServerGamePacketListenerImpl (host API; the host can't be had here).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * A player's connection, with a client that has the mod. Payloads cross it through their codecs;
 * the ones the server sends are kept, in order, as the client got them, and handed to the
 * player's client when one is joined to it.
 */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final List<CustomPacketPayload> received = new ArrayList<>();
    private final List<CustomPacketPayload> sent = new ArrayList<>();
    private Consumer<CustomPacketPayload> client = payload -> { };

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** NeoForge: whether the client takes payloads of this type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        // This stub asks only whether the payload type is registered, unlike NeoForge, which
        // checks the channels this connection's client agreed on.
        return NetworkRegistry.isRegistered(type);
    }

    /** A payload from the client: it is handled on the server thread, at the next tick. */
    public void handleCustomPayload(CustomPacketPayload payload) {
        MinecraftServer server = player.level().getServer();
        CustomPacketPayload read = NetworkRegistry.transmit(payload, server.registryAccess());
        if (read != null) {
            sent.add(read);
            server.execute(() -> handle(read));
        }
    }

    private <T extends CustomPacketPayload> void handle(T payload) {
        IPayloadHandler<T> handler = NetworkRegistry.serverHandler(payload);
        if (handler != null) handler.handle(payload, () -> player);
    }

    /** A payload to the client. */
    public void send(CustomPacketPayload payload) {
        CustomPacketPayload read = NetworkRegistry.transmit(payload, player.level().getServer().registryAccess());
        if (read != null) {
            received.add(read);
            client.accept(read);
        }
    }

    /** Joins the player's client: it gets what was sent so far, then each payload as it is sent. */
    public void setClient(Consumer<CustomPacketPayload> client) {
        this.client = client;
        received.forEach(client);
    }

    /** What the client sent so far, as the server read it. */
    public List<CustomPacketPayload> sent() {
        return sent;
    }

    /** What the client got so far. */
    public List<CustomPacketPayload> received() {
        return received;
    }
}
