// Stand-in for NeoForge's ClientTickEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {
    /** Before the client's tick work: before the game reads the hotbar and interaction keys. */
    public static class Pre extends ClientTickEvent {
    }

    /** After the client's tick work. */
    public static class Post extends ClientTickEvent {
    }
}
