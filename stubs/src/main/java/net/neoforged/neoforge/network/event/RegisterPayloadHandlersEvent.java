// Stand-in for NeoForge's RegisterPayloadHandlersEvent (host API; the host can't be had here).
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on each mod's bus at start so it registers its payloads. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String version) {
        // Ignores version, which NeoForge matches between both sides.
        return new PayloadRegistrar();
    }
}
