// Stand-in for Minecraft's Screen (host API; the host can't be had here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A screen over the game; while open it gets the keyboard and the mouse, at GUI-scaled coordinates. */
public abstract class Screen {
    /** The USB-HID scancode of the escape key. */
    private static final int ESCAPE = 41;

    protected final Component title;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    /** The game opens it at the window's GUI size. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /** Whether the game pauses while it is open. */
    public boolean isPauseScreen() {
        return true;
    }

    /** Dims the game under the screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0x80101010);
    }

    /** Escape closes the screen; true when the key was used. */
    public boolean keyPressed(KeyEvent event) {
        // Minecraft's Screen also checks shouldCloseOnEsc here and moves focus on Tab and the
        // arrow keys; this stub only compares the key with ESCAPE.
        if (event.key() == ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Always false; Minecraft's Screen passes clicks on to its child widgets, and this stub
        // keeps none.
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** Told when another screen, or none, takes its place. */
    public void removed() {
    }
}
