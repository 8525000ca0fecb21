// Stand-in for NeoForge's GuiLayer (host API; the host can't be had here).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** One layer of the in-game GUI, drawn each frame in its place among the others. */
@FunctionalInterface
public interface GuiLayer {
    void render(GuiGraphicsExtractor graphics, DeltaTracker delta);
}
