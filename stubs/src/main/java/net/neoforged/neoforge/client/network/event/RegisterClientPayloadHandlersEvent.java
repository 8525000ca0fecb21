// Stand-in for NeoForge's RegisterClientPayloadHandlersEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.network.event;

import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Posted on each mod's bus at client start so it names the client's handler of each payload the server sends. */
public class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, IPayloadHandler<?>> handlers;

    public RegisterClientPayloadHandlersEvent(Map<Identifier, IPayloadHandler<?>> handlers) {
        this.handlers = handlers;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (handlers.putIfAbsent(type.id(), handler) != null) {
            throw new IllegalStateException("A client handler for " + type.id() + " is already registered");
        }
    }
}
