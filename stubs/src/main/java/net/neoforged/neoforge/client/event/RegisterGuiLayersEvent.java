// Stand-in for NeoForge's RegisterGuiLayersEvent (host API; the host can't be had here).
package net.neoforged.neoforge.client.event;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Posted on each mod's bus at client start so it adds its layers among the game's, in drawing order. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /**
     * Only registerBelow here; NeoForge's event also has registerAbove, registerAboveAll,
     * registerBelowAll, replaceLayer and wrapLayer.
     */
    private final Map<Identifier, GuiLayer> layers;

    /** {@code layers}, in drawing order, gets the new ones. */
    public RegisterGuiLayersEvent(Map<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    /** Adds {@code layer} just before {@code other}, so {@code other} is drawn over it. */
    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) {
        if (!layers.containsKey(other)) throw new IllegalArgumentException("No GUI layer " + other);
        if (layers.containsKey(id)) throw new IllegalStateException("GUI layer " + id + " is already registered");
        Map<Identifier, GuiLayer> after = new LinkedHashMap<>();
        boolean found = false;
        for (Iterator<Map.Entry<Identifier, GuiLayer>> it = layers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Identifier, GuiLayer> entry = it.next();
            if (entry.getKey().equals(other)) found = true;
            if (found) {
                after.put(entry.getKey(), entry.getValue());
                it.remove();
            }
        }
        layers.put(id, layer);
        layers.putAll(after);
    }
}
