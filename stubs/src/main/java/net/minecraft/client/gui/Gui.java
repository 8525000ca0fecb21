// Stand-in for Minecraft's Gui (host API; the host can't be had here).
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The in-game GUI: its layers, drawn in order each frame, and the open screen over them. */
public class Gui {
    /** How many ticks a message over the hotbar stays. */
    private static final int OVERLAY_TICKS = 60;

    private final Minecraft minecraft;
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();
    @Nullable
    private Screen screen;
    @Nullable
    private Component overlayMessage;
    private int overlayTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Only these two layers exist at start, where Minecraft registers its full set, such as
        // the hotbar and health.
        layers.put(VanillaGuiLayers.CROSSHAIR, this::renderCrosshair);
        layers.put(VanillaGuiLayers.OVERLAY_MESSAGE, this::renderOverlayMessage);
    }

    /** The layers in drawing order; the mods add theirs at start. */
    public Map<Identifier, GuiLayer> layers() {
        return layers;
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    /**
     * Opens the screen (null closes the open one): the old one is told it was removed, an open
     * screen gets the cursor, and the game takes it back when none is open.
     */
    public void setScreen(@Nullable Screen next) {
        // No NeoForge screen opening or closing event is posted here, so listeners can't cancel or
        // replace the screen.
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) {
            minecraft.mouseHandler.releaseMouse();
            next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        } else if (minecraft.player != null) {
            minecraft.mouseHandler.grabMouse();
        }
    }

    /** A message over the hotbar, shown for a few seconds. */
    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
    }

    public void tick() {
        if (overlayTime > 0 && --overlayTime == 0) overlayMessage = null;
    }

    /** Draws each layer unless a listener cancels it this frame, then the open screen. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (minecraft.player != null) {
            for (Map.Entry<Identifier, GuiLayer> layer : layers.entrySet()) {
                if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer.getKey())).isCanceled()) {
                    layer.getValue().render(graphics, delta);
                }
            }
        }
        if (screen != null) {
            screen.extractBackground(graphics, (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow()),
                    (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow()), 0);
        }
    }

    /**
     * Two white bars, where Minecraft draws a crosshair sprite blended to invert what lies behind
     * it.
     */
    private void renderCrosshair(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        int x = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 2;
        graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
    }

    private void renderOverlayMessage(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (overlayMessage == null) return;
        Font font = minecraft.font;
        int x = (graphics.guiWidth() - font.width(overlayMessage)) / 2;
        graphics.text(font, overlayMessage, x, graphics.guiHeight() - 59, 0xFFFFFFFF, true);
    }
}
