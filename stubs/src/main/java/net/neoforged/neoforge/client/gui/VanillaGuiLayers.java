// Stand-in for NeoForge's VanillaGuiLayers (host API; the host can't be had here).
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/** The names of the game's own GUI layers. */
public final class VanillaGuiLayers {
    /**
     * Only two of NeoForge's many layer names.
     */
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier OVERLAY_MESSAGE = Identifier.withDefaultNamespace("overlay_message");

    private VanillaGuiLayers() {
    }
}
