// Stand-in for NeoForge's RenderGuiLayerEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus around the drawing of each GUI layer. */
public abstract class RenderGuiLayerEvent extends Event {
    /**
     * Only the name; NeoForge's event also gives the graphics and the partial tick.
     */
    private final Identifier name;

    protected RenderGuiLayerEvent(Identifier name) {
        this.name = name;
    }

    public Identifier getName() {
        return name;
    }

    /** Before the layer is drawn; cancelled, it isn't drawn this frame. */
    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name) {
            super(name);
        }
    }
}
