// Stand-in for NeoForge's ClientPlayerNetworkEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** The local player joining or leaving a world. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted on the game bus when the client leaves the world, before the player and level go. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
