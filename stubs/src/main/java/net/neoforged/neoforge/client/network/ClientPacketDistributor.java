// Stand-in for NeoForge's ClientPacketDistributor (host API; the host can't be had here).
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Sends the local player's payloads to the server. */
public final class ClientPacketDistributor {
    private static ServerGamePacketListenerImpl connection;

    private ClientPacketDistributor() {
    }

    /** The launcher hands in the local player's connection at login. */
    public static void setConnection(ServerGamePacketListenerImpl connection) {
        ClientPacketDistributor.connection = connection;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Hands payloads straight to the server's listener, unencoded, where NeoForge sends them
        // over the connection.
        connection.handleCustomPayload(payload);
        for (CustomPacketPayload more : payloads) connection.handleCustomPayload(more);
    }
}
