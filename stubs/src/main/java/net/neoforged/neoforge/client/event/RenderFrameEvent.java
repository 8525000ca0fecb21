// Stand-in for NeoForge's RenderFrameEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each frame. */
public abstract class RenderFrameEvent extends Event {
    /** Before the frame draws the world and the GUI. */
    public static class Pre extends RenderFrameEvent {
    }
}
